/*
 * Holds the parsed data of an exercise-list response, with DataBean as the payload type given to
 * BaseResponseBean. Every nested class is Serializable, so the whole object tree can go through
 * Java serialization as one unit. Counts, ids and flags all stay as strings. The helper methods in
 * LevelItemBean turn the flag strings into booleans by exact comparison with "1" or "2".
 * buy_status is the only mutable field; setBuySuccess changes it in place, which flips isBuy.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

class ExerciseListBean : BaseResponseBean<ExerciseListBean.DataBean>(), Serializable {

    data class DataBean(val points: PointsBean, // 积分题数信息
                    val wrong: WrongBean?, // 我的错题相关信息
                    val favorite: FavoriteBean?, // 收藏相关信息
                    val comments:CommentBean?, // 评论信息
                    val level_data: ArrayList<LevelItemBean>?, // 对应层级信息
                    val expire_time : String?, // VIP到期时间
                    val course_type:String?) : Serializable // 试卷类型


    /**
     * Counts and the ratio are kept as raw strings and never parsed here; only total_points may be
     * null.
     */
    data class PointsBean(val do_points: String, // 已做题数
                          val total_points: String?, // 总题数
                          val ratio: String) : Serializable // 完成百分比


    /**
     * Each flag field holds a string code, and the methods below read it by exact equality.
     */
    data class LevelItemBean(val id: String, // 套卷id
                         val parent_id: String, // 母卷id
                         val course_id: String, // 课程id为其所在章节（学时）id
                         val title: String?, // 套题名称
                         val subtitle: String?, // 副标题（只显示在列表，宣传语）
                         val is_free: String?, // 是否免费，1：免费
                         val is_show: String,
                         val is_lock: String,
                         val lock_mark: String?, // 锁标记
                         val pc_thumb: String?,
                         val pc_second_thumb: String?,
                         val m_thumb: String?,
                         val m_second_thumb: String?,
                         val pc_description: String?,
                         val m_description: String?,
                         val type: String, // 试卷类型
                         val sort: String,
                         val chapter_count: String, // 试卷数量，就是试卷总数
                         val created_at: String?,
                         val updated_at: String?,
                         val level_type: String, // 层级类型
                         val work_id: String, // 作业id
                         val work_data: String?, // 作业信息
                         val is_buy: String, // 是否购买
                         val buy_url: String?, // 购买地址
                         val exam_date: String?, // 考试日期
                         val exam_date_url: String?, // 考试日期请求接口
                         val buy_type: String?, // 1:需要群购，2:需要分享购买
                         val buy_chapter_url: String?,  // 请求购买群url
                         val buy_title: String?,  // 购买标题
                         var buy_status: String? // 是否购买，1：已购买
    ) : Serializable{
        fun isFree():Boolean{
            // Any value other than exactly "1" gives false, so null, "0", "01" or " 1" all count
            // as not free.
            return is_free!=null && is_free=="1"
        }

        // buy_type "1" means group purchase and "2" means share purchase; null or any other code
        // makes both checks false.
        fun isVIPGroupBuy():Boolean{
            return buy_type!=null && buy_type =="1"
        }


        fun isVIPShareBuy():Boolean{
            return buy_type!=null && buy_type =="2"
        }

        // Reads the mutable buy_status, so the result changes after setBuySuccess.
        fun isBuy():Boolean{
            return buy_status!=null && buy_status =="1"
        }

        // buy_status is a constructor property of a data class, so this call changes equals and
        // hashCode; a copy kept in a hash-based collection beforehand will no longer be found.
        fun setBuySuccess(){
            buy_status="1"
        }
    }

    data class CommentBean(val commentsCount: String, // 评论的数量
                       val id: String, // 题目id
                       val status: String, // 是否打开文章评论
                       val params: ParamsBean?) : Serializable // 评论请求参数

    data class WrongBean(val url: String?, // 请求错题url地址
                     val wrongCount: String, // 错题数
                     val params: ParamsBean?) : Serializable // 错题请求参数

    data class FavoriteBean(val url: String?, // 收藏请求url地址
                        val created_time:String?, // 收藏试题的最后一次时间
                        val favoriteCount: String, // 收藏题数
                        val params: ParamsBean?) : Serializable // 收藏请求参数

    /**
     * The same parameter type serves the comment, wrong and favorite sections; only subject_id is
     * required.
     */
    data class ParamsBean(val subject_id: String, // 学科id
                      val user_id: String?, // 用户uid
                      val course_id: String?, // 课程id
                      val lesson_id: String?, // 课程下的试卷id
                      val cid: String?) : Serializable // 试题id

}
