/*
 * Adds pull-to-refresh on top of the list base. In onCreate's order, bindViews runs initTitleBar,
 * initViews also styles the refresh layout, and loadData starts the first refreshData. A swipe
 * resets page to 1 before calling refreshData, and stopRefreshing ends the spinner.
 */
package com.lantavel.mfstudy.ui.activity

import android.graphics.Color

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.lantavel.mfstudy.R

import kotlinx.android.synthetic.main.activity_mul_status_recyclerview_refresh.*

/**
 * 带RecyclerView + SwipeRefreshLayout
 */
abstract class BaseRefreshListActivity : BaseListActivity() {

    // Starts at 1 and returns to 1 on each swipe.
    protected var page = 1

    override fun setupRecyclerView() {
        super.setupRecyclerView()
        refreshLayout.setColorSchemeColors(Color.parseColor("#FADC1E"),
                Color.parseColor("#FE4C4B"),
                Color.parseColor("#333333"))
        refreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Reset before refreshData, so the hook always reloads from the first page.
                page = 1
                refreshData()
            }
        })
    }

    // Title hook run from bindViews, right after the layout is set.
    open fun initTitleBar() {
    }

    override fun bindViews() {
        initTitleBar()
    }

    // The first load is the same as a refresh from page 1.
    override fun loadData() {
        refreshData()
    }

    fun stopRefreshing() {
        // Clears the spinner only when it is showing, so calling it after a non-swipe load changes
        // nothing.
        if (refreshLayout.isRefreshing) {
            refreshLayout.isRefreshing = false
        }
    }

    /**
     * 下拉刷新时调用，页码已重置为1
     */
    abstract fun refreshData()

    /**
     * 重写布局，参照布局xml文件
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_mul_status_recyclerview_refresh
    }
}
