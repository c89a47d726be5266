package com.lantavel.mfstudy.library_glide

import android.content.Context
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.lantavel.mfstudy.library_common.util.DensityUtils

/**
 * Entry to Glide: hands out Glide's RequestManager, so callers go on with load/placeholder/into.
 */
object ImageLoader {

    /** Requests tied to the lifecycle of the activity behind [context], or to the app's. */
    @JvmStatic
    fun with(context: Context): RequestManager = Glide.with(context)

    /** Requests tied to the lifecycle of [fragment]. */
    @JvmStatic
    fun with(fragment: Fragment): RequestManager = Glide.with(fragment)
}

/** Rounds the image's corners by 4dp, as the app's advert images are shown. */
fun <T> RequestBuilder<T>.roundCorner(): RequestBuilder<T> = transform(RoundedCorners(DensityUtils.dp2px(null, 4f)))
