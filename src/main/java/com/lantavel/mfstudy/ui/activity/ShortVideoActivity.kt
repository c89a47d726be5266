/*
 * Shows short videos in a paged two-column staggered feed, with a notification header when a token
 * is present. Loading runs from loadData through the presenter: with a token, the notify response
 * reaches showNotify, which then calls requestPage; without one, requestPage is called directly.
 * showShortVideo then fills or extends the adapter and works out hasMore from the server's current
 * and last page strings. The scroll listener asks for the next page when scrolling stops on the
 * last item, no request is running and more pages remain. Video state events update the matching
 * item in place.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.ShortVideoView
import com.lantavel.mfstudy.event.VideoStatsParams
import com.lantavel.mfstudy.model.bean.ShortVideoBean
import com.lantavel.mfstudy.model.bean.ShortVideoNotifyBean
import com.lantavel.mfstudy.net.ApiManager
import com.lantavel.mfstudy.presenter.ShortVideoListPresenter
import com.lantavel.mfstudy.ui.adapter.OnItemClickListener
import com.lantavel.mfstudy.ui.adapter.ShortVideoAdapter
import com.lantavel.mfstudy.ui.widget.RecyclerViewSpacesItemDecoration
import com.lantavel.mfstudy.ui.widget.TitleBarView
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_base_refresh_list.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 短视频列表
 */
class ShortVideoActivity : BaseRefreshListActivity(), ShortVideoView.View2 {

    override fun initTitleBar() {
        title_bar.setTitle(getString(R.string.start_all))
        title_bar.setRightIcon(R.mipmap.ic_message)
    }

    /**
     * Set in requestPage and cleared only in showShortVideo, so the scroll listener cannot start a
     * second page request while one is running.
     */
    private var isLoading = false
    /**
     * Reset to true by refreshData and then recomputed from each response's current and last
     * values.
     */
    private var hasMore: Boolean = true
    private val mVideoAdapter: ShortVideoAdapter by lazy {
        ShortVideoAdapter(this, arrayListOf(), R.layout.layout_advent_dialog)
    }
    private val mPresenter: ShortVideoListPresenter by lazy {
        ShortVideoListPresenter()
    }

    override fun initViews() {
        mPresenter.setView(this)
        setupRecyclerView()
        initTitleBarListener()
    }

    override fun setupRecyclerView() {
        super.setupRecyclerView()
        mRecyclerView.setPadding(resources.getDimension(R.dimen.px_1).toInt(), 0, resources.getDimension(R.dimen.px_1).toInt(), 0)
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // With no gap handling, items are not moved between columns on their own; span assignments
        // are instead invalidated on every scroll state change below.
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        mRecyclerView.layoutManager = layoutManager
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Highest adapter position currently visible in either column, recomputed on each scroll.
            private var lastVisible: Int = 0
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                layoutManager.invalidateSpanAssignments()
                // Example: with 20 items and last visible position 19, 19 + 1 == 20, so the page
                // number goes up and the next page is requested unless a load is running or the
                // last page was reached.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisible + 1 == mVideoAdapter.itemCount && !isLoading && hasMore) {
                    page += 1
                    requestPage()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Each column reports its own last visible position, so the maximum is taken;
                // positions [18, 19] give 19, and a column reporting -1 for no item never wins.
                lastVisible = 0
                layoutManager.findLastVisibleItemPositions(null).forEach {
                    if (it > lastVisible) {
                        lastVisible = it
                    }
                }
            }
        })

        mRecyclerView.setBackgroundColor(Color.parseColor("#F9F9F9"))
        val params = HashMap<String, Int>()
        // The top gap is twice the one-unit dimension, and each side gets one unit.
        params["top_decoration"] = resources.getDimension(R.dimen.px_1).toInt() * 2
        params["left_decoration"] = resources.getDimension(R.dimen.px_1).toInt()
        params["right_decoration"] = resources.getDimension(R.dimen.px_1).toInt()
        mRecyclerView.addItemDecoration(RecyclerViewSpacesItemDecoration(params))
        mVideoAdapter.setItemClickListener(object : OnItemClickListener {
            override fun onItemClick(data: Any?, position: Int) {
                // The notify header item opens the message list and clears the header; a video
                // item opens the player only if it is enabled and otherwise shows a toast.
                if (data is ShortVideoNotifyBean.DataBean) {
                    val intent = Intent(this@ShortVideoActivity, ShortVideoNotifyListActivity::class.java)
                    startIntent(intent)
                    resetNotify()
                } else if (data is ShortVideoBean.DataItem) {
                    if (data.isEnable()) {
                        val intent = Intent(this@ShortVideoActivity, ShortVideoPlayActivity::class.java)
                        // The player receives the items around the tapped position together with
                        // that position; the cast throws if the returned list is not Serializable.
                        intent.putExtra("data_bean", mVideoAdapter.getItemsAround(position) as Serializable)
                        intent.putExtra("data_position", position)
                        startIntent(intent)
                    } else {
                        showToast("该视频暂时无法播放")
                    }
                }
            }
        })
        mRecyclerView.adapter = mVideoAdapter
    }

    //视频状态更新
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun eventBusHandle(event: Any) {
        when (event) {
            is VideoStatsParams -> {
                // Changes the reply count, like count and like flag of the item with this video
                // id.
                mVideoAdapter.updateItemStatus(event.videoId, event.replies, event.likes, event.isLike)
            }
        }
    }

    private fun initTitleBarListener() {
        title_bar.setTitleBarClickListeren(object : TitleBarView.TitleBarClickListener {
            override fun onLeftClick() {
                finish()
            }

            override fun onRightClick() {
                val intent = Intent(this@ShortVideoActivity, ShortVideoNotifyListActivity::class.java)
                startIntent(intent)
                resetNotify()
            }
        })
    }

    override fun refreshData() {
        hasMore = true
        loadData()
    }

    fun onRefresh() {
        refreshData()
    }

    override fun showShortVideo(bean: ShortVideoBean.DataBean?) {
        stopRefreshing()
        isLoading = false
        // A non-empty result replaces the list on page 1 and is appended on later pages.
        if (bean?.data != null && bean.data!!.isNotEmpty()) {
            statusView?.showContent()
            if (page == 1) {
                mVideoAdapter.setData(bean.data!! as ArrayList<Any>)
            } else {
                mVideoAdapter.addData(bean.data!! as ArrayList<Any>)
            }
        } else {
            // An empty result shows the empty state on page 1 or when nothing is loaded; an empty
            // later page keeps what is already shown.
            if (mVideoAdapter.itemCount == 0 || page == 1) {
                statusView?.showEmpty()
            }
        }

        // Example: current "3" and last "3" give hasMore false with the footer shown; current "2"
        // and last "5" give hasMore true with the footer hidden. page is then set to the server's
        // current value, so the next scroll asks for current + 1. Text that is not a number
        // throws, is caught, and leaves hasMore and page unchanged.
        if (!TextUtils.isEmpty(bean?.current) && !TextUtils.isEmpty(bean?.last)) {
            try {
                if (Integer.parseInt(bean?.current!!) >= Integer.parseInt(bean?.last!!)) {
                    hasMore = false
                    mVideoAdapter.setFooterEnabled(true)
                    mVideoAdapter.notifyDataSetChanged()
                } else {
                    hasMore = true
                    mVideoAdapter.setFooterEnabled(false)
                    mVideoAdapter.notifyDataSetChanged()
                }
                page = Integer.parseInt(bean?.current!!)
            } catch (ignore: Exception) {
            }
        }
    }

    override fun showNotify(bean: ShortVideoNotifyBean.DataBean?) {
        // A null bean clears the header; the video list is requested only after this notify
        // response arrives.
        mVideoAdapter.setNotifyData(bean)
        mVideoAdapter.setFooterEnabled(false)
        requestPage()
    }

    /**
     * With a token, the notify data is fetched first and showNotify then requests the videos.
     * Without a token, the videos are requested directly with the notify view off.
     */
    override fun loadData() {
        if (!TextUtils.isEmpty(ApiManager.token)) {
            mPresenter.loadNotify()//预拉取消息，若成功则请求视频
        } else {
            mVideoAdapter.setFooterEnabled(false)
            requestPage()
        }
    }

    private fun requestPage() {
        isLoading = true
        mPresenter.loadShortVideoList(page)
    }

    private fun resetNotify() {
        // The header is cleared only when one is present.
        if (mVideoAdapter.hasNotifyData()) {
            mVideoAdapter.setNotifyData(null)
        }
    }
}
