/*
 * Rewrites String image URLs that carry a __w-…__ marker so Glide fetches the smallest listed
 * width that is not below the target width. The factory builds each loader over the
 * GlideUrl-to-InputStream loader, and all of them share one 150-entry model cache.
 * BaseGlideUrlLoader calls getUrl with the requested size and hands the result on.
 */
package com.lantavel.mfstudy.library_glide

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelCache
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader
import java.io.InputStream
import java.util.regex.Pattern

/**
 *
 *    Description : 解析url中 __w-宽度__ 标记的url加载器
 *
 */
class SizedUrlLoader : BaseGlideUrlLoader<String> {

  constructor(concreteLoader: ModelLoader<GlideUrl, InputStream>, modelCache: ModelCache<String, GlideUrl>) : super(
      concreteLoader, modelCache) {
  }

  /**
   * Claims every String model; unmarked URLs pass through getUrl unchanged.
   */
  override fun handles(s: String): Boolean {
    return true
  }

  /**
   * 获取下载的链接
   * @param model Url
   * @param width 将要下载的实际宽度
   * @param options 下载配置
   * @return 下载的链接
   */
  override fun getUrl(model: String, width: Int, height: Int, options: Options): String {
    val matcher = widthPattern.matcher(model)
    if (matcher.find()) {
      val widths = matcher.group(1)?.split("-".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
      if (widths != null) {
        // 跳过小于目标宽度的尺寸
        var index = 0
        while (index < widths.size && Integer.parseInt(widths[index]) < width) {
          index++
        }
        // Example: the marker __w-100-200-400__ with width 150 stops at index 1, so the whole
        // marker becomes w200; width 500 runs past the end and falls back to the last entry, w400.
        return matcher.replaceFirst("w" + widths[minOf(index, widths.size - 1)])
      }
    }
    return model
  }

  class Factory : ModelLoaderFactory<String, InputStream> {
    override fun teardown() {

    }

    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<String, InputStream> {
      return SizedUrlLoader(multiFactory.build(GlideUrl::class.java, InputStream::class.java), cache)
    }
  }

  companion object {
    private val cache = ModelCache<String, GlideUrl>(150)
    // 匹配url中形如 __w-宽度-宽度__ 的标记
    private val widthPattern = Pattern.compile("__w-((?:-?\\d+)+)__")
  }
}
