/*
 * Gathers the exercise and question-bank requests: listing chapters and subjects, loading
 * questions for a chapter or test paper, and submitting single answers or whole papers. It also
 * reads reports and comments. Each method forwards its arguments to one ApiManager.service call
 * and applies SchedulerProvider.ioToMain. Some methods fix an argument themselves, such as the
 * comment source type or the menu flag. Method names often differ from the service calls they
 * make, so check the call, not the name, before reusing one.
 */
package com.lantavel.mfstudy.model

import com.lantavel.mfstudy.library_net.rx.SchedulerProvider
import com.lantavel.mfstudy.model.bean.CommentDetailBean
import com.lantavel.mfstudy.model.bean.CommentListBean
import com.lantavel.mfstudy.model.bean.CourseRecordBean
import com.lantavel.mfstudy.model.bean.EmptyBean
import com.lantavel.mfstudy.model.bean.ExerciseChildListBean
import com.lantavel.mfstudy.model.bean.ExerciseListBean
import com.lantavel.mfstudy.model.bean.ExerciseReportDetailBean
import com.lantavel.mfstudy.model.bean.ExerciseResultBean
import com.lantavel.mfstudy.model.bean.FreeCourseIDBean
import com.lantavel.mfstudy.model.bean.FreeQuestionMenuBean
import com.lantavel.mfstudy.model.bean.QuestionsBean
import com.lantavel.mfstudy.model.bean.SimpleBean
import com.lantavel.mfstudy.net.ApiManager
import io.reactivex.Observable

class ExerciseModel : BaseModel() {
    fun getExerciseList(course_id: String, chapter_id: String): Observable<ExerciseListBean> {
        return ApiManager.service
                .getLearnList(course_id, chapter_id)
                .compose(SchedulerProvider.ioToMain())
    }

    fun getCourseRecord(type: String): Observable<CourseRecordBean> {
        return ApiManager.service
                .getCourseRecord(type)
                .compose(SchedulerProvider.ioToMain())
    }

    /**
     * Backed by getFavoriteQuestions, while getSubjectQuestions below uses getWrongQuestions. Both
     * return QuestionsBean, so the type alone does not tell the two lists apart.
     */
    fun getQuestionsBySubject(subjectID: String): Observable<QuestionsBean> {
        return ApiManager.service
                .getFavoriteQuestions(subjectID)
                .compose(SchedulerProvider.ioToMain())
    }

    fun getSubjectQuestions(subjectID: String): Observable<QuestionsBean> {
        return ApiManager.service
                .getWrongQuestions(subjectID)
                .compose(SchedulerProvider.ioToMain())
    }

    /**
     * curseID is sent first and subjectID second to getMyComments.
     */
    fun getComments(curseID: String,subjectID: String): Observable<CommentListBean> {
        return ApiManager.service
                .getMyComments(curseID,subjectID)
                .compose(SchedulerProvider.ioToMain())
    }

    /**
     * The source type is hard-coded to "question", so this only requests comments for that type.
     * Another type would need a separate method or a new parameter.
     */
    fun getQuestionComments(sourceID: String): Observable<CommentDetailBean> {
        return ApiManager.service
                .getCommentsInfo(sourceID,"question")
                .compose(SchedulerProvider.ioToMain())
    }

    fun getExerciseChildList(course_id: String, id: String): Observable<ExerciseChildListBean> {
        return ApiManager.service
                .getChapterChildren(course_id, id)
                .compose(SchedulerProvider.ioToMain())
    }

    /**
     * extra is nullable and handed on as is. page is the only paging input here, and
     * getTestQuestions has no page parameter at all.
     */
    fun getChapterQuestions(course_id: String,
                            chapter_id: String,
                            cid: String,
                            rule_tag: String,
                            page: Int,
                            extra: String?): Observable<QuestionsBean> {
        return ApiManager.service
                .getExerciseQuestions(course_id, chapter_id, cid, rule_tag, page, extra)
                .compose(SchedulerProvider.ioToMain())
    }

    fun getTestQuestions(course_id: String,
                         test_id: String,
                         cid: String,
                         rule_tag: String,
                         extra: String?): Observable<QuestionsBean> {
        return ApiManager.service
                .getTestPaperQuestions(course_id, test_id, cid, rule_tag, extra)
                .compose(SchedulerProvider.ioToMain())
    }

    /**
     * Submits the result for a single question, sending userAnswer and trueAnswer after
     * question_id. Compare submitExercise, which sends a whole paper's answers as one string and
     * gets back ExerciseResultBean.
     */
    fun submitAnswer(chapter_id: String,
                     question_id: String,
                     userAnswer: String,
                     trueAnswer: String,
                     rule_tag: String): Observable<EmptyBean> {
        return ApiManager.service
                .saveExerciseResult(chapter_id, question_id, userAnswer, trueAnswer, rule_tag)
                .compose(SchedulerProvider.ioToMain())
    }

    /**
     * answers is one pre-built string whose format is whatever saveTestPaperResult expects.
     * begin_time is likewise passed as text, so the caller does all the formatting.
     */
    fun submitExercise(test_id: String,
                       course_id: String,
                       cid: String,
                       begin_time: String,
                       page: Int,
                       answers: String): Observable<ExerciseResultBean> {
        return ApiManager.service
                .saveTestPaperResult(test_id, course_id, cid, begin_time, page, answers)
                .compose(SchedulerProvider.ioToMain())
    }

    /**
     * Looks a report up by result ID via getExamResult. getTestReport returns the same
     * ExerciseReportDetailBean but looks it up by test ID via getTestExamResult.
     */
    fun getExerciseReport(resultID: String): Observable<ExerciseReportDetailBean> {
        return ApiManager.service
                .getExamResult(resultID)
                .compose(SchedulerProvider.ioToMain())
    }

    fun getTestReport(testID: String): Observable<ExerciseReportDetailBean> {
        return ApiManager.service
                .getTestExamResult(testID)
                .compose(SchedulerProvider.ioToMain())
    }

    /**
     * The menu flag is fixed to "0", so this method always requests that one menu variant.
     */
    fun getFreeQuestionMenu(): Observable<FreeQuestionMenuBean> {
        return ApiManager.service
                .getQuestionMenu("0")
                .compose(SchedulerProvider.ioToMain())
    }

    fun getSubjectExerciseList(subjectID: String): Observable<ExerciseListBean> {
        return ApiManager.service
                .getChapterQuestionClasses(subjectID)
                .compose(SchedulerProvider.ioToMain())
    }

    fun getFreeCourseIds(): Observable<FreeCourseIDBean> {
        return ApiManager.service
                .getFreeCourseId()
                .compose(SchedulerProvider.ioToMain())
    }

    /**
     * Named as a status check but backed by the service's reportShareSuccess with the chapter ID.
     * Confirm that endpoint's effect before calling this just to read a status.
     */
    fun getChapterStatus(chapterID: String): Observable<SimpleBean> {
        return ApiManager.service
                .reportShareSuccess(chapterID)
                .compose(SchedulerProvider.ioToMain())
    }

}
