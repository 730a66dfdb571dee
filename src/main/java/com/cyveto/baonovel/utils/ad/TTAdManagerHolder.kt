/*
 * Initializes the TTAdSdk at most once per process and hands out its ad manager.
 */
package com.cyveto.baonovel.utils.ad

import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.cyveto.baonovel.utils.SharedPreferencesTool

/** Starts the Pangle SDK once, with the app id that the ad config stored (PANGLE_APP_ID). */
object TTAdManagerHolder {

    private var sInit = false

    fun init(context: Context) {
        // Because of this guard the app id is read only on the first call, and an id stored later
        // is not used in this process.
        if (sInit) return
        val config = TTAdConfig.Builder()
            .appId(SharedPreferencesTool.getSharedPreferencesString("PANGLE_APP_ID") ?: "")
            .appName(context.applicationInfo.loadLabel(context.packageManager).toString())
            .build()
        TTAdSdk.init(context.applicationContext, config)
        // The flag is set only after init returns, so a call that throws leaves the next call free
        // to try again.
        sInit = true
    }

    fun get(): TTAdManager = TTAdSdk.getAdManager()
}
