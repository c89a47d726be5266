package com.lantavel.mfstudy.library_common.util

import android.content.Context
import android.os.StatFs
import java.io.File
import java.util.Locale

/**
 * Sizes of files and of the app's cache folders, clearing those caches, and byte counts as text.
 */
object CacheUtils {

    /** Bytes under the app's internal and external cache folders, formatted. */
    @JvmStatic
    fun getTotalCacheSize(context: Context): String =
            formatSize(cacheDirs(context).sumOf { getFolderSize(it) })

    /** Deletes everything inside the app's cache folders; the folders themselves stay. */
    @JvmStatic
    fun clearCache(context: Context) {
        // listFiles is null for an unreadable folder, which is then skipped. Only the children are
        // deleted.
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    /** Free space, formatted, on the storage holding the app's external files (or internal ones). */
    @JvmStatic
    fun getAvailableSpace(context: Context): String {
        // getExternalFilesDir is null while external storage is not mounted.
        val dir = context.getExternalFilesDir(null) ?: context.filesDir
        return formatSize(StatFs(dir.absolutePath).availableBytes)
    }

    /** Length of a file, or the total length of the files under a folder; 0 when it doesn't exist. */
    @JvmStatic
    fun getFolderSize(file: File): Long {
        if (!file.exists()) return 0L
        if (file.isFile) return file.length()
        // An unreadable folder (listFiles null) counts as 0.
        return file.listFiles()?.sumOf { getFolderSize(it) } ?: 0L
    }

    /** Bytes as text: 512 gives "512B", 1536 "1.50KB", then MB and GB with two decimals. */
    @JvmStatic
    fun formatSize(size: Number): String {
        val bytes = size.toDouble()
        // Whole bytes below 1024: 1023 gives "1023B" and 1024 gives "1.00KB".
        if (bytes < 1024) return "${bytes.toLong()}B"
        val kb = bytes / 1024
        // Locale.US keeps "." as the decimal mark whatever the device language.
        if (kb < 1024) return String.format(Locale.US, "%.2fKB", kb)
        val mb = kb / 1024
        if (mb < 1024) return String.format(Locale.US, "%.2fMB", mb)
        return String.format(Locale.US, "%.2fGB", mb / 1024)
    }

    /**
     * externalCacheDir is null while external storage is unavailable. listOfNotNull drops it.
     */
    private fun cacheDirs(context: Context): List<File> = listOfNotNull(context.cacheDir, context.externalCacheDir)
}
