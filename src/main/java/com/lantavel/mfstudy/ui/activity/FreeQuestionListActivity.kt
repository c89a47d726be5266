/*
 * Shows a two-column grid of exercise levels for the free subject whose id and title are stored in
 * preferences, along with wrong-answer, favourite and comment counts, two progress bars and an
 * optional advert. loadData asks ExercisePresenter for the exercise list and the course id.
 * Results come back through the overridden view methods: showExercise fills the screen, and
 * showUrl stores the course id and requests adverts, which arrive in showAdverts. Tapping a locked
 * share-unlock level runs share info, then a dialog, then share, and sets a flag that onStart
 * later turns into an unlock. An ExtraConstants event makes the next onStart re-read preferences
 * and reload the list.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.ShareView
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.event.ExtraConstants
import com.lantavel.mfstudy.event.RequestCodeParams
import com.lantavel.mfstudy.message.CountHolder
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_common.ContentFormatter
import com.lantavel.mfstudy.library_common.util.BitmapUtils
import com.lantavel.mfstudy.library_common.util.SpanUtils
import com.lantavel.mfstudy.library_glide.ImageLoader
import com.lantavel.mfstudy.library_glide.roundCorner
import com.lantavel.mfstudy.library_share.ShareChannel
import com.lantavel.mfstudy.library_share.ShareResultCallback
import com.lantavel.mfstudy.media.PreferenceDelegate
import com.lantavel.mfstudy.model.bean.AdvertBean
import com.lantavel.mfstudy.model.bean.ExerciseListBean
import com.lantavel.mfstudy.model.bean.QuestionsBean
import com.lantavel.mfstudy.model.bean.ShareInfoBean
import com.lantavel.mfstudy.presenter.ExercisePresenter
import com.lantavel.mfstudy.ui.adapter.ExeriseListAdapter
import com.lantavel.mfstudy.ui.adapter.OnItemClickListener
import com.lantavel.mfstudy.ui.widget.DialogFactory
import com.lantavel.mfstudy.ui.widget.RecyclerViewSpacesItemDecoration
import com.lantavel.mfstudy.ui.widget.player.PlayerSize
import com.lantavel.mfstudy.ui.widget.player.clickdialog.ShareDialog

import java.io.Serializable
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_free_question_list.*

import me.leolin.shortcutbadger.ShortcutBadger

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements both the share view and the share result callback, so shareContent can receive this
 * activity in both roles.
 */
class FreeQuestionListActivity : BaseActivity(), ShareView.View2, ShareResultCallback {
    private val mPresenter: ExercisePresenter by lazy { ExercisePresenter() }
    /**
     * Starts with an empty list and is filled by updateData in showExercise.
     */
    private val mResultAdapter: ExeriseListAdapter by lazy { ExeriseListAdapter(this, arrayListOf(), R.layout.item_exercise_type) }
    /**
     * Parsed from the server's count strings in showExercise and zero until then, so the wrong and
     * favourite buttons only show a toast before the first load.
     */
    private var wrongCount: Int = 0
    private var favoriteCount: Int = 0
    /**
     * Null until showShareInfo stores it; once cached, later taps on share-unlock levels open the
     * dialog without asking the presenter again.
     */
    private var shareInfo: ShareInfoBean.DataBean? = null

    /**
     * The id of the last share-unlock level tapped; onChapterBought reads it after a share.
     */
    private var pendingChapterId: String? = null
    /**
     * Set by an ExtraConstants event and cleared the next time onStart handles it.
     */
    private var shouldReload = false
    /**
     * Set when the user picks a share channel and cleared in the following onStart, which then
     * unlocks pendingChapterId.
     */
    private var shouldUnlock = false
    /**
     * Replaced by showUrl; until that runs, child-list intents and the comment URL use this
     * initial value.
     */
    private var courseId = "2"
    private var classifyId = "-1"
    private var subjectTitle = "-1"
    private var paramSubjectId = "-1"
    /**
     * Taken from data.comments.id and used as the subjectID query value of the comment page.
     */
    private var commentId = "0"

    override fun bindViews() {
        // The initial field value is kept only if get returns null; any string it returns replaces
        // it.
        classifyId = PreferenceDelegate.get("free_subject_id", "") ?: classifyId
        subjectTitle = PreferenceDelegate.get("free_subject_title", "") ?: subjectTitle
        tv_title.text = subjectTitle
    }

    override fun initViews() {
        // Attaches this activity as the presenter's view, so presenter results can reach the show
        // methods.
        mPresenter.setView(this)
        initRecyclerView()
        initListeners()
    }

    private fun initRecyclerView() {
        mRecyclerView.layoutManager = GridLayoutManager(this, 2)
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.isNestedScrollingEnabled = false
        val decorations = hashMapOf<String, Int>()
        // Each item gets twice the strong divider height above it and one divider height on each
        // side.
        decorations["top_decoration"] = resources.getDimension(R.dimen.divider_height_strong).toInt() * 2
        decorations["left_decoration"] = resources.getDimension(R.dimen.divider_height_strong).toInt()
        decorations["right_decoration"] = resources.getDimension(R.dimen.divider_height_strong).toInt()
        mRecyclerView.addItemDecoration(RecyclerViewSpacesItemDecoration(decorations))
        mResultAdapter.setItemClickListener(object : OnItemClickListener {
            override fun onItemClick(item: Any?, position: Int) {
                // A level is locked only when it is not free, is sold by share or group buy, and
                // is not bought; if both sale flags are set, the share path wins.
                if (item is ExerciseListBean.LevelItemBean) {
                    if (!item.isFree() && (item.isVIPShareBuy() || item.isVIPGroupBuy()) && !item.isBuy()) {
                        if (item.isVIPShareBuy()) {
                            pendingChapterId = item.id
                            // The first tap fetches share info, and showShareInfo then opens the
                            // dialog; later taps reuse the cached value.
                            if (shareInfo != null) {
                                showShareDialog()
                            } else {
                                mPresenter.loadShareInfo()
                            }
                        } else {
                            // A group-buy level without buy_chapter_url does nothing when tapped.
                            item.buy_chapter_url?.apply { showGroupBuyDialog(this) }
                        }
                    } else {
                        // Free, bought or plain levels open the child list, passing the current
                        // course and classify ids.
                        val i = Intent(this@FreeQuestionListActivity, ExeriseChildListActivity::class.java)
                        i.putExtra("course_id", courseId)
                        i.putExtra("id", item.id)
                        i.putExtra("title", item.title)
                        i.putExtra("classify_id", classifyId)
                        startActivity(i)
                    }
                }
            }
        })
        refreshLayout.setColorSchemeColors(Color.parseColor("#FADC1E"), Color.parseColor("#FE4C4B"), Color.parseColor("#333333"))
        mRecyclerView.adapter = mResultAdapter
    }

    private fun initListeners() {
        iv_back.setOnClickListener {
            finish()
        }

        lv_wrong.setOnClickListener {
            // Opens the wrong-question page filtered by paramSubjectId only when showExercise
            // reported at least one wrong answer.
            if (wrongCount > 0) {
                val i = Intent(this, QuestionActivity::class.java)
                i.putExtra("action", PageType.MY_WRONG as Serializable)
                val params = QuestionsBean.QuestionParams()
                params.subject_id = paramSubjectId
                i.putExtra("data_bean", params as Serializable)
                startIntent(i)
            } else {
                showToast("您没有错题")
            }
        }

        lv_fav.setOnClickListener {
            if (favoriteCount > 0) {
                val i = Intent(this, QuestionActivity::class.java)
                i.putExtra("action", PageType.MY_FAVOURITE as Serializable)
                val params = QuestionsBean.QuestionParams()
                params.subject_id = paramSubjectId
                i.putExtra("data_bean", params as Serializable)
                startIntent(i)
            } else {
                showToast("您没有收藏的题目")
            }
        }

        lv_comment.setOnClickListener {
            // Hides the unread marker and clears the launcher badge before opening the comment
            // page.
            findViewById<View>(R.id.statusView).visibility = View.GONE
            ShortcutBadger.removeCount(this)

            // Builds base + "?courseID=" + courseId + "&subjectID=" + commentId, for example
            // base?courseID=2&subjectID=0 before any data has loaded.
            openWebPage("${ContentFormatter.getCommentUrl(App.appMode) + "?courseID=" + courseId + "&subjectID=" + commentId}")
        }

        btn_switch.setOnClickListener {
            val i = Intent(this, FreeQuestionMenuActivity::class.java)
            i.putExtra("action", PageType.SWITCH_SUBJECT as Serializable)
            startIntent(i)
        }

        refreshLayout.setOnRefreshListener {
            // Pull-to-refresh reloads both the list and the course id; showExercise stops the
            // spinner.
            loadData()
        }
    }

    private fun hideRefresh() {
        if (refreshLayout.isRefreshing) {
            refreshLayout.isRefreshing = false
        }
    }

    override fun loadData() {
        // Pull-to-refresh and the first load pass true, while the reload in onStart passes false.
        mPresenter.loadExerciseList(classifyId, true)
        mPresenter.loadFreeCourseId()
    }

    override fun showExercise(data: ExerciseListBean.DataBean) {
        hideRefresh()
        // The scroll offset is captured before the adapter data is replaced and restored at the
        // end of this method.
        val scrollY = mRecyclerView.scrollY

        // The assignment inside let yields Unit, so the favourite fallback runs only when wrong or
        // its params is null.
        data.wrong?.params?.let {
            paramSubjectId = it.subject_id
        } ?: data.favorite?.params?.let {
            paramSubjectId = it.subject_id
        }

        data.comments?.id?.let {
            commentId = it
        }

        if (!TextUtils.isEmpty(data.expire_time)) {
            lv_active.visibility = View.VISIBLE
            tv_active.text = data.expire_time
        } else {
            lv_active.visibility = View.GONE
        }

        // The counts must be decimal integer strings, because parseInt throws on any other text.
        data.wrong?.wrongCount?.let {
            wrongCount = Integer.parseInt(it)
        }
        data.favorite?.favoriteCount?.let {
            favoriteCount = Integer.parseInt(it)
        }

        tv_wrong_count.text = data.wrong?.wrongCount
        tv_fav_count.text = data.favorite?.favoriteCount
        tv_question_count.text = data.comments?.commentsCount

        // Runs only when total_points is non-null; both values must be positive before dividing.
        // With integer division, 30 done out of 200 gives 15 and fills the bar to 15, while 4 out
        // of 100 gives 4, which is not above 5, so the bar shows 0.
        data.points.total_points?.apply {
            if (!TextUtils.isEmpty(data.points.total_points) && Integer.parseInt(data.points.total_points) > 0
                    && !TextUtils.isEmpty(data.points.do_points) && Integer.parseInt(data.points.do_points) > 0)
            {
                progressFinishTag.visibility = View.VISIBLE
                val finishRate = Integer.parseInt(data.points.do_points) * 100 / Integer.parseInt(data.points.total_points)
                if (finishRate > 5) {
                    progress_finish.progress = finishRate
                } else {
                    progress_finish.progress = 0
                }
            } else {
                progressFinishTag.visibility = View.GONE
                progress_finish.progress = 0
            }
            // For "30/200", characters 0 up to the slash are coloured red, so only the done count
            // is highlighted.
            var text = data.points.do_points + "/" + data.points.total_points
            val builder = SpannableString(text)
            var end = text.indexOf("/")
            SpanUtils.setForegroundColor(builder, Color.parseColor("#FE4C4B"), 0, end)
            tv_finish.text = builder
        }

        // rightPoint is do_points minus ratio, or 0 when either is empty. For example, 40 and 10
        // give 30, and 30*100/40 = 75%.
        val rightPoint = if (!TextUtils.isEmpty(data.points.do_points) && !TextUtils.isEmpty(data.points.ratio))
            Integer.parseInt(data.points.do_points) - Integer.parseInt(data.points.ratio) else 0
        if (!TextUtils.isEmpty(data.points.do_points) &&
                Integer.parseInt(data.points.do_points) > 0 && rightPoint > 0) {
            progressRightTag.visibility = View.VISIBLE
            val rightRate = rightPoint * 100 / Integer.parseInt(data.points.do_points)
            if (rightRate > 5) {
                progress_right.progress = rightRate
            } else {
                progress_right.progress = 0
            }
            // The label shows the computed rate even when it is 5 or less and the bar is left at
            // 0.
            tv_rate.text = "$rightRate" + '%'
        } else {
            progressRightTag.visibility = View.GONE
            progress_right.progress = 0
            tv_rate.text = "${0}%"
        }

        // A null level_data leaves the grid's current items unchanged.
        data.level_data?.apply {
            mResultAdapter.updateData(this, true)
        }

        mRecyclerView.scrollTo(0, scrollY)
        // The content stays hidden until the first list result arrives.
        lv_content.visibility = View.VISIBLE
    }

    override fun showUrl(courseID: String) {
        courseId = courseID
        // Stores the course id for intents and the comment URL, then requests adverts for that
        // course.
        mPresenter.loadAdvert("8", courseID)
    }

    override fun showAdverts(dataList: ArrayList<AdvertBean.AdvertItemBean>) {
        // Only the first advert is used, and it needs both a link and an image address in content.
        if (dataList.size > 0 && !TextUtils.isEmpty(dataList[0].link) && !TextUtils.isEmpty(dataList[0].content)) {
            ImageLoader.with(this).load(dataList[0].content).roundCorner()
                    .into(object : SimpleTarget<Drawable>() {
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            val bitmap = BitmapUtils.drawableToBitmap(resource)

                            iv_advert.setImageBitmap(bitmap)
                            iv_advert.setOnClickListener {
                                val link = dataList[0].link
                                link?.let {
                                    openWebPage(it)
                                }
                            }
                            iv_advert.visibility = View.VISIBLE
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            iv_advert.visibility = View.GONE
                        }
                    })
            // The view is shown before the image finishes loading; onLoadFailed hides it again.
            iv_advert.visibility = View.VISIBLE
        } else {
            iv_advert.visibility = View.GONE
        }
    }

    private fun showShareDialog() {
        showCancelableDialog(getString(R.string.warn_tip), "分享成功即可开通", "分享领取", true,
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    // The dialog is dismissed before share runs, so the share sheet replaces it.
                    share()
                })
    }

    private fun share() {
        // Shows an error message instead of the share sheet when no share info is cached.
        shareInfo?.let {
            ShareDialog(this, PlayerSize.Small, null, 2, object : ShareDialog.ShareCallback {
                override fun onShareError(msg: String, code: Int) {
                    this@FreeQuestionListActivity.showToast(msg)
                }

                override fun onShare(value: ShareChannel) {
                    // Set as soon as a channel is chosen, before any share result arrives, so
                    // returning to this screen unlocks the level in onStart.
                    shouldUnlock = true
                    mPresenter.shareContent(this@FreeQuestionListActivity, value, this@FreeQuestionListActivity, shareInfo!!)
                }
            })
        } ?: showMessage("分享参数错误", CommonCodes.ERROR)
    }

    override fun showShareInfo(info: ShareInfoBean.DataBean) {
        // Caches the info for later taps and opens the pending confirmation dialog.
        shareInfo = info
        showShareDialog()
    }

    private fun showGroupBuyDialog(url: String) {
        showCancelableDialog(getString(R.string.warn_tip), "拼团成功即可开通", "去拼团", true,
                DialogInterface.OnClickListener() { dialog, which ->
                    openWebPage(url)
                    dialog.dismiss()
                })
    }

    override fun onStart() {
        super.onStart()

        // Re-reads the subject from preferences, then reloads with false, unlike loadData, which
        // passes true.
        if (shouldReload) {
            shouldReload = false
            bindViews()
            tv_title.text = subjectTitle
            mPresenter.loadExerciseList(classifyId, false)
        }

        // The guide dialog appears on every start until its button stores the flag.
        if (!(PreferenceDelegate.get("free_question_guide", false) ?: false)) {
            DialogFactory.showGuideDialog(this, btn_switch.text.toString(), false, DialogInterface.OnClickListener { dialog, which ->
                PreferenceDelegate.put("free_question_guide", true)
                dialog.dismiss()
            })
        }

        // Checked after a possible reload so the unlock is applied once, on the first return after
        // choosing a share channel.
        if (shouldUnlock) {
            shouldUnlock = false
            onChapterBought()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun eventBusHandle(event: Any) {
        super.eventBusHandle(event)
        // Only ExtraConstants changes state here: it defers the reload to the next onStart.
        if (event is CountHolder) {

        } else if (event is ExtraConstants) {
            shouldReload = true
        } else if (event is RequestCodeParams) {

        }
    }

    private fun onChapterBought() {
        // Marks the level as bought in the adapter and reports it through markChapter; nothing
        // happens if no share-unlock level was tapped.
        pendingChapterId?.apply {
            mResultAdapter.onBuySuccess(this)
            mPresenter.markChapter(this)
        }
    }

    override fun showShareMessage(msg: String, requestCode: Int) {
    }

    override fun getLayoutId() = R.layout.activity_free_question_list
}
