package com.lantavel.mfstudy.callback

/**
 * Marker for views needing only BaseView.
 */
interface TipView : BaseView
