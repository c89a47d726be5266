/*
 * Search-result page for course goods, built on SearchListFragment. loadData runs the inherited
 * search with the course type, and showItems either fills a CourseGoodsAdapter or shows the empty
 * state. Tapping an item opens its url in the in-app web view through openWebUrl.
 */
package com.lantavel.mfstudy.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.RecyclerView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.model.bean.CourseGoodsBean
import com.lantavel.mfstudy.model.bean.SearchResultBean
import com.lantavel.mfstudy.ui.adapter.CourseGoodsAdapter
import com.lantavel.mfstudy.ui.adapter.OnItemClickListener
import com.lantavel.mfstudy.ui.widget.MultipleStatusView

class CourseFragment : SearchListFragment() {
    /**
     * Lazy, so context!! is first evaluated in initRecyclerView and throws if the fragment is
     * detached then.
     */
    private val mResultAdapter by lazy {
        val context = context!!
        val list = ArrayList<CourseGoodsBean.DataBean>()
        CourseGoodsAdapter(context, list,
                R.layout.item_course_goods)
    }

    override fun initRecyclerView() {
        super.initRecyclerView()
        mResultAdapter.setItemClickListener(object : OnItemClickListener {
            override fun onItemClick(o: Any?, i: Int) {
                if (o is CourseGoodsBean.DataBean) {
                    // TextUtils.isEmpty skips both null and empty urls, so the !! below only runs
                    // after a non-empty check.
                    if (!TextUtils.isEmpty(o.url)) {
                        openWebUrl(o.url!!)
                    }
                }
            }
        })
        // requireView throws when no view exists, so this needs the view already created.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mResultAdapter
    }

    override fun loadData() {
        super.loadData()
        search(SearchResultBean.SearchType.course)
    }

    override fun showItems(list: ArrayList<*>?) {
        super.showItems(list)
        val view = view
        // Empty input, or a first element of another bean type, shows the empty state and leaves
        // the adapter unchanged; only that first element is checked before the unchecked cast.
        if (list.isNullOrEmpty() || list[0] !is CourseGoodsBean.DataBean) {
            view?.findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showEmpty()
            return
        }
        view?.findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showContent()
        @Suppress("UNCHECKED_CAST")
        mResultAdapter.replaceData(list as ArrayList<CourseGoodsBean.DataBean>)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(title : String) : CourseFragment {
            val fragment = CourseFragment()
            // Creates the fragment with an empty argument Bundle.
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
