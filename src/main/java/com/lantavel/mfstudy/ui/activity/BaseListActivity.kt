/*
 * Gives subclasses one RecyclerView layout with a multiple-status container. initViews sets a
 * vertical linear list and background, then registers the container as BaseActivity's statusView.
 */
package com.lantavel.mfstudy.ui.activity

import androidx.recyclerview.widget.LinearLayoutManager

import com.lantavel.mfstudy.R

import kotlinx.android.synthetic.main.activity_mul_status_recyclerview.*

/**
 * 带一个recycleView列表的页面，带Loading加载状态的页面
 */
abstract class BaseListActivity : BaseActivity() {

    override fun initViews() {
        setupRecyclerView()
    }

    // Open for subclasses to extend; it runs from initViews after setContentView, so the synthetic
    // views exist.
    open fun setupRecyclerView() {
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.setBackgroundColor(resources.getColor(R.color.bgColor))
        setStatusView(multipleStatusView)
    }

    /**
     * return 整个ui布局的id
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_mul_status_recyclerview
    }
}
