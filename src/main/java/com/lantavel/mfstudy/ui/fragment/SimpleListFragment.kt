/*
 * Abstract list fragment that inflates the RecyclerView layout and, in initViews, gives it a
 * vertical LinearLayoutManager; loadData is empty, so subclasses supply the adapter and data.
 */
package com.lantavel.mfstudy.ui.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lantavel.mfstudy.R

/**
 * 基础列表Fragment
 */
abstract class SimpleListFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.layout_recyclerview
    }

    override fun initViews() {
        initRecyclerView()
    }


    override fun loadData() {
    }


    open fun initRecyclerView() {
        // requireView throws if the view does not exist yet, so call this only after the layout is
        // inflated.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).run {
            val manager = LinearLayoutManager(this@SimpleListFragment.context)
            layoutManager = manager
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
