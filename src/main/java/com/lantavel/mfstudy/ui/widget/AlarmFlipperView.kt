/*
 * Rotating banner of alarm messages. Each JsonMessage gets an inflated item view added as a
 * flipper child and is stored in alarmList at the same index, so the list and the children must
 * stay in step. Adding or removing a message updates the banner: it is hidden when empty, shown
 * without flipping for one item, and flips every five seconds for two or more. Tapping an item
 * passes its message to the registered AlarmClickListener.
 */
package com.lantavel.mfstudy.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ViewFlipper
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.message.JsonMessage

class AlarmFlipperView : ViewFlipper {
    private var inflater: LayoutInflater? = null
    private var alarmClickListener: AlarmClickListener? = null
    /**
     * Holds the messages in the same order as the flipper's children; removeAlarm relies on this
     * to find the child to remove.
     */
    private val alarmList: ArrayList<JsonMessage> by lazy{ ArrayList<JsonMessage>()}

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    private fun init(context: Context) {
        inflater = LayoutInflater.from(context)
        setInAnimation(context, R.anim.push_left_in)
        setOutAnimation(context, R.anim.push_left_out)
        // Milliseconds between flips, used only while flipping is started.
        flipInterval = 5000
    }

    fun addAlarm(data: JsonMessage) {
        addAlarmView(data)
        alarmList.add(data)
        if (alarmList.size > 0) {
            visibility = View.VISIBLE
            if (alarmList.size > 1) {
                startFlipping()
            } else {
                stopFlipping()
            }
        } else {
            stopFlipping()
            visibility = View.GONE
        }
    }

    private fun addAlarmView(data: JsonMessage) {
        inflater?.also {
            // Inflated with the flipper as parent for layout params but not attached, so addView
            // below attaches it exactly once.
            val view = it.inflate(R.layout.item_alarm_msg, this as ViewGroup, false)
            view.findViewById<CustomTextView>(R.id.tv_advert_title).text = data.title
            view.findViewById<CustomTextView>(R.id.tv_advert_desc).text = data.content

            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    alarmClickListener?.onAlarmClick(data)
                }
            })
            addView(view)
        }

    }

    /**
     * Matches by equals and keeps the last match. With [A, B, A] and data A, position ends at 2,
     * so the later copy and its view are removed.
     */
    fun removeAlarm(data: JsonMessage) {
        var position = -1
        var curIndex = 0
        for (item in alarmList) {
            if (data == item) {
                position = curIndex
            }
            curIndex++
        }
        if (position != -1) {
            // Stopped first so no flip runs while children shift; restarted below only if two or
            // more remain.
            stopFlipping()
            alarmList.removeAt(position)
            removeViewAt(position)
            if (alarmList.size > 0) {
                visibility = View.VISIBLE
                if (alarmList.size > 1) {
                    startFlipping()
                } else {
                    stopFlipping()
                }
            } else {
                stopFlipping()
                visibility = View.GONE
            }
        }
    }

    /**
     * Clears the list and the children together, which keeps their indexes aligned, and hides the
     * banner.
     */
    fun clearAlarms() {
        stopFlipping()
        alarmList.clear()
        removeAllViews()
        visibility = View.GONE
    }

    fun setAlarmClickListener(alarmClickListener: AlarmClickListener) {
        this.alarmClickListener = alarmClickListener
    }

    interface AlarmClickListener {
        fun onAlarmClick(message: JsonMessage)
    }
}
