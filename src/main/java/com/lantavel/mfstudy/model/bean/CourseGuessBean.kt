package com.lantavel.mfstudy.model.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * Response wrapper whose payload is a list of GuessItemBean; ArrayList is used so the whole
 * response stays Serializable when passed between screens.
 */
class CourseGuessBean : BaseResponseBean<ArrayList<CourseGuessBean.GuessItemBean>>(), Serializable {

    /**
     * Prices, counts and times all arrive as strings and are not parsed here, so callers must
     * handle blank or non-numeric values.
     */
    data class GuessItemBean(
        val goods_id: String, //商品id
        val title: String?, //标题
        val img: String?, //封面
        val sell_price: String?, // 售价
        val course_start_time: String?, //开课时间
        val description: String?, //描述
        val buy_url: String?, //购买链接
        val courser_chapter_count: String?, //总课时数量
        val thumb_url: String?, //缩略图
        val teacher: ArrayList<Teacher>?, //讲师
        val collage_info: CollageInfo?, //拼单
        val ticket: Ticket?//闪电券
    ) : Serializable

    /**
     * id, name and status are non-null; a payload missing them breaks this contract.
     */
    data class Teacher(
        val id: String, //讲师id
        val name: String, //名称
        val head_ico: String?, //头像
        val sex: String?, //性别
        val tags: String?, //标签
        val desc: String?, //描述
        val status: String, //状态
        val created_at: String?, //创建时间
        val updated_at: String? //更新时间
    ): Serializable

    /**
     * Every field is nullable, so a partial group-buy record still deserializes.
     */
    data class CollageInfo(
        val id: String?,
        val num: String?, //数量
        val start_time: String?, //开始时间
        val end_time: String?, //结束时间
        val has_time: String?,
        val status: String?, //状态
        val title: String?, //标题
        val wx_title: String?, //微信标题
        val app_title: String?, //App标题
        val app_active: String?,
        val goods_id: String?, //商品id
        val collage_id: String?, //拼单id
        val spell_price: String?//拼单价
    ): Serializable

    data class Ticket(
        val id: String?, //券id
        val value: String?,
        val end_time: String?, //结束时间
        val ticket_price: String?//券价格
    ): Serializable
}
