/*
 * Glide BitmapTransformation that redraws the source through a clamped BitmapShader into a
 * same-size bitmap from the pool, so only the shapes it paints keep pixels. equals, hashCode and
 * updateDiskCacheKey all read radius, margin and corner, so equal instances share Glide's memory
 * and disk cache entries.
 */
package com.lantavel.mfstudy.library_glide

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * Rounds one corner of a bitmap by [radius] pixels, the picture inset by [margin] pixels;
 * chain several (e.g. in a MultiTransformation) to round more corners.
 */
class RoundedCornersTransformation(private val radius: Int, private val margin: Int,
                                   private val cornerType: CornerType) : BitmapTransformation() {

    enum class CornerType {
        TOP_LEFT, TOP_RIGHT
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        // Glide's pool hands back a cleared bitmap, and setHasAlpha keeps the unpainted corner and
        // margin transparent.
        val bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setHasAlpha(true)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // The shader is not translated, so the margin crops a border off the picture rather than
        // shrinking it.
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val canvas = Canvas(bitmap)
        val left = margin.toFloat()
        val top = margin.toFloat()
        val right = (width - margin).toFloat()
        val bottom = (height - margin).toFloat()
        val d = 2f * radius
        // With radius 10, margin 0 and a 100x80 TOP_LEFT image, the round rect over (0,0)-(20,20),
        // the strip (0,10)-(10,80) and the block (10,0)-(100,80) together cover everything except
        // the area outside the arc.
        when (cornerType) {
            CornerType.TOP_LEFT -> {
                canvas.drawRoundRect(RectF(left, top, left + d, top + d), radius.toFloat(), radius.toFloat(), paint)
                canvas.drawRect(RectF(left, top + radius, left + radius, bottom), paint)
                canvas.drawRect(RectF(left + radius, top, right, bottom), paint)
            }
            CornerType.TOP_RIGHT -> {
                canvas.drawRoundRect(RectF(right - d, top, right, top + d), radius.toFloat(), radius.toFloat(), paint)
                canvas.drawRect(RectF(left, top, right - radius, bottom), paint)
                canvas.drawRect(RectF(right - radius, top + radius, right, bottom), paint)
            }
        }
        return bitmap
    }

    override fun equals(other: Any?): Boolean = other is RoundedCornersTransformation &&
            other.radius == radius && other.margin == margin && other.cornerType == cornerType

    /**
     * With radius 8, margin 2 and TOP_RIGHT, this adds 80000 + 200 + 1 to the ID's hash.
     */
    override fun hashCode(): Int = ID.hashCode() + radius * 10000 + margin * 100 + cornerType.ordinal

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray(Key.CHARSET))
        // Three 4-byte ints fill the 12-byte buffer. A new field must go here, in equals and in
        // hashCode.
        messageDigest.update(ByteBuffer.allocate(12).putInt(radius).putInt(margin).putInt(cornerType.ordinal).array())
    }

    companion object {
        private const val ID = "com.lantavel.mfstudy.library_glide.RoundedCornersTransformation"
    }
}
