/*
 * Binds live-notice rows: each row hands its item to a LiveNoticeView, relays that view's play and
 * tip clicks to one adapter-level listener, and shows an icon and start time from lesson_bokecc.
 * The top divider is hidden only on the first row and the bottom divider shows differently on the
 * last row. setData4 replaces the list and redraws.
 */
package com.lantavel.mfstudy.ui.adapter

import android.content.Context
import android.view.View
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.model.bean.LiveNoticeBean.LiveNoticeItemBean
import com.lantavel.mfstudy.ui.widget.LiveNoticeView
import com.lantavel.mfstudy.ui.widget.LiveNoticeView.OnVideoPlayClickListener
import java.util.ArrayList

class LiveNotiveAdapter constructor(context: Context, dataList: ArrayList<LiveNoticeItemBean>, layoutId:Int)
    : BaseAdapter<LiveNoticeItemBean>(context, dataList, layoutId) {

    /**
     * Shared by all rows; the relay built in bindItem reads it at click time, so a listener set
     * after binding still receives clicks.
     */
    private var listener: OnVideoPlayClickListener?= null


    fun setData4(dataList: ArrayList<LiveNoticeItemBean>){
        data.clear()
        data.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if(data.isEmpty()) 0 else data.size
    }

    override fun bindItem(holder: ViewHolder, data: LiveNoticeItemBean, i: Int) {
        // INVISIBLE hides the first row's top divider but keeps its space.
        if(i == 0){
            holder.findView<View>(R.id.topDivider).setVisibility(View.INVISIBLE)
        }else{
            holder.findView<View>(R.id.topDivider).setVisibility(View.VISIBLE)
        }
        // Only the last row keeps the bottom divider's space (INVISIBLE); the other rows use GONE,
        // which removes it from layout. With three items, only position 2 keeps that space.
        if(i == itemCount-1){
            holder.findView<View>(R.id.bottomDivider).setVisibility(View.INVISIBLE)
        }else{
            holder.findView<View>(R.id.bottomDivider).setVisibility(View.GONE)
        }

        val liveNoticeView = holder.findView(R.id.live_notice) as LiveNoticeView
        liveNoticeView.setData(data)
        liveNoticeView.setOnVideoPlayClickListener(object: OnVideoPlayClickListener{
            override fun onPlayClick(msg: String?, from_sign: String?) {
                listener?.onPlayClick(msg, from_sign)
            }

            override fun onTipClick(msg: String) {
                listener?.onTipClick(msg)
            }
        })

        var isLive = false
        data.lesson_bokecc?.let{
            // When lesson_bokecc is present, a null status_plan throws NullPointerException
            // because of the !! assertion.
            isLive = it.status_plan!!.contains("直播")
            if(isLive){
                holder.setImageResource(R.id.iv_time_tag, R.mipmap.ic_date_now)
            }else{
                holder.setImageResource(R.id.iv_time_tag, R.mipmap.ic_date_other)
            }
        }?: run {
            holder.setImageResource(R.id.iv_time_tag, R.mipmap.ic_date_other)
        }

        // tv_datetime is set only when both lesson_bokecc and start_time are non-null; otherwise
        // the view's text is left as it was.
        data.lesson_bokecc?.let{
            it.start_time?.let{
                holder.setText(R.id.tv_datetime, it)
            }
        }

    }

    fun setOnVideoPlayClickListener(onVideoPlayClickListener: OnVideoPlayClickListener) {
        listener = onVideoPlayClickListener
    }
}
