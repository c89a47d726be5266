package com.lantavel.mfstudy.event

/**
 * 应用相关常量
 */
object AppConstants {
    /** BUGLY */
    const val BUGLY_APP_ID = "YOUR_BUGLY_APP_ID"

    /** openInstall */
    const val OPEN_INSTALL_APP_KEY = "YOUR_OPENINSTALL_APP_KEY"

    /** 默认分页页码 */
    const val DEFAULT_PAGE = 1
}
