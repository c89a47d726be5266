package com.lantavel.mfstudy.ui.fragment

import android.graphics.Color
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lantavel.mfstudy.R
import kotlinx.android.synthetic.main.notification_template_icon_group.*

abstract class RefreshListFragment : SimpleListFragment() {

    // Sets the spinner colours and the swipe listener. Each pull-to-refresh calls loadData4().
    override fun loadIfVisible() {
        refreshLayout.setColorSchemeColors(Color.parseColor("#FADC1E"), Color.parseColor("#FE4C4B"), Color.parseColor("#333333"))
        refreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadData4()
            }
        })

    }
    // Call after a load completes. The flag is cleared only while the spinner is showing.
    open fun stopRefreshing() {
        if (refreshLayout.isRefreshing) {
            refreshLayout.isRefreshing = false
        }
    }

    abstract  fun loadData4()

    override fun getLayoutId(): Int = R.layout.notification_template_icon_group

}
