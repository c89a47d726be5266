/*
 * Shows a paged list of course goods for a chosen category, with a tab strip of main categories, a
 * drop-down sub-menu for parent categories and a "more" panel that lists every main category next
 * to its sub-categories. Categories arrive from the presenter through onCategories, which builds
 * the tab navigator and selects the first tab. Each selection sets categoryId and calls loadGoods,
 * and the results come back through onCategoryGoods to be appended to the adapter. The fields
 * categoryId, subCategoryId, page and loading are shared by the tabs, both menus, swipe refresh
 * and scroll paging. Page is reset to 1 before any new category load so the list is cleared, and
 * loading holds back further page requests until results arrive.
 */
package com.lantavel.mfstudy.ui.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.CategoryCallback
import com.lantavel.mfstudy.presenter.CourseStorePresenter
import com.lantavel.mfstudy.model.bean.CategoryBean
import com.lantavel.mfstudy.model.bean.CategoryGoodsBean
import com.lantavel.mfstudy.model.bean.IDNameBean
import com.lantavel.mfstudy.ui.activity.MFDWebViewActivity
import com.lantavel.mfstudy.ui.activity.SearchActivity
import com.lantavel.mfstudy.ui.adapter.CategoryCourseGoodsAdapter
import com.lantavel.mfstudy.ui.adapter.MainCategoryAdapter
import com.lantavel.mfstudy.ui.adapter.SubMenuAdapter
import com.lantavel.mfstudy.ui.adapter.OnItemClickListener
import com.lantavel.mfstudy.ui.widget.RecyclerViewSpacesItemDecoration
import com.lantavel.mfstudy.ui.widget.SelectBigPagerTitleView
import com.lantavel.mfstudy.library_common.util.DensityUtils

import kotlinx.android.synthetic.main.empty_view.*

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class CourseStoreFragment : BaseFragment(), CategoryCallback.Callback {

    private var refreshing: Boolean = false
    /**
     * Set true by loadGoods and cleared in onCategoryGoods; the scroll listener checks it so a
     * second page is not requested while one is in flight.
     */
    private var loading: Boolean = false
    /**
     * Id of the currently selected main category. reloadData uses it to tell whether categories
     * were already loaded, and getSelectedCategoryId compares it with the first entry of each
     * sub-menu list.
     */
    private var categoryId: String? = null
    /**
     * Id last loaded from either sub-menu; both sub-menu click handlers compare against it to skip
     * reloading the same item.
     */
    private var subCategoryId: String? = null
    private var subMenuAdapter: SubMenuAdapter? = null
    private var mainCategoryAdapter: MainCategoryAdapter? = null
    private var moreSubMenuAdapter: SubMenuAdapter? = null
    /**
     * Assigned only in setupMainNavigator, so the tab and more-menu click handlers that use it can
     * only run after categories have arrived.
     */
    private lateinit var containerHelper : FragmentContainerHelper
    private var commonNavigator : CommonNavigator? = null
    /**
     * List from the last onCategories call; while it is null the "more" button does nothing.
     */
    private var mainCategoryList: ArrayList<CategoryBean.DataBean>? = null
    /**
     * One-based page number; the value 1 makes loadGoods clear the adapter before requesting.
     */
    private var page: Int = 1
    /**
     * The context!! inside the lazy block means the first access must happen while the fragment is
     * attached; initRecyclerView makes that first access.
     */
    private val mCourseGoodsAdapter: CategoryCourseGoodsAdapter by lazy {
        CategoryCourseGoodsAdapter(context!!, ArrayList(), R.layout.item_comment)
    }
    override fun getLayoutId(): Int {
        return R.layout.empty_view
    }

    override fun initViews() {
        // The presenter's view is set first so that category and goods callbacks reach this
        // fragment.
        mPresenter.setView(this)
        initRecyclerView()
        val screenWidth = tabLayout.getWidth()
        initListeners()

    }
    companion object {

    }
    private fun initRecyclerView() {
        setStatusView(multipleStatusView)
        refreshLayout.setColorSchemeColors(Color.parseColor("#FADC1E"), Color.parseColor("#FE4C4B"), Color.parseColor("#333333"))
        refreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                refreshing = true
                reloadData()
            }
            // 刷新回调
        })
        // h is twice the strong divider height and is used both as bottom padding and as the top
        // item spacing; a 2 px divider gives 4 px.
        val h = resources.getDimension(R.dimen.divider_height_strong).toInt() * 2
        mRecyclerView.setPadding(0, 0, 0, h)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        // The spacing is passed to RecyclerViewSpacesItemDecoration under the key
        // "top_decoration".
        val params = HashMap<String, Int>()
        params["top_decoration"] = h
        mRecyclerView.addItemDecoration(RecyclerViewSpacesItemDecoration(params))
        // Tapping a goods row opens its buy_url through openWebUrl; rows whose buy_url is null are
        // ignored.
        mCourseGoodsAdapter.setItemClickListener(object : OnItemClickListener{
            override fun onItemClick(data: Any?, position: Int) {
                if (data is CategoryGoodsBean.DataBean) {
                    data.buy_url?.let {
                        openWebUrl(it)
                    }
                }
            }
        })
        mRecyclerView.adapter = mCourseGoodsAdapter
    }

    private fun stopRefreshing() {
        // Only touches the refresh layout when its spinner is actually showing.
        if (refreshLayout.isRefreshing) {
            refreshLayout.isRefreshing = false
        }
    }

    private fun initListeners() {
        lv_search.setOnClickListener {
            val intent = Intent(activity, SearchActivity::class.java)
            startIntent(intent)
        }
        iv_after_server.setOnClickListener {
            val intent2 = Intent(context, MFDWebViewActivity::class.java)
            intent2.putExtra("webURL", "http://q.url.cn/EXAMPLE?_type=wpa&qidian=true")
            startIntent(intent2)
        }
        tv_more.setOnClickListener {
            // Opens the more panel only once categories exist and the panel is not already open,
            // so a second tap does not close it.
            mainCategoryList?.let {
                if (!isMoreMenuVisible()) {
                    showMainCategories(it)
                }
            }
        }
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一个可见的itemPosition
                    val lastVisibleItem = (mRecyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() + 1

                    val itemCount = mCourseGoodsAdapter.itemCount

                    // 判断是否滚动到底部
                    if (lastVisibleItem == itemCount && !mCourseGoodsAdapter.isCheckable() && !loading) {
                        //加载更多功能的代码
                        page++
                        loadGoods(getSelectedCategoryId())
                    }
                }
            }
        })
    }

    override fun loadData() {
        // Delegates to reloadData, the same path the swipe refresh uses.
        reloadData()
    }

    private fun reloadData() {
        // With tabs and a category already present, only page 1 of the current selection is
        // fetched again. Otherwise selectedMainIndex is reset and categories are requested, which
        // rebuilds the navigator.
        page = 1
        if (commonNavigator != null && commonNavigator!!.adapter.count > 0 && categoryId != null) {
            loadGoods(getSelectedCategoryId())
        } else {
            selectedMainIndex = -1
            mPresenter.loadCategories()
        }
    }

    private fun getSelectedCategoryId(): String {
        // A sub-menu's selection counts only when its first entry, the "全部" item built with the
        // parent's id, matches categoryId, meaning that list belongs to the current main category.
        // For example, with categoryId A and list [A, B, C] with C selected, C is returned.
        // Otherwise categoryId, or an empty string, is used.
        if (subMenuAdapter?.getSelectedItem()?.id != null
                && categoryId == subMenuAdapter?.getData()!![0].id) {
            return subMenuAdapter!!.getSelectedItem()!!.id!!
        } else if (moreSubMenuAdapter?.getSelectedItem()?.id != null
                && categoryId == moreSubMenuAdapter?.getData()!![0].id) {
            return moreSubMenuAdapter!!.getSelectedItem()!!.id!!
        } else {
            return categoryId?:""
        }
    }

    override fun onCategories(categories: ArrayList<CategoryBean.DataBean>?) {
        // The spinner is stopped even for a null result, which keeps the existing navigator.
        stopRefreshing()
        if (categories != null) {
            setupMainNavigator(categories)
        }
    }

    private fun setupMainNavigator(categories: ArrayList<CategoryBean.DataBean>) {
        // Each call replaces the navigator and the container helper, and then selects and loads
        // the first tab.
        mainCategoryList = categories
        commonNavigator = CommonNavigator(context)
        containerHelper = FragmentContainerHelper(tabLayout).apply {
            setInterpolator(OvershootInterpolator(2.0f))
            setDuration(300)
        }
        commonNavigator?.adapter = object : CommonNavigatorAdapter() {
            // The adapter reads mainCategoryList on every call, so it always reflects the list
            // stored above.
            override fun getCount(): Int {
                return mainCategoryList!!.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = SelectBigPagerTitleView(context)
                simplePagerTitleView.setNormalColor(resources.getColor(R.color.text_dark_grey))
                simplePagerTitleView.setSelectedColor(resources.getColor(R.color.text_dark_grey))
                simplePagerTitleView.textSize = 16f
                simplePagerTitleView.text = mainCategoryList!![index].name
                // Categories with sub-categories get a trailing 26×26 px icon with 6 px padding to
                // mark that they open a sub-menu; the others get no icon.
                if (mainCategoryList!![index].sub_category != null && mainCategoryList!![index].sub_category!!.size > 0) {
                    simplePagerTitleView.compoundDrawablePadding = 6
                    val drawable = ContextCompat.getDrawable(context, R.mipmap.ic_my_card)
                    drawable?.setBounds(0, 0, 26, 26)
                    simplePagerTitleView.setCompoundDrawables(null, null, drawable, null)
                } else {
                    simplePagerTitleView.compoundDrawablePadding = 0
                    simplePagerTitleView.setCompoundDrawables(null, null, null, null)
                }
                simplePagerTitleView.setOnClickListener {
                    // Taps on categories without an id are ignored. Otherwise the indicator moves
                    // and the index is stored, so the more panel can highlight the same row.
                    val data = mainCategoryList!![index]
                    data.id?.let {
                        containerHelper.handlePageSelected(index)
                        selectedMainIndex = index
                        selectCategory(data)
                    }
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                // The underline is a fixed 32 dp wide, 4 dp high, with 2 dp rounded corners.
                val indicator: LinePagerIndicator = LinePagerIndicator(context)
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY)
                indicator.setLineWidth(DensityUtils.dp2px(context, 32f).toFloat())
                indicator.setLineHeight(DensityUtils.dp2px(context,4f).toFloat())
                indicator.setColors(resources.getColor(R.color.colorStyle))
                indicator.setRoundRadius(DensityUtils.dp2px(context,2f).toFloat())
                return indicator
            }
        }
        tabLayout.setNavigator(commonNavigator)
        // An empty list leaves every tab unselected and loads nothing.
        if (mainCategoryList!!.size > 0) {
            selectedMainIndex = 0
            selectCategory(mainCategoryList!![0])
        }

    }

    private fun selectCategory(it: CategoryBean.DataBean) {
        // For a parent category, a tap while the sub-menu is open only closes it and changes
        // nothing else. With the menu closed, its cached list is shown, and goods are loaded only
        // when the category changes. That load starts at position 0, the "全部" entry, so
        // subCategoryId becomes the parent id. A leaf category loads only when it is new, and it
        // hides the sub-menu.
        hideMoreMenu()
        it.id?.let { id ->
            if (it.isParentCategory()) {
                if (!isSubMenuVisible()) {
                    if (it.subCategoryList == null) {
                        it.subCategoryList = buildSubCategoryList(it.sub_category!!, it.id)
                    }
                    showSubMenu(it.subCategoryList!!)
                    if (id != categoryId) {
                        categoryId = id
                        subMenuAdapter?.selectPosition(0)
                        subCategoryId = subMenuAdapter?.getSelectedItem()?.id
                        page = 1
                        loadGoods(categoryId!!)
                    }
                    showSubMenuView()
                } else {
                    hideSubMenuView()
                }
            } else {
                if (id != categoryId) {
                    categoryId = id
                    hideSubMenuView()
                    page = 1
                    loadGoods(categoryId!!)
                }
            }
        }
    }

    /**
     * The first entry is "全部", carrying the id passed as subCategoryId and marked selected.
     * Children missing an id or a name are skipped: a parent P with children [X, one with no name]
     * gives [P "全部", X].
     */
    private fun buildSubCategoryList(categories: ArrayList<CategoryBean.DataBean>, subCategoryId: String?): ArrayList<IDNameBean> {
        val list = ArrayList<IDNameBean>()
        val data = IDNameBean(subCategoryId!!, "全部")
        data.selected = true
        list.add(data)
        for (category in categories) {
            category.id?.let {
                category.name?.let {
                    list.add(IDNameBean(category.id, category.name))
                }
            }
        }
        return list
    }

    private fun showSubMenu(it: ArrayList<IDNameBean>) {
        // The adapter is created once, and later calls only swap in the new list.
        if (subMenuAdapter == null) {
            subMenuAdapter = SubMenuAdapter(context!!, it, R.layout.layout_comment)
            subMenuAdapter!!.setItemClickListener(object : OnItemClickListener {
                override fun onItemClick(data: Any?, position: Int) {
                    val item : IDNameBean? = if (data is IDNameBean)
                        data
                    else
                        null
                    if (item != null) {
                        // Goods load only when a different item is picked, and the same position
                        // is then selected in both sub-menu adapters so they stay in step.
                        if (item.id != subCategoryId) {
                            subCategoryId = item.id
                            page = 1
                            loadGoods(subCategoryId!!)
                        }
                    }
                    subMenuAdapter?.selectPosition(position)
                    moreSubMenuAdapter?.selectPosition(position)
                    hideSubMenuView()
                }
            })
            menusRecyclerView.layoutManager = LinearLayoutManager(context)
            menusRecyclerView.adapter = subMenuAdapter
        } else {
            subMenuAdapter?.setData(it)
            subMenuAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Index of the chosen main tab, with -1 meaning none. showMainCategories uses it to mark the
     * selected row.
     */
    private var selectedMainIndex = -1
    private fun showMainCategories(categories: ArrayList<CategoryBean.DataBean>) {
        // The counter i advances for every category, including skipped ones, so it matches tab
        // indices. The selected row also fills the right-hand list through updateMoreSubMenu,
        // which may load goods if the category differs.
        val list : ArrayList<IDNameBean> = ArrayList()
        var i = 0
        for (category in categories) {
            if (category.id != null && category.name != null) {
                if (selectedMainIndex == i) {
                    val data = IDNameBean(category.id, category.name)
                    data.selected = true
                    list.add(data)
                    updateMoreSubMenu(category)
                } else
                    list.add(IDNameBean(category.id, category.name))
            }
            i++
        }
        if (mainCategoryAdapter == null) {
            mainCategoryAdapter = MainCategoryAdapter(context!!, list, R.layout.item_question)
            mainCategoryAdapter!!.setItemClickListener(object : OnItemClickListener {
                override fun onItemClick(data: Any?, position: Int) {
                    // A row click moves the tab indicator to the same index and refreshes the
                    // right-hand list. For a category without sub-categories, updateMoreSubMenu
                    // loads it and closes the panel.
                    selectedMainIndex = position
                    mainCategoryAdapter?.selectPosition(position)
                    containerHelper.handlePageSelected(position)
                    val clickedMainCategory: CategoryBean.DataBean = mainCategoryList!![position]
                    updateMoreSubMenu(clickedMainCategory)
                }
            })
            moreMenusRecyclerView.layoutManager = LinearLayoutManager(context)
            moreMenusRecyclerView.adapter = mainCategoryAdapter
        } else {
            mainCategoryAdapter?.setData(list)
            mainCategoryAdapter?.notifyDataSetChanged()
        }
        // The sub-menu is closed first so that only one panel is open over the shade.
        hideSubMenuView()
        showMoreMenu()
    }

    private fun showMoreSubMenu(it: ArrayList<IDNameBean>) {
        // Mirrors showSubMenu for the more panel. A click loads only on a change, syncs both
        // sub-menu adapters to the position and closes the panel.
        if (moreSubMenuAdapter == null) {
            moreSubMenuAdapter = SubMenuAdapter(context!!, it, R.layout.layout_comment)
            moreSubMenuAdapter!!.setItemClickListener(object : OnItemClickListener {
                override fun onItemClick(data: Any?, position: Int) {
                    val item : IDNameBean? = if (data is IDNameBean)
                        data
                    else
                        null
                    if (item != null) {
                        if (item.id != subCategoryId) {
                            subCategoryId = item.id
                            page = 1
                            loadGoods(subCategoryId!!)
                        }
                    }
                    moreSubMenuAdapter?.selectPosition(position)
                    subMenuAdapter?.selectPosition(position)
                    hideMoreMenu()
                }
            })
            moreSubMenusRecyclerView.layoutManager = LinearLayoutManager(context)
            moreSubMenusRecyclerView.adapter = moreSubMenuAdapter
        } else {
            moreSubMenuAdapter?.setData(it)
            moreSubMenuAdapter?.notifyDataSetChanged()
        }
    }

    private fun updateMoreSubMenu(clickedMainCategory: CategoryBean.DataBean) {

        // For a parent category, its cached list is shown. When the category changes, both
        // adapters reset to position 0 and subCategoryId takes the parent id before page 1 loads.
        // For a leaf category, the category loads only when it is new, the right-hand list is
        // emptied and the panel closes.
        clickedMainCategory.id?.let {
            if (clickedMainCategory.isParentCategory()) {
                if (clickedMainCategory.subCategoryList == null) {
                    clickedMainCategory.subCategoryList = buildSubCategoryList(clickedMainCategory.sub_category!!, clickedMainCategory.id)
                }
                showMoreSubMenu(clickedMainCategory.subCategoryList!!)
                if (it != categoryId) {
                    categoryId = it
                    subMenuAdapter?.selectPosition(0)
                    moreSubMenuAdapter?.selectPosition(0)
                    subCategoryId = it
                    page = 1
                    loadGoods(categoryId!!)
                }
            } else {
                if (it != categoryId) {
                    categoryId = it
                    page = 1
                    loadGoods(categoryId!!)
                }
                showMoreSubMenu(ArrayList())
                hideMoreMenu()
            }
        }
    }

    private fun isSubMenuVisible(): Boolean {
        return fvSubMenu.visibility == View.VISIBLE
    }

    private fun showSubMenuView() {
        // Fades the sub-menu in and shows the shade; tapping the shade closes both panels.
        fvSubMenu.startAnimation(AnimationUtils.loadAnimation(context, R.anim.ucrop_anim_fade_in))
        fvSubMenu.visibility = View.VISIBLE
        shadeView.visibility = View.VISIBLE
        shadeView.setOnClickListener {
            hideSubMenuView()
            hideMoreMenu()
        }
    }

    private fun hideSubMenuView() {
        // Hiding happens immediately, with no animation.
        shadeView.visibility = View.GONE
        fvSubMenu.visibility = View.GONE
    }

    private fun isMoreMenuVisible(): Boolean {
        return fvMoreMenu.visibility == View.VISIBLE
    }

    private fun showMoreMenu() {
        // The guard keeps repeated calls from replaying the fade-in.
        if (!isMoreMenuVisible()) {
            fvMoreMenu.startAnimation(AnimationUtils.loadAnimation(context, R.anim.ucrop_anim_fade_in))
            fvMoreMenu.visibility = View.VISIBLE
            shadeView.visibility = View.VISIBLE
            shadeView.setOnClickListener {
                hideSubMenuView()
                hideMoreMenu()
            }
        }
    }

    private fun hideMoreMenu() {
        // The shade is hidden here too, since it belongs to whichever panel is open.
        shadeView.visibility = View.GONE
        fvMoreMenu.visibility = View.GONE
    }

    private fun loadGoods(categoryId: String) {
        // On page 1 the list is cleared and the end-of-list flag is reset before the request, so
        // goods from the previous category don't stay on screen.
        loading = true
        if (page == 1) {
            mCourseGoodsAdapter.setCheckable(false)
            mCourseGoodsAdapter.clearData()
        }
        mPresenter.loadCategoryGoods(categoryId, page)
    }

    /**
     * Created on first access, which happens in initViews.
     */
    private val mPresenter: CourseStorePresenter by lazy {
        CourseStorePresenter()
    }

    override fun onCategoryGoods(goods: ArrayList<CategoryGoodsBean.DataBean>?) {
        stopRefreshing()
        loading = false
        // An empty result on an empty list shows the empty status. An empty result after earlier
        // pages sets checkable, which the scroll listener treats as the end: if page 3 returns
        // nothing, no page 4 is requested.
        if ((goods == null || goods.size == 0) && mCourseGoodsAdapter.itemCount == 0) {
            statusView?.showEmpty()
        } else {
            statusView?.showContent()
            if (goods != null && goods.size != 0) {
                mCourseGoodsAdapter.setCheckable(false)
                mCourseGoodsAdapter.appendData(goods)
            } else {
                mCourseGoodsAdapter.setCheckable(true)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
