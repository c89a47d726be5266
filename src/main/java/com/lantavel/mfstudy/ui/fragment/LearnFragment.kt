/*
 * Builds the learning home screen as a pull-to-refresh page that, when a token is present, asks
 * the presenter for live notices, the course list and the last watched video, and fills each
 * section as the presenter calls back into the show methods. showLiveNotices and showCourses each
 * record whether their list came back empty in liveEmpty and courseEmpty, and the shared empty
 * view appears only once both report empty, so loadData resets both to null first. Course groups
 * are drawn into one scrolling column and mirrored by two tab indicators, holder and real, which
 * are kept on the same tab on tab taps and on scroll. EventBus messages drive reloads, deferred
 * refreshes on the next onStart, alarm banners and scroll-to-top. Registration happens in
 * initViews and is undone in onDestroy.
 */
package com.lantavel.mfstudy.ui.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.LiveView
import com.lantavel.mfstudy.event.AppConstants
import com.lantavel.mfstudy.event.LoginEvent
import com.lantavel.mfstudy.event.LogoutEvent
import com.lantavel.mfstudy.event.RouteConstants
import com.lantavel.mfstudy.message.JsonMessage
import com.lantavel.mfstudy.event.message.ScrollTopEvent
import com.lantavel.mfstudy.event.message.WorkUpdateEvent
import com.lantavel.mfstudy.message.TitleContent
import com.lantavel.mfstudy.library_common.ContentFormatter
import com.lantavel.mfstudy.library_common.util.DensityUtils
import com.lantavel.mfstudy.media.EventBus
import com.lantavel.mfstudy.model.bean.CourseDetailBean
import com.lantavel.mfstudy.model.bean.CourseListBean
import com.lantavel.mfstudy.model.bean.LiveNoticeBean
import com.lantavel.mfstudy.model.bean.VideoPreviousBean
import com.lantavel.mfstudy.net.ApiManager
import com.lantavel.mfstudy.presenter.LearnPresenter
import com.lantavel.mfstudy.ui.activity.CourseHomeActivity
import com.lantavel.mfstudy.ui.activity.CourseTableActivity
import com.lantavel.mfstudy.ui.activity.DocSubjectListActivity
import com.lantavel.mfstudy.ui.activity.ExeriseListActivity
import com.lantavel.mfstudy.ui.activity.HomeworkActivity
import com.lantavel.mfstudy.ui.activity.LiveNoticeActivity
import com.lantavel.mfstudy.ui.activity.LiveVideoActivity
import com.lantavel.mfstudy.ui.activity.LoginActivity
import com.lantavel.mfstudy.ui.activity.MFDWebViewActivity
import com.lantavel.mfstudy.ui.activity.VideoActivity
import com.lantavel.mfstudy.ui.adapter.LiveNotiveHomeAdapter
import com.lantavel.mfstudy.ui.widget.AlarmFlipperView
import com.lantavel.mfstudy.ui.widget.CourseItemView
import com.lantavel.mfstudy.ui.widget.CustomScrollView
import com.lantavel.mfstudy.ui.widget.CustomTextView
import com.lantavel.mfstudy.ui.widget.LiveNoticeView
import com.lantavel.mfstudy.ui.widget.RecyclerViewSpacesItemDecoration
import com.lantavel.mfstudy.ui.widget.SelectBigPagerTitleView
import com.lantavel.mfstudy.ui.widget.TitleBarView

import kotlinx.android.synthetic.main.fragment_learn.*

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements LiveView.View2 so that LearnPresenter can push results back through the overridden
 * show and loading methods.
 */
class LearnFragment : BaseFragment(),  LiveView.View2 {
    private var liveReportView: RecyclerView? = null
    private var learnContentLayout: LinearLayout? = null
    /**
     * Set when the user pulls to refresh, and cleared again in stopRefresh.
     */
    private var pendingRefresh: Boolean = false
    /**
     * Created on the first non-empty notice list and reused afterwards, so later refreshes only
     * call setData.
     */
    private var liveNoticeAdapter: LiveNotiveHomeAdapter? = null
    /**
     * The most recent list passed to showLiveNotices, including null, so the check-more button
     * only acts after a non-null result.
     */
    private var liveNotices: ArrayList<LiveNoticeBean.LiveNoticeItemBean>?=null
    /**
     * Three states per load: null means not reported yet in this round, true means empty or
     * missing, and false means it has items. The empty view needs both liveEmpty and courseEmpty
     * to be true.
     */
    private var liveEmpty: Boolean? = null
    private var courseEmpty: Boolean? = null
    /**
     * Assigned only in showCourses with non-empty data. The tab click listeners and the scroll
     * listener that use these helpers are installed after that assignment.
     */
    private lateinit var holderContainerHelper: FragmentContainerHelper
    private lateinit var realContainerHelper: FragmentContainerHelper
    /**
     * Set by AppConstants and RouteConstants events, and consumed once by the next onStart.
     */
    private var needRefresh = false

    override fun getLayoutId() = R.layout.fragment_learn

    companion object Factory {
        fun newInstance(title: String): LearnFragment {
            val args = Bundle()
            val fragment = LearnFragment()
            fragment.arguments = args
            return fragment
        }
    }
    /**
     * Created lazily on first use. initViews binds it to this view before any load can run.
     */
    private val mPresenter by lazy { LearnPresenter() }
    /**
     * The presenter's view is set first so that a pull-to-refresh or an event-triggered loadData
     * always finds a bound view. The EventBus is registered last.
     */
    override fun initViews() {
        mPresenter.setView(this)

        setupRefresh()

        setupClickListeners()

        registerEventBus()
    }

    private fun setupRefresh() {
        refreshLayout.setColorSchemeColors(
            Color.parseColor("#FADC1E"),
            Color.parseColor("#FE4C4B"),
            Color.parseColor("#333333")
        )
        // A pull sets pendingRefresh and reloads everything. The spinner is stopped later through
        // stopRefresh.
        refreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                pendingRefresh = true
                loadData()
            }
        })
    }

    private fun setupClickListeners() {
        title_bar.setTitleBarClickListeren(object : TitleBarView.TitleBarClickListener {
            override fun onLeftClick() {}

            override fun onRightClick() {
                // The right title-bar button opens the web view activity with a fixed address
                // passed in the "webURL" extra.
                var intent = Intent(context, MFDWebViewActivity::class.java)
                intent.putExtra("webURL","http://chat.example/contact?_type=wpa&qidian=true")
                startIntent(intent)
            }
        })

        lv_course_table.setOnClickListener {
            var intent = Intent(context, CourseTableActivity::class.java)
            startIntent(intent)
        }

        // Opening homework also hides statusView, which WorkUpdateEvent and showRefreshing(true)
        // make visible.
        lv_homework.setOnClickListener {
            var intent = Intent(context, HomeworkActivity::class.java)
            startIntent(intent)
             statusView.visibility = View.GONE;
        }

        // Passes the stored notice list under "data_bean". Nothing happens while liveNotices is
        // null.
        tv_check_more.setOnClickListener {
            liveNotices?.let { notices ->
                var intent = Intent(context, LiveNoticeActivity::class.java)
                intent.putExtra("data_bean", notices)
                startIntent(intent)
            }
        }

        alarmFlipper.setAlarmClickListener(object : AlarmFlipperView.AlarmClickListener {
            // optString with an empty default means a missing "event" or "name" matches no branch.
            // Only event "app" routes: "doc.update" opens the document subject list,
            // "video.update" opens the course home, and "app.update" re-posts the title and
            // content as a TitleContent event.
            override fun onAlarmClick(data: JsonMessage) {
                val jsonObject = data.json
                val event = jsonObject.optString("event", "")
                val name = jsonObject.optString("name", "")
                if (event == "app") {
                    if (name == "doc.update") {
                        val intent = Intent(context, DocSubjectListActivity::class.java)
                        intent.putExtra("course_id", jsonObject.optString("course_id", ""))
                        intent.putExtra("course_name", jsonObject.optString("course_name", ""))
                        intent.putExtra("course_thumb", jsonObject.optString("course_thumb", ""))
                        // An empty or missing subject_id becomes chapter_id "0". For example, a
                        // subject_id of "" gives "0", while "12" is passed through as "12".
                        if (jsonObject.optString("subject_id", "") == "")
                            intent.putExtra("chapter_id", "0")
                        else
                            intent.putExtra("chapter_id", jsonObject.optString("subject_id", ""))
                        intent.putExtra("title", jsonObject.optString("subject_name", ""))
                        startIntent(intent)
                    } else if (name == "video.update") {
                        val intent = Intent(context, CourseHomeActivity::class.java)
                        intent.putExtra("course_id", jsonObject.optString("course_id", ""))
                        intent.putExtra("course_name", jsonObject.optString("course_name", ""))
                        if (jsonObject.optString("subject_id", "") == "")
                            intent.putExtra("chapter_id", "0")
                        else
                            intent.putExtra("chapter_id", jsonObject.optString("subject_id", ""))
                        startIntent(intent)
                    }else if (name == "app.update") {
                        EventBus.post(
                            TitleContent(
                                data.title,
                                data.content
                            )
                        )
                    }
                }
                // Runs after every click, whether or not the event matched a branch, so a tapped
                // alarm always leaves the flipper.
                alarmFlipper.removeAlarm(data)
            }
        })
    }

    /**
     * Title views for the course groups after the first, in order. Group 0 gets no title view, so
     * entry i belongs to tab i + 1.
     */
    private val courseTypeTitles: ArrayList<View> = ArrayList()

    private fun registerEventBus() {
        EventBus.register(this)
    }

    /**
     * Clearing both empty flags makes the empty-view decision depend only on this round's results.
     * Alarms are cleared because they are re-added only by incoming JsonMessage events.
     */
    override fun loadData() {
        courseEmpty = null
        liveEmpty = null
        alarmFlipper?.clearAlarms()
        // With a token, the spinner is stopped through hideLoading. Without one, no request is
        // made, so the sections are hidden, the login prompt is shown and the spinner is stopped
        // right here.
        if (ApiManager.token != "") {
            mPresenter.isViewAttached()
            mPresenter.loadLiveNotices()
            mPresenter.loadCourseList()
            mPresenter.loadVideoPrevious(true)
        } else {
            lv_top_tool.visibility = View.GONE
            lv_live_report.visibility = View.GONE
            lv_live_report_content.visibility = View.GONE
            lv_learn.visibility = View.GONE
            lv_video_previous.visibility = View.GONE
            showLoginEmpty()
            stopRefresh()
        }
    }

    private fun hideEmptyView() {
        lv_empty.visibility = View.GONE
    }

    /**
     * Reached only when both liveEmpty and courseEmpty are true. It does not touch
     * lv_video_previous, whose visibility is handled by showPreviousVideo and onStart.
     */
    private fun showEmptyView() {
        lv_top_tool.visibility = View.GONE
        lv_live_report.visibility = View.GONE
        lv_live_report_content.visibility = View.GONE
        lv_learn.visibility = View.GONE


        iv_empty.setImageResource(R.mipmap.ic_empty_home)
        tv_empty.setText(R.string.course_none)
        btn_empty.setText(R.string.to_shop)
        // btn_empty is shared with showLoginEmpty, so each call replaces the image, the text and
        // the click listener, and the last caller decides where the button leads. Here it opens
        // the shop address for App.appMode.
        btn_empty.setOnClickListener {
            openWebUrl(ContentFormatter.getShopUrl(App.appMode))
        }
        lv_empty.visibility = View.VISIBLE
    }

    /**
     * Used only when there is no token. The button opens LoginActivity, and a later LoginEvent
     * with a token triggers loadData.
     */
    private fun showLoginEmpty() {
        iv_empty.setImageResource(R.mipmap.ic_empty_book)
        tv_empty.setText(R.string.login_fun)
        btn_empty.setText(R.string.login_now)
        btn_empty.setOnClickListener {
            val intent = Intent(context, LoginActivity::class.java)
            startIntent(intent)
        }
        lv_empty.visibility = View.VISIBLE
    }

    /**
     * Controls statusView. The same view is also shown by WorkUpdateEvent and hidden when homework
     * is opened.
     */
    override fun showRefreshing(show: Boolean) {
        if (show) {
            statusView.visibility = View.VISIBLE;
        } else {
            statusView.visibility = View.GONE;
        }
    }

    /**
     * Handles three cases: a non-empty list shows the section and sets liveEmpty false; an empty
     * list hides the section and sets liveEmpty true; a null list only sets liveEmpty true.
     */
    override fun showLiveNotices(data: ArrayList<LiveNoticeBean.LiveNoticeItemBean>?) {
        liveNotices = data
        if (data != null) {
            if (data.size > 0) {
                // The RecyclerView setup runs only once. A second pass would add the spacing
                // decoration again, and attaching a new LinearSnapHelper to a RecyclerView that
                // already has a fling listener throws IllegalStateException.
                if (liveReportView == null) {
                    liveReportView = lv_live_report_content
                    val layout = LinearLayoutManager(activity)
                    layout.orientation = LinearLayoutManager.HORIZONTAL
                    liveReportView?.layoutManager = layout

                    // Passes the horizontal margin to RecyclerViewSpacesItemDecoration under the
                    // "left_decoration" key.
                    val config = HashMap<String, Int>()
                    config["left_decoration"] = resources.getDimension(R.dimen.margin_horizontal).toInt()
                    liveReportView?.addItemDecoration(RecyclerViewSpacesItemDecoration(config))
                    val helper = LinearSnapHelper()
                    helper.attachToRecyclerView(liveReportView)
                }
                if (liveNoticeAdapter == null) {
                    liveNoticeAdapter = LiveNotiveHomeAdapter(activity)
                    liveNoticeAdapter?.setOnVideoPlayClickListener(object : LiveNoticeView.OnVideoPlayClickListener {
                        override fun onTipClick(msg: String) {
                            showToast(msg)
                        }

                        override fun onPlayClick(courseId: String, videoId: String) {
                            val intent = Intent(activity, LiveVideoActivity::class.java)
                            intent.putExtra("chapter_id", videoId)
                            intent.putExtra("course_id", courseId)
                            this@LearnFragment.startActivity(intent)
                        }
                    })
                    liveNoticeAdapter?.setData(liveNotices)
                    liveReportView?.adapter = liveNoticeAdapter
                } else {
                    liveNoticeAdapter?.setData(liveNotices)
                }
                hideEmptyView()
                lv_live_report.visibility = View.VISIBLE
                lv_live_report_content.visibility = View.VISIBLE
                lv_top_tool.visibility = View.VISIBLE
                // With liveEmpty false, a later empty course result can no longer bring up the
                // empty view in this round.
                liveEmpty = false
            } else {
                lv_live_report.visibility = View.GONE
                lv_live_report_content.visibility = View.GONE
                liveEmpty = true
                // Decides only if the course result already arrived empty. For example, if live is
                // empty first, courseEmpty is still null and nothing shows; when courses then come
                // back empty, showCourses sees liveEmpty true and shows the empty view.
                if (courseEmpty == true) {
                    showEmptyView()
                }
            }
        } else {
            // A null result counts as empty but leaves the section's visibility as it was.
            liveEmpty = true
            if (courseEmpty == true) {
                showEmptyView()
            }
        }
    }

    /**
     * Rebuilds both indicators and the whole course column on every non-empty result, so repeated
     * refreshes replace rather than append.
     */
    override fun showCourses(data: ArrayList<CourseListBean.DataBean>?) {
        if (data != null) {
            if (data.size > 0) {
                // Cleared before rebuilding. Stale title views would break the mapping from title
                // index to tab index used by tab clicks and by scrolling.
                courseTypeTitles.clear()
                val titles = data.map { it.name ?: "" }.toTypedArray()
                // New helpers replace the old ones on each call. The tab click listeners and the
                // scroll callback read the fields, so they always drive the latest helpers.
                holderContainerHelper = FragmentContainerHelper(tablayout_holder)
                holderContainerHelper.setInterpolator(OvershootInterpolator(2.0f))
                holderContainerHelper.setDuration(300)
                setupIndicator(titles, tablayout_holder)

                realContainerHelper = FragmentContainerHelper(tablayout_real)
                realContainerHelper.setInterpolator(OvershootInterpolator(2.0f))
                realContainerHelper.setDuration(300)
                setupIndicator(titles, tablayout_real)

                // removeAllViews drops the previous round's titles and course items before the
                // groups are added again.
                learnContentLayout = lv_learn_content
                learnContentLayout?.removeAllViews()
                data.forEachIndexed { index, data ->
                    addCourseType(data, index)
                }
                hideEmptyView()
                lv_learn.visibility = View.VISIBLE
                lv_top_tool.visibility = View.VISIBLE
                courseEmpty = false
                // Installed only after content exists, because the callback reads courseTypeTitles
                // and both helpers.
                setupScrollListener()
            } else {
                lv_learn.visibility = View.GONE
                courseEmpty = true
                if (liveEmpty == true) {
                    showEmptyView()
                }
            }
        } else {
            courseEmpty = true
            if (liveEmpty == true) {
                showEmptyView()
            }
        }
    }

    /**
     * Tab width is the screen width minus 32dp, split across the tabs when there are 1 to 4
     * titles, and a quarter of it otherwise. For example, on a 1080px screen at density 3, 1080 -
     * 96 = 984: three titles get 328px each, and six titles get 246px each and scroll
     * horizontally.
     */
    private fun setupIndicator(titles: Array<String>, indicator: MagicIndicator) {
        val commonNavigator = CommonNavigator(context)
        val indicatorWidth = (getScreenWidth() - DensityUtils.dp2px(context, 32f)) / 4
        val width = if (titles.size in 1..4) (getScreenWidth() - DensityUtils.dp2px(
            context,
            32f
        )) / titles.size else indicatorWidth
        // With adjust mode off, the navigator keeps the computed padded widths instead of
        // stretching titles to fill the bar.
        commonNavigator.setAdjustMode(false)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                var pagerTitleView = SelectBigPagerTitleView(context)
                pagerTitleView.normalColor = resources.getColor(R.color.text_content)
                pagerTitleView.selectedColor = resources.getColor(R.color.text_content)
                pagerTitleView.textSize = 18f
                pagerTitleView.text = titles[index]
                // Tab 0 scrolls to the start of the course column minus 55dp. Tab i scrolls to
                // title view i - 1 minus 20dp. Both add lv_learn_content.top and lv_learn.top
                // because a title's top is relative to lv_learn_content, which sits inside
                // lv_learn.
                pagerTitleView.setOnClickListener(View.OnClickListener {
                    if (index == 0) {
                        mScrollView.scrollTo(0, lv_learn_content.top + lv_learn.top - DensityUtils.dp2px(context, 55f))
                    } else {
                        // Skips the scroll when there are fewer title views than tabs. This
                        // happens because a group whose courseList is null adds no title view.
                        if (courseTypeTitles.size > index - 1) {
                            mScrollView.scrollTo(
                                0,
                                courseTypeTitles[index - 1].top - DensityUtils.dp2px(
                                    context,
                                    20f
                                ) + lv_learn_content.top + lv_learn.top
                            )
                        }
                    }
                    // Both helpers are updated so that the holder bar and the sticky real bar show
                    // the same selection.
                    holderContainerHelper.handlePageSelected(index)
                    realContainerHelper.handlePageSelected(index)
                })
                // Centers the text inside the computed width. For example, with a width of 328px
                // and 72px of text, (328 - 72) / 2 = 128px of padding goes on each side.
                val textWidth = DensityUtils.getTextWidth(titles[index], pagerTitleView.textSize)
                val marginWidth = (width - textWidth) / 2
                pagerTitleView.setPadding(marginWidth.toInt(), 0, marginWidth.toInt(), 0)
                return pagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at the fixed 32dp lineWidth rather than matching the
                // title's width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineWidth = DensityUtils.dp2px(context, 32f).toFloat()
                indicator.lineHeight = DensityUtils.dp2px(context, 4f).toFloat()
                indicator.setColors(resources.getColor(R.color.colorStyle))
                indicator.roundRadius = DensityUtils.dp2px(context, 2f).toFloat()
                return indicator

            }
        }
        indicator.navigator = commonNavigator
    }

    /**
     * Uses the full display width in pixels, not the fragment's own width.
     */
    private fun getScreenWidth(): Int {
        return resources.displayMetrics.widthPixels
    }

    /**
     * Adds one group to lv_learn_content: an optional title followed by one CourseItemView per
     * course.
     */
    private fun addCourseType(data: CourseListBean.DataBean, index: Int) {
        // A group with a null courseList contributes no title and no items, yet it still has a tab
        // in the indicators.
        data.courseList?.let {
            // The first group has no title view, so tab 0 scrolls to the column's top instead.
            // Later titles are screen-wide, 35dp tall and have a 20dp top margin.
            if (index > 0) {
                val titleView = layoutInflater.inflate(R.layout.layout_course_type_title, null, false)
                val tv_title = titleView.findViewById<CustomTextView>(R.id.tv_title)
                tv_title.setText(data.name)
                titleView.layoutParams =
                    LinearLayout.LayoutParams(getScreenWidth(), DensityUtils.dp2px(context, 35f))
                (titleView.layoutParams as LinearLayout.LayoutParams).topMargin = DensityUtils.dp2px(context, 20f)
                learnContentLayout?.addView(titleView)
                courseTypeTitles.add(titleView)
            }
            // Each course gets its own view with a 20dp top margin. Its click listener picks the
            // target activity from the type the view reports.
            it.forEach {
                val layout = CourseItemView(context)
                layout.setOnCourseItemClickListener(object : CourseItemView.OnCourseItemClickListener {
                    override fun onItemClick(
                        courseId: String,
                        courseName: String,
                        subjectId: String,
                        subjectName: String,
                        courseType: String
                    ) {
                        // Routing by courseType: "3" and "6" open the exercise list with
                        // course_type; "9" opens the document subject list with the subject name
                        // as title; any other type opens the course home. The course id, course
                        // name and chapter id are added to every intent.
                        var intent = Intent(context, CourseHomeActivity::class.java)
                        if (courseType == "3" || courseType == "6") {
                            intent = Intent(context, ExeriseListActivity::class.java)
                            intent.putExtra("course_type", courseType)
                        } else if (courseType == "9") {
                            intent = Intent(context, DocSubjectListActivity::class.java)
                            intent.putExtra("title", subjectName)
                        }
                        intent.putExtra("course_id", courseId)
                        intent.putExtra("course_name", courseName)
                        // An empty subjectId becomes chapter_id "0", the same rule the alarm
                        // clicks use.
                        if (subjectId == "")
                            intent.putExtra("chapter_id", "0")
                        else
                            intent.putExtra("chapter_id", subjectId)
                        startIntent(intent)
                    }
                })
                layout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layout.isClickable = true
                layout.setData(it)
                (layout.layoutParams as LinearLayout.LayoutParams).topMargin = DensityUtils.dp2px(context, 20f)
                learnContentLayout?.addView(layout)
            }
        }
    }

    /**
     * Acts as a sticky header and tab tracker. The real tab bar shows once y reaches lv_learn.top
     * minus 10sp, and the selected tab follows which group title has been scrolled past.
     */
    private fun setupScrollListener() {
        // Converted with sp2px, so the threshold scales with the font scale setting rather than
        // only with density.
        val height = DensityUtils.sp2px(context, 10f)
        mScrollView.setCallbacks(object : CustomScrollView.OnScrollListener {
            override fun onScrolled(x: Int, y: Int, oldX: Int, oldY: Int) {
                if (y < lv_learn.top - height) {
                    tablayout_real.visibility = View.GONE
                } else {
                    tablayout_real.visibility = View.VISIBLE
                }

                // With no title views there is only one tab, so nothing needs to be selected while
                // scrolling.
                if (courseTypeTitles.size > 0) {
                    if (y < lv_learn_content.top + lv_learn.top + courseTypeTitles[0].top) {
                        holderContainerHelper.handlePageSelected(0)
                        realContainerHelper.handlePageSelected(0)
                    } else {
                        // Select the last course type whose title has been scrolled past
                        for (index in courseTypeTitles.size - 1 downTo 0) {
                            // Title index i maps to tab i + 1. For example, with titles at
                            // absolute positions 800 and 1600, y = 1700 selects tab 2 and y = 900
                            // selects tab 1.
                            if (y > lv_learn_content.top + lv_learn.top + courseTypeTitles[index].top) {
                                holderContainerHelper.handlePageSelected(index + 1)
                                realContainerHelper.handlePageSelected(index + 1)
                                break
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * A null chapter_id hides the banner. Otherwise the banner shows the title with a fixed
     * prefix, or an empty title when it is null, and tapping it opens VideoActivity.
     */
    override fun showPreviousVideo(data: VideoPreviousBean.DataBean) {
        if (data.chapter_id != null) {
            if (data.title != null) {
                tv_video_title.setText("继续播放: " + data.title)
            }else{
                tv_video_title.setText("")
            }
            lv_video_previous.setOnClickListener {
                val intent = Intent(context, VideoActivity::class.java)
                val parentTitle = data.parent_title
                // A null or empty parent_title falls back to a fixed label, and that value fills
                // both of the last two CourseParam fields.
                val title = if (TextUtils.isEmpty(parentTitle)) "教学视频" else parentTitle
                intent.putExtra(
                    "video_id",
                    data.chapter_id
                )
                // subject_id is sent as "0" when it is empty or already "0", and as itself
                // otherwise.
                intent.putExtra(
                    "data_bean", CourseDetailBean.CourseParam(
                        data.course_id, data.course_name,
                        data.course_thumb ?: "",
                        if (TextUtils.isEmpty(data.subject_id) || data.subject_id == "0")
                            "0" else data.subject_id,
                        data.subject_title,
                        title!!,
                        title
                    )
                )
                startIntent(intent)
            }

            // Cancel detaches the click listener and hides the banner before notifying the
            // presenter through prefetch.
            btn_cancel.setOnClickListener {
                lv_video_previous.setOnClickListener(null)
                lv_video_previous.visibility = View.GONE
                mPresenter.prefetch();
            }
            lv_video_previous.visibility = View.VISIBLE
        }else{
            lv_video_previous.visibility = View.GONE
        }
    }

    /**
     * Clears both the flag and the spinner. It does nothing when neither is set, so it can be
     * called after every load.
     */
    private fun stopRefresh() {
        if (pendingRefresh) {
            pendingRefresh = false
        }
        if (refreshLayout.isRefreshing) {
            refreshLayout.isRefreshing = false
        }
    }

    /**
     * Loading ending through the presenter also ends any pull-to-refresh spinner.
     */
    override fun hideLoading() {
        super.hideLoading()
        this.stopRefresh()
    }

    /**
     * Declared for Any, so dispatching happens through the type checks below. ThreadMode.MAIN runs
     * the view updates on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventBusHandle(event: Any) {
        // Reloads only when a token is set. LogoutEvent below reloads without checking, and
        // loadData itself then shows the login prompt.
        if (event is LoginEvent) {
            if (ApiManager.token.length > 0) {
                loadData()
            }
        } else if (event is LogoutEvent) {
            this.loadData()
        }else if (event is AppConstants) {
            // These events do not reload right away. They only mark needRefresh, and the next
            // onStart performs one loadData.
            needRefresh = true
        } else if (event is JsonMessage) {
            // Queued alarms stay until they are tapped or until loadData clears them all.
            alarmFlipper?.addAlarm(event)
        } else if (event is WorkUpdateEvent) {
            // Stays visible until homework is opened or showRefreshing(false) is called.
            statusView.visibility = View.VISIBLE;
        }else if (event is RouteConstants) {
            this.needRefresh = true
        } else if (event is ScrollTopEvent) {
            mScrollView.scrollTo(0,0)
        }
    }

    /**
     * A deferred refresh is consumed once. The previous-video banner is requested again on every
     * start while a token is set, and hidden without one.
     */
    override fun onStart() {
        super.onStart()
        if (needRefresh){
            needRefresh = false
            this.loadData()
        }
        // This runs even right after loadData, which has already called loadVideoPrevious(true),
        // so both calls can happen on the same start.
        if (ApiManager.token != "") {
            mPresenter.loadVideoPrevious(false)
        } else {
            lv_video_previous.visibility = View.GONE
        }
    }

    /**
     * The isRegistered check avoids unregistering a subscriber that never registered, for example
     * if initViews did not run.
     */
    override fun onDestroy() {
        if (EventBus.isRegistered(this)) {
            EventBus.unregister(this)
        }

        super.onDestroy()
    }

}
