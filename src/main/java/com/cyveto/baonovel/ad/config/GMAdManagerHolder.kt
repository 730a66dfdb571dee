package com.cyveto.baonovel.ad.config

import android.content.Context
import com.bytedance.msdk.api.v2.GMAdConfig
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.cyveto.baonovel.utils.SharedPreferencesTool

/** Starts the GroMore SDK once, with the app id that the ad config stored (GROMORE_APP_ID). */
object GMAdManagerHolder {

    private var sInit = false

    fun init(context: Context) {
        if (sInit) return
        val config = GMAdConfig.Builder()
            .setAppId(SharedPreferencesTool.getSharedPreferencesString("GROMORE_APP_ID") ?: "")
            .setAppName(context.applicationInfo.loadLabel(context.packageManager).toString())
            .build()
        GMMediationAdSdk.initialize(context.applicationContext, config)
        sInit = true
    }
}
