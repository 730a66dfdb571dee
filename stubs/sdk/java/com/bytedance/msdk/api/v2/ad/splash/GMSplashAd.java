// Stand-in for GroMore's GMSplashAd (com.bytedance.msdk.api.v2.ad.splash): loads at once; showAd puts a placeholder up for StandIn.SPLASH_MS, then dismisses; its skip mark reports skip.
package com.bytedance.msdk.api.v2.ad.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMNetworkRequestInfo;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;

import stubsdk.StandIn;

public class GMSplashAd {
    private final Activity activity;
    private GMSplashAdListener listener;
    private boolean loaded;
    private final StandIn.Countdown countdown = new StandIn.Countdown(new StandIn.Countdown.Listener() {
        @Override
        public void onTick(long left) {
        }

        @Override
        public void onFinish() {
            if (listener != null) listener.onAdDismiss();
        }
    });

    public GMSplashAd(Activity activity, String adUnitId) {
        this.activity = activity;
    }

    public void setAdSplashListener(GMSplashAdListener listener) {
        this.listener = listener;
    }

    /**
     * The slot and fallback are ignored and the load never fails or times out here; GroMore can
     * report onSplashAdLoadFail or onAdLoadTimeout.
     */
    public void loadAd(GMAdSlotSplash slot, GMNetworkRequestInfo fallback, GMSplashAdLoadCallback callback) {
        StandIn.post(() -> {
            loaded = true;
            callback.onSplashAdLoadSuccess();
        });
    }

    public void showAd(ViewGroup container) {
        if (!loaded) {
            if (listener != null) listener.onAdShowFail(new AdError(-1, "ad not loaded"));
            return;
        }
        loaded = false;
        container.removeAllViews();
        container.addView(StandIn.box(activity, "GroMore splash ad", StandIn.SPLASH, v -> {
            if (listener != null) listener.onAdClicked();
        }, "Skip", v -> {
            if (countdown.cancel() && listener != null) listener.onAdSkip();
        }), new ViewGroup.LayoutParams(-1, -1));
        if (listener != null) listener.onAdShow();
        countdown.start();
    }
}
