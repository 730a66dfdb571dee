// Stand-in for GroMore's GMInterstitialFullAd (com.bytedance.msdk.api.v2.ad.interstitialFull): loads and caches at once; showAd draws nothing.
package com.bytedance.msdk.api.v2.ad.interstitialFull;

import android.app.Activity;

import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;

import stubsdk.StandIn;

public class GMInterstitialFullAd {
    public GMInterstitialFullAd(Activity activity, String adUnitId) {
    }

    public void loadAd(GMAdSlotInterstitialFull slot, GMInterstitialFullAdLoadCallback callback) {
        StandIn.post(() -> {
            callback.onInterstitialFullAdLoad();
            callback.onInterstitialFullCached();
        });
    }

    public void showAd(Activity activity) {
    }
}
