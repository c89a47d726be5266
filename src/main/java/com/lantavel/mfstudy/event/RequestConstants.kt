/*
 * Distinct request codes from 9090 to 9094 for picking media, login, phone binding and login
 * results.
 */
package com.lantavel.mfstudy.event

object RequestConstants {
    const val CHOOSE_IMAGE_REQUEST_CODE = 9090

    const val CHOOSE_VIDEO_REQUEST_CODE = 9091

    const val LOGIN_REQUEST_CODE = 9092

    const val BIND_PHONE_REQUEST_CODE = 9093

    const val RESULT_LOGIN_REQUEST_CODE = 9094
}
