/*
 * Builds the home tab from a HomePresenter and lays its results out in separate sections: banner,
 * popup and floating adverts, subject questions, courses, short videos, articles and a gift icon.
 * loadData2 sends every section request at once, and the presenter answers through the
 * HomeCallback.Callback methods implemented here. Each callback shows or hides its own section,
 * builds that section's adapter on its first non-empty result and then hands it the new items.
 * Events from the bus only set reload flags, and onStart reads those flags to decide between a
 * full reload and a question-only reload. presenter.view is assigned in initViews, and the bus
 * registration made there lasts until onDestroy.
 */
package com.lantavel.mfstudy.ui.fragment

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.showToast
import com.lantavel.mfstudy.callback.HomeCallback
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.event.HomeRefreshEvent
import com.lantavel.mfstudy.event.LoginEvent
import com.lantavel.mfstudy.event.QuestionLevelEvent
import com.lantavel.mfstudy.event.ReloadEvent
import com.lantavel.mfstudy.event.VideoStatsParams
import com.lantavel.mfstudy.library_common.util.DensityUtils
import com.lantavel.mfstudy.library_common.ContentFormatter
import com.lantavel.mfstudy.library_glide.ImageLoader
import com.lantavel.mfstudy.model.bean.AdvertBean
import com.lantavel.mfstudy.model.bean.ArticleBean
import com.lantavel.mfstudy.model.bean.CourseDetailBean
import com.lantavel.mfstudy.model.bean.FreeFileBean
import com.lantavel.mfstudy.model.bean.FreeQuestionMenuBean
import com.lantavel.mfstudy.model.bean.GiftListBean
import com.lantavel.mfstudy.model.bean.NiceCourseBean
import com.lantavel.mfstudy.model.bean.PageBean
import com.lantavel.mfstudy.model.bean.QuestionsBean
import com.lantavel.mfstudy.model.bean.ShortVideoBean
import com.lantavel.mfstudy.model.bean.SubjectQuestionBean
import com.lantavel.mfstudy.net.ApiManager
import com.lantavel.mfstudy.presenter.HomePresenter
import com.lantavel.mfstudy.ui.activity.ClassifyActivity
import com.lantavel.mfstudy.ui.activity.FMActivity
import com.lantavel.mfstudy.ui.activity.FolderActivity
import com.lantavel.mfstudy.ui.activity.FreeQuestionListActivity
import com.lantavel.mfstudy.ui.activity.FreeQuestionMenuActivity
import com.lantavel.mfstudy.ui.activity.GiftActivity
import com.lantavel.mfstudy.ui.activity.LoginActivity
import com.lantavel.mfstudy.ui.activity.MFDWebViewActivity
import com.lantavel.mfstudy.ui.activity.MainActivity
import com.lantavel.mfstudy.ui.activity.NiceCourseActivity
import com.lantavel.mfstudy.ui.activity.QuestionActivity
import com.lantavel.mfstudy.ui.activity.SearchActivity
import com.lantavel.mfstudy.ui.activity.ShortVideoActivity
import com.lantavel.mfstudy.ui.activity.ShortVideoPlayActivity
import com.lantavel.mfstudy.ui.activity.VideoActivity
import com.lantavel.mfstudy.ui.adapter.BannerImageAdapter
import com.lantavel.mfstudy.ui.adapter.HomeQuestionAdapter
import com.lantavel.mfstudy.ui.adapter.HomeShortVideoAdapter
import com.lantavel.mfstudy.ui.adapter.HomeTipsAdapter
import com.lantavel.mfstudy.ui.adapter.NiceCourseAdapter
import com.lantavel.mfstudy.ui.adapter.OnItemClickListener
import com.lantavel.mfstudy.ui.widget.BannerCircleIndicator
import com.lantavel.mfstudy.ui.widget.DialogFactory
import com.lantavel.mfstudy.ui.widget.RecyclerViewSpacesItemDecoration
import com.lantavel.mfstudy.media.EventBus
import com.lantavel.mfstudy.media.PreferenceDelegate
import com.youth.banner.config.IndicatorConfig
import java.io.Serializable
import java.util.Date
import kotlinx.android.synthetic.main.error_view.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FengChaoFragment : BaseFragment(), HomeCallback.Callback {

    private var refreshing = false
    /**
     * Each adapter stays null until its section first gets a non-empty list. That null check is
     * what keeps the item decoration, layout manager and click listener from being added again on
     * every refresh.
     */
    private var questionAdapter: HomeQuestionAdapter? = null
    private var courseAdapter: NiceCourseAdapter? = null
    private var shortVideoAdapter: HomeShortVideoAdapter? = null
    private var tipsAdapter: HomeTipsAdapter? = null

    /**
     * Set by login, reload and home-refresh events and cleared in onStart. A reload requested
     * while the fragment is in the background therefore runs when it is next started, not in the
     * event handler.
     */
    private var needsReload = false
    /**
     * Asks onStart to refresh only the subject question section. A full reload also clears this
     * flag, because loadData2 already reloads that section.
     */
    private var needsLevelReload = false
    /**
     * Page base for the article section. It starts at 1, a swipe refresh resets it to 1, the
     * "more" tap increments it before each request, and onArticlePage overwrites it from the
     * server's paging fields.
     */
    private var currentPage = 1
    /**
     * Lets the floating advert dialog open by itself at most once for this fragment instance.
     * onFloatAdverts sets it to false and nothing sets it back.
     */
    private var autoOpenAdvert = true

    /**
     * Created on first access, which is the view assignment in initViews, so the presenter already
     * exists before any load request goes out.
     */
    private val presenter: HomePresenter by lazy { HomePresenter() }

    /**
     * The synthetic view properties used throughout, such as refreshLayout, banner and
     * lv_question, are resolved against this layout by the matching kotlinx.android.synthetic
     * import.
     */
    override fun getLayoutId(): Int {
        return R.layout.error_view
    }

    /**
     * The presenter's view is set first so that callbacks have a target. Event registration comes
     * after the click listeners are in place.
     */
    override fun initViews() {
        presenter.view = this
        setupRefreshLayout()
        setupClickListeners()
        registerEventBus()
    }

    private fun setupRefreshLayout() {
        refreshLayout.setColorSchemeColors(
            Color.parseColor("#FADC1E"),
            Color.parseColor("#FE4C4B"),
            Color.parseColor("#333333")
        )
        // A swipe restarts article paging at page 1 and reissues every section request. Whichever
        // callback that calls hideRefreshing answers first stops the spinner.
        refreshLayout.setOnRefreshListener {
            refreshing = true
            currentPage = 1
            loadData2()
        }
    }

    /**
     * Only clears the spinner when it is showing. Most callbacks call this first, but onGiftList
     * and onFloatAdverts do not.
     */
    private fun hideRefreshing() {
        if (refreshLayout.isRefreshing) {
            refreshLayout.isRefreshing = false
        }
    }

    private fun setupClickListeners() {
        lv_search.setOnClickListener {
            val intent = Intent(activity, SearchActivity::class.java)
            startIntent(intent)
        }
        iv_after_server.setOnClickListener {
            val intent = Intent(context, MFDWebViewActivity::class.java)
            intent.putExtra("webURL", "http://q.url.cn/CDrKfP?_type=wpa&qidian=true")
            startIntent(intent)
        }

        itv_free_file.setOnClickListener { openFreeFileScreen() }
        itv_question.setOnClickListener { openQuestionScreen() }
        itv_short_video.setOnClickListener {
            val intent = Intent(context, ShortVideoActivity::class.java)
            startIntent(intent)
        }
        itv_question_comment.setOnClickListener {
            // The customer service address comes from ContentFormatter and depends on App.appMode.
            // It opens through the same openWebUrl path that advert links use.
            openWebUrl(ContentFormatter.customerServiceUrl(App.appMode))
        }
        itv_tool.setOnClickListener(ToolClickListener)

        loginToast.setOnClickListener(LoginToastClickListener)
        btn_login.setOnClickListener {
            val intent = Intent(context, LoginActivity::class.java)
            startIntent(intent)
        }
        iv_gift.setOnClickListener {
            val intent = Intent(context, GiftActivity::class.java)
            startIntent(intent)
        }

        // 视频 title
        lv_short_video.setOnClickListener {
            val intent = Intent(context, ShortVideoActivity::class.java)
            startIntent(intent)
        }
        // 资讯
        tvTipsVideo.setOnClickListener {
            // The page number is raised before the request, so starting from 1 the first tap asks
            // for page 2. onArticlePage then resets the base from the server's answer.
            ++currentPage
            presenter.loadArticles(currentPage)
        }
        // 精品课程
        tvMoreCourse.setOnClickListener {
            val intent = Intent(context, NiceCourseActivity::class.java)
            startIntent(intent)
        }
        // 热题
        tvMoreQuestion.setOnClickListener { openQuestionScreen() }
        // 热门视频
        tvMoreVideo.setOnClickListener {
            val intent = Intent(context, ShortVideoActivity::class.java)
            startIntent(intent)
        }
        lv_fm.setOnClickListener {
            val intent = Intent(context, FMActivity::class.java)
            startIntent(intent)
        }
    }

    /**
     * A saved file classify preference whose id is not null goes straight to FolderActivity. A
     * missing preference or a null id sends the user to ClassifyActivity first.
     */
    private fun openFreeFileScreen() {
        if (App.getFileClassifyPref()?.id == null) {
            val intent = Intent(context, ClassifyActivity::class.java)
            startIntent(intent)
        } else {
            val intent = Intent(context, FolderActivity::class.java)
            startIntent(intent)
        }
    }

    /**
     * Question screens need a token. With both a levelID and a subLevelID saved, the list opens
     * directly. If either is empty, the menu opens so a level can be chosen. Without a token the
     * login prompt is shown instead.
     */
    private fun openQuestionScreen() {
        if (!TextUtils.isEmpty(ApiManager.token)) {
            val levelItem = FreeQuestionMenuBean.LocalLevelItem.questionLevel
            if (!TextUtils.isEmpty(levelItem.levelID) && !TextUtils.isEmpty(levelItem.subLevelID)) {
                val intent = Intent(context, FreeQuestionListActivity::class.java)
                startIntent(intent)
            } else {
                val intent = Intent(context, FreeQuestionMenuActivity::class.java)
                startIntent(intent)
            }
        } else showLoginRequired()
    }

    override fun loadData() {
        loadData2()
    }

    /**
     * Sends all section requests in one pass, and each section is filled by its own callback. When
     * logged out, onSubjectQuestions(null) is called here directly to hide the question section,
     * and the login toast is shown.
     */
    private fun loadData2() {
        presenter.apply {
            loadHomeAdverts()
            loadPopupAdverts()
            loadNiceCourses()
            // subject questions are only loaded when logged in
            if (!TextUtils.isEmpty(ApiManager.token)) {
                loginToast.visibility = View.GONE
                val levelID = FreeQuestionMenuBean.LocalLevelItem.questionLevel.levelID
                // When logged in with no saved levelID, no question request is made, so the
                // question section keeps whatever it showed before.
                if (!TextUtils.isEmpty(levelID)) {
                    loadSubjectQuestions(levelID!!)
                }
            } else {
                loginToast.visibility = View.VISIBLE
                onSubjectQuestions(null)
            }
            loadShortVideos()
            loadArticles(currentPage)
            // The user id may be null for a logged-out user and is passed on as it is.
            loadGifts(App.userInfoPref?.userid)
            loadFloatAdverts()
        }
    }

    /**
     * An empty or null list hides the whole banner. A new adapter is built and set on every
     * non-empty response.
     */
    override fun onHomeAdverts(list: ArrayList<AdvertBean.AdvertItemBean>?) {
        hideRefreshing()
        if (list != null && list.size != 0) {
            banner.visibility = View.VISIBLE
            val adapter = BannerImageAdapter(context, list)
            adapter.setOnBannerClickListener(object : OnItemClickListener {
                override fun onItemClick(`object`: Any?, position: Int) {
                    // A banner tap opens the item's link only when that link is non-empty. Other
                    // taps do nothing.
                    if (`object` is AdvertBean.AdvertItemBean) {
                        if (!TextUtils.isEmpty(`object`.link)) {
                            openWebUrl(`object`.link!!)
                        }
                    }
                }
            })
            // The circle indicator, its spacing and its bottom margin are only configured when
            // there is more than one image to page between.
            if (list.size > 1) {
                banner.setIndicator(BannerCircleIndicator(context))
                banner.setIndicatorSpace(DensityUtils.dp2px(context, 12f))
                // centered indicator
                banner.setIndicatorGravity(1)
                val indicatorMargins = IndicatorConfig.Margins()
                indicatorMargins.bottomMargin = DensityUtils.dp2px(context, 26f)
                banner.setIndicatorMargins(indicatorMargins)
            }
            banner.setAdapter(adapter)
        } else {
            banner.visibility = View.GONE
        }
    }

    /**
     * Chooses a single advert to show. An item qualifies when its link, startTime and endTime are
     * all non-empty and the current time in seconds is strictly between startTime and endTime.
     * Among qualifying items, the one with the earliest startTime wins. For example, at time 1000,
     * A (900 to 2000) and B (500 to 1500) both qualify, and B is chosen.
     */
    override fun onBannerAdverts(list: ArrayList<AdvertBean.AdvertItemBean>?) {
        hideRefreshing()
        if (list != null && list.size != 0) {
            // Milliseconds divided by 1000 give whole seconds, the unit the parsed startTime and
            // endTime values are compared against.
            val currentTime = Date().time / 1000
            var selected: AdvertBean.AdvertItemBean? = null
            for (item in list) {
                // An item whose time fields fail toLong throws inside this try and is skipped, and
                // any earlier selection is kept.
                try {
                    if (!TextUtils.isEmpty(item.link)
                        && !TextUtils.isEmpty(item.startTime)
                        && !TextUtils.isEmpty(item.endTime)
                        && currentTime > item.startTime!!.toLong()
                        && currentTime < item.endTime!!.toLong()
                    ) {
                        if (selected == null) {
                            selected = item
                            continue
                        }
                        //                        选择开始时间最早的广告
                        if (selected.startTime!!.toLong() > item.startTime!!.toLong()) {
                            selected = item
                        }
                    }
                } catch (ignore: Exception) {
                }

            }
            // Copied into a val so the click listener captures one fixed, smart-cast advert rather
            // than the mutable loop variable.
            val advert = selected
            // A selected advert with no content image is treated like no selection: the view is
            // hidden and its click listener removed.
            if (advert != null && !TextUtils.isEmpty(advert.content)) {
                ImageLoader.with(this).load(advert.content!!).into(iv_advert)
                iv_advert.visibility = View.VISIBLE
                iv_advert.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        if (!TextUtils.isEmpty(advert.link)) {
                            openWebUrl(advert.link!!)
                        }
                    }
                })
            } else {
                iv_advert.visibility = View.GONE
                iv_advert.setOnClickListener(null)
            }
        } else {
            iv_advert.visibility = View.GONE
        }
    }

    // 热题
    override fun onSubjectQuestions(list: ArrayList<SubjectQuestionBean.DataBean>?) {
        // Also called with null from loadData2 and onStart to hide the section when logged out or
        // when no level is saved.
        hideRefreshing()
        if (list != null && list.size != 0) {
            questionTitle.visibility = View.VISIBLE
            lv_question.visibility = View.VISIBLE
            if (questionAdapter == null) {
                setupRecyclerView(lv_question, LinearLayoutManager(context))
                questionAdapter = HomeQuestionAdapter(activity!!)
                questionAdapter?.setListener(object : HomeQuestionAdapter.HomeQuestionListener {
                    override fun onItemClick(data: SubjectQuestionBean.DataBean) {
                        // All four of course_id, chapter_id, cid and rule_tag must be non-empty,
                        // or the tap is ignored. test_id and course_chapter_id are copied only
                        // when non-null, and classify_id is copied as it is.
                        if (!TextUtils.isEmpty(data.course_id) && !TextUtils.isEmpty(data.chapter_id)
                            && !TextUtils.isEmpty(data.cid) && !TextUtils.isEmpty(data.rule_tag)
                        ) {
                            val intent = Intent(activity, QuestionActivity::class.java)
                            intent.putExtra("action", PageType.EXERISE)
                            val params = QuestionsBean.QuestionParams()
                            params.course_id = data.course_id!!
                            params.chapter_id = data.chapter_id!!
                            params.cid = data.cid!!
                            params.rule_tag = data.rule_tag!!
                            data.test_id?.let { params.test_id = it }
                            data.course_chapter_id?.let { params.course_chapter_id = it }
                            params.classify_id = data.classify_id
                            intent.putExtra("data_bean", params)
                            startIntent(intent)
                        }
                    }

                    // The adapter's "more" action follows the same token and level checks as the
                    // question entry buttons.
                    override fun onMoreClick() {
                        openQuestionScreen()
                    }
                })
                lv_question.adapter = questionAdapter
            }
            questionAdapter?.setItems(list)
        } else {
            questionTitle.visibility = View.GONE
            lv_question.visibility = View.GONE
        }
    }

    // 精品课程
    override fun onNiceCourses(list: ArrayList<NiceCourseBean.DataItem>?) {
        hideRefreshing()
        if (list != null && list.size != 0) {
            courseTitle.visibility = View.VISIBLE
            lv_course.visibility = View.VISIBLE
            if (courseAdapter == null) {
                setupRecyclerView(lv_course, LinearLayoutManager(context))
                courseAdapter = NiceCourseAdapter(activity!!, ArrayList(), R.layout.item_short_video_surface)
                courseAdapter?.setItemClickListener(object : OnItemClickListener {
                    override fun onItemClick(`object`: Any?, position: Int) {
                        if (!TextUtils.isEmpty(ApiManager.token)) {
                            if (`object` is NiceCourseBean.DataItem) {
                                if (`object`.course_id == null || `object`.course_title == null || `object`.subject_title == null) {
                                    return
                                }
                                val intent = Intent(activity, VideoActivity::class.java)
                                // A missing thumbnail becomes an empty string so that the
                                // parameter always receives a non-null preview value.
                                val preview_pic = `object`.thumb ?: ""
                                val param: CourseDetailBean.CourseParam
                                // An empty subject_id becomes "0" in the course parameter, while
                                // the "video_id" extra below still carries the raw subject_id,
                                // which may be null or empty.
                                if (TextUtils.isEmpty(`object`.subject_id)) {
                                    param = CourseDetailBean.CourseParam(
                                        `object`.course_id,
                                        `object`.course_title, preview_pic, "0", `object`.subject_title,
                                        "", ""
                                    )
                                } else {
                                    param = CourseDetailBean.CourseParam(
                                        `object`.course_id,
                                        `object`.course_title, preview_pic, `object`.subject_id!!,
                                        `object`.subject_title, "", ""
                                    )
                                }
                                intent.putExtra("video_id", `object`.subject_id)
                                intent.putExtra("data_bean", param)
                                startIntent(intent)
                            }
                        } else showLoginRequired()
                    }
                })
                lv_course.adapter = courseAdapter
            }
            courseAdapter?.replaceData(list)
        } else {
            courseTitle.visibility = View.GONE
            lv_course.visibility = View.GONE
        }
    }

    override fun onShortVideos(list: ArrayList<ShortVideoBean.DataItem>?) {
        hideRefreshing()
        if (list != null && list.size != 0) {
            videoTitle.visibility = View.VISIBLE
            lv_video.visibility = View.VISIBLE
            if (shortVideoAdapter == null) {
                // Unlike the vertical lists, this horizontal row also gets right-hand spacing
                // between cards, in addition to the top spacing.
                val map = HashMap<String, Int>()
                map["top_decoration"] = resources.getDimension(R.dimen.padding_vertical).toInt()
                map["right_decoration"] = resources.getDimension(R.dimen.divider_height_strong).toInt()
                lv_video.addItemDecoration(RecyclerViewSpacesItemDecoration(map))
                lv_video.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                shortVideoAdapter = HomeShortVideoAdapter(activity!!, ArrayList(), R.layout.item_hot_course)
                shortVideoAdapter?.setItemClickListener(object : OnItemClickListener {
                    override fun onItemClick(`object`: Any?, position: Int) {
                        // A tap on an enabled item passes the adapter's whole data list plus the
                        // tapped position, so the player starts at that video within the list.
                        // Disabled items, and any object that is not a video item, show a toast
                        // instead.
                        if (`object` is ShortVideoBean.DataItem && `object`.isEnable()) {
                            val intent = Intent(activity, ShortVideoPlayActivity::class.java)
                            intent.putExtra("data_bean", shortVideoAdapter?.getData() as Serializable?)
                            intent.putExtra("data_position", position)
                            startIntent(intent)
                        } else context?.showToast("该视频暂时无法播放")
                    }
                })
                lv_video.adapter = shortVideoAdapter
            }
            shortVideoAdapter?.replaceData(list)
        } else {
            videoTitle.visibility = View.GONE
            lv_video.visibility = View.GONE
        }
    }

    /**
     * A null or empty page hides the article section only when the adapter holds no items, so an
     * empty "more" response leaves the earlier articles visible.
     */
    override fun onArticlePage(bean: PageBean.DataBean<ArticleBean.DateItem>?) {
        hideRefreshing()
        if (bean?.itemData != null && bean.itemData.size > 0) {
            tipsTitle.visibility = View.VISIBLE
            lv_tips.visibility = View.VISIBLE
            if (tipsAdapter == null) {
                setupRecyclerView(lv_tips, LinearLayoutManager(context))
                tipsAdapter = HomeTipsAdapter(activity!!, ArrayList(), R.layout.item_hot_search)
                tipsAdapter?.setItemClickListener(object : OnItemClickListener {
                    override fun onItemClick(`object`: Any?, position: Int) {
                        if (`object` is ArticleBean.DateItem) {
                            val urlStr = `object`.url
                            if (urlStr != null) openWebUrl(urlStr)
                        }
                    }
                })
                lv_tips.adapter = tipsAdapter
            }
            tipsAdapter?.replaceData(bean.itemData)
        } else {
            if (tipsAdapter == null || tipsAdapter!!.getItemCount() == 0) {
                tipsTitle.visibility = View.GONE
                lv_tips.visibility = View.GONE
            }
        }
        // Both paging fields must be non-empty before currentPage is touched. If either is
        // missing, the incremented value from the last tap remains.
        if (!TextUtils.isEmpty(bean?.current_page) && !TextUtils.isEmpty(bean?.last_page)) {
            try {
                // The server's current page is kept as the next base: the "more" tap
                // pre-increments before loading, so current 2 of last 5 makes the next tap request
                // page 3. Once current reaches or passes the last page, e.g. 5 of 5, it resets to
                // 0 so the next tap starts again from page 1. A non-numeric page field leaves
                // currentPage unchanged.
                currentPage = if (Integer.parseInt(bean!!.current_page!!) >= Integer.parseInt(bean.last_page!!)) {
                    0
                } else {
                    Integer.parseInt(bean.current_page!!)
                }
            } catch (ignore: Exception) {
            }

        }
    }

    /**
     * Shared setup for the vertical lists: top spacing per item, fixed size, and nested scrolling
     * turned off so that these lists do not scroll on their own.
     */
    private fun setupRecyclerView(recyclerView: RecyclerView, layoutManager: RecyclerView.LayoutManager) {
        val map = HashMap<String, Int>()
        map["top_decoration"] = resources.getDimension(R.dimen.padding_vertical).toInt()
        recyclerView.addItemDecoration(RecyclerViewSpacesItemDecoration(map))
        recyclerView.layoutManager = layoutManager
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
    }

    /**
     * The gift icon shows only when the bean reports enable(). The icon image is loaded only while
     * a context is attached, with ic_next as its placeholder.
     */
    override fun onGiftList(bean: GiftListBean.DataBean?) {
        if (bean != null && bean.enable()) {
            iv_gift.visibility = View.VISIBLE
            if (context != null) {
                ImageLoader.with(context!!).load(bean.activity_info?.thumb).placeholder(R.mipmap.ic_next).into(iv_gift)
            }
            // open the gift screen once after install
            val install: Boolean by PreferenceDelegate("install", true)
            if (install) {
                PreferenceDelegate.put("install", false)
                val intent = Intent(context, GiftActivity::class.java)
                startIntent(intent)
            }
        } else {
            iv_gift.visibility = View.GONE
        }
    }

    /**
     * Selects an advert with the same rules as onBannerAdverts: non-empty link and times, current
     * seconds strictly inside the window, and the earliest startTime. This one is displayed
     * through its icon rather than its content, and a tap opens a dialog instead of the link.
     */
    override fun onFloatAdverts(list: ArrayList<AdvertBean.AdvertItemBean>?) {
        if (list != null && list.size != 0) {
            val currentTime = Date().time / 1000
            var selected: AdvertBean.AdvertItemBean? = null
            for (item in list) {
                try {
                    if (!TextUtils.isEmpty(item.link)
                        && !TextUtils.isEmpty(item.startTime)
                        && !TextUtils.isEmpty(item.endTime)
                        && currentTime > item.startTime!!.toLong()
                        && currentTime < item.endTime!!.toLong()
                    ) {
                        if (selected == null) {
                            selected = item
                            continue
                        }
                        //   选择开始时间最早的广告
                        if (selected.startTime!!.toLong() > item.startTime!!.toLong()) {
                            selected = item
                        }
                    }
                } catch (ignore: Exception) {
                }

            }

            val advert = selected
            // A selected advert without an icon hides the floating view and removes its click
            // listener.
            if (advert != null && !TextUtils.isEmpty(advert.icon)) {
                ImageLoader.with(this).load(advert.icon!!).into(iv_advert_icon)
                iv_advert_icon.visibility = View.VISIBLE
                iv_advert_icon.setOnClickListener { showAdvertDialog(advert) }
                // auto open once
                if (autoOpenAdvert) {
                    autoOpenAdvert = false
                    if ((activity as MainActivity).canExit) {
                        iv_advert_icon.performClick()
                    }
                }
            } else {
                iv_advert_icon.visibility = View.GONE
                iv_advert_icon.setOnClickListener(null)
            }
        } else {
            iv_advert_icon.visibility = View.GONE
        }
    }

    /**
     * The dialog shows the advert's content. Its dismiss action only closes the dialog, while the
     * confirm action opens the link when it is not null and then closes the dialog.
     */
    private fun showAdvertDialog(advert: AdvertBean.AdvertItemBean) {
        DialogFactory.showAdventDialog(context, advert.content, false,
            R.style.CustomActionSheetDialogAnimation, DismissClickListener,
            DialogInterface.OnClickListener { dialog, which ->
                if (advert.link != null) {
                    openWebUrl(advert.link!!)
                }
                dialog.dismiss()
            })
    }

    /**
     * A stateless singleton, reused as the dismiss action for every advert dialog.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private object ToolClickListener : View.OnClickListener {

        override fun onClick(v: View) {
        }
    }

    private object LoginToastClickListener : View.OnClickListener {

        override fun onClick(v: View) {}
    }

    private fun registerEventBus() {
        EventBus.register(this)
    }

    /**
     * Delivered on the main thread so that the adapter update below can touch views. Every posted
     * event type reaches this handler, and types not matched here are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventBusHandle(event: Any) {
        when (event) {
            is LoginEvent -> if (ApiManager.token.isNotEmpty()) {
                needsReload = true
            }
            is ReloadEvent -> needsReload = true
            is HomeRefreshEvent -> needsReload = true
            is QuestionLevelEvent -> needsLevelReload = true
            is VideoStatsParams -> shortVideoAdapter?.updateInteraction(event.videoId, event.replies, event.likes, event.isLike)
        }
    }

    /**
     * A pending full reload wins and clears both flags. Otherwise a level reload refetches only
     * the questions, or hides the section when logged out or when no levelID is saved.
     */
    override fun onStart() {
        super.onStart()
        if (needsReload) {
            needsReload = false
            needsLevelReload = false
            loadData()
        } else if (needsLevelReload) {
            needsLevelReload = false
            if (!TextUtils.isEmpty(ApiManager.token)) {
                val levelID = FreeQuestionMenuBean.LocalLevelItem.questionLevel.levelID
                if (!TextUtils.isEmpty(levelID)) {
                    presenter.loadSubjectQuestions(levelID!!)
                } else {
                    onSubjectQuestions(null)
                }
            } else {
                onSubjectQuestions(null)
            }
        }
    }

    /**
     * Unregisters only while registered. Because registration lasts until here and not until
     * onDestroyView, events that arrive while the fragment is stopped still set the reload flags.
     */
    override fun onDestroy() {
        if (EventBus.isRegistered(this)) {
            EventBus.unregister(this)
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /** The home tab; title is the tab's title, not used by the page. */
        fun getInstance(title: String): FengChaoFragment {
            val fragment = FengChaoFragment()
            fragment.arguments = android.os.Bundle()
            return fragment
        }
    }
}
