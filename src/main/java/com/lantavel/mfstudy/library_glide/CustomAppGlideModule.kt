/*
 * Configures Glide for the app: manifest module scanning is off, the in-memory resource cache is
 * capped at 10 MB, and String models are routed through SizedUrlLoader so size-tagged URLs are
 * rewritten before loading.
 */
package com.lantavel.mfstudy.library_glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.module.AppGlideModule
import java.io.InputStream

/**
 *
 *    Description : GlideModule的入口类
 *
 */

class CustomAppGlideModule : AppGlideModule() {

    /**
     * Returning false stops Glide from scanning the manifest for GlideModule entries.
     */
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }

  override fun applyOptions(context: Context, builder: GlideBuilder) {
    //缓存大小上限为10M
        var cacheSizeBytes = 1024 * 1024 * 10
        // 1024 * 1024 * 10 = 10,485,760 bytes, widened to Long for LruResourceCache.
        builder.setMemoryCache(LruResourceCache(cacheSizeBytes.toLong()))
  }

  override fun registerComponents(
    context: Context,
    glide: Glide,
    registry: Registry
  ) {
    registry.append(String::class.java, InputStream::class.java, SizedUrlLoader.Factory())
  }
}
