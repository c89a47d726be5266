package com.lantavel.mfstudy.library_common.util

import android.text.Spannable
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan

/**
 * Sets one span over [start, end) of a Spannable and hands the same Spannable back.
 */
object SpanUtils {

    /**
     * color is an ARGB int, not a resource id.
     */
    @JvmStatic
    fun <T : Spannable> setForegroundColor(span: T, color: Int, start: Int, end: Int): T =
            apply(span, ForegroundColorSpan(color), start, end)

    /** [style] is a Typeface style such as Typeface.BOLD. */
    @JvmStatic
    fun <T : Spannable> setStyle(span: T, style: Int, start: Int, end: Int): T =
            apply(span, StyleSpan(style), start, end)

    /**
     * proportion 1.5 draws the range at 150% of the surrounding text size.
     */
    @JvmStatic
    fun <T : Spannable> setRelativeSize(span: T, proportion: Float, start: Int, end: Int): T =
            apply(span, RelativeSizeSpan(proportion), start, end)

    /** The TextView also needs LinkMovementMethod for the click to arrive. */
    @JvmStatic
    fun <T : Spannable> setClickSpan(span: T, clickSpan: ClickableSpan, start: Int, end: Int): T =
            apply(span, clickSpan, start, end)

    /**
     * Returns the same instance so calls nest: setStyle(setForegroundColor(s, ...), ...).
     */
    private fun <T : Spannable> apply(span: T, what: Any, start: Int, end: Int): T {
        // Exclusive at both ends, so text typed at either edge does not take the span. start and
        // end must satisfy 0 ≤ start ≤ end ≤ length, or setSpan throws.
        span.setSpan(what, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return span
    }
}
