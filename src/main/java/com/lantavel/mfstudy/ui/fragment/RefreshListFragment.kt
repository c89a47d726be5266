package com.lantavel.mfstudy.ui.fragment

import android.graphics.Color
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lantavel.mfstudy.R
import kotlinx.android.synthetic.main.notification_template_icon_group.*

abstract class RefreshListFragment : SimpleListFragment() {

    // Subclass hooks run by initViews: the presenter is attached before the list is set up, the
    // arguments are read after it.
    override fun initViews() {
        attachPresenter()
        super.initViews()
        readArguments()
    }

    open fun attachPresenter() {}

    open fun readArguments() {}

    // Sets the spinner colours and the swipe listener. Each pull-to-refresh calls refreshData().
    override fun initRecyclerView() {
        refreshLayout.setColorSchemeColors(Color.parseColor("#FADC1E"), Color.parseColor("#FE4C4B"), Color.parseColor("#333333"))
        refreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                refreshData()
            }
        })

    }
    // Call after a load completes. The flag is cleared only while the spinner is showing.
    open fun stopRefreshing() {
        if (refreshLayout.isRefreshing) {
            refreshLayout.isRefreshing = false
        }
    }

    abstract  fun refreshData()

    override fun getLayoutId(): Int = R.layout.notification_template_icon_group

}
