package com.lantavel.mfstudy.media

import okhttp3.ResponseBody
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

/**
 * Saving downloads, deleting files and telling document files from other ones.
 */
object FileUtils {
    /** Extensions the document reader (WPSFileActivity) opens. */
    private val DOCUMENT_TYPES = setOf("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt")

    /** Deletes the file or folder at [path]; a missing path is ignored. */
    @JvmStatic
    fun deleteFile(path: String?) {
        if (path != null) File(path).deleteRecursively()
    }

    /**
     * Writes [body] into [file] from byte [startPos] on, so a ranged download resumes where it
     * stopped. When [totalLength] is positive the file is first set to that length.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun saveResponseBody(body: ResponseBody, file: File, totalLength: Long, startPos: Long) {
        // Missing parent folders are created first, since RandomAccessFile cannot create the file
        // in a folder that does not exist.
        file.parentFile?.mkdirs()
        RandomAccessFile(file, "rw").use { out ->
            if (totalLength > 0) out.setLength(totalLength)
            // The write starts at startPos rather than being appended. Bytes already on disk
            // before that point stay as they are. setLength keeps the file at full size even while
            // later bytes are still missing.
            out.seek(startPos)
            body.byteStream().use { input ->
                val buffer = ByteArray(8192)
                while (true) {
                    val read = input.read(buffer)
                    if (read == -1) break
                    out.write(buffer, 0, read)
                }
            }
        }
    }

    /** True when the extension after the last dot is not a document type, e.g. "a/b.zip". */
    @JvmStatic
    fun isOtherFileType(path: String): Boolean =
            path.substringAfterLast('.', "").lowercase() !in DOCUMENT_TYPES
}
