/*
 * String names for app events: page, home, user and app refreshes, third-party login and logout.
 * The three user refresh names all carry different values.
 */
package com.lantavel.mfstudy.event

object EventConstants {
    /** 页面刷新 */
    const val EVENT_PAGE_REFRESH = "pageRefresh"

    const val EVENT_THIRD_LOGIN = "thirdLogin"

    const val EVENT_LOGOUT = "logout"

    const val EVENT_HOME_REFRESH = "homeRefresh"

    const val EVENT_USER_REFRESH = "userRefresh"

    const val EVENT_APP_REFRESH = "appRefresh"

    const val EVENT_USER_REFRESH2 = "userRefresh2"

    const val EVENT_USER_REFRESH3 = "userRefresh3"
}
