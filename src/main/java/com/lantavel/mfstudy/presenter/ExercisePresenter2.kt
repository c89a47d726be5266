/*
 * Drives one question-answering screen: init picks a loader from the page type, which fetches a
 * question set (homework, chapter exercise, timed test, favourites or wrong questions) or takes
 * one from params. The loaded set is stored in data and shown one question at a time.
 * data.last_index is the shared cursor that showQuestion, nextQuestion, setCurrentIndex,
 * submitAnswer, toggleFavourite and deleteQuestion all read or move. Answers are written into data
 * and sent per question, or in one request through submitExam for tests. Two Rx timers, an
 * auto-advance timer and a test countdown, are disposed on detachView so they stop firing after
 * the view goes away.
 */
package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.callback.QuestionView2
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_common.util.DateUtils
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.ExerciseModel
import com.lantavel.mfstudy.model.HomeworkModel
import com.lantavel.mfstudy.model.bean.QuestionsBean
import com.lantavel.mfstudy.ui.widget.question_widget.QuestionType

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * init must be called before any other public method, because action and params are lateinit and
 * most paths read them.
 */
class ExercisePresenter2 : BasePresenter<QuestionView2.View2>() {

    private lateinit var action: PageType
    private lateinit var params: QuestionsBean.QuestionParams

    /**
     * Both models are lazy, so they are only built on first use; the favourite, unfavourite and
     * homework calls go through questionsModel, and the rest go through exerciseModel.
     */
    private val questionsModel by lazy { HomeworkModel() }
    private val exerciseModel by lazy { ExerciseModel() }

    /**
     * Stays null until a load succeeds, or until init takes it from params in CHECK_ANSWER_DETAIL
     * mode. Every public method except submitAnswer and submitExam returns quietly while it is
     * null.
     */
    private var data: QuestionsBean.DataBean? = null

    private var timerDisposable: Disposable? = null
    private var countdownDisposable: Disposable? = null

    /**
     * next selects the load mode for every loader. 0 fetches a fresh set behind a loading
     * indicator. 1 clears the answers already held and moves back to the first question; any other
     * value does nothing.
     */
    fun init(action: PageType, parmas: QuestionsBean.QuestionParams, next: Int) {
        checkViewAttached()
        this.action = action
        this.params = parmas

        if (action == PageType.HOME_WORK) {
            loadHomeWork(next)
        } else if (action == PageType.EXERISE) {
            // The rule_tag match ignores case, so a tag such as "TestPaper" also routes to
            // loadTest. Any other tag falls through to the chapter exercise loader.
            if (params.rule_tag.equals("exam_list_template", true) || params.rule_tag.equals("testpaper", true)) {
                loadTest(next)
            } else {
                loadExercise(next)
            }
        } else if (action == PageType.MY_FAVOURITE) {
            loadFavourites(next)
        } else if (action == PageType.MY_WRONG) {
            loadWrongQuestions(next)
        } else if (action == PageType.CHECK_ANSWER_DETAIL) {
            // This is the only mode with no network request: the question set handed in through
            // params is shown as is.
            this.data = parmas.data
            view?.let { v ->
                data?.let { d -> v.setItemChecked(d.itemCount, true) }
            }
            showQuestion()
        }
    }

    private fun loadHomeWork(next: Int) {
        if (next == 0) {
            view?.showLoading(null)
            // The result handler touches the view only while one is attached. A non-success code
            // shows the server message, and it shows nothing if msg is null. On success, data is
            // replaced, the view is told the item count, and the question at data.last_index is
            // displayed.
            val disposable = questionsModel.getQuestions(params.course_id, params.work_id, params.course_chapter_id, next, params.classify_id)
                    .subscribe(
                            { bean ->
                                view?.let {
                                    it.hideLoading()
                                    val code = bean.code
                                    if (code != CommonCodes.SUCCESS) {
                                        bean.msg?.let { msg ->
                                            it.showMessage(msg, code)
                                        }
                                    } else {
                                        data = bean.data
                                        data?.let { d -> it.setItemChecked(d.itemCount, true) }
                                        showQuestion()
                                    }
                                }
                            },
                            { e ->
                                view?.let {
                                    it.hideLoading()
                                    it.showMessage(NetErrors.handleException(e), NetErrors.errorCode)
                                }
                            })
            addDisposable(disposable)
        } else if (next == 1) {
            // restart resets and redraws the local data first. The same request is then sent again
            // with next = 1, and its result and any error are ignored.
            restart()
            val disposable = questionsModel.getQuestions(params.course_id, params.work_id, params.course_chapter_id, next, params.classify_id)
                    .subscribe({ }, { })
            addDisposable(disposable)
        }
    }

    private fun loadExercise(next: Int) {
        if (next == 0) {
            view?.showLoading(null)
            val disposable = exerciseModel.getChapterQuestions(params.course_id, params.chapter_id, params.cid, params.rule_tag, next, params.classify_id)
                    .subscribe(
                            { bean ->
                                view?.let {
                                    it.hideLoading()
                                    val code = bean.code
                                    if (code != CommonCodes.SUCCESS) {
                                        bean.msg?.let { msg ->
                                            it.showMessage(msg, code)
                                        }
                                    } else {
                                        data = bean.data
                                        data?.let { d -> it.setItemChecked(d.itemCount, true) }
                                        showQuestion()
                                    }
                                }
                            },
                            { e ->
                                view?.let {
                                    it.hideLoading()
                                    it.showMessage(NetErrors.handleException(e), NetErrors.errorCode)
                                }
                            })
            addDisposable(disposable)
        } else if (next == 1) {
            // This works as in loadHomeWork: the local reset happens at once, and the chapter
            // request is repeated with next = 1 only for its side effect on the server.
            restart()
            val disposable = exerciseModel.getChapterQuestions(params.course_id, params.chapter_id, params.cid, params.rule_tag, next, params.classify_id)
                    .subscribe({ }, { })
            addDisposable(disposable)
        }
    }


    private fun loadTest(next: Int) {
        if (next == 0) {
            view?.showLoading(null)
            // subject_id is sent as null for a real test and as classify_id otherwise, so a
            // test-paper list that is not is_test is still filtered by classification.
            val subject_id: String? = if (params.is_test) null else params.classify_id
            val disposable = exerciseModel.getTestQuestions(params.course_id, params.test_id, params.cid, params.rule_tag, subject_id)
                    .subscribe(
                            { bean ->
                                view?.let {
                                    it.hideLoading()
                                    val code = bean.code
                                    if (code != CommonCodes.SUCCESS) {
                                        bean.msg?.let { msg ->
                                            it.showMessage(msg, code)
                                        }
                                    } else {
                                        data = bean.data
                                        data?.let { d -> it.setItemChecked(d.itemCount, true) }
                                        // The countdown starts before the first question is drawn.
                                        // It only runs when the exercise is a test with a
                                        // limited_time set.
                                        startCountdown()
                                        showQuestion()
                                    }
                                }
                            },
                            { e ->
                                view?.let {
                                    it.hideLoading()
                                    it.showMessage(NetErrors.handleException(e), NetErrors.errorCode)
                                }
                            })
            addDisposable(disposable)
        } else if (next == 1) {
            // Unlike the homework and exercise loaders, the restart for a test, favourites or
            // wrong questions is purely local, and no request is sent.
            restart()
        }
    }

    private fun loadFavourites(next: Int) {
        if (next == 0) {
            view?.showLoading(null)
            val disposable = exerciseModel.getQuestionsBySubject(params.subject_id)
                    .subscribe(
                            { bean ->
                                view?.let {
                                    it.hideLoading()
                                    val code = bean.code
                                    if (code != CommonCodes.SUCCESS) {
                                        bean.msg?.let { msg ->
                                            it.showMessage(msg, code)
                                        }
                                    } else {
                                        data = bean.data
                                        data?.let { d -> it.setItemChecked(d.itemCount, true) }
                                        showQuestion()
                                    }
                                }
                            },
                            { e ->
                                view?.let {
                                    it.hideLoading()
                                    it.showMessage(NetErrors.handleException(e), NetErrors.errorCode)
                                }
                            })
            addDisposable(disposable)
        } else if (next == 1) {
            restart()
        }
    }

    private fun loadWrongQuestions(next: Int) {
        if (next == 0) {
            view?.showLoading(null)
            val disposable = exerciseModel.getSubjectQuestions(params.subject_id)
                    .subscribe(
                            { bean ->
                                view?.let {
                                    it.hideLoading()
                                    val code = bean.code
                                    if (code != CommonCodes.SUCCESS) {
                                        bean.msg?.let { msg ->
                                            it.showMessage(msg, code)
                                        }
                                    } else {
                                        data = bean.data
                                        data?.let { d -> it.setItemChecked(d.itemCount, true) }
                                        showQuestion()
                                    }
                                }
                            },
                            { e ->
                                view?.let {
                                    it.hideLoading()
                                    it.showMessage(NetErrors.handleException(e), NetErrors.errorCode)
                                }
                            })
            addDisposable(disposable)
        } else if (next == 1) {
            restart()
        }
    }

    /**
     * data.resetAnswer clears the held answers. last_index is then set to 0 and the first question
     * is redrawn; with no data loaded, all three steps do nothing.
     */
    private fun restart() {
        data?.resetAnswer()
        data?.last_index = 0
        showQuestion()
    }

    fun nextQuestion() {
        val data = data ?: return
        // The cursor stops at the last item. For example, with itemCount 10 and last_index 9
        // nothing moves, and in exam mode the question-type overview is shown instead, so the user
        // can review before submitting.
        if (data.last_index >= data.itemCount - 1) {
            if (isExamMode()) {
                showQuestionTypes()
            }
            return
        }
        data.last_index += 1
        showQuestion()
    }

    private fun isExamMode(): Boolean {
        // Exam mode means an exercise page whose params are flagged is_test; homework, favourites
        // and wrong-question pages never count as exams.
        return action == PageType.EXERISE && params.is_test
    }

    /**
     * The index is stored as given and the question there is shown at once.
     */
    fun setCurrentIndex(itemIndex: Int) {
        data?.let {
            data?.last_index = itemIndex
            showQuestion()
        }
    }

    fun submitAnswer(userAnswer: String) {
        // The answer is written into the held data first, so showQuestion and submitExam see it
        // later. After that the view gets the result and the widget state for the question's
        // mapped type.
        val item = data!!.last_index
        val itemAnswer = data!!.getQuestionAnswer(item)
        itemAnswer?.userAnswer = userAnswer

        //update ui
        view?.let {
            it.showResult(userAnswer, itemAnswer!!.answer!!, true)
            val question = data!!.questionList!![item]
            val qType = toQuestionType(question.question_type)
            it.showWidget(userAnswer, itemAnswer.answer, qType)
        }


        //submit answer
        if (action == PageType.HOME_WORK) {
            val disposable = questionsModel.submitAnswer(params.work_id, itemAnswer!!.question_id!!, userAnswer, itemAnswer.answer!!, params.course_id)
                    .subscribe({ }, { })
            addDisposable(disposable)
        } else if (action == PageType.EXERISE) {
            if (!params.is_test) {
                val disposable = exerciseModel.submitAnswer(params.chapter_id, itemAnswer!!.question_id!!, userAnswer, itemAnswer.answer!!, params.rule_tag)
                        .subscribe({ }, { })
                addDisposable(disposable)
            }
        }
    }

    fun submitExam() {
        // When exerciseAnswer is null there is nothing to submit, and the screen is simply closed.
        val list = data?.exerciseAnswer
        if (list != null) {
            view?.showLoading(null)
            // The request carries the test's begin_time and itemCount from the loaded data
            // together with the collected answers.
            val disposable = exerciseModel.submitExercise(params.test_id, params.course_id, params.cid, data?.begin_time!!, data?.itemCount!!, list)
                    .subscribe(
                            { result ->
                                view?.let {
                                    it.hideLoading()
                                    val code = result.code
                                    if (code != CommonCodes.SUCCESS) {
                                        result.msg?.let { msg ->
                                            it.showMessage(msg, code)
                                        }
                                    } else {
                                        // The countdown is stopped only when the server accepts
                                        // the exam and returns a result. That result's id is
                                        // passed to the view. A success code without data is
                                        // reported as a failure with code -1.
                                        if (result.data != null) {
                                            stopCountdown()
                                            it.showMessage(result.data!!.id)
                                        } else {
                                            it.showMessage("提交失败", -1)
                                        }
                                    }
                                }
                            },
                            { e ->
                                view?.let {
                                    it.hideLoading()
                                    it.showMessage(NetErrors.handleException(e), NetErrors.errorCode)
                                }
                            })
            addDisposable(disposable)
        } else {
            view?.let {
                it.finish()
            }
        }
    }

    /**
     * Favourites the current question, or unfavourites it when the server treats the call as a
     * toggle. The loading indicator is shown before the question_id check, so a question with no
     * id leaves it showing.
     */
    fun toggleFavourite() {
        data?.let { data ->
            val list = data.questionList
            if (list != null && list.size > 0) {
                checkViewAttached()
                view?.showLoading(null)
                val item = data.last_index
                val question = list[item]
                if (question.question_id != null) {
                    val disposable = questionsModel.favoriteQuestion(question.question_id!!)
                            .subscribe(
                                    { result ->
                                        view?.let { v ->
                                            v.hideLoading()
                                            val code = result.code
                                            v.showMessage(result.msg.toString(), code)
                                            if (code == CommonCodes.SUCCESS) {
                                                // The local flag is flipped only after the server
                                                // reports success, keeping is_favorite in step with
                                                // the server as "1" or "0". The result message is
                                                // shown whatever the code.
                                                if (question.is_favorite == "1") {
                                                    question.is_favorite = "0"
                                                } else {
                                                    question.is_favorite = "1"
                                                }
                                                // setSubmitEnabled carries the favourite state here,
                                                // as it does in showQuestion, so the view's control
                                                // tracks is_favorite.
                                                v.setSubmitEnabled(question.is_favorite == "1")
                                            }
                                        }
                                    },
                                    { e ->
                                        view?.let { v ->
                                            v.hideLoading()
                                            v.showMessage(NetErrors.handleException(e), NetErrors.errorCode)
                                        }
                                    })
                    addDisposable(disposable)
                }

            }
        }


    }

    /**
     * Redraws the question at last_index. Nothing is drawn when the list is null or empty, or when
     * getQuestionAnswer has no entry for that index.
     */
    private fun showQuestion() {
        data?.let { data ->
            val list = data.questionList
            if (list != null && list.size > 0) {
                val item = data.last_index
                val question = list[item]
                val itemAnswer = data.getQuestionAnswer(item)
                if (itemAnswer != null) {
                    val qType = toQuestionType(question.question_type)
                    view?.let {
                        it.showAnswer(item, list.size, qType, question, itemAnswer)
                        it.setSubmitEnabled(question.is_favorite == "1")
                    }
                }
            }
        }
    }

    /**
     * Maps the server's question_type codes to widget types. Codes "5" to "8" all share the
     * SUBJECT widget, and null or any other value gives UNKNOW.
     */
    private fun toQuestionType(type: String?): QuestionType {
        when (type) {
            "1" -> return QuestionType.SINGLE_CHOICE
            "2" -> return QuestionType.MULTIPLE_CHOICE
            "3" -> return QuestionType.BOOLEAN_CHOICE
            "4" -> return QuestionType.UNCERTAIN_CHOICE
            "5","6","7","8" -> return QuestionType.SUBJECT
            else -> return QuestionType.UNKNOW
        }
    }

    /**
     * A one-shot auto-advance: after the delay, nextQuestion runs on the main thread, and the
     * handle is then disposed and cleared. Calling this again before it fires replaces
     * timerDisposable without disposing the earlier timer.
     */
    fun startTimer(milliseconds: Long) {
        timerDisposable = Observable.timer(milliseconds, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Long> {
                    nextQuestion()
                    stopTimer()
                })
    }

    fun stopTimer() {
        // The field is cleared only when it still held a live disposable, so an already disposed
        // one stays referenced.
        if (timerDisposable != null) {
            if (!timerDisposable!!.isDisposed) {
                timerDisposable!!.dispose()
                timerDisposable = null
            }
        }
    }

    /**
     * Runs only for an exercise page flagged is_test with a non-null limited_time. Otherwise no
     * countdown exists, and stopCountdown has nothing to stop.
     */
    private fun startCountdown() {
        if (action == PageType.EXERISE) {
            if (params.is_test) {
                data?.let {
                    if (it.limited_time != null) {
                        // ticks once a second over the time limit, which is given in minutes, down to zero
                        countdownDisposable = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                                .take(it.limited_time!!.toLong() * 60L + 1)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(Consumer<Long> { l ->
                                    view?.let { v ->
                                        v.showTip(DateUtils.formatClock(data?.limited_time!!.toLong() * 60L - l))
                                        // On the last tick the remaining time is zero. For
                                        // example, with limited_time 2 there are 121 ticks, l runs
                                        // from 0 to 120 and shows 120 down to 0 seconds, and at l
                                        // = 120 the view is told to submit and the countdown is
                                        // disposed.
                                        if (l == data?.limited_time!!.toLong() * 60L) {
                                            v.onSubmitted()
                                            stopCountdown()
                                        }

                                    }
                                })
                    }
                }
            }
        }
    }

    /**
     * Called when an exam is accepted, when the countdown reaches zero and from detachView.
     * Clearing the field lets a later check see that no countdown is running.
     */
    private fun stopCountdown() {
        if (countdownDisposable != null) {
            countdownDisposable?.let {
                if (!it.isDisposed) {
                    it.dispose()
                    countdownDisposable = null
                }
            }
        }
    }

    /**
     * Passes the question-type grouping and the current index to the view, so the overview can
     * mark where the user is. It does nothing when either data or questionTypes is null.
     */
    fun showQuestionTypes() {
        data?.let {
            if (it.questionTypes != null) {
                view?.let { v ->
                    v.showQuestionTypes(data!!.questionTypes!!, data!!.last_index)
                }
            }
        }
    }

    /**
     * Removes the current question from the user's favourites on the server. Only after a success
     * code is it removed locally through removeCurrentQuestion, so a failed call leaves the list
     * unchanged.
     */
    fun deleteQuestion() {
        data?.let { data ->
            val list = data.questionList
            if (list != null && list.size > 0) {
                checkViewAttached()
                view?.showLoading(null)
                val item = data.last_index
                val question = list[item]
                if (question.question_id != null) {
                    val disposable = questionsModel.unfavoriteQuestion(question.question_id!!)
                            .subscribe(
                                    { result ->
                                        view?.let { v ->
                                            v.hideLoading()
                                            val code = result.code
                                            if (code == CommonCodes.SUCCESS) {
                                                v.showMessage("删除成功", code)
                                                removeCurrentQuestion()
                                            } else {
                                                v.showMessage(result.msg.toString(), code)
                                            }
                                        }
                                    },
                                    { e ->
                                        view?.let { v ->
                                            v.hideLoading()
                                            v.showMessage(NetErrors.handleException(e), NetErrors.errorCode)
                                        }
                                    })
                    addDisposable(disposable)
                }

            }
        }


    }

    /**
     * The question and its answer are removed at the same index, so the two lists stay aligned.
     * The view is then given the new count with false.
     */
    private fun removeCurrentQuestion() {
        data?.let {
            data?.questionList?.removeAt(it.last_index)
            data?.removeAnswer(it.last_index)
            view?.let { v ->
                v.setItemChecked(it.itemCount, false)
            }
            // Once the list is empty nothing is redrawn; the last question stays on screen.
            if (data?.itemCount == 0) {
                return
            }
            // Removing the last item moves the cursor back. For example, with 5 items and index 4,
            // the new count is 4 and the index clamps to 3. Removing index 2 keeps index 2, which
            // now shows the question that followed it.
            if (it.last_index > it.itemCount - 1) {
                it.last_index = it.itemCount - 1
                showQuestion()
            } else {
                showQuestion()
            }


        }
    }

    /**
     * Both timers are disposed here, so neither the auto-advance nor the countdown fires once the
     * view is gone.
     */
    override fun detachView() {
        super.detachView()
        stopTimer()
        stopCountdown()
    }
}
