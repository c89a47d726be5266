/*
 * Models a question set response. Each QuestionType holds its own QuestionAnswer list, and
 * DataBean joins these lists, in type order, into one list that a single index runs across.
 * DataBean builds that joined list on first read and caches it. removeAnswer edits both the cache
 * and the per-type lists. resetAnswer blanks every answer and drops the cache, so the next read
 * rebuilds it. QuestionParams groups request ids, most defaulting to "0".
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable
import org.json.JSONObject

class QuestionsBean : BaseResponseBean<QuestionsBean.DataBean> (), Serializable {

    data class DataBean(
        var last_index: Int,
        val questionTypes: ArrayList<QuestionType>?,
        var begin_time: String?,
        val limited_time: String?,
        val questionList: ArrayList<QuestionListItem>?
    ): Serializable {
        /**
         * Cached joined list; a read rebuilds it whenever it is null or empty.
         */
        private var answerList: ArrayList<QuestionAnswer>? = null

        /**
         * Builds a new list on each read, appending every type's questions in order and skipping
         * types with null questions. The elements are the same objects, so userAnswer changes show
         * in both places. Example: types holding 2 and 3 questions give 5 entries, and index 3 is
         * the second question of the second type.
         */
        private val questionAnswerList: ArrayList<QuestionAnswer>?
        get() {
            var list: ArrayList<QuestionAnswer>? = null
            questionTypes?.let { types ->
                list = ArrayList<QuestionAnswer>().apply {
                    types.forEach {
                        if (null != it.questions) {
                            this.addAll(it.questions)
                        }
                    }
                }
            }
            return list
        }

        fun getQuestionAnswer(index: Int): QuestionAnswer? {
            if (null == answerList || answerList!!.size == 0) {
                answerList = this.questionAnswerList
            }
            // An index outside the list makes get throw; the result is null only when
            // questionTypes is null.
            return answerList?.get(index)
        }

        fun removeAnswer(index: Int) {
            if (answerList != null && answerList!!.size > index) {
                answerList?.removeAt(index)
            }
            // index runs over the questions of all types in order
            var count = 0
            questionTypes?.forEach {
                if (null != it.questions) {
                    val size = count + it.questions.size
                    if (index < size && index >= count){
                        it.questions.removeAt(index-count)
                        // Stops after the first match, so exactly one per-type entry is removed.
                        return
                    } else {
                        count = size
                    }
                }
            }
        }

        val itemCount: Int get() {
            // Counts questionList, which is separate from the answers built from questionTypes.
            return if (null == questionList) 0 else questionList.size
        }

        val exerciseAnswer: String? get() {
            if (null == answerList || answerList!!.size == 0) {
                answerList = this.questionAnswerList
            }
            if (null != answerList) {
                val obj = JSONObject()
                answerList!!.forEach {
                    val answer = it.userAnswer
                    val qid = it.question_id
                    // Null or "-" answers read back as "", so they are skipped here, as are
                    // entries without a question id.
                    if (null != answer && answer.isNotEmpty() && null != qid) {
                        obj.put(qid, answer)
                    }
                }
                // Gives "{}" when no answer qualifies; the getter returns null only when
                // questionTypes is null.
                return obj.toString()
            }
            return null
        }

        fun resetAnswer() {
            questionTypes?.forEach {
                if (null != it.questions) {
                    it.questions.forEach { answer ->
                        answer.userAnswer = ""
                    }
                }
            }
            answerList?.clear()
            // With the cache set to null, the next getQuestionAnswer or exerciseAnswer rebuilds it
            // from the now-blank questions.
            answerList = null
        }
    }

    data class QuestionListItem(
        val id: String?,
        val type: String?,
        val stem: String?,
        val score: Double?,
        val answer: String?,
        val analysis: String?,
        val metas: ArrayList<Metas>?,
        val difficulty: String?,
        val seller_id: String?,
        val parent_id: String?,
        val sub_count: String?,
        val finished_times: String?,
        val passed_times: String?,
        val created_uid: String?,
        val updated_uid: String?,
        val created_at: String?,
        val updated_at: String?,
        val question_id: String?,
        val question_type: String?,
        val trueAnswer: String?,
        val knowledge_name: String?,
        val type_name: String?,
        val parentStem: String?,
        var is_favorite: String?

    ): Serializable

    data class QuestionType(
        val question_type: String?,
        val type_name: String?,
        val questions: ArrayList<QuestionAnswer>?): Serializable

    data class Metas(
        val key: String?,
        val meta: String?
    ): Serializable

    data class QuestionAnswer(
        val i: String?,
        val index: String?,
        val total_index: String?,
        val question_id: String?,
        val score: Double?,
        val answer: String?): Serializable {

        // null and "-" are both reported as an empty answer
        var userAnswer : String? = null
            get() = if (null != field && field != "-") field else ""
    }

    class QuestionParams : Serializable {
        /**
         * Optional payload passed along with the ids; it stays null unless assigned.
         */
        var data: DataBean? = null
        var course_id = "0"
        var chapter_id = "0"
        var work_id = "0"
        var course_chapter_id = "0"
        var subject_id = "0"
        var question_type: String? = null
        var cid = "0"
        var test_id = "0"
        var is_test = false
        var classify_id: String? = null
        var rule_tag = ""
    }
}
