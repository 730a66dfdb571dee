package com.cyveto.baonovel.ad.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cyveto.baonovel.R
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError

/** GDT (优量汇) splash ad of extra pos_id; extra custom_skip_btn shows the app's own skip button. */
class YouSplashActivity : SplashAdActivity() {

    override fun loadAd(container: ViewGroup) {
        val posId = intent.getStringExtra("pos_id") ?: ""
        val customSkip = intent.getBooleanExtra("custom_skip_btn", false)
        val tvSkip = findViewById<TextView>(R.id.tvSkip)
        tvSkip.visibility = if (customSkip) View.VISIBLE else View.GONE
        val listener = object : SplashADListener {
            override fun onADDismissed() = next()
            override fun onNoAD(error: AdError?) = next()
            override fun onADPresent() {}
            override fun onADClicked() {}
            override fun onADTick(millisUntilFinished: Long) {
                tvSkip.text = "跳过 ${(millisUntilFinished + 999) / 1000}"
            }
            override fun onADExposure() {}
            override fun onADLoaded(expireTimestamp: Long) {}
        }
        val splashAD = if (customSkip) SplashAD(this, tvSkip, posId, listener, 0) else SplashAD(this, posId, listener)
        splashAD.fetchAndShowIn(container)
    }
}
