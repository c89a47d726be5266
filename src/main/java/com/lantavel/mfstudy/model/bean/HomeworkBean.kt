/*
 * Models a homework response grouped in three levels: each DataBean holds courses, and each course
 * holds child entries whose ids, counts and status arrive as nullable strings.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable
import java.util.ArrayList

class HomeworkBean : BaseResponseBean<ArrayList<HomeworkBean.DataBean>>(), Serializable {

    data class DataBean(
            val work_data: String?,
            val courses: ArrayList<Courses>?
    ):Serializable{
        /**
         * Declared in the body rather than the constructor, so id is left out of equals, hashCode,
         * toString and copy; it starts at 0 and is set after construction.
         */
        var id=0

    }


    data class Child(
            val id: String?,
            val work_id: String?,
            val course_chapter_id: String?,
            val course_id: String?,
            val subject_id: String?,
            val work_data: String?,
            val title: String?,
            val item_count: String?,
            val chapter_title: String?,
            val rule_tag: String?,
            val work_result_count: String?,
            val work_status: String?
    ):Serializable{
        /**
         * Returns a new default QuestionParams on each call; none of this child's fields are
         * passed into it.
         */
        fun buildQuestionParams(): QuestionsBean.QuestionParams =
                QuestionsBean.QuestionParams()
    }

    data class Courses(
            val course_title: String?,
            val childs: ArrayList<Child>?) :Serializable

}
