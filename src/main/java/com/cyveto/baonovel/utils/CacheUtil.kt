/*
 * Measures and empties the app's cache directories, including the external one only when the
 * device has it. The size is returned as short text with two decimals and a unit.
 */
package com.cyveto.baonovel.utils

import android.content.Context
import java.io.File
import java.util.Locale

/**
 * The app's cache: the internal cache dir plus the external one when present.
 */
object CacheUtil {
    private fun dirs(context: Context) = listOfNotNull(context.cacheDir, context.externalCacheDir)

    /** Size of all cache files, e.g. "0K", "12.50KB", "3.20MB". */
    fun getTotalCacheSize(context: Context): String {
        val size = dirs(context).sumOf { dir -> dir.walk().filter { it.isFile }.sumOf { it.length() } }
        return formatSize(size.toDouble())
    }

    fun clearAllCache(context: Context) {
        // Only the contents are deleted, so both cache dirs still exist afterwards.
        dirs(context).forEach { dir -> dir.listFiles()?.forEach(File::deleteRecursively) }
    }

    private fun formatSize(size: Double): String {
        // Examples: 500 bytes is under 1 KB and gives "0K"; 12800 bytes is 12.5 KB, giving
        // "12.50KB"; 3355443 bytes is 3276.8 KB, divided once to give "3.20MB".
        val kb = size / 1024
        if (kb < 1) return "0K"
        val units = arrayOf("KB", "MB", "GB", "TB")
        var value = kb
        var i = 0
        while (value >= 1024 && i < units.size - 1) {
            value /= 1024
            i++
        }
        return String.format(Locale.US, "%.2f%s", value, units[i])
    }
}
