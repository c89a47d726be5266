/*
 * Route path strings for the main module's activities, tabs and fragments, plus one parameter key.
 * Paths follow /main/<kind>/<name>, where kind is activity, tab or fragment; deeper segments such
 * as course/detail nest under a shared name.
 */
package com.lantavel.mfstudy.event

object RouteConstants {
    object Main {
        const val MAIN_MAIN = "/main/activity/main"
        /**
         * Five tab paths under /main/tab, one for each main tab.
         */
        const val MAIN_MAIN_TAB_HOME = "/main/tab/home"
        const val MAIN_MAIN_TAB_COURSE = "/main/tab/course"
        const val MAIN_MAIN_TAB_EXAM = "/main/tab/exam"
        const val MAIN_MAIN_TAB_CARD = "/main/tab/card"
        const val MAIN_MAIN_TAB_SELF = "/main/tab/self"
        /**
         * The login activity path, followed by three login fragment paths under
         * /main/fragment/login.
         */
        const val MAIN_LOGIN = "/main/activity/login"
        const val MAIN_LOGIN_PHONE = "/main/fragment/login/phone"
        const val MAIN_LOGIN_THIRD = "/main/fragment/login/third"
        const val MAIN_LOGIN_CLEAR = "/main/fragment/login/clear"
        const val MAIN_IDENTITY = "/main/activity/identity"
        const val MAIN_EXAM = "/main/activity/exam"
        /**
         * Course detail, purchase and switch activities; the switch fragment path shares the
         * course/switch tail under /main/fragment.
         */
        const val MAIN_COURSE_DETAIL = "/main/activity/course/detail"
        const val MAIN_COURSE_PURCHASE = "/main/activity/course/purchase"
        const val MAIN_COURSE_SWITCH = "/main/activity/course/switch"
        const val MAIN_COURSE_SWITCH_FRAGMENT = "/main/fragment/course/switch"
        /**
         * Info pages for messages, articles, videos and live.
         */
        const val MAIN_MESSAGE_INFO = "/main/activity/message/info"
        const val MAIN_ARTICLE_INFO = "/main/activity/article/info"
        const val MAIN_VIDEO_INFO = "/main/activity/video/info"
        const val MAIN_LIVE_INFO = "/main/activity/live/info"
        /**
         * User pages; the VIP pay path extends the VIP path by one segment.
         */
        const val MAIN_USER_COUPON = "/main/activity/user/coupon"
        const val MAIN_USER_FREE = "/main/activity/user/free"
        const val MAIN_USER_VIP = "/main/activity/user/vip"
        const val MAIN_USER_VIP_PAY = "/main/activity/user/vip/pay"
        /**
         * Subject paths for cart, detail, chapter, mode, summary, exercise and report.
         */
        const val MAIN_SUBJECT_CART = "/main/activity/subject/cart"
        const val MAIN_SUBJECT_DETAIL = "/main/activity/subject/detail"
        const val MAIN_SUBJECT_CHAPTER = "/main/activity/subject/chapter"
        const val MAIN_SUBJECT_MODE = "/main/activity/subject/mode"
        const val MAIN_SUBJECT_SUMMARY = "/main/activity/subject/summary"
        const val MAIN_SUBJECT_EXERCISE = "/main/activity/subject/exercise"
        const val MAIN_SUBJECT_REPORT = "/main/activity/subject/report"
        const val MAIN_CLASS_LIST = "/main/activity/class/list"
        const val MAIN_CLASS_FILE = "/main/activity/class/file"
        const val MAIN_CLASS_VIDEO = "/main/activity/class/video"
        /**
         * MAIN_USER_EXERCISE_REPORT sits under /main/activity/user, not under exercise.
         */
        const val MAIN_EXERCISE_CONTROL = "/main/activity/exercise/control"
        const val MAIN_USER_EXERCISE_REPORT = "/main/activity/user/exercise"
    }

    object CC {
        /**
         * A parameter key, not a path, since it has no leading slash.
         */
        const val CC_PARAMS = "cc_route_params"
    }
}
