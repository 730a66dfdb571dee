package com.cyveto.baonovel.ad.ui

import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.cyveto.baonovel.utils.ad.TTAdManagerHolder

/** Pangle (穿山甲) splash ad of extra splash_rit. */
class PangleSplashActivity : SplashAdActivity() {

    override fun loadAd(container: ViewGroup) {
        val adSlot = AdSlot.Builder()
            .setCodeId(intent.getStringExtra("splash_rit") ?: "")
            .setImageAcceptedSize(1080, 1920)
            .build()
        TTAdManagerHolder.init(this)
        TTAdManagerHolder.get().createAdNative(this).loadSplashAd(adSlot, object : TTAdNative.SplashAdListener {
            override fun onError(code: Int, message: String?) = next()
            override fun onTimeout() = next()
            override fun onSplashAdLoad(ad: TTSplashAd?) {
                if (ad == null) return next()
                container.removeAllViews()
                container.addView(ad.splashView)
                ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                    override fun onAdClicked(view: View?, type: Int) {}
                    override fun onAdShow(view: View?, type: Int) {}
                    override fun onAdSkip() = next()
                    override fun onAdTimeOver() = next()
                })
            }
        }, 3000)
    }
}
