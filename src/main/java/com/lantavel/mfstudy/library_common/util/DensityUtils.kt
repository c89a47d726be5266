package com.lantavel.mfstudy.library_common.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Paint
import android.util.TypedValue

/**
 * dp/sp to pixel conversion and text measuring. A null context uses the system's display
 * metrics.
 */
object DensityUtils {

    /**
     * +0.5 rounds to the nearest pixel for positive values: 1.5dp at density 3 is 4.5, which
     * becomes 5.
     */
    @JvmStatic
    fun dp2px(context: Context?, dp: Float): Int = (dp * metrics(context).density + 0.5f).toInt()

    /**
     * applyDimension applies the user's font scale as well as the density.
     */
    @JvmStatic
    fun sp2px(context: Context?, sp: Float): Int =
            (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(context)) + 0.5f).toInt()

    /** Width in pixels of [text] drawn at [textSize] pixels. */
    @JvmStatic
    fun getTextWidth(text: String?, textSize: Float): Float {
        val paint = Paint()
        paint.textSize = textSize
        return paint.measureText(text ?: "")
    }

    /**
     * System metrics ignore any per-app or per-display resource overrides.
     */
    private fun metrics(context: Context?) = (context?.resources ?: Resources.getSystem()).displayMetrics
}
