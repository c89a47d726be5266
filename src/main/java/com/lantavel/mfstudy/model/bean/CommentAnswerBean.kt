/*
 * Serializable response beans for comment answers: the response payload is a list of DataBean
 * entries, each linking a teacher, a question and a reply count. Question derives display tags
 * from its knowledge entries and caches them in tags on first read.
 */
package com.lantavel.mfstudy.model.bean

import android.text.TextUtils
import java.io.Serializable

class CommentAnswerBean : BaseResponseBean<ArrayList<CommentAnswerBean.DataBean>>(), Serializable {

    data class DataBean(val id:String?, val user_id:String?,
                        val content:String?, val replies:String?,val teacher:Teacher?,val question:Question?,
                        val comment: ArrayList<String>?,val is_favorite:String?,val url: String?): Serializable {

        /**
         * True only when replies parses as an integer above zero: "3" gives true, while "0",
         * empty, null or "abc" give false because parse failures are caught.
         */
        fun hadComment():Boolean{
            if (TextUtils.isEmpty(replies)){
                return false
            }
            else{
                try {
                    return Integer.parseInt(replies!!)>0
                }catch (e:Exception){
                    return false
                }

            }
        }

    }

    /**老师信息*/
        data class Teacher(val id:String?,val avatar:String?,val name:String?,val answer_num:String?): Serializable

    data class Question(val id:String?,val title:String?,val answer: String?,val type:String?
                        ,val type_plan:String?,val analysis:String?,val metas:ArrayList<QuestionsBean.Metas>?,
                        val knowledge:ArrayList<Knowledge> ?,val knowledge_name:String ?): Serializable{

        /**
         * Declared in the body, so it is outside the data class equals and hashCode; once set,
         * tagList returns it unchanged even if knowledge differs.
         */
        var tags:ArrayList<String>?=null

        // Built once from the knowledge names and cached in tags
        val tagList:ArrayList<String>?
            get() {
                if (tags!=null){
                    return tags!!
                }
                else if (this.knowledge!=null){
                    tags= ArrayList<String>()
                    for (item in knowledge!!){
                        // Blank or null names are skipped, so the tag count can be smaller than
                        // the knowledge count.
                        if (!TextUtils.isEmpty(item.name)){
                            tags!!.add(item.name!!)
                        }
                    }
                    return tags!!
                }
                else return null
            }
    }

    data class Knowledge(val id: String?,val name: String?): Serializable
    data class ImageItem(val img_url:String?): Serializable


}
