/*
 * Shows the course categories as one long scrolling list of course items, with two copies of the
 * same tab strip that stay in sync with the scroll position. Loading and pull-to-refresh both call
 * the presenter's loadCourseList, and the result comes back through showCourses. showCourses
 * rebuilds both tab strips and every content section, then binds the scroll listener. Tapping a
 * tab scrolls to its section, and scrolling selects the matching tab. Tab index i maps to
 * courseTypeTitles[i-1], because category 0 has no header view; the lateinit container helpers
 * must be assigned in showCourses before any tap or scroll uses them.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout

import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.CourseView
import com.lantavel.mfstudy.presenter.CourseListPresenter
import com.lantavel.mfstudy.library_common.util.DensityUtils
import com.lantavel.mfstudy.model.bean.CourseListBean
import com.lantavel.mfstudy.ui.widget.CourseItemView
import com.lantavel.mfstudy.ui.widget.CustomScrollView
import com.lantavel.mfstudy.ui.widget.CustomTextView
import com.lantavel.mfstudy.ui.widget.SelectBigPagerTitleView
import com.lantavel.mfstudy.ui.widget.TitleBarView

import kotlinx.android.synthetic.main.activity_old_course.*

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * 旧版课程列表
 */
class OldCourseListActivity : BaseActivity(),CourseView.View2{
    private lateinit var holderContainerHelper: FragmentContainerHelper
    private lateinit var realContainerHelper: FragmentContainerHelper
    private var  contentLayout:LinearLayout? = null
    /**
     * Header views for categories 1..n-1, in list order; click and scroll handlers read their top
     * positions to map between tabs and scroll offsets.
     */
    private val  courseTypeTitles = ArrayList<View>()

    /**
     * Creates the presenter on the first getPresenter call, so every call gets the same instance.
     */
    private val presenterLazy = lazy { CourseListPresenter() }
    override fun bindViews() {

    }

    override fun initViews() {
        // Registers this activity with the presenter so that loadCourseList results arrive through
        // showCourses.
        getPresenter().setView(this)
        initData()
        registerEventBus()
    }

    private fun initData(){
        statusView =multipleStatusView
        refreshLayout.setColorSchemeColors(Color.parseColor("#FADC1E"), Color.parseColor("#FE4C4B"), Color.parseColor("#333333"))
        // A pull-to-refresh reloads the whole list, which is rebuilt from scratch in showCourses.
        refreshLayout.setOnRefreshListener { loadCourses() }
    }

    private fun registerEventBus(){
        title_bar.setTitleBarClickListeren(object: TitleBarView.TitleBarClickListener {
            override fun onLeftClick() {
                finish()
            }

            override fun onRightClick() {
                val intent = Intent(this@OldCourseListActivity, MFDWebViewActivity::class.java)
                intent.putExtra("webURL", "http://q.url.cn/CDrKfP?_type=wpa&qidian=true")
                startIntent(intent)
            }

        })
    }
    override fun loadData() {
        loadCourses()
    }
    private fun loadCourses(){
        getPresenter().loadCourseList()
    }
    /**
     * Stops the refresh spinner in every case, then shows the empty state for a null or empty
     * list; otherwise it rebuilds everything.
     */
    override fun showCourses(list: ArrayList<CourseListBean.DataBean>?) {
        stopRefreshing()
        if(list!=null){
            if(list.size>0){
                // Cleared on each load so header indices match the new category list rather than
                // views left over from a previous refresh.
                courseTypeTitles.clear()
                val titles = arrayOfNulls<String>(list.size)
                for(i in titles.indices){
                    titles[i] = list[i].name
                }

                // Both helpers are created fresh on every load, and the tab click and scroll
                // handlers read these fields when they run.
                holderContainerHelper = FragmentContainerHelper(tablayout_holder)
                holderContainerHelper.setInterpolator(OvershootInterpolator(2.0f))
                holderContainerHelper.setDuration(300)
                setupIndicator(titles,tablayout_holder)

                realContainerHelper = FragmentContainerHelper(tablayout_real)
                realContainerHelper.setInterpolator(OvershootInterpolator(2.0f))
                realContainerHelper.setDuration(300)
                setupIndicator(titles,tablayout_real)

                contentLayout = lv_learn_content
                // Removes the previous sections so a refresh does not append duplicate content.
                contentLayout?.removeAllViews()
                list.forEachIndexed { index, courseType ->
                    addCourseSection(courseType,index)
                }
                statusView?.showContent()
                // Bound only after the sections are added, so the listener sees a filled
                // courseTypeTitles.
                bindScrollCallbacks()
            }else{
                statusView?.showEmpty()
            }
        }else{
            statusView?.showEmpty()
        }
    }


    /**
     * Gives each tab an equal slot: screen width minus 32dp, divided by the tab count for 1 to 4
     * tabs, or by 4 otherwise, so more tabs overflow and scroll because adjust mode is off. For
     * example, with a 1080px screen and 32dp = 96px, the width is 984; 3 tabs get 328 each and 6
     * tabs get 246 each.
     */
    private fun setupIndicator(indicatorTitles:Array<String?>, mTabs: MagicIndicator){
        val commonNavigator = CommonNavigator(this)
        val screenWidth = getScreenWidth() - DensityUtils.dp2px(this,32f)
        var itemSpeace = screenWidth/4
        if(1<=indicatorTitles.size&&4>=indicatorTitles.size){
            itemSpeace = screenWidth/indicatorTitles.size
        }
        commonNavigator.setAdjustMode(false)
        commonNavigator.adapter = object : CommonNavigatorAdapter(){
            override fun getCount(): Int {
                return indicatorTitles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = SelectBigPagerTitleView(context)
                simplePagerTitleView.normalColor = resources.getColor(R.color.text_content)
                simplePagerTitleView.selectedColor = resources.getColor(R.color.text_content)
                simplePagerTitleView.textSize = 18f
                simplePagerTitleView.text = indicatorTitles[index]
                simplePagerTitleView.setOnClickListener (object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        // Header tops are measured inside lv_learn_content, which sits inside
                        // lv_learn, so the three tops are summed to get a scroll offset. Tab 0
                        // scrolls to the start of the content minus 55dp, and other tabs scroll to
                        // their header minus 20dp.
                        if(index == 0){
                            mScrollView.scrollTo(0,lv_learn_content.top + lv_learn.top -DensityUtils.dp2px(context,55f))
                        }else{
                            // Skips the scroll when there are fewer headers than tabs, which
                            // avoids an index out of range.
                            if(courseTypeTitles.size>index-1){
                               mScrollView.scrollTo(0,courseTypeTitles[index-1].top - DensityUtils.dp2px(context,20f) + lv_learn_content.top +lv_learn.top)
                            }
                        }
                        // Both strips are updated so the sticky copy and the in-page copy show the
                        // same selection.
                        holderContainerHelper.handlePageSelected(index)
                        realContainerHelper.handlePageSelected(index)

                    }

                })
                val textWidth =  DensityUtils.getTextWidth(indicatorTitles[index],simplePagerTitleView.textSize)
                // Centers the text within its slot. For example, a slot of 328 and a text width of
                // 72 give padding of 128 on each side.
                val padding = ((itemSpeace - textWidth)/2).toInt()

                simplePagerTitleView.setPadding(padding,0,padding,0)
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the underline at the fixed 32dp width instead of the text
                // width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineWidth = DensityUtils.dp2px(context,32f).toFloat()
                indicator.lineHeight = DensityUtils.dp2px(context,4f).toFloat()
                indicator.setColors(resources.getColor(R.color.colorStyle))
                indicator.roundRadius  = DensityUtils.dp2px(context,2f).toFloat()
                return indicator
            }

        }
        mTabs.navigator = commonNavigator
    }

    /**
     * A category with a null courseList adds nothing, not even a header. Category 0 gets items but
     * no header, so tab 0 scrolls to the top of the content.
     */
    private fun addCourseSection(courseType: CourseListBean.DataBean,position:Int){
        val courseList = courseType.courseList
        if(courseList!=null){
            if(position>0){
                val titleView = layoutInflater.inflate(R.layout.layout_course_type_title, null, false)
                titleView.findViewById<CustomTextView>(R.id.tv_title).text = courseType.name
                titleView.layoutParams = LinearLayout.LayoutParams(
                        getScreenWidth(), DensityUtils.dp2px(this,35f))
                (titleView.layoutParams as LinearLayout.LayoutParams).topMargin = DensityUtils.dp2px(this,20f)

                contentLayout?.addView(titleView)
                // Recorded in order, so entry k is the header of category k+1.
                courseTypeTitles.add(titleView)
            }
            // Each course becomes its own CourseItemView with a 20dp top gap, added after the
            // header.
            courseList.forEach { course ->
                val courseView = CourseItemView(this)
                courseView.layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                courseView.isClickable = true
                courseView.setData(course)
                (courseView.layoutParams as LinearLayout.LayoutParams).topMargin = DensityUtils.dp2px(this,20f)
                contentLayout?.addView(courseView)
            }
        }
    }

    private fun bindScrollCallbacks(){
        // Tolerance for showing the sticky tab strip slightly before lv_learn reaches the top.
        val offset = DensityUtils.sp2px(this,10f)
        mScrollView.setCallbacks(object: CustomScrollView.OnScrollListener {
            override fun onScrolled(dx: Int, dy: Int, oldl: Int, oldt: Int) {
                // The second callback argument is compared against view top positions, so it is
                // treated as the current vertical scroll position.
                var scrollY = dy
                // The sticky strip stays hidden until the scroll is within the offset of
                // lv_learn's top, then it becomes visible.
                if (scrollY < lv_learn.top-offset) {
                    tablayout_real.visibility = View.GONE
                } else {
                    tablayout_real.visibility = View.VISIBLE
                }
                if(courseTypeTitles.size>0){
                    if(scrollY >= lv_learn_content.top + lv_learn.top + courseTypeTitles[0].top){
                        // Scans headers from last to first and selects the tab of the first header
                        // already scrolled past. For example, with headers at 800, 1600 and 2400
                        // and a scrollY of 1700, p1 is 1 and tab 2 is selected. Exactly at the
                        // first header's top, the outer test passes but this strict test fails, so
                        // the selection is left unchanged.
                        for (p1 in courseTypeTitles.size-1 downTo 0){
                            if(scrollY>lv_learn_content.top + lv_learn.top +courseTypeTitles[p1].top){
                                holderContainerHelper.handlePageSelected(p1+1)
                                realContainerHelper.handlePageSelected(p1+1)
                                break
                            }
                        }
                    }else{
                        // Above the first header, the first category is selected.
                        holderContainerHelper.handlePageSelected(0)
                        realContainerHelper.handlePageSelected(0)
                    }
                }

            }
        })
    }

    /**
     * Width in pixels, used for tab slot sizing and header widths.
     */
    private fun getScreenWidth(): Int {
        return resources.displayMetrics.widthPixels
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_old_course
    }

    private fun stopRefreshing(){
        // Resets only an active spinner.
        if(refreshLayout.isRefreshing){
            refreshLayout.isRefreshing = false
        }
    }

    private fun getPresenter():CourseListPresenter{
        return presenterLazy.value
    }

}
