/*
 * Shows one page of FM entries in a list, for the item that FMMenuFragment.setupPager stored under
 * "data_bean" in this fragment's arguments. loadData reads that item and asks the presenter for
 * the list under its id. The result comes back through onFmPlaylist, which shows an empty state or
 * fills the adapter. Tapping an entry passes it to the hosting FMActivity.
 */
package com.lantavel.mfstudy.ui.fragment

import androidx.recyclerview.widget.RecyclerView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.FMPlaylistCallback
import com.lantavel.mfstudy.model.bean.FMBean
import com.lantavel.mfstudy.presenter.FmListPresenter
import com.lantavel.mfstudy.ui.activity.FMActivity
import com.lantavel.mfstudy.ui.adapter.FMMenuAdapter
import com.lantavel.mfstudy.ui.adapter.OnItemClickListener
import com.lantavel.mfstudy.ui.widget.MultipleStatusView
import com.lantavel.mfstudy.ui.widget.RecyclerViewSpacesItemDecoration

class FMMenuListFragment : SimpleListFragment(), FMPlaylistCallback.Callback{

    private val mPresenter: FmListPresenter by lazy { FmListPresenter() }

    private var dataBean: FMBean.DataBean? = null
    /**
     * Uses context!!, so the adapter must first be touched while the fragment is attached; it
     * starts empty and gets its data in onFmPlaylist.
     */
    private val mResultAdapter: FMMenuAdapter by lazy {
        FMMenuAdapter(context!!, ArrayList<FMBean.DataBean>(), R.layout.item_fm_menu)
    }

    /**
     * The presenter gets its view before the base class setup runs.
     */
    override fun initViews() {
        mPresenter.setView(this)
        super.initViews()
    }

    override fun initRecyclerView() {
        super.initRecyclerView()
        view?.findViewById<MultipleStatusView>(R.id.multipleStatusView)
            ?.background = resources.getDrawable(R.color.bgColor)
        // Adds a top spacing of twice the strong divider height, e.g. 10 px for a 5 px divider.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(
            RecyclerViewSpacesItemDecoration(
                HashMap<String, Int>().apply {
                    put(
                        "top_decoration",
                        resources.getDimension(R.dimen.divider_height_strong).toInt()
                                * 2
                    )
                }
            )
        )
        mResultAdapter.setItemClickListener(object :
            OnItemClickListener {
            override fun onItemClick(
                `object`: Any?,
                position: Int
            ) {
                // Only DataBean items are forwarded, and only when the host activity is an
                // FMActivity; any other case does nothing.
                if (`object` is FMBean.DataBean && activity is FMActivity) {
                    (activity as FMActivity).setMenu(`object`)
                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mResultAdapter
    }

    override fun loadData() {
        super.loadData()
        // If the arguments are missing or hold no DataBean, dataBean stays null and no list is
        // requested.
        if (arguments != null) {
            arguments!!.getSerializable("data_bean")?.let {
                if (it is FMBean.DataBean)
                    dataBean = it
            }
        }
        dataBean?.id?.let { mPresenter.loadFmList(it) }
    }

    override fun onFmPlaylist(list: ArrayList<FMBean.DataBean>?) {
        // A null or empty list shows the empty state and keeps the adapter's previous data.
        if (list == null || list.size == 0) {
            view?.findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showEmpty()
            return
        }
        view?.findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showContent()
        mResultAdapter.setData(list)
        mResultAdapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
