/*
 * Key names for saved preferences: login state, token, login result, user info, course flag,
 * school app name, exam settings, last user info, file config and a first-open flag.
 */
package com.lantavel.mfstudy.event

/**
 * These strings differ from the ExtraConstants ones, for example school_app_name here against
 * school_appname there, so the two sets are not interchangeable.
 */
object SpConstants {
    /** 保存用户登录状态 */
    const val SP_USER_LOGIN_STATUS = "login_status"

    /** 保存用户token */
    const val SP_USER_ACCESS_TOKEN = "access_token"

    /** 保存用户登录信息 */
    const val SP_LOGIN_RESULT = "login_result"

    /** 保存用户信息 */
    const val SP_USER_INFO = "user_info"

    /** 保存跳转课程标志 */
    const val SP_COURSE_FLAG = "course_flag"

    /** 保存网校应用名称 */
    const val SP_SCHOOL_APP_NAME = "school_app_name"

    /** 考试时间类型 */
    const val SP_EXAM_TIME_TYPE = "exam_time_type"

    /** 考试剩余天数 */
    const val SP_EXAM_DAYS = "exam_days"

    /** 用户类型 */
    const val SP_EXAM_USER_TYPE = "exam_user_type"

    /** 选择的考试ID */
    const val SP_EXAM_SUBJECT_ID = "exam_subject_id"

    /** 选择的考试名称 */
    const val SP_EXAM_SUBJECT_NAME = "exam_subject_name"

    /** 读取上次用户信息 */
    const val SP_LAST_USER_INFO = "last_user_info"

    /** 保存文件配置信息, 是否需要数据连接和数量限制 */
    const val SP_STUDY_FILE_CONFIG = "study_file_config"

    /** 首次打开指定页面 */
    const val SP_FIRST_OPEN_APP = "first_open_app"
}
