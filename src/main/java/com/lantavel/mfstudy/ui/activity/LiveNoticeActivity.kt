/*
 * Lists the live notices passed in as a serializable ArrayList under the "data_bean" intent extra.
 * It shows the empty state when that extra is missing, is not a list, or is empty. initViews sets
 * up the RecyclerView with its lazily built adapter. showNotices then installs a listener that
 * either opens LiveVideoActivity with the clicked course and chapter ids or shows a tip message as
 * a toast.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.TipView
import com.lantavel.mfstudy.model.bean.LiveNoticeBean
import com.lantavel.mfstudy.ui.adapter.LiveNotiveAdapter
import com.lantavel.mfstudy.ui.widget.LiveNoticeView
import com.lantavel.mfstudy.ui.widget.TitleBarView
import kotlinx.android.synthetic.main.activity_simple_listview.*
import java.util.ArrayList

class LiveNoticeActivity : BaseActivity(), TipView {
    override fun getLayoutId(): Int = R.layout.activity_simple_listview

    override fun bindViews() {}

    /**
     * Empty until showNotices runs. The lazy adapter is built with whatever list this field holds
     * at first access.
     */
    private var noticeItems = arrayListOf<LiveNoticeBean.LiveNoticeItemBean>()
    override fun initViews() {
        title_bar.setTitle(R.string.live_report)
        registerEventBus()
        initTitleBar()
    }

    private fun registerEventBus() {
        // The first access of mResultAdapter happens here, so the adapter is created with the
        // current, still empty, noticeItems.
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = mResultAdapter
        setStatusView(multipleStatusView)
    }


    private fun initTitleBar() {
        title_bar.setTitleBarClickListeren(object : TitleBarView.TitleBarClickListener {
            override fun onLeftClick() {
                finish()
            }

            override fun onRightClick() {
            }
        })
    }

    override fun loadData() {
        val dataBean = intent.getSerializableExtra("data_bean")
        // The is-check only proves the extra is an ArrayList; the element types are not checked
        // before the cast below.
        if (dataBean != null && dataBean is ArrayList<*>) {
            val list = dataBean as ArrayList<LiveNoticeBean.LiveNoticeItemBean>
            if (list.size > 0) {
                showNotices(list)
            } else {
                showEmpty()
            }
        } else {
            showEmpty()
        }
    }

    override fun showNotices(dataList: ArrayList<LiveNoticeBean.LiveNoticeItemBean>) {
        // Replacing this field does not change the list the adapter was created with. The new data
        // reaches the adapter only through setData4.
        this.noticeItems = dataList
        mResultAdapter.setOnVideoPlayClickListener(object : LiveNoticeView.OnVideoPlayClickListener {
            override fun onPlayClick(courseId: String?, chapterId: String?) {
                Intent(this@LiveNoticeActivity, LiveVideoActivity::class.java).let {
                    it.putExtra("chapter_id", chapterId)
                    it.putExtra("course_id", courseId)
                    startActivity(it)
                }
            }

            override fun onTipClick(msg: String) {
                showToast(msg)
            }
        })
        mResultAdapter.setData4(dataList)
        // Because of the ?. call, nothing is switched when statusView is null; showEmpty behaves
        // the same way.
        statusView?.showContent()

    }

    override fun showEmpty() {
        statusView?.showEmpty()
    }


    private val mResultAdapter: LiveNotiveAdapter by lazy {
        LiveNotiveAdapter(this, noticeItems, R.layout.item_course_table)
    }

}
