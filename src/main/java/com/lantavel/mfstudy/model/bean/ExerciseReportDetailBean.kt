/*
 * Models the detailed report of one finished exercise, parsed from a server response. DataBean
 * carries the report fields, and QuestionTypes receives up to seven question groups keyed "1" to
 * "7" in the JSON. The groups that actually hold questions are collected once into answerList.
 * buildQuestionBean passes that list to QuestionsBean.DataBean, along with the start time, the
 * time limit and the answered questions.
 */
package com.lantavel.mfstudy.model.bean

import com.google.gson.annotations.SerializedName
import com.lantavel.mfstudy.model.bean.QuestionsBean.QuestionType
import java.io.Serializable

class ExerciseReportDetailBean : BaseResponseBean<ExerciseReportDetailBean.DataBean>(), Serializable {

    /**
     * Most numbers and times arrive as strings and are kept unparsed; only testpaper_name,
     * teacher_say and questions may be null.
     */
    data class DataBean(val id: String,// 试卷id
                        val paper_name: String,// 试卷名称
                        val testpaper_name: String?,// 练习名称
                        val test_id: String,// 练习id
                        val user_id: String,// 学生id
                        val score: String,// 成绩
                        val objective_score: String,// 客观题得分
                        val subjective_score: String,// 主观题得分
                        val right_item_count: String,// 客观题做对题数
                        val wrong_count: String,// 主观题答错题数
                        val total_item_count: String,// 总题数
                        val status: String,// 批改状态
                        val course_id: String,//班级id
                        val teacher_say: String?,// 老师评语
                        val limited_time: String,// 时限
                        val begin_time: String,// 开始答题时间
                        val end_time: String,// 交卷时间
                        val update_time: String,// 考试时间
                        val exam_url: String,// 试卷概况url
                        val type_id: String,// 作业类型
                        val passed_status: String,// 是否及格
                        val cid: String,
                        val active: String,// 是否是自动出卷
                        val seller_id: String,
                        val check_teacher_id: String,// 做题后第1次被谁（哪个老师）批改了
                        val checked_time: String,// 批改时间
                        val total_rank: String,// 总排名
                        val self_rank: String,// 自己的排名
                        val knowledgeRate: String,// 知识点掌握率
                        val questions: ArrayList<QuestionsBean.QuestionListItem>?,// 学生做题详情
                        val questionTypes: QuestionTypes // 试题分类
    ) : Serializable {

        // lastIndex is passed through untouched; reading questionTypes.answerList here builds and
        // caches the filtered group list if it does not exist yet.
        fun buildQuestionBean(lastIndex: Int) = QuestionsBean.DataBean(lastIndex, questionTypes.answerList, begin_time, limited_time, questions)

    }

    /**
     * Each property is filled from the JSON key of the same number; Gson leaves it null when that
     * key is missing.
     */
    data class QuestionTypes(@SerializedName("1") val first: QuestionType?,
                             @SerializedName("2") val second: QuestionType?,
                             @SerializedName("3") val third: QuestionType?,
                             @SerializedName("4") val fourth: QuestionType?,
                             @SerializedName("5") val fifth: QuestionType?,
                             @SerializedName("6") val sixth: QuestionType?,
                             @SerializedName("7") val seventh: QuestionType?) : Serializable {

        /**
         * 返回答题的类型数量
         * */
        fun size() = answerList!!.size

        /**
         * 返回某种答题类型
         * */
        fun get(index: Int): QuestionType? {
            // ArrayList.get throws for an index outside 0 until size(), so callers must stay
            // within size().
            return answerList?.get(index)
        }

        /**
         * The list is built on first read; assigning null makes the next read rebuild it from the
         * seven properties.
         */
        var answerList: ArrayList<QuestionType>? = null
            get() {
                if (field == null) {
                    field = getQuestionTypeList()
                }
                return field
            }

        /**
         * Keeps key order and drops groups that are null or that have no questions. For example,
         * if only "1" and "3" have questions, the result is [first, third], so size() is 2 and
         * get(1) is third.
         */
        private fun getQuestionTypeList(): ArrayList<QuestionType> {
            val list = arrayListOf<QuestionType>()

            // Elvis binds tighter than >, so a null questions list counts as size 0 and the group
            // is skipped.
            if (first != null && first.questions?.size ?: 0 > 0) {
                list.add(first)
            }
            if (second != null && second.questions?.size ?: 0 > 0) {
                list.add(second)
            }
            if (third != null && third.questions?.size ?: 0 > 0) {
                list.add(third)
            }
            if (fourth != null && fourth.questions?.size ?: 0 > 0) {
                list.add(fourth)
            }
            if (fifth != null && fifth.questions?.size ?: 0 > 0) {
                list.add(fifth)
            }
            if (sixth != null && sixth.questions?.size ?: 0 > 0) {
                list.add(sixth)
            }
            if (seventh != null && seventh.questions?.size ?: 0 > 0) {
                list.add(seventh)
            }
            return list

        }
    }


}
