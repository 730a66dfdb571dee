/*
 * Hex MD5 of text. Each of the 16 digest bytes becomes two digits, and %02x prints a negative byte
 * unsigned, so -1 becomes ff.
 */
package com.cyveto.baonovel.utils

import java.security.MessageDigest

object MD5Utils {
    /** 32-character lower-case hex MD5 of the UTF-8 text; null for null input. */
    fun strToMd5By32(str: String?): String? {
        if (str == null) return null
        return MessageDigest.getInstance("MD5").digest(str.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }
}
