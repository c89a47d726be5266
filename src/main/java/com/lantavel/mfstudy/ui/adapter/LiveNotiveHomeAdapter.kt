package com.lantavel.mfstudy.ui.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.model.bean.LiveNoticeBean.LiveNoticeItemBean
import com.lantavel.mfstudy.ui.widget.LiveNoticeView

/**
 * Live notices on the learn page: a horizontal row of LiveNoticeView cards, each nearly as wide as
 * the list, whose play and tip taps go to the listener.
 */
class LiveNotiveHomeAdapter(private val context: Context?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val data = ArrayList<LiveNoticeItemBean>()
    private var listener: LiveNoticeView.OnVideoPlayClickListener? = null

    /** Replaces the cards; null clears them. */
    fun setData(list: ArrayList<LiveNoticeItemBean>?) {
        data.clear()
        list?.let { data.addAll(it) }
        notifyDataSetChanged()
    }

    fun setOnVideoPlayClickListener(onVideoPlayClickListener: LiveNoticeView.OnVideoPlayClickListener) {
        listener = onVideoPlayClickListener
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // context may be null, so the parent's context is used as a fallback.
        val view = LiveNoticeView(context ?: parent.context)
        // A single card fills the row; with more, each leaves room for the next one to show.
        val margin = parent.resources.getDimensionPixelSize(R.dimen.margin_horizontal)
        // The width is fixed when a holder is created, using data.size at that moment. Example:
        // parent 1080px and margin 40px give 1000px for a single card and 960px for each of
        // several. A parent not yet laid out (width 0) falls back to MATCH_PARENT.
        val width = if (parent.width > 0 && data.size > 1) parent.width - 3 * margin
        else if (parent.width > 0) parent.width - 2 * margin
        else ViewGroup.LayoutParams.MATCH_PARENT
        view.layoutParams = RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView as LiveNoticeView
        view.setData(data[position])
        // The wrapper reads listener at tap time; while it is null, play and tip taps are dropped.
        view.setOnVideoPlayClickListener(object : LiveNoticeView.OnVideoPlayClickListener {
            override fun onPlayClick(courseId: String?, chapterId: String?) {
                listener?.onPlayClick(courseId, chapterId)
            }

            override fun onTipClick(text: String?) {
                listener?.onTipClick(text)
            }
        })
    }
}
