// Stand-in for GroMore's GMInterstitialFullAd (com.bytedance.msdk.api.v2.ad.interstitialFull): loads and caches at once; showAd shows a full-screen placeholder until Close.
package com.bytedance.msdk.api.v2.ad.interstitialFull;

import android.app.Activity;
import android.app.Dialog;

import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;

import stubsdk.StandIn;

public class GMInterstitialFullAd {
    public GMInterstitialFullAd(Activity activity, String adUnitId) {
    }

    public void loadAd(GMAdSlotInterstitialFull slot, GMInterstitialFullAdLoadCallback callback) {
        // Always reports a successful load and cache, while the real SDK fetches an ad and can
        // report failure.
        StandIn.post(() -> {
            callback.onInterstitialFullAdLoad();
            callback.onInterstitialFullCached();
        });
    }

    public void showAd(Activity activity) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(StandIn.box(activity, "GroMore interstitial ad", 0xFF9575CD, null, "Close", v -> dialog.dismiss()));
        dialog.show();
    }
}
