package com.lantavel.mfstudy.library_common.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Drawable to Bitmap, compression to bytes and saving as JPEG.
 */
object BitmapUtils {

    /** The drawable's own bitmap when it has one, else the drawable drawn at its size (at least 1x1). */
    @JvmStatic
    fun drawableToBitmap(drawable: Drawable): Bitmap {
        // This returns the drawable's own bitmap, not a copy. Recycling the result also breaks the
        // drawable.
        if (drawable is BitmapDrawable && drawable.bitmap != null) return drawable.bitmap
        // Drawables without a size, such as a ColorDrawable, report -1. The 1 keeps createBitmap
        // from throwing on a zero or negative size.
        val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 1
        val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 1
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // These bounds stay on the drawable after this returns.
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }

    /** JPEG bytes no larger than [maxKb] KB where quality down to 10 allows it; null for a null bitmap. */
    @JvmStatic
    fun compressToSize(bitmap: Bitmap?, maxKb: Int): ByteArray? {
        if (bitmap == null) return null
        return jpeg(bitmap, maxKb)
    }

    /** PNG bytes of [bitmap], which is recycled afterwards when [recycle] is set. */
    @JvmStatic
    fun compressToPng(bitmap: Bitmap, recycle: Boolean): ByteArray {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        // Safe to recycle here because the PNG bytes are already in out.
        if (recycle) bitmap.recycle()
        return out.toByteArray()
    }

    /**
     * Writes [bitmap] as JPEG to [path], shrunk in quality to at most [maxKb] KB when [maxKb] is
     * positive (-1: full quality). False for a null bitmap or a failed write.
     */
    @JvmStatic
    fun saveBitmapToFile(bitmap: Bitmap?, maxKb: Int, path: String): Boolean {
        if (bitmap == null) return false
        return try {
            val file = File(path)
            file.parentFile?.mkdirs()
            // use closes the stream even when the write throws. The IOException then gives false,
            // including when mkdirs failed.
            FileOutputStream(file).use { it.write(jpeg(bitmap, maxKb)) }
            true
        } catch (e: IOException) {
            false
        }
    }

    private fun jpeg(bitmap: Bitmap, maxKb: Int): ByteArray {
        val out = ByteArrayOutputStream()
        var quality = 100
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        // Quality drops by 10 from 100, so there are at most 9 re-encodes. At 10 the loop stops
        // even if the result is still over maxKb. maxKb 200 means 204800 bytes. A maxKb of 0 or
        // less keeps the single pass at quality 100.
        while (maxKb > 0 && out.size() > maxKb * 1024 && quality > 10) {
            quality -= 10
            // Reset so each pass measures only its own encoding.
            out.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        }
        return out.toByteArray()
    }
}
