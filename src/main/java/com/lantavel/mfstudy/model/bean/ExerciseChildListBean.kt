/*
 * Describes a list response of exercise items that form a tree through each item's son list, and
 * classifies each item for display. An item's itemType is computed on every read from its
 * logic_content template names and from whether it has children, and isSubject, isSubjectChild and
 * isExamTest all read that value. Every type is Serializable, so the whole tree, down to the
 * nested logic data and params, can go through Java serialization.
 */
package com.lantavel.mfstudy.model.bean

import android.text.TextUtils
import java.io.Serializable

/**
 * The response payload is a list of top-level items; deeper levels hang off each item's son field.
 */
class ExerciseChildListBean : BaseResponseBean<ArrayList<ExerciseChildListBean.ExerciseChildItemBean>>(), Serializable {
    /**
     * Recursive: son holds the same type, and a null or empty son counts as having no children
     * when itemType is chosen.
     */
    data class ExerciseChildItemBean(val id: String,
                                     val parent_id: String,
                                     val course_id: String,
                                     val title: String,
                                     val subtitle: String?,
                                     val is_free: String,
                                     val is_show: String,
                                     val is_lock: String,
                                     val lock_mark: String?,
                                     val type: String,
                                     val work_id: String,
                                     val work_data: String,
                                     val is_buy: String,
                                     val logic_content: LogicContentBean?,
                                     val son: ArrayList<ExerciseChildItemBean>?) : Serializable {

        /**
         * Declared in the class body, so it is left out of the generated equals, hashCode,
         * toString and copy; a copied item starts collapsed.
         */
        var isExpand = false

        val isSubject: Boolean
            get() = itemType == ITEM_WORK


        val isSubjectChild: Boolean
            get() = itemType == ITEM_WORK_CHILD


        /**
         * Like isExpand, this is kept out of equality and copy, so it must be set again on any
         * copy.
         */
        var isLast: Boolean=false

        // Exam templates map to ITEM_TEST, preview tests or items with children to ITEM_WORK, everything else to ITEM_WORK_CHILD
        val itemType: Int
            get() {
                // A null logic_content, or a null temp_type left by deserialization despite the
                // non-null type, falls to ITEM_WORK_CHILD in the else branch.
                if ((logic_content?.temp_type) != null) {
                    // A match in either field is enough, ignoring case. This test runs first, so
                    // an item with children whose temp_type is testpaper is still ITEM_TEST.
                    return if (!TextUtils.isEmpty(logic_content?.view_temp_type)&&(logic_content?.view_temp_type).equals("exam_list_template",true)
                            ||(logic_content?.temp_type).equals("exam_list_template",true)
                            ||!TextUtils.isEmpty(logic_content?.view_temp_type)&&(logic_content?.view_temp_type).equals("testpaper",true)
                            ||(logic_content?.temp_type).equals("testpaper",true))
                        ITEM_TEST
                    else if (!TextUtils.isEmpty(logic_content?.view_temp_type)&&(logic_content?.view_temp_type).equals("previewTest",true)
                            ||(logic_content?.temp_type).equals("previewTest",true)
                            || (son != null && son.size > 0)){
                        // Example: an item with temp_type chapter and two entries in son reaches
                        // here and returns ITEM_WORK, while the same item with an empty son
                        // returns ITEM_WORK_CHILD.
                        ITEM_WORK
                    }else if(!TextUtils.isEmpty(logic_content?.view_temp_type)&&(logic_content?.view_temp_type).equals("chapter",true)
                            ||(logic_content?.temp_type).equals("chapter",true)
                            ||!TextUtils.isEmpty(logic_content?.view_temp_type)&&(logic_content?.view_temp_type).equals("afterClass",true)
                            ||(logic_content?.temp_type).equals("afterClass",true)
                            ||!TextUtils.isEmpty(logic_content?.view_temp_type)&&(logic_content?.view_temp_type).equals("indefinite",true)
                            ||(logic_content?.temp_type).equals("indefinite",true)
                            ||logic_content.temp_type.contains("aiQuestion",true))
                        // The named child templates and the final fallback both give
                        // ITEM_WORK_CHILD.
                        ITEM_WORK_CHILD
                    else
                        ITEM_WORK_CHILD
                } else {
                    return ITEM_WORK_CHILD
                }
            }


        /**
         * This is a getter, so the classification is recomputed on each read and follows any
         * change to view_temp_type.
         */
        val isExamTest: Boolean
            get() = itemType == ITEM_TEST

        val isLock:Boolean
        get() = is_lock.equals("0")

        /**
         * These are the values itemType returns and that isSubject, isSubjectChild and isExamTest
         * compare against.
         */
        companion object {
            const val ITEM_WORK = 0
            const val ITEM_WORK_CHILD = 1
            const val ITEM_TEST = 2
        }
    }

    /**
     * view_temp_type is mutable and optional. When it is null or empty, only temp_type decides the
     * template checks in itemType.
     */
    data class LogicContentBean(val temp_type: String,
                                var view_temp_type:String?,
                                val data: LogicContentDataBean?) : Serializable


    /**
     * Counts, times and flags arrive as strings and are not parsed here.
     */
    data class LogicContentDataBean(val url: String?,
                                    val redo_url:String?,
                                    val continue_url:String?,
                                    val status: String,
                                    val RuleDataCount: String,
                                    val redo_count: String,
                                    val params: LogicContentDataParams?,
                                    val id: String,
                                    val name: String,
                                    val limited_time: String,
                                    val item_count: String,
                                    val has_result: String,
                                    val test_id: String,
                                    val cid: String,
                                    val course_id: String,
                                    val exam_time: String,
                                    val interval_time: String) : Serializable

    /**
     * Nested under data.params. It is also Serializable, so serializing an item does not fail on
     * this field.
     */
    data class LogicContentDataParams(val chapter_id: String,
                                      val user_id: String,
                                      val course_id: String,
                                      val lesson_id: String,
                                      val cid: String) : Serializable


}
