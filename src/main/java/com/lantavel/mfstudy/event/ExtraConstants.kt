/*
 * Key names for extras passed between screens, covering login, identity, verify codes,
 * registration, courses, exercises, goods, comments, files, coupons and VIP. Some constants, such
 * as LOGIN_TYPE_NORMAL, extend the string of the key just above them.
 */
package com.lantavel.mfstudy.event

object ExtraConstants {
    /** 登录类型 */
    const val LOGIN_TYPE = "login_type"
    /**
     * The four login type strings below all start with the login_type text of the key above.
     */
    const val LOGIN_TYPE_NORMAL = "login_type_normal"
    const val LOGIN_TYPE_YI = "login_type_yi"
    const val LOGIN_TYPE_THIRD = "login_type_third"
    const val LOGIN_TYPE_PHONE_BIND = "login_type_phone_bind"

    /** 第三方登录成功返回数据 */
    const val LOGIN_THIRD_INFO = "login_third_info"

    /** 第三方登录返回wx授权参数 */
    const val LOGIN_WECHAT_ACCESS_RESULT = "login_wechat_access_result"

    /** 第三方登录返回wx用户信息参数 */
    const val LOGIN_WECHAT_USER_INFO_RESULT = "login_wechat_user_info_result"

    /** 第三方绑定登录类型 */
    const val BIND_LOGIN_TYPE = "bind_login_type"

    /** 第三方登录返回授权code */
    const val AUTHORIZE_CODE = "authorize_code"

    /**
     * IDENTITY_TYPE_CHANGE extends the IDENTITY_TYPE string with a _change suffix.
     */
    const val IDENTITY_TYPE = "identity_type"
    const val IDENTITY_TYPE_CHANGE = "identity_type_change"

    /** 验证验证码类型 */
    const val VERIFY_CODE_TYPE = "verify_code_type_type"
    const val VERIFY_CODE_TYPE_FORGET_PASSWORD = "verify_code_type_forget_password"

    /** 第三方登录返回绑定手机号 */
    const val REGISTER_TYPE = "register_type"
    const val REGISTER_TYPE_FORGET_PASSWORD = "register_type_forget_password"
    const val REGISTER_PHONE = "register_phone"

    const val SCHOOL_APPNAME = "school_appname"

    /**
     * Course and subject ID keys.
     */
    const val COURSE_ID = "course_id"
    const val SUBJECT_ID = "subject_id"

    /**
     * Exercise keys: title, list, ID, type, answered count, node and completion flag.
     */
    const val CHILD_TITLE = "child_title"
    const val EXERCISE_LIST = "exercise_list"
    const val EXERCISE_ID = "exercise_id"
    const val EXERCISE_TYPE = "exercise_type"
    const val EXERCISE_ANSWERED_COUNT = "exercise_answered_count"
    const val EXERCISE_NODE = "exercise_node"
    const val IS_EXERCISE_COMPLETED = "is_exercise_completed"

    /**
     * Exercise result keys: title, elapsed time, answers, correct and accuracy counts, exam flag
     * and report reply.
     */
    const val EXERCISE_TITLE = "exercise_title"
    const val EXERCISE_ELAPSED_TIME = "exercise_elapsed_time"
    const val EXERCISE_ANSWER_ALL = "exercise_answer_all"
    const val EXERCISE_CORRECT_COUNT = "exercise_correct_count"
    const val EXERCISE_ACCURACY_COUNT = "exercise_accuracy_count"
    const val EXERCISE_IS_EXAM = "exercise_is_exam"
    const val REPLY_EXERCISE_REPORT = "reply_exercise_report"

    const val GOODS_ID = "goods_id"
    const val SKU_ID = "sku_id"

    const val COURSE_NAME = "course_name"

    const val COMMENT_ID = "comment_id"

    /**
     * Outcome keys: a success flag and a failure message.
     */
    const val IS_SUCCESS = "is_success"
    const val FAIL_MESSAGE = "fail_message"

    /**
     * General keys for an index, clear unsolved, change type and tab type.
     */
    const val INDEX = "index"
    const val CLEAR_UNSOLVED = "clear_unsolved"
    const val CHANGE_TYPE = "change_type"
    const val TAB_TYPE = "tab_type"

    const val STUDY_FILE = "study_file"

    const val RECORD_TIME_TYPE = "record_time_type"
    const val RECORD_TIME = "record_time"

    const val COUPON_STATUS = "coupon_status"
    const val IS_DEFAULT = "is_default"

    /**
     * GOOD_ID differs from GOODS_ID above in both name and string value, so each is a separate
     * key.
     */
    const val GOOD_ID = "good_id"
    const val VIP_ID = "vip_id"
}
