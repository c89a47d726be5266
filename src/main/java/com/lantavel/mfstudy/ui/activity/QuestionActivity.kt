/*
 * Shows a list of questions one at a time, reached from homework, exercise or exam, answer review,
 * wrong-question and favourite pages, with swipe and answer-card navigation. The page type and
 * query parameters come from the launching intent in bindViews. initViews shapes the header and
 * bottom bar for that mode, and loadData hands both to ExercisePresenter2. The presenter then
 * drives the screen through the QuestionView2.View2 callbacks: setItemChecked sizes the flipper,
 * showAnswer fills the visible QuestionView, and showTip updates the countdown text. Whether the
 * answer detail is open is remembered per question id, and exam mode (EXERISE with is_test) keeps
 * detail hidden and asks for confirmation before leaving or submitting.
 */
package com.lantavel.mfstudy.ui.activity

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ViewFlipper

import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.QuestionView2
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.event.ExtraConstants
import com.lantavel.mfstudy.event.RequestConstants
import com.lantavel.mfstudy.library_common.ContentFormatter
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.media.EventBus
import com.lantavel.mfstudy.model.bean.QuestionsBean
import com.lantavel.mfstudy.presenter.ExercisePresenter2
import com.lantavel.mfstudy.ui.widget.CustomTextView
import com.lantavel.mfstudy.ui.widget.DialogFactory
import com.lantavel.mfstudy.ui.widget.question_widget.QuestionType
import com.lantavel.mfstudy.ui.widget.question_widget.QuestionView

import java.io.Serializable
import java.lang.ref.WeakReference

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class QuestionActivity : BaseActivity(), GestureDetector.OnGestureListener, View.OnClickListener, QuestionView2.View2 {


    companion object

    /**
     * Set only in bindViews from the "action" extra; initViews, loadData and every mode check read
     * it, so they depend on bindViews having run first.
     */
    private lateinit var action: PageType
    private lateinit var params: QuestionsBean.QuestionParams
    /**
     * The QuestionView currently shown by the flipper, reassigned on each showAnswer; null until
     * the first question arrives, hence the safe calls elsewhere.
     */
    private var questionView: QuestionView? = null
    /**
     * Zero-based position of the shown question, moved by swipes and overwritten by the index the
     * presenter passes to showAnswer.
     */
    private var currentIndex: Int = 0
    private var currentQuestionId: String? = null
    private val presenter: ExercisePresenter2 by lazy { ExercisePresenter2() }
    /**
     * Open or closed state of the answer detail per question id; a missing key means the user has
     * not chosen yet and showWidget decides by mode and correctness.
     */
    private val showAnswerMap: HashMap<String, Boolean> = HashMap()
    /**
     * Total question count from setItemChecked; bounds forward swipes at questionCount - 1.
     */
    private var questionCount = 0
    private val detector: GestureDetector by lazy { GestureDetector(applicationContext, this) }
    /**
     * Built lazily so every QuestionView shares one listener that reaches the activity only
     * through a weak reference.
     */
    private val questionListener:WeakQuestionListener by lazy { WeakQuestionListener(this) }

    override fun bindViews() {
        // Takes the "action" extra as a PageType; any value outside the five handled types shows
        // an error message and returns before params is read.
        EventBus.post(ExtraConstants)
        val extra = intent.getSerializableExtra("action")
        if (extra != null) {
            action = extra as PageType
            when (action) {
                PageType.HOME_WORK -> {
                }
                PageType.EXERISE -> {
                }
                PageType.CHECK_ANSWER_DETAIL -> {
                }
                PageType.MY_WRONG -> {

                }
                PageType.MY_FAVOURITE -> {

                }
                else -> {
                    showMessage("数据异常", CommonCodes.ERROR)
                    return
                }
            }
            params = intent.getSerializableExtra("data_bean") as QuestionsBean.QuestionParams
        } else {
            showMessage("数据异常", CommonCodes.ERROR)
        }
    }

    /**
     * Wires the presenter to this view first, then relabels the shared bottom button: exam mode
     * turns it into submit and shows the countdown area, and the other modes keep it as the
     * answer-detail toggle with a per-mode title.
     */
    override fun initViews() {
        presenter.setView(this)
        if (action == PageType.EXERISE && params.is_test) {
            findViewById<CustomTextView>(R.id.btn_tv_answer_detail).text = getString(R.string.submit_exercise)
            findViewById<ImageView>(R.id.btn_iv_answer_detail).setImageResource(R.mipmap.ic_exam_submit)
            findViewById<ImageView>(R.id.iv_tag).setImageResource(R.mipmap.ic_clock_alerm)
            findViewById<LinearLayout>(R.id.lv_right).visibility = View.VISIBLE
        } else {
            findViewById<CustomTextView>(R.id.btn_tv_answer_detail).text = getString(R.string.open_answer_detail)
            findViewById<ImageView>(R.id.btn_iv_answer_detail).setImageResource(R.mipmap.ic_answer_detail)
            if (action == PageType.HOME_WORK) {
                findViewById<CustomTextView>(R.id.tv_title).text = getString(R.string.home_work)
                findViewById<LinearLayout>(R.id.lv_right).visibility = View.GONE
            } else if (action == PageType.CHECK_ANSWER_DETAIL) {
                findViewById<CustomTextView>(R.id.tv_title).text = getString(R.string.check_answer_detail)
                findViewById<LinearLayout>(R.id.lv_right).visibility = View.GONE
            } else if (action == PageType.MY_FAVOURITE) {
                findViewById<CustomTextView>(R.id.tv_title).text = getString(R.string.icon_favourite)
                findViewById<LinearLayout>(R.id.lv_right).visibility = View.GONE
            } else if (action == PageType.MY_WRONG) {
                findViewById<CustomTextView>(R.id.tv_title).text = getString(R.string.icon_wrong)
                findViewById<ImageView>(R.id.iv_tag).setImageResource(R.mipmap.ic_delete2)
                findViewById<CustomTextView>(R.id.tv_count_down).setText(R.string.btn_delete)
                findViewById<LinearLayout>(R.id.lv_right).visibility = View.VISIBLE
                // In the wrong-question list the right header slot is reused as a delete button,
                // so the countdown text view shows the delete label instead of a time.
                findViewById<LinearLayout>(R.id.lv_right).setOnClickListener { presenter.deleteQuestion() }
            } else {
                findViewById<CustomTextView>(R.id.tv_title).text = getString(R.string.exercise)
                findViewById<LinearLayout>(R.id.lv_right).visibility = View.GONE
            }
        }
        findViewById<ImageView>(R.id.iv_left).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btn_answer_detail).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btn_answer_card).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btn_fav).setOnClickListener(this)
    }

    override fun loadData() {
        presenter.init(action, params, 0)
    }

    /**
     * Keeps at most two QuestionViews in the flipper and reuses them for every question; e.g.
     * count = 5 leaves two children and swiping alternates between them. count = 0 empties the
     * flipper, and clearAnswers drops all remembered detail states.
     */
    override fun setItemChecked(count: Int, clearAnswers: Boolean) {
        if (clearAnswers) {
            showAnswerMap.clear()
        }
        questionCount = count
        if (questionCount == 0) {
            findViewById<ViewFlipper>(R.id.viewFlipper).removeAllViews()
        }
        if (findViewById<ViewFlipper>(R.id.viewFlipper).childCount >= 2) return
        if (count == 1) {
            val questionView = QuestionView(this)
            questionView.setQuestionListener(questionListener)
            findViewById<ViewFlipper>(R.id.viewFlipper).addView(questionView)
        }
        if (findViewById<ViewFlipper>(R.id.viewFlipper).childCount >= 2) return
        // Tops the flipper up to exactly two views for multi-question sets; reaching this line
        // means it still has fewer than two children.
        while (count > 1 && findViewById<ViewFlipper>(R.id.viewFlipper).childCount < 2) {
            val questionView = QuestionView(this)
            questionView.setQuestionListener(questionListener)
            findViewById<ViewFlipper>(R.id.viewFlipper).addView(questionView)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return detector.onTouchEvent(event)
    }

    /**
     * Feeds every touch to the gesture detector before the children see it, so a fling over a
     * scrolling question view still changes the question.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        detector.onTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun onDown(event: MotionEvent): Boolean {
        return false
    }

    /**
     * Only mostly horizontal flings longer than 120 px count. Going down at x = 400 and up at x =
     * 200 gives 200 > 120, so the next question shows; the reverse direction goes back. Vertical
     * flings return false and are left to the content.
     */
    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        if (Math.abs(e1.y - e2.y) > Math.abs(e1.x - e2.x)) {
            return false
        }
        if (e1.x - e2.x > 120) {
            if (currentIndex < questionCount - 1) {
                currentIndex++
                findViewById<ViewFlipper>(R.id.viewFlipper).inAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_in)
                findViewById<ViewFlipper>(R.id.viewFlipper).outAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_out)
                findViewById<ViewFlipper>(R.id.viewFlipper).showNext()
                // The presenter is told the new index after the flipper moves, and it is expected
                // to call showAnswer to fill the now-visible view.
                presenter.setCurrentIndex(currentIndex)
            } else {
                showToast("已经是最后一题")
            }
            return true
        } else if (e1.x - e2.x < -120) {
            if (currentIndex > 0) {
                currentIndex--
                findViewById<ViewFlipper>(R.id.viewFlipper).inAnimation = AnimationUtils.loadAnimation(this, R.anim.push_right_in)
                findViewById<ViewFlipper>(R.id.viewFlipper).outAnimation = AnimationUtils.loadAnimation(this, R.anim.push_right_out)
                findViewById<ViewFlipper>(R.id.viewFlipper).showPrevious()
                presenter.setCurrentIndex(currentIndex)
            } else {
                showToast("已经是第一题")
            }
            return true
        }
        return false
    }

    override fun onLongPress(event: MotionEvent) {

    }

    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return false
    }

    override fun onShowPress(event: MotionEvent) {

    }

    override fun onSingleTapUp(event: MotionEvent): Boolean {
        return false
    }

    /**
     * Views are matched by comparing against findViewById results. The answer-detail button
     * submits in exam mode; otherwise it flips the stored detail state for the current question
     * and updates label and view together.
     */
    override fun onClick(v: View) {
        if (v == findViewById<ImageView>(R.id.iv_left)) {
            if (action == PageType.EXERISE && params.is_test) {
                confirmExit()
            } else {
                finish()
            }
        } else if (v == findViewById<LinearLayout>(R.id.btn_fav)) {
            presenter.toggleFavourite()
        } else if (v == findViewById<LinearLayout>(R.id.btn_answer_card)) {
            presenter.showQuestionTypes()
        } else if (v == findViewById<LinearLayout>(R.id.btn_answer_detail)) {
            if (action == PageType.EXERISE && params.is_test) {
                confirmSubmit()
            } else {
                if (currentQuestionId != null) {
                    // A missing map entry counts as closed, so the first press opens the detail.
                    if (showAnswerMap[currentQuestionId!!] != null && showAnswerMap[currentQuestionId!!]!!) {
                        showAnswerMap[currentQuestionId!!] = false
                        findViewById<CustomTextView>(R.id.btn_tv_answer_detail).text = getString(R.string.open_answer_detail)
                        questionView?.hideAnswerDetail()
                    } else {
                        showAnswerMap[currentQuestionId!!] = true
                        findViewById<CustomTextView>(R.id.btn_tv_answer_detail).text = getString(R.string.close_answer_detail)
                        questionView?.showAnswerDetail()
                    }
                }
            }
        }
    }

    private fun isExamMode(): Boolean = action == PageType.EXERISE && params.is_test

    private fun isCheckAnswerMode(): Boolean = action == PageType.CHECK_ANSWER_DETAIL

    @SuppressLint("SetTextI18n")
    override fun showAnswer(index: Int, count: Int, type: QuestionType, item: QuestionsBean.QuestionListItem, answer: QuestionsBean.QuestionAnswer) {
        if (null == item.question_id) return
        currentIndex = index
        currentQuestionId = item.question_id
        findViewById<CustomTextView>(R.id.tv_index).text = (index + 1).toString()
        findViewById<CustomTextView>(R.id.tv_count).text = "/" + count.toString()
        findViewById<CustomTextView>(R.id.tv_type).text = item.type_name
        questionView = findViewById<ViewFlipper>(R.id.viewFlipper).getChildAt(findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild) as QuestionView
        questionView!!.scrollTo(0, 0)
        questionView!!.setQuestion(isExamMode(), type, item, answer)
        val userAnswer = answer.userAnswer
        // No result is marked when the item has no correct answer.
        if (null != answer.answer) {
            if (isCheckAnswerMode()) {
                // In answer-review mode a skipped question is marked with an empty answer; the other
                // modes only mark a result once something was answered.
                showResult(userAnswer ?: "", answer.answer, false)
            } else {
                if (null != userAnswer) {
                    if (userAnswer.isNotEmpty()) {
                        showResult(userAnswer, answer.answer, false)
                    }
                }
            }
        }
        // Runs after showResult so the detail toggle reflects the answer just shown.
        showWidget(answer.userAnswer, answer.answer, type)
    }


    override fun showResult(userAnswer: String, trueAnswer: String, answerChecked: Boolean) {
        questionView?.updateAnswerState(isExamMode(), answerChecked, userAnswer, trueAnswer)
    }

    /**
     * Decides detail visibility on first view of a question. Answer review always opens it and
     * records true. Subjective or unanswered questions, and correct answers, stay closed without
     * recording. A wrong answer opens it and records true; e.g. user "A" against "B" opens the
     * detail. Once recorded, the stored choice wins on later visits.
     */
    override fun showWidget(userAnswer: String?, trueAnswer: String?, type: QuestionType) {
        if (isExamMode()) {
            return
        }
        if (currentQuestionId == null) {
            return
        }
        if (showAnswerMap[currentQuestionId!!] == null) {
            if (isCheckAnswerMode()) {
                showAnswerMap[currentQuestionId!!] = true
                findViewById<CustomTextView>(R.id.btn_tv_answer_detail).text = getString(R.string.close_answer_detail)
                questionView?.showAnswerDetail()
            } else {
                if (type == QuestionType.SUBJECT || TextUtils.isEmpty(trueAnswer) || TextUtils.isEmpty(userAnswer)) {
                    findViewById<CustomTextView>(R.id.btn_tv_answer_detail).text = getString(R.string.open_answer_detail)
                    questionView?.hideAnswerDetail()
                    return
                }
                if (trueAnswer == userAnswer) {
                    findViewById<CustomTextView>(R.id.btn_tv_answer_detail).text = getString(R.string.open_answer_detail)
                    questionView?.hideAnswerDetail()
                } else {
                    showAnswerMap[currentQuestionId!!] = true
                    findViewById<CustomTextView>(R.id.btn_tv_answer_detail).text = getString(R.string.close_answer_detail)
                    questionView?.showAnswerDetail()
                }
            }
        } else {
            if (showAnswerMap[currentQuestionId!!]!!) {
                findViewById<CustomTextView>(R.id.btn_tv_answer_detail).text = getString(R.string.close_answer_detail)
                questionView?.showAnswerDetail()
            } else {
                findViewById<CustomTextView>(R.id.btn_tv_answer_detail).text = getString(R.string.open_answer_detail)
                questionView?.hideAnswerDetail()
            }
        }
    }

    /**
     * Opens the answer card with request code 10000, which onActivityResult matches to receive the
     * chosen index.
     */
    override fun showQuestionTypes(answerList: ArrayList<QuestionsBean.QuestionType>, index: Int) {
        val intent = Intent(this, AnswerCardActivity::class.java)
        intent.putExtra("answer_card_data", answerList as Serializable)
        intent.putExtra("is_test", params.is_test)
        intent.putExtra("question_index", index)
        intent.putExtra("action", action as Serializable)
        startActivityForResult(intent, 10000)
    }

    /**
     * The flag drives the favourite icon and label: selected icon with the cancel text when true,
     * plain icon with the favourite text when false.
     */
    override fun setSubmitEnabled(isFavourite: Boolean) {
        if (isFavourite) {
            findViewById<ImageView>(R.id.iv_favourite).setImageResource(R.mipmap.ic_favourite_sel)
            findViewById<CustomTextView>(R.id.tv_favourite).setText(R.string.favourite_cancel)
        } else {
            findViewById<ImageView>(R.id.iv_favourite).setImageResource(R.mipmap.ic_favourite_nol)
            findViewById<CustomTextView>(R.id.tv_favourite).setText(R.string.favourite)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_question

    }

    /**
     * Treated as the end of an exam: opens the report page for the returned result id and closes
     * this screen.
     */
    override fun showMessage(resultID: String) {
        val intent = Intent(this, ExeriseReportDetailActivity::class.java)
        intent.putExtra("result_id", resultID)
        startIntent(intent)
        finish()
    }

    override fun showTip(limitTime: String) {
        findViewById<CustomTextView>(R.id.tv_count_down).text = limitTime
    }

    /**
     * From the answer card, result 20000 with a valid index jumps to that question (-1 means none
     * chosen), and result 30000 re-runs presenter.init with 1 as its third argument instead of 0.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 10000) {
            if (resultCode == 20000 && data != null) {
                val index = data.getIntExtra("question_index", -1)
                if (index != -1) {
                    presenter.setCurrentIndex(index)
                }
            } else if (resultCode == 30000) {
                presenter.init(action, params, 1)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Shown when the exam time has run out; its only button submits the exam.
     */
    override fun onSubmitted() {
        showDialog(getString(R.string.warn_tip), "您的考试时间已结束，请及时交卷！", "交卷", DialogInterface.OnClickListener { dialog, which ->
            presenter.submitExam()
            dialog.dismiss()
        })
    }

    /**
     * The first listener only dismisses the dialog so the user can keep checking; the second
     * submits.
     */
    private fun confirmSubmit() {
        showDialog(getString(R.string.warn_tip), "正在考试，您确定要交卷吗？",
                "再检查一下", "交卷", RecheckDialogListener, DialogInterface.OnClickListener { dialog, which ->
            presenter.submitExam()
            dialog.dismiss()
        })
    }

    /**
     * The first listener leaves without submitting, the second closes this dialog and chains into
     * the submit confirmation, and ExitDialogListener just dismisses.
     */
    private fun confirmExit() {
        DialogFactory.showSubmitExerciseDialog(this, false, DialogInterface.OnClickListener { dialog, _ ->
            finish()
            dialog.dismiss()
        }, DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            confirmSubmit()
        }, ExitDialogListener)
    }

    /**
     * Back in exam mode goes through the same exit confirmation as the header back icon; every
     * other mode finishes straight away. Both paths consume the key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (action == PageType.EXERISE && params.is_test) {
                confirmExit()
                return true
            }
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun eventBusHandle(event: Any) {
        super.eventBusHandle(event)
        if (event is RequestConstants) presenter.submitExam()
    }

    override fun onDestroy() {
        // Detaches the presenter before the activity is torn down so later presenter callbacks do
        // not reach a destroyed view.
        presenter.detachView()
        super.onDestroy()
    }

    private object ExitDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    private object RecheckDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    /**
     * Relays QuestionView events to the activity's presenter; each call does nothing once the
     * activity has been collected.
     */
    private class WeakQuestionListener(activity: QuestionActivity) : QuestionView.QuestionListener {
        private val activityRef = WeakReference<QuestionActivity>(activity)

        override fun onSubmit(answer: String) {
            activityRef.get()?.presenter?.submitAnswer(answer)
        }

        override fun onCommentClick() {
            activityRef.get()?.let {
                if (it.currentQuestionId != null) {
                    // Builds the comment page address from the app mode and current question id,
                    // and does nothing when no question is shown yet.
                    val url = ContentFormatter.instance.format(App.appMode, it.currentQuestionId!!)
                    it.openWebPage(url)
                }
            }

        }

        override fun onAnswerChecked() {
            // Called when an answer is checked; asks the presenter to start its timer with 500.
            activityRef.get()?.presenter?.startTimer(500)
        }
    }

}
