/*
 * Logcat wrappers in which a null message is printed as "null" instead of being passed to Log as
 * null.
 */
package com.cyveto.baonovel.utils

import android.util.Log

object LogTool {
    fun logD(tag: String, msg: String?) {
        Log.d(tag, msg.toString())
    }

    fun logE(tag: String, msg: String?) {
        Log.e(tag, msg.toString())
    }
}
