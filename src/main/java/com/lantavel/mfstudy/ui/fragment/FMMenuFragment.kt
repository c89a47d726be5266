/*
 * Builds the FM menu screen: a draggable app bar with an auto-playing advert banner above a tab
 * strip, and a pager with one list page per item of the loaded list. initViews registers the
 * fragment with its presenter and sets up the app bar drag rule. loadData asks the presenter for
 * the default list, and results arrive through the callback methods onFmAdverts and onFmItems.
 * onFmItems builds the pager before the tab strip that is bound to it. Views are looked up again
 * with requireView on every use, so these methods need the fragment's view to exist.
 */
package com.lantavel.mfstudy.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.OvershootInterpolator
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.FMAdvertCallback
import com.lantavel.mfstudy.library_common.util.DensityUtils
import com.lantavel.mfstudy.model.bean.AdvertBean
import com.lantavel.mfstudy.model.bean.FMBean
import com.lantavel.mfstudy.presenter.HomePresenter3
import com.lantavel.mfstudy.ui.adapter.BannerPageAdapter
import com.lantavel.mfstudy.ui.adapter.FragmentAdapter
import com.lantavel.mfstudy.ui.adapter.OnItemClickListener
import com.lantavel.mfstudy.ui.widget.CustomViewPager
import com.lantavel.mfstudy.ui.widget.SelectBigPagerTitleView
import com.lantavel.mfstudy.ui.widget.viewpager.BannerPageIndicator
import com.lantavel.mfstudy.ui.widget.viewpager.BannerPageView
import com.youth.banner.config.IndicatorConfig
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * Takes advert and FM list results through FMAdvertCallback.Callback and keeps no view references
 * in fields, only the presenter.
 */
class FMMenuFragment : BaseFragment(), FMAdvertCallback.Callback {

    /**
     * Created on first use, which is the setView call in initViews.
     */
    private val mPresenter: HomePresenter3 by lazy { HomePresenter3() }

    companion object {
        /**
         * Gives the fragment an empty arguments bundle; nothing is read from it in this class.
         */
        fun newInstance(): FMMenuFragment {
            val fragment = FMMenuFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_fm_menu
    }

    override fun initViews() {
        mPresenter.setView(this)
        setupAppBarDrag()
    }

    /**
     *设置appbar_layout是否可滑动
    return true if the header view can be dragged 【true 可以滑动，false不可以滑动】
     */
    private fun setupAppBarDrag() {
        // The behavior lookup is deferred with post, so it runs on a later pass of the main thread
        // rather than inside initViews, and finds the view again when it runs.
        requireView().findViewById<AppBarLayout>(R.id.appbarlayout)
            .post {
                val appbarLayout =  requireView().findViewById<AppBarLayout>(R.id.appbarlayout)
                val params = appbarLayout.layoutParams as CoordinatorLayout.LayoutParams
                val behavior = params.behavior as AppBarLayout.Behavior
                // canDrag returns true unconditionally, so the header can be dragged whatever the
                // content offset.
                behavior.setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
                    override fun canDrag(
                        appBarLayout: AppBarLayout
                    ): Boolean {
                        return true
                    }
                })
            }
    }

    override fun loadData() {
        mPresenter.isViewAttached()
        mPresenter.loadDefaultFmList()
    }

    override fun onFmAdverts(list: ArrayList<AdvertBean.AdvertItemBean>?) {
        // A null or empty list hides the banner and returns before any listener or adapter is
        // attached.
        if (list == null || list.size == 0) {
            requireView().findViewById<BannerPageView>(R.id.banner).visibility = View.GONE
            return
        }
        val size = list.size
        requireView().findViewById<BannerPageView>(R.id.banner).visibility = View.VISIBLE
        // Dots appear only for two or more adverts: one dot per advert, 12dp apart, with the
        // bottom margin set below.
        if (list.size > 1) {
            requireView().findViewById<BannerPageIndicator>(R.id.indicator).visibility = View.VISIBLE
            requireView().findViewById<BannerPageIndicator>(R.id.indicator).setIndicatorSize(size)
            requireView().findViewById<BannerPageIndicator>(R.id.indicator).setIndicatorSpace(
                DensityUtils.dp2px(
                    context,
                    12f
                )
            )
            var marginRect = IndicatorConfig.Margins()
            // Only field bottomMargin of the margins is set, to 26dp; the other fields keep what IndicatorConfig.Margins()
            // gives.
            marginRect!!.bottomMargin = DensityUtils.dp2px(context, 26f)
            requireView().findViewById<BannerPageIndicator>(R.id.indicator).setIndicatorMargins(marginRect)
            requireView().findViewById<BannerPageIndicator>(R.id.indicator).requestLayout()
        } else {
            requireView().findViewById<BannerPageIndicator>(R.id.indicator).visibility = View.GONE
        }
        requireView().findViewById<BannerPageView>(R.id.banner).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // The dot index is the page position modulo the advert count, so positions past the
            // list end map back onto it; with 3 adverts, position 1000 shows dot 1 and position
            // 1001 shows dot 2.
            override fun onPageSelected(position: Int) {
                if (size == 1) {
                    val indicator = view?.findViewById<BannerPageIndicator>(R.id.indicator)
                    if (null != indicator) {
                        indicator.setCurrentIndex(position)
                    }
                } else if (size > 1) {
                    val indicator = view?.findViewById<BannerPageIndicator>(R.id.indicator)
                    if (null != indicator) {
                        indicator.setCurrentIndex(position % size)
                    }
                }
            }

        })
        // The adapter is built over the same list whose size drives the indicator, so dot count
        // and advert count match.
        val fmAdvertAdapter = BannerPageAdapter(context, list)
        fmAdvertAdapter.setClickListener(object : OnItemClickListener {
            override fun onItemClick(`object`: Any?, position: Int) {
            }
        })
        requireView().findViewById<BannerPageView>(R.id.banner).adapter = fmAdvertAdapter
        requireView().findViewById<BannerPageView>(R.id.banner).scrollBarFadeDuration
        // With more than one advert the banner starts at page 1000; the listener above maps that
        // to dot 1000 % size, e.g. dot 1 for three adverts or dot 0 for four.
        if (size > 1) {
            requireView().findViewById<BannerPageView>(R.id.banner).currentItem = 1000
        }
        requireView().findViewById<BannerPageView>(R.id.banner).startAutoPlay()
    }

    /**
     * A null or empty result leaves the pager and tab strip as they were.
     */
    override fun onFmItems(list: ArrayList<FMBean.DataBean>?) {
        if (list != null && list.size > 0) {
            setupPager(list)
            initTabAdapter(list)
        }
    }

    /**
     * Builds one FMMenuListFragment per list item and installs them as the pager's pages, in list
     * order, so tab index and page index line up.
     */
    private fun setupPager(list: ArrayList<FMBean.DataBean>) {
        val resultFragments = ArrayList<Fragment>()
        var fragment: FMMenuListFragment
        for (item in list) {
            fragment = FMMenuListFragment()
            var bundle = Bundle()
            // FMMenuListFragment.loadData reads this same "data_bean" key to pick the id it loads.
            bundle.putSerializable("data_bean", item)
            fragment.arguments = bundle
            resultFragments.add(fragment)
        }
        // The child fragment manager ties the page fragments to this fragment rather than to the
        // activity.
        val pagerAdapter = FragmentAdapter(childFragmentManager, 1)
        pagerAdapter.setFragments(resultFragments)
        requireView().findViewById<CustomViewPager>(R.id.pageContent).adapter = pagerAdapter
    }

    /**
     * 搭配CustomViewPager设置TabLayout
     */
    private fun initTabAdapter(list: ArrayList<FMBean.DataBean>) {
        val commonNavigator = CommonNavigator(context)
        // singleWidth is the width each tab is padded to fill: a third of the tab strip by
        // default, e.g. 900 px wide gives 300 px; both branches come to width / 3.
        var singleWidth:Int = if (requireView().findViewById<MagicIndicator>(R.id.tabLayout).width/3 != 0) {
            (requireView().findViewById<MagicIndicator>(R.id.tabLayout).width)/3
        } else {
            0
        }
        // With one to three items the strip is split evenly, e.g. 900 px across 2 items gives 450
        // px; with more than three items each tab still gets a third, so only three fit across at
        // once.
        if (1 <= list.size && 3 >= list.size) {
            singleWidth = if (requireView().findViewById<MagicIndicator>(R.id.tabLayout).width/list.size != 0) {
                (requireView().findViewById<MagicIndicator>(R.id.tabLayout).width)/list.size
            } else {
                0
            }
        }
        commonNavigator.setAdjustMode(false)  //设置是否平分控件的宽度
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return list.size
            }

            override fun getTitleView(
                context: Context,
                index: Int
            ): IPagerTitleView? {
                val simplePagerTitleView = SelectBigPagerTitleView(context)
                simplePagerTitleView.setNormalColor(resources.getColor(R.color.text_content))
                simplePagerTitleView.selectedColor = resources.getColor(R.color.text_content)
                simplePagerTitleView.textSize = 16f
                simplePagerTitleView.text = list[index].name
                // Tapping a tab moves the pager to the same index.
                simplePagerTitleView.setOnClickListener { requireView().findViewById<CustomViewPager>(R.id.pageContent).currentItem = index }
                val textWidth = DensityUtils.getTextWidth(list[index].name, simplePagerTitleView.textSize)
                // Equal left and right padding centre the title in singleWidth, e.g. (300 - 100) /
                // 2 = 100 px on each side of a 100 px title.
                val padding = ((singleWidth - textWidth) / 2).toInt()

                simplePagerTitleView.setPadding(padding, 0, padding, 0)
                return simplePagerTitleView
            }

            // In MODE_EXACTLY the underline keeps the fixed lineWidth of 32dp, 4dp high with 2dp
            // rounded corners, instead of following the title width.
            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicator = LinePagerIndicator(context)
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY)
                indicator.lineWidth = DensityUtils.dp2px(context, 32f).toFloat()
                indicator.lineHeight = DensityUtils.dp2px(context, 4f).toFloat()
                indicator.setColors(resources.getColor(R.color.colorStyle))
                indicator.roundRadius = DensityUtils.dp2px(context, 2f).toFloat()
                return indicator
            }
        }
        requireView().findViewById<MagicIndicator>(R.id.tabLayout).navigator = commonNavigator
        // The navigator has to be set on the MagicIndicator before binding, so the pager's scroll
        // and selection events reach the tabs just built.
        net.lucode.hackware.magicindicator.ViewPagerHelper.bind(requireView().findViewById<MagicIndicator>(R.id.tabLayout), requireView().findViewById<CustomViewPager>(R.id.pageContent))
        //页面切换时带动画地更新指示器
        val mHelper = net.lucode.hackware.magicindicator.FragmentContainerHelper(requireView().findViewById<MagicIndicator>(R.id.tabLayout))
        // A tension of 2.0 makes the indicator overshoot its target briefly before settling, over
        // 300 ms.
        mHelper.setInterpolator(OvershootInterpolator(2.0f))
        mHelper.setDuration(300)
        // Each page selection is also forwarded to the helper, which drives the animated switch.
        requireView().findViewById<CustomViewPager>(R.id.pageContent).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                mHelper.handlePageSelected(position)
            }
        })
    }

    /**
     * Stops the banner's auto-play when the view is torn down; the banner is looked up before the
     * view reference is released.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        view?.findViewById<BannerPageView>(R.id.banner)?.stopAutoPlay()
    }
}
