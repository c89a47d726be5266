/*
 * Shows a two-tab pager of LearnRecordListFragment pages, along with a MagicIndicator tab strip
 * bound to the same ViewPager and an optional advert image. Each page gets its tab bean and, when
 * the launching intent has one, the course id. initViews wires the presenter, the title bar, the
 * pager and then the tab strip, in that order. loadData asks AdvertPresenter for adverts, and the
 * result comes back through showAdverts. openCourse and openExercise turn a
 * LearnRecordBean.RecordItem into a CourseParam or QuestionParams extra and start VideoActivity or
 * QuestionActivity, or show a toast when the exercise parameters are incomplete.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.OvershootInterpolator
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.AdvertView
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.library_common.util.DensityUtils
import com.lantavel.mfstudy.library_glide.ImageLoader
import com.lantavel.mfstudy.library_glide.roundCorner
import com.lantavel.mfstudy.model.bean.AdvertBean
import com.lantavel.mfstudy.model.bean.CourseDetailBean
import com.lantavel.mfstudy.model.bean.IDNameBean
import com.lantavel.mfstudy.model.bean.LearnRecordBean
import com.lantavel.mfstudy.model.bean.QuestionsBean
import com.lantavel.mfstudy.presenter.AdvertPresenter
import com.lantavel.mfstudy.ui.adapter.FragmentAdapter
import com.lantavel.mfstudy.ui.fragment.LearnRecordListFragment
import com.lantavel.mfstudy.ui.widget.SelectBigPagerTitleView
import com.lantavel.mfstudy.ui.widget.TitleBarView
import kotlinx.android.synthetic.main.activity_guide_float.*
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import java.util.ArrayList

class LearnRecordActivity : BaseActivity(), AdvertView.View2 {
    /**
     * Read once, on first access. It is null when the intent has no "course_id" extra; then the
     * fragments get no course id and loadAdverts receives null.
     */
    private val courseID: String? by lazy {
        intent.getStringExtra("course_id")
    }
    /**
     * The order of this array sets both the page order and the title order, because setupViewPager
     * and setupTabIndicator walk the same array.
     */
    private val tabItems = arrayOf(IDNameBean("1", "课程"), IDNameBean("2", "做题"))
    private val mPresenter: AdvertPresenter by lazy {
        AdvertPresenter()
    }
    override fun getLayoutId(): Int = R.layout.activity_guide_float

    override fun bindViews() {}

    override fun initViews() {
        // The presenter must have its view before loadData calls loadAdverts, so that showAdverts
        // has a target.
        mPresenter.setView(this)
        registerEventBus()
        // The pager gets its adapter before setupTabIndicator binds the indicator to it through
        // ViewPagerHelper.bind.
        setupViewPager(tabItems)
        setupTabIndicator(tabItems)

    }

    private fun registerEventBus() {
        title_bar.setTitleBarClickListeren(object : TitleBarView.TitleBarClickListener {
            override fun onLeftClick() {
                finish()
            }

            override fun onRightClick() {
            }
        })
    }

    override fun loadData() {
        mPresenter.loadAdverts(courseID)
    }

    /**
     * Builds one fragment per bean in array order, so page index i matches beans[i] and title
     * index i.
     */
    private fun setupViewPager(beans: Array<IDNameBean>) {
        val fragments = mutableListOf<Fragment>()
        beans.forEach {
            LearnRecordListFragment().let { fragment ->
                Bundle().apply {
                    putSerializable("data_bean", it)
                    // When the activity got no course id, course_id is left out of the arguments
                    // entirely rather than stored as null.
                    courseID?.let { courseId ->
                        putSerializable("course_id", courseId)
                    }
                    fragment.arguments = this
                }
                fragments.add(fragment)
            }

        }
        pageContent.adapter = FragmentAdapter(supportFragmentManager, 1).also {
            it.setFragments(fragments)
        }

    }

    /**
     * 使用Indicator
     */
    private fun setupTabIndicator(beans: Array<IDNameBean>) {
        val commonNavigator = CommonNavigator(this)
        // Titles are built by index on demand. getCount must equal the pager's page count, or
        // title clicks and scroll syncing will not line up.
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return beans.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = SelectBigPagerTitleView(context)
                titleView.setNormalColor(resources.getColor(R.color.text_dark_grey))
                // The normal and selected colors are the same, so the selected tab is not marked
                // by text color. Any marking comes from the line indicator or from
                // SelectBigPagerTitleView itself.
                titleView.setSelectedColor(resources.getColor(R.color.text_dark_grey))
                titleView.textSize = 16f
                titleView.text = beans[index].name
                titleView.setOnClickListener {
                    // A click jumps the pager to the matching page. The page change then reaches
                    // the indicator through the bind call and the listener below.
                    pageContent.currentItem = index
                }
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at lineWidth (32dp) instead of the title width. A
                // 2dp radius on a 4dp line gives fully rounded ends.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineWidth = DensityUtils.dp2px(context, 32f).toFloat()
                indicator.lineHeight = DensityUtils.dp2px(context, 4f).toFloat()
                indicator.setColors(resources.getColor(R.color.colorStyle))
                indicator.roundRadius = DensityUtils.dp2px(context, 2f).toFloat()
                return indicator
            }
        }
        tabLayout.navigator = commonNavigator
        ViewPagerHelper.bind(tabLayout, pageContent)
        //动画弹性效果
        val animator = FragmentContainerHelper(tabLayout)
        animator.setInterpolator(OvershootInterpolator(2.0f))
        animator.setDuration(300)
        pageContent.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                animator.handlePageSelected(position)
            }
        })

    }

    override fun showAdverts(dataList: ArrayList<AdvertBean.AdvertItemBean>) {
        // Only the first advert is used, and only when both its link and its image content are
        // non-empty. An empty list, or either field missing, hides the image.
        if (dataList.size > 0&&!TextUtils.isEmpty(dataList[0].link)&&!TextUtils.isEmpty(dataList[0].content)){
            iv_advert.visibility = View.VISIBLE
            ImageLoader.with(this).load(dataList[0].content).roundCorner().into(iv_advert)
            iv_advert.setOnClickListener {
                // The link is read again when the image is clicked, through the list passed to
                // this call, and a null link does nothing.
                dataList[0].link?.let { open ->
                    openWebPage(open)
                }
            }
        }else{
            iv_advert.visibility = View.GONE
        }
    }

    fun openCourse(item: LearnRecordBean.RecordItem) {
        // Items without a course id are ignored with no feedback.
        if (!TextUtils.isEmpty(item.course_id)) {
            Intent(this, VideoActivity::class.java).let {
                // An empty subject id or "0" counts as no subject, and "0" is sent. Example:
                // subject_id "0", course_title "Math" and no subject_title give subject "0" and
                // title "Math".
                val param = if (!TextUtils.isEmpty(item.subject_id) && item.subject_id != "0") {
                    val title = item.subject_title ?: (item.course_title ?: "")
                    CourseDetailBean.CourseParam(
                            item.course_id!!,
                            item.course_title ?: "",
                            "",
                            item.subject_id!!,
                            title,
                            item.index!!,
                            item.index!!)
                } else {
                    // Same title fallback as the other branch: subject_title, then course_title,
                    // then "".
                    val title = item.subject_title ?: (item.course_title ?: "")
                    CourseDetailBean.CourseParam(
                            item.course_id!!,
                            item.course_title ?: "",
                            "",
                            "0",
                            title,
                            item.index!!,
                            item.index!!)
                }
                // The chapter id goes in its own "video_id" extra and may be null.
                it.putExtra("video_id", item.chapter_id)
                it.putExtra("data_bean", param)
                startIntent(it)
            }

        }
    }

    fun openExercise(item: LearnRecordBean.RecordItem) {
        Intent(this, QuestionActivity::class.java).let {
            it.putExtra("action", PageType.EXERISE)
            val param = QuestionsBean.QuestionParams()
            // Both a course id and a rule tag are required. canToTests turns true only when there
            // is a course id, and the rule-tag check turns it back to false when rule_tag is
            // empty, so these two checks must stay in this order.
            var canToTests = false
            if (!TextUtils.isEmpty(item.course_id)) {
                param.course_id = item.course_id!!
                canToTests = true
            }
            if (!TextUtils.isEmpty(item.rule_tag)) {
                param.rule_tag = item.rule_tag!!
            } else {
                canToTests = false
            }
            // Optional. It is copied when present and does not affect whether the page opens.
            item.course_chapter_id?.let { param.course_chapter_id = it }
            // a test id or chapter id is needed besides course id and rule tag
            var hasTarget = false
            // Exam-test items are targeted by test_id and carry is_test from isExamMode. All other
            // items are targeted by chapter_id.
            if (item.isExamTest()) {
                if (!TextUtils.isEmpty(item.test_id)) {
                    param.test_id = item.test_id!!
                    hasTarget = true
                }
                param.is_test = item.isExamMode()
            } else {
                if (!TextUtils.isEmpty(item.chapter_id)) {
                    param.chapter_id = item.chapter_id!!
                    hasTarget = true
                }
            }
            // Example: course id and rule tag are set, but an exam item has an empty test_id.
            // hasTarget stays false, so only the toast is shown.
            if (canToTests && hasTarget) {
                it.putExtra("data_bean", param)
                startIntent(it)
            } else {
                showToast("参数异常")
            }
        }

    }
}
