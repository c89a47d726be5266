package com.lantavel.mfstudy.callback

/**
 * Marker for views needing only BaseView callbacks.
 */
interface PlainView : BaseView
