// Stand-in for GroMore's GMSplashAdListener (com.bytedance.msdk.api.v2.ad.splash): splash events.
package com.bytedance.msdk.api.v2.ad.splash;

import com.bytedance.msdk.api.AdError;

public interface GMSplashAdListener {
    void onAdClicked();

    void onAdShow();

    void onAdShowFail(AdError error);

    void onAdSkip();

    void onAdDismiss();
}
