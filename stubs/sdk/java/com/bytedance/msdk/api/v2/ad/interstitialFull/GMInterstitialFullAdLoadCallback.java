// Stand-in for GroMore's GMInterstitialFullAdLoadCallback (com.bytedance.msdk.api.v2.ad.interstitialFull): the result of an interstitial load.
package com.bytedance.msdk.api.v2.ad.interstitialFull;

import com.bytedance.msdk.api.AdError;

public interface GMInterstitialFullAdLoadCallback {
    void onInterstitialFullLoadFail(AdError error);

    void onInterstitialFullAdLoad();

    void onInterstitialFullCached();
}
