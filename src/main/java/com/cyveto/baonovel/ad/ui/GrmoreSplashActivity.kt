package com.cyveto.baonovel.ad.ui

import android.view.ViewGroup
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.PangleNetworkRequestInfo
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash
import com.cyveto.baonovel.utils.SharedPreferencesTool

/** GroMore splash ad of extra AD_KEY, with the Pangle code id of extra AD_RIT as its fallback. */
class GrmoreSplashActivity : SplashAdActivity() {

    override fun loadAd(container: ViewGroup) {
        val splashAd = GMSplashAd(this, intent.getStringExtra("AD_KEY") ?: "")
        splashAd.setAdSplashListener(object : GMSplashAdListener {
            override fun onAdClicked() {}
            override fun onAdShow() {}
            override fun onAdShowFail(adError: AdError?) = next()
            override fun onAdSkip() = next()
            override fun onAdDismiss() = next()
        })
        val adSlot = GMAdSlotSplash.Builder().setImageAdSize(1080, 1920).setTimeOut(3000).build()
        val fallback = PangleNetworkRequestInfo(
            SharedPreferencesTool.getSharedPreferencesString("PANGLE_APP_ID") ?: "",
            intent.getStringExtra("AD_RIT") ?: ""
        )
        splashAd.loadAd(adSlot, fallback, object : GMSplashAdLoadCallback {
            override fun onSplashAdLoadFail(adError: AdError?) = next()
            override fun onSplashAdLoadSuccess() = splashAd.showAd(container)
            override fun onAdLoadTimeout() = next()
        })
    }
}
