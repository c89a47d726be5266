/*
 * EditText subclass whose three constructors all call initAttrs, which does nothing, so it behaves
 * like a plain EditText; the AppCompat custom view lint warning is suppressed.
 */
package com.lantavel.mfstudy.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

@SuppressLint("AppCompatCustomView")
class CustomEditText : EditText {
    constructor(context: Context) : super(context) {
        initAttrs(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttrs(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttrs(context, attrs)
    }

    private fun initAttrs(context: Context, set: AttributeSet?) {

    }
}
