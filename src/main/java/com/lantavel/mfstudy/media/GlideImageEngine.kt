/*
 * One shared instance serves every picker request; the constructor is private, so it is made
 * lazily on the first getInstance call. Each method starts a fresh Glide request tied to the given
 * context and loads the url into the view.
 */
package com.lantavel.mfstudy.media

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.luck.picture.lib.engine.ImageEngine

/**
 * The picture picker's image loading, done with Glide.
 */
class GlideImageEngine private constructor() : ImageEngine {

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        // Folder covers are decoded as a still bitmap, scaled to 180 by 180 pixels and
        // center-cropped, so even a GIF shows as a fixed picture.
        Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().into(imageView)
    }

    override fun loadAsGifImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).asGif().load(url).into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView)
    }

    companion object {
        private val engine by lazy { GlideImageEngine() }

        @JvmStatic
        fun getInstance(): GlideImageEngine = engine
    }
}
