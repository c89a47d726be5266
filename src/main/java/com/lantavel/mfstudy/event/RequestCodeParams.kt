/*
 * Wraps a single optional request code, held privately.
 */
package com.lantavel.mfstudy.event

class RequestCodeParams(private val requestCode: String?)
