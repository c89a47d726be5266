/*
 * Shows a paged list of short video messages. requestPage passes the page number to the presenter,
 * and showNotifyList replaces the list for page 1 or appends later pages. Scrolling to the end
 * requests the next page, but only after more than five items are loaded. An empty later page
 * moves the page number back, and a login event reloads from page 1.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.ShortVideoNotifyListView
import com.lantavel.mfstudy.event.LoginEvent
import com.lantavel.mfstudy.model.bean.ShortVideoNotifyListBean
import com.lantavel.mfstudy.net.ApiManager
import com.lantavel.mfstudy.presenter.ShortVideoNotifyListPresenter
import com.lantavel.mfstudy.ui.adapter.OnItemClickListener
import com.lantavel.mfstudy.ui.adapter.ShortVideoNotifyListAdapter
import com.lantavel.mfstudy.ui.widget.TitleBarView
import kotlinx.android.synthetic.main.activity_base_refresh_list.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 短视频的消息列表
 */
class ShortVideoNotifyListActivity : BaseRefreshListActivity(), ShortVideoNotifyListView.View {

    override fun initTitleBar() {

    }

    /**
     * Set in requestPage and cleared in showNotifyList; while it is true, scrolling to the end
     * starts no new request.
     */
    private var isLoading = false
    private val mNotifyAdapter: ShortVideoNotifyListAdapter by lazy {
        ShortVideoNotifyListAdapter(this, arrayListOf(), R.layout.item_notify_list)
    }
    private val mPresenter: ShortVideoNotifyListPresenter by lazy {
        ShortVideoNotifyListPresenter()
    }

    override fun initViews() {
        mPresenter.setView(this)
        super.initViews()
        title_bar.setTitle("消息列表")
        initListeners()
    }

    override fun setupRecyclerView() {
        super.setupRecyclerView()
        mRecyclerView.adapter = mNotifyAdapter
    }

    private fun initListeners() {
        title_bar.setTitleBarClickListeren(object : TitleBarView.TitleBarClickListener {
            override fun onLeftClick() {
                finish()
            }

            override fun onRightClick() {

            }
        })
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private var lastVisibleItem: Int = 0
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The cast throws ClassCastException if the list uses any other kind of layout
                // manager.
                lastVisibleItem = (mRecyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Example: with 10 items and last visible position 9, page goes up by one; a list
                // of five or fewer items never pages.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && mNotifyAdapter.itemCount > 5
                        && lastVisibleItem + 1 == mNotifyAdapter.itemCount
                        && !isLoading) {
                    page += 1
                    requestPage()
                }
            }
        })
        mNotifyAdapter.setItemClickListener(object : OnItemClickListener {
            override fun onItemClick(data: Any?, position: Int) {
                if (data is ShortVideoNotifyListBean.DataBean) {
                    val intent = Intent(this@ShortVideoNotifyListActivity, ShortVideoDetailActivity::class.java)
                    // Only the message's short video id is passed, under the key "video_id".
                    intent.putExtra("video_id", data.short_video_id)
                    startIntent(intent)
                }
            }
        })
    }

    override fun refreshData() {
        // Requests the page number as it stands; onRefresh sets it to 1 first.
        requestPage()
    }

    private fun requestPage() {
        isLoading = true
        mPresenter.loadNotifyList(page)
    }

    fun onRefresh() {
        page = 1
        refreshData()
    }

    override fun showNotifyList(notifyList: ArrayList<ShortVideoNotifyListBean.DataBean>?) {
        isLoading = false
        stopRefreshing()
        // Page 1 replaces the adapter contents, and later pages are appended.
        if (notifyList != null && notifyList.size != 0) {
            if (page == 1) {
                mNotifyAdapter.replaceItems(notifyList)
            } else {
                mNotifyAdapter.addItems(notifyList)
            }
        } else {
            // Example: if page 3 comes back empty, page returns to 2, so the next scroll to the
            // end asks for page 3 again.
            if (page > 1) {
                page -= 1
            }
        }
        // The empty state depends on the total item count, not on this response alone.
        if (mNotifyAdapter.itemCount == 0) {
            statusView?.showEmpty()
        } else {
            statusView?.showContent()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun eventBusHandle(event: Any) {
        when (event) {
            is LoginEvent -> {
                // Reloads from page 1 only when user info is stored and the token is non-empty.
                if (App.userInfoPref != null && ApiManager.token.isNotEmpty()) {
                    onRefresh()
                }
            }
        }
    }
}
