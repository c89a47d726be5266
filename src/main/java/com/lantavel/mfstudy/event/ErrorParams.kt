/*
 * Carries an error code, an optional private message and an optional request code.
 */
package com.lantavel.mfstudy.event

class ErrorParams(val errCode: Int, private val errMsg: String?, val requestCode: String?)
