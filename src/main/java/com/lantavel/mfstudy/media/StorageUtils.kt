package com.lantavel.mfstudy.media

import android.content.Context
import android.os.StatFs
import com.lantavel.mfstudy.net.download.entity.StudyFileInfoBean
import java.io.File

/**
 * Free-space checks for downloads.
 */
object StorageUtils {
    /** Below this many free bytes running downloads are stopped. */
    private const val LOW_SPACE_BYTES = 100L * 1024 * 1024

    /** Whether the storage holding [path] (or the app's files) has less than 100 MB free. */
    @JvmStatic
    fun isLowSpace(context: Context, path: String?): Boolean = freeBytes(context, path) < LOW_SPACE_BYTES

    /** Whether the bytes still to fetch for [bean] fit on the storage holding [path]. */
    @JvmStatic
    fun hasSpaceForDownload(context: Context, bean: StudyFileInfoBean, path: String?): Boolean {
        // Example: a 500 MB file with 200 MB read needs more than 300 MB free. A negative
        // remainder counts as 0.
        val remaining = bean.contentLength - bean.readLength
        return freeBytes(context, path) > maxOf(remaining, 0L)
    }

    private fun freeBytes(context: Context, path: String?): Long {
        // StatFs needs an existing path: walk up to the nearest folder that exists.
        var dir: File? = if (path.isNullOrEmpty()) context.filesDir else File(path)
        while (dir != null && !dir.exists()) dir = dir.parentFile
        // If no folder on the path exists, the app's files folder is measured instead.
        return StatFs((dir ?: context.filesDir).absolutePath).availableBytes
    }
}
