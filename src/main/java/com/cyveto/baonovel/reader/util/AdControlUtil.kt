/*
 * Keeps an ad-free deadline in shared preferences. setTakeOutAdTime sets it to now plus
 * SLOT_IGNORE_TIME seconds, and takeOutAd is true until that moment passes.
 */
package com.cyveto.baonovel.reader.util

import com.cyveto.baonovel.utils.SharedPreferencesTool

/**
 * The ad-free period a reward video buys: SLOT_IGNORE_TIME seconds from the moment it is granted.
 */
object AdControlUtil {
    /** End of the ad-free period, in ms. */
    private const val TAKE_OUT_AD_TIME = "TAKE_OUT_AD_TIME"

    fun takeOutAd(): Boolean =
        System.currentTimeMillis() < SharedPreferencesTool.getSharedPreferencesLong(TAKE_OUT_AD_TIME, 0L)

    fun setTakeOutAdTime() {
        // A missing or non-numeric setting counts as 0, so the period ends at once; "600" gives
        // now + 600000 ms.
        val seconds = SharedPreferencesTool.getSharedPreferencesString("SLOT_IGNORE_TIME")?.toLongOrNull() ?: 0L
        SharedPreferencesTool.putSharedPreferences(TAKE_OUT_AD_TIME, System.currentTimeMillis() + seconds * 1000)
    }
}
