/*
 * Runs a course's exercise screen: a two-column grid of levels, counts for wrong answers,
 * favourites and comments, bars for completion and correctness, a switchable chapter title and an
 * optional banner image. bindViews takes the course and chapter ids from the intent, and loadData
 * relies on them when it asks the presenter for the exercise list, the chapter titles and the
 * adverts. The answers come back through onExercise, onExerciseTitles and onExerciseAdverts.
 * currentChapterId is the shared state behind every list request: it starts from the intent, may
 * be filled from the first chapter title, and changes when a chapter is picked in the dialog. A
 * RefreshExerciseEvent only sets a flag, and the next onStart reloads the current chapter once.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.request.transition.Transition
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.ExerciseListCallback
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.event.RefreshExerciseEvent
import com.lantavel.mfstudy.message.CountHolder
import com.lantavel.mfstudy.library_common.ContentFormatter
import com.lantavel.mfstudy.library_common.util.BitmapUtils
import com.lantavel.mfstudy.library_common.util.SpanUtils
import com.lantavel.mfstudy.library_glide.ImageLoader
import com.lantavel.mfstudy.model.bean.AdvertBean
import com.lantavel.mfstudy.model.bean.ExerciseListBean
import com.lantavel.mfstudy.model.bean.IDNameBean
import com.lantavel.mfstudy.model.bean.QuestionsBean
import com.lantavel.mfstudy.model.bean.SubjectTitleBean
import com.lantavel.mfstudy.presenter.ExercisePresenter4
import com.lantavel.mfstudy.ui.adapter.ExeriseListAdapter
import com.lantavel.mfstudy.ui.adapter.OnItemClickListener
import com.lantavel.mfstudy.ui.widget.ChapterPickerDialog
import com.lantavel.mfstudy.ui.widget.RecyclerViewSpacesItemDecoration
import kotlinx.android.synthetic.main.activity_exercise_list.*
import me.leolin.shortcutbadger.ShortcutBadger
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ExeriseListActivity : BaseActivity(), ExerciseListCallback.Callback {
    private var subjectTitles: ArrayList<SubjectTitleBean.DataBean>? = null
    private var wrongCount = 0
    private var favoriteCount = 0
    private var needRefresh = false
    /**
     * Defaults to "-1" and is only overwritten with a non-null extra, so it is never null and the
     * later courseId!! calls hold.
     */
    private var courseId: String? = "-1"
    /**
     * Same rule as courseId. "-1" means no chapter came with the intent.
     */
    private var intentChapterId: String? = "-1"

    /**
     * Read from the intent on first use, which is in bindListeners.
     */
    private val courseType: String? by lazy { intent.getStringExtra("course_type") }
    private var subjectId: String? = "-1"
    /**
     * Sent as the subjectID query value of the comment page. It stays "0" until onExercise
     * receives a comments id.
     */
    private var commentId = "0"
    private var chapterTitle = ""
    /**
     * Empty means no chapter has been chosen yet. loadData, onExerciseTitles and the chapter
     * dialog fill it.
     */
    private var currentChapterId = ""

    private val mPresenter: ExercisePresenter4 by lazy { ExercisePresenter4() }
    /**
     * Starts with an empty list, and onExercise fills it with level items.
     */
    private val mResultAdapter: ExeriseListAdapter by lazy { ExeriseListAdapter(this, ArrayList(), R.layout.item_exercise_type) }

    override fun bindViews() {
        if (intent.getStringExtra("course_id") != null) {
            courseId = intent.getStringExtra("course_id")
        }
        if (intent.getStringExtra("chapter_id") != null) {
            intentChapterId = intent.getStringExtra("chapter_id")
        }
    }

    override fun initViews() {
        mPresenter.setView(this)
        setupRecyclerView()
        bindListeners()
    }

    private fun setupRecyclerView() {
        mRecyclerView.layoutManager = GridLayoutManager(this, 2)
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.isNestedScrollingEnabled = false

        val configMap = HashMap<String, Int>()
        // getDimension returns a float that is truncated before the top value is doubled. For
        // example, 4.5px gives 8 at the top and 4 at the left and right.
        configMap["top_decoration"] = (resources.getDimension(R.dimen.divider_height_strong)).toInt() * 2
        configMap["left_decoration"] = (resources.getDimension(R.dimen.divider_height_strong)).toInt()
        configMap["right_decoration"] = (resources.getDimension(R.dimen.divider_height_strong)).toInt()
        mRecyclerView.addItemDecoration(RecyclerViewSpacesItemDecoration(configMap))
        mResultAdapter.setItemClickListener(object : OnItemClickListener {
            override fun onItemClick(data: Any?, type: Int) {
                // Only level items open the child list, and clicks carrying any other data do
                // nothing.
                if (data is ExerciseListBean.LevelItemBean) {
                    val intent = Intent(this@ExeriseListActivity, ExeriseChildListActivity::class.java)
                    intent.putExtra("course_id", courseId)
                    intent.putExtra("id", data.id)
                    intent.putExtra("title", data.title)
                    startActivity(intent)
                }
            }
        })
        refreshLayout.setColorSchemeColors(Color.parseColor("#FADC1E"), Color.parseColor("#FE4C4B"), Color.parseColor("#333333"))
        mRecyclerView.adapter = mResultAdapter
    }

    private fun bindListeners() {
        iv_back.setOnClickListener { finish() }
        lv_title.setOnClickListener {
            // With zero or one chapter there is nothing to switch to, so a toast is shown instead.
            if (subjectTitles != null && subjectTitles!!.size > 1) {
                showChapterDialog()
            } else {
                showToast("目前没有可切换的课程")
            }
        }

        // Course types 1, 2, 4 and 5 have no group entry
        if (null == courseType || !(courseType == "1" || courseType == "2" || courseType == "4" || courseType == "5")) {
            btn_enter_group.visibility = View.VISIBLE
            btn_enter_group.setOnClickListener {
                val intent = Intent(this@ExeriseListActivity, EnterGroupActivity::class.java)
                intent.putExtra("course_id", courseId)
                // When no chapter has been chosen yet, the group screen gets "0" as the chapter
                // id.
                if (TextUtils.isEmpty(currentChapterId)) {
                    intent.putExtra("chapter_id", "0")
                } else {
                    intent.putExtra("chapter_id", currentChapterId)

                }
                startIntent(intent)
            }
        } else {
            btn_enter_group.visibility = View.GONE
        }

        lv_wrong.setOnClickListener {
            // wrongCount stays 0 until onExercise reports a count, so an early tap only shows the
            // toast.
            if (wrongCount > 0) {
                val intent = Intent(this, QuestionActivity::class.java)
                intent.putExtra("action", PageType.MY_WRONG)
                val dataBean = QuestionsBean.QuestionParams()
                // subjectId is never null, because it starts at "-1" and is only replaced when the
                // wrong or favourite params are present.
                dataBean.subject_id = subjectId!!
                intent.putExtra("data_bean", dataBean)
                startIntent(intent)
            } else {
                showToast("您没有错题")
            }
        }
        lv_fav.setOnClickListener {
            if (favoriteCount > 0) {
                val intent = Intent(this, QuestionActivity::class.java)
                intent.putExtra("action", PageType.MY_FAVOURITE)
                val dataBean = QuestionsBean.QuestionParams()
                dataBean.subject_id = subjectId!!
                intent.putExtra("data_bean", dataBean)
                startIntent(intent)
            } else {
                showToast("您没有收藏的题目")
            }
        }

        lv_comment.setOnClickListener {
            // Hides the status view and clears the launcher badge before the comment page opens.
            findViewById<View>(R.id.statusView).visibility = View.GONE
            ShortcutBadger.removeCount(this@ExeriseListActivity)
            // For example, course 12 and comment id 34 add "?courseID=12&subjectID=34" to the base
            // URL.
            val url: String = ContentFormatter.getCommentUrl(App.appMode) + "?courseID=" + courseId + "&subjectID=" + commentId
            openWebPage(url)
        }
        // Pull-to-refresh repeats the whole load, and onExercise stops the spinner.
        refreshLayout.setOnRefreshListener { loadData() }
    }

    private fun hideRefreshIndicator() {
        if (refreshLayout.isRefreshing) {
            refreshLayout.isRefreshing = false
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_exercise_list
    }

    override fun loadData() {
        // The intent's chapter is used only while nothing is chosen, so a refresh keeps the
        // chapter picked in the dialog.
        if (currentChapterId == "" && intentChapterId != null) {
            currentChapterId = intentChapterId!!
        }

        // Without a usable chapter the list request waits, and onExerciseTitles then picks the
        // first chapter and loads it.
        if (!TextUtils.isEmpty(currentChapterId) && currentChapterId != "-1") {
            mPresenter.loadExerciseList(courseId!!, currentChapterId, true)
        }
        mPresenter.loadSubjects(courseId!!)
        mPresenter.loadAdverts("8", courseId!!)
    }

    override fun onExercise(data: ExerciseListBean.DataBean) {
        hideRefreshIndicator()
        // The scroll position is saved here and restored after the adapter update, so a refresh
        // does not jump the list.
        val vScrollY = mRecyclerView.scrollY

        // Wrong-answer params win over favourite params when both are present.
        if (data.wrong?.params != null) {
            subjectId = data.wrong.params.subject_id
        }
        else if (data.favorite?.params != null) {
            subjectId = data.favorite.params.subject_id
        }

        if (data.comments?.id != null) {
            commentId = data.comments?.id!!
        }



        if (!TextUtils.isEmpty(data.expire_time)) {
            lv_active.visibility = View.VISIBLE
            tv_active.text = data.expire_time
        } else {
            lv_active.visibility = View.GONE
        }



        // A count is kept only when present, and a missing count leaves the previous value. toInt
        // throws on non-numeric text.
        if (data.wrong != null) {
            val it = data.wrong.wrongCount
            if (it != null) {
                wrongCount = it.toInt()
            }
        }

        if (data.favorite != null) {
            val it = data.favorite.favoriteCount
            if (it != null) {
                favoriteCount = it.toInt()
            }
        }

        // The labels show the raw strings, so a missing count clears the label even though the
        // stored count is kept.
        tv_wrong_count.text = data.wrong?.wrongCount
        tv_fav_count.text = data.favorite?.favoriteCount
        tv_question_count.text = data.comments?.commentsCount

        // Both the completion bar and the "done/total" label are left untouched when total_points
        // is null.
        if (data.points.total_points != null) {
            if (!TextUtils.isEmpty(data.points.total_points) && data.points.total_points.toInt() > 0
                    && !TextUtils.isEmpty(data.points.do_points) && data.points.do_points.toInt() > 0) {
                progressFinishTag.visibility = View.VISIBLE
                // Integer percentage. For example, 7 of 20 gives 700 / 20 = 35. Values of 5 or
                // less leave the bar at 0.
                val progress = (data.points.do_points.toInt()) * 100 / data.points.total_points.toInt()

                if (progress > 5) {
                    progress_finish.progress = progress
                } else {
                    progress_finish.progress = 0
                }
            } else {
                progressFinishTag.visibility = View.GONE
                progress_finish.progress = 0
            }
            // For example, "7/20" with "7" coloured red, since the span runs from 0 up to the
            // slash.
            val done = data.points.do_points + "/" + data.points.total_points
            val finishSpan: Spannable = SpannableString(done)
            val index = done.indexOf("/")
            SpanUtils.setForegroundColor(finishSpan, Color.parseColor("#FE4C4B"), 0, index)
            tv_finish.text = finishSpan
        }

        // This runs even when total_points is null. An empty, absent or non-numeric do_points or
        // ratio counts as 0 here.
        val correct = (data.points.do_points?.toIntOrNull() ?: 0) - (data.points.ratio?.toIntOrNull() ?: 0)
        // correct is do_points minus ratio. For example, 20 done with ratio 5 gives 15 correct, 15
        // * 100 / 20 = 75, and "75%". At 5% or less the bar stays at 0 but the label still shows
        // the real value.
        if (!TextUtils.isEmpty(data.points.do_points) && data.points.do_points.toInt() > 0 && correct > 0) {
            progressRightTag.visibility = View.VISIBLE
            val progress = correct * 100 / data.points.do_points.toInt()

            if (progress > 5) {
                progress_right.progress = progress
            } else {
                progress_right.progress = 0
            }
            tv_rate.text = progress.toString() + "%"
        } else {
            progressRightTag.visibility = View.GONE
            progress_right.progress = 0
            tv_rate.text = "0%"
        }


        // A null level_data leaves the current grid as it is.
        data.level_data?.let { mResultAdapter.updateData(it, false) }
        mRecyclerView.scrollTo(0, vScrollY)
        // The content stays hidden until the first exercise result arrives.
        lv_content.visibility = View.VISIBLE
    }

    override fun onExerciseTitles(titles: ArrayList<SubjectTitleBean.DataBean>) {
        subjectTitles = titles
        // When no chapter has been chosen, the first title's chapter becomes current and is
        // loaded. A null chapter_id leaves it unset.
        if ((TextUtils.isEmpty(currentChapterId) || currentChapterId == "-1") && titles.size > 0) {
            val chapterId: String? = titles[0].chapter_id
            if (chapterId != null) {
                currentChapterId = chapterId
                mPresenter.loadExerciseList(courseId!!,currentChapterId,true)
            }
        }

        // Only the first match sets the title. With no match, or a null title, the earlier
        // chapterTitle stays.
        for (item in titles) {
            if (item.chapter_id == currentChapterId) {
                val title: String? = item.title
                if (title != null) {
                    chapterTitle = title
                }
                tv_title.text = chapterTitle
                break
            }
        }
    }

    override fun onExerciseAdverts(dataList: ArrayList<AdvertBean.AdvertItemBean>) {
        // Only the first advert is used, and only when it has both a link and content. Its content
        // is loaded as the image source.
        if (dataList.size > 0 && (!TextUtils.isEmpty(dataList[0].link))&& (!TextUtils.isEmpty(dataList[0].content))) {
            ImageLoader.with(this).load(dataList[0].content).dontAnimate().into(object : com.bumptech.glide.request.target.CustomTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    val src = BitmapUtils.drawableToBitmap(resource)
                    iv_advert.setImageBitmap(src)
                    // The click handler is attached only after the image has loaded, so a failed
                    // load leaves no link.
                    iv_advert.setOnClickListener {
                        val link: String? = dataList[0].link
                        if (link != null) {
                            openWebPage(link)
                        }
                    }
                    iv_advert.visibility = View.VISIBLE
                }

                override fun onLoadCleared(drawable: Drawable?) {
                    // Hides the banner when the loaded image is cleared.
                    iv_advert.visibility = View.GONE
                }
            })
            // The banner is shown before the image finishes loading, and onLoadCleared hides it
            // again.
            iv_advert.visibility = View.VISIBLE
        } else {
            iv_advert.visibility = View.GONE
        }
    }

    private fun showChapterDialog() {
        val chapters = ArrayList<IDNameBean>()
        // Every title entry needs a non-null chapter_id and title here, or the dialog cannot be
        // built.
        for (`object` in subjectTitles!!) {
            val idNameBean = IDNameBean(`object`.chapter_id!!, `object`.title!!)
            chapters.add(idNameBean)
        }
        val title = getString(R.string.change_chapter)
        val listener: ChapterPickerDialog.OnChapterSelectedListener =
                object : ChapterPickerDialog.OnChapterSelectedListener {
                    override fun onChapterSelected(chapter: IDNameBean) {
                        // Picking the chapter that is already current does nothing.
                        if (currentChapterId != chapter.id) {
                            currentChapterId = chapter.id
                            chapterTitle = chapter.name
                            tv_title.text = chapterTitle
                            mPresenter.loadExerciseList(courseId!!, chapter.id, true)
                        }
                    }
                }
        val dialog = ChapterPickerDialog(this, chapters, currentChapterId, title, listener)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    override fun onStart() {
        super.onStart()
        if (needRefresh) {
            // The flag is cleared before the reload, so several events that arrive before the
            // screen restarts cause only one reload.
            needRefresh = false
            mPresenter.loadExerciseList(courseId!!, currentChapterId, false)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun eventBusHandle(event: Any) {
        super.eventBusHandle(event)
        when (event) {
            is CountHolder -> {
            }
            is RefreshExerciseEvent -> {
                // The reload waits for the next onStart instead of running while the screen is in
                // the background.
                needRefresh = true
            }
        }
    }

}
