package com.lantavel.mfstudy.library_common.util

/**
 * Mobile number checks and masking, and sorting of answer letters.
 */
object CharArrayUtils {
    /**
     * Anchored and exactly 11 digits, so "+86", spaces or dashes fail.
     */
    private val MOBILE = Regex("^1[3-9]\\d{9}$")

    /** An 11-digit mainland mobile number starting 13 to 19. */
    @JvmStatic
    fun isMobile(mobile: String?): Boolean = mobile != null && MOBILE.matches(mobile)

    /** Hides the middle four digits: "13812345678" gives "138****5678"; shorter text is returned as is. */
    @JvmStatic
    fun maskMobile(mobile: String?): String {
        if (mobile == null) return ""
        // replaceRange(3, 7) replaces indices 3 to 6 and needs at least 7 characters: "1234567"
        // gives "123****".
        return if (mobile.length >= 7) mobile.replaceRange(3, 7, "****") else mobile
    }

    /** Sorts in place, so chosen options "CA" become "AC". */
    @JvmStatic
    fun sort(chars: CharArray) {
        chars.sort()
    }
}
