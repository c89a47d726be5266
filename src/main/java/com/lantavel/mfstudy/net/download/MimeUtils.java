package com.lantavel.mfstudy.net.download;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * MIME type of a downloaded file, chosen by its extension, for opening it in another app.
 */
public class MimeUtils {

    /**
     * Looked up before MimeTypeMap, so these extensions get the same type whatever the device's
     * map holds.
     */
    private static final String[][] TYPES = {
            {"pdf", "application/pdf"},
            {"doc", "application/msword"},
            {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {"xls", "application/vnd.ms-excel"},
            {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {"ppt", "application/vnd.ms-powerpoint"},
            {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {"txt", "text/plain"},
            {"zip", "application/zip"},
            {"rar", "application/x-rar-compressed"},
            {"apk", "application/vnd.android.package-archive"},
            {"mp4", "video/mp4"},
            {"mp3", "audio/mpeg"},
            {"jpg", "image/jpeg"},
            {"jpeg", "image/jpeg"},
            {"png", "image/png"},
    };

    /**
     * Looks the extension (text after the last dot, any case) up in the table above, then in the
     * system's MimeTypeMap; an unknown or missing extension gives the any-type wildcard.
     */
    public static String getMimeType(String path) {
        if (TextUtils.isEmpty(path) || path.lastIndexOf('.') < 0) {
            return "*/*";
        }
        // Example: "a/B.PDF" gives "pdf" and so application/pdf. A dot only in a folder name, as
        // in "a.b/c", yields "b/c", which the table does not hold.
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        for (String[] type : TYPES) {
            if (type[0].equals(ext)) {
                return type[1];
            }
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return TextUtils.isEmpty(type) ? "*/*" : type;
    }
}
