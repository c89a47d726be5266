/*
 * Shows one FM menu's cover, name and play count above a list of its items, which FmPresenter
 * fetches and reports back through onFmList. A menu comes in through newInstance, which only
 * stores it, or through setMenu, which also reloads at once. Taps on the play-all row or on a list
 * item go through checkNetworkAndPlay, which may ask for confirmation on a mobile network. After
 * that, playItem passes the whole adapter list and the chosen item to the hosting FMActivity. The
 * adapter and presenter are lazy, so the fragment must have a context when they are first used.
 */
package com.lantavel.mfstudy.ui.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.FMCallback
import com.lantavel.mfstudy.library_common.util.DensityUtils
import com.lantavel.mfstudy.model.bean.FMBean
import com.lantavel.mfstudy.presenter.FmPresenter
import com.lantavel.mfstudy.ui.activity.FMActivity
import com.lantavel.mfstudy.ui.adapter.FMListAdapter
import com.lantavel.mfstudy.ui.adapter.OnItemClickListener
import com.lantavel.mfstudy.ui.widget.CustomTextView
import com.lantavel.mfstudy.ui.widget.MultipleStatusView
import com.lantavel.mfstudy.ui.widget.player.PlayerNetworkUtils

class FMDetailFragment : BaseFragment(), FMCallback.Callback {

    private var menu: FMBean.DataBean? = null

    private val resultAdapterLazy by lazy {
        FMListAdapter(context!!, ArrayList<FMBean.DataBean>(), R.layout.item_fm_list)
    }
    private val presenterLazy by lazy {
        FmPresenter()
    }

    // Set once the user agrees to play over mobile data
    private var mobileDataAllowed = false

    /**
     * loadData calls requireView, so this must only be called once the fragment's view exists.
     */
    fun setMenu(menu: FMBean.DataBean) {
        this.menu = menu
        loadData()
    }

    override fun initViews() {
        presenterLazy.setView(this)
        bindPlayAllClick()
        initRecyclerView()
    }

    private fun bindPlayAllClick() {
        requireView().findViewById<LinearLayout>(R.id.lv_play_all)
            .setOnClickListener {
                checkNetworkAndPlay(0)
            }
    }

    /**
     * The dialog appears only when all three hold: the network is mobile, App.can4GPlayVideoPref
     * is off and the user has not agreed yet. The first button only dismisses the dialog, so
     * nothing plays.
     */
    private fun checkNetworkAndPlay(position: Int) {
        val isMobile = PlayerNetworkUtils.isMobileNetwork(context)
        if (isMobile && !App.can4GPlayVideoPref && !mobileDataAllowed) {
            showTwoButtonDialog(
                getString(R.string.warn_tip),
                "\u5f53\u524d\u4e3a\u975eWifi\u73af\u5883\uff0c\u7ee7\u7eed\u64ad\u653e\u4f1a\u6d88\u8017\u624b\u673a\u6d41\u91cf",
                "\u6682\u505c\u64ad\u653e",
                "\u7ee7\u7eed\u64ad\u653e",
                DialogInterface.OnClickListener { di, _ -> di.dismiss() },
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, which: Int) {
                        // Set before playing so that later taps in this fragment go straight to
                        // playItem.
                        mobileDataAllowed = true
                        playItem(position)
                        di.dismiss()
                    }
                })
        } else {
            playItem(position)
        }
    }

    /**
     * Does nothing if the host is not an FMActivity or the list is empty. With a non-empty list,
     * play-all passes position 0 and so starts at the first item, while row taps pass the tapped
     * row's index into the same list.
     */
    private fun playItem(position: Int) {
        if (activity is FMActivity) {
            val adapter = resultAdapterLazy
            val data = adapter.getData()

            if (data.size > 0) {
                val fmActivity = activity as FMActivity
                val data1 = data[position]
                fmActivity.setPlayList(data, data1, position)
            }
        }
    }

    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
            LinearLayoutManager(context)
        resultAdapterLazy.setItemClickListener(object : OnItemClickListener {
            override fun onItemClick(data: Any?, position: Int) {
                checkNetworkAndPlay(position)
            }

        })
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter =
            resultAdapterLazy
        // Registering the status view lets onFmList switch between the content and empty states.
        setStatusView(requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView))
    }

    override fun loadData() {
        // Clearing first keeps the previous menu's items from showing while the new list loads.
        clearAdapter()
        menu?.let { menu ->
            val requestOptions =
                RequestOptions().transforms(
                    CenterCrop(),
                    RoundedCorners(DensityUtils.dp2px(context, 4f))
                )
            Glide.with(this)
                .load(menu.img_url)
                .apply(requestOptions)
                .placeholder(R.mipmap.ic_thumb_default)
                .into(requireView().findViewById<ImageView>(R.id.iv_cover))
            requireView().findViewById<CustomTextView>(R.id.tv_name)
                .setText(menu.name)
            requireView().findViewById<CustomTextView>(R.id.tv_count)
                .setText(menu.play_num)

            // With a null id no request is made, so the list stays empty and the status view is
            // left unchanged.
            menu.id?.let { id -> presenterLazy.loadFmList(id) }
        }
    }

    private fun clearAdapter() {
        resultAdapterLazy.setData(ArrayList<FMBean.DataBean>())
        resultAdapterLazy.notifyDataSetChanged()
    }

    override fun onFmList(list: ArrayList<FMBean.DataBean>?) {
        // A null or empty result shows the empty state and leaves the adapter as it was cleared in
        // loadData.
        if (list != null && list.size != 0) {
            getStatusView()?.showContent()
            resultAdapterLazy.setData(list)
            resultAdapterLazy.notifyDataSetChanged()
        } else {
            getStatusView()?.showEmpty()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_fm_detail
    }

    /**
     * Only passes the item to the adapter's markFinished. Nothing is added to the list here.
     */
    fun appendMenu(data: FMBean.DataBean) {
        resultAdapterLazy.markFinished(data)
    }

    companion object {
        fun newInstance(menu: FMBean.DataBean): FMDetailFragment {
            val fgm = FMDetailFragment()
            // The menu is kept in a field, not in this Bundle. Unlike setMenu, no loading is
            // started here.
            fgm.arguments = Bundle()
            fgm.menu = menu
            return fgm
        }
    }

}
