/*
 * Implements Animation.AnimationListener with empty callbacks; SearchActivity attaches it to the
 * panel's slide-in animation.
 */
package com.lantavel.mfstudy.ui.activity

import android.view.animation.Animation

/**
 * 动画事件回调接口类
 */
class SearchAnimationListener : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation): Unit = Unit

    override fun onAnimationEnd(animation: Animation): Unit = Unit

    override fun onAnimationRepeat(animation: Animation) = Unit
}
