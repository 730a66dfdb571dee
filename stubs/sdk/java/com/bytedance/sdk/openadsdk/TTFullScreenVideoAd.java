// Stand-in for Pangle's TTFullScreenVideoAd (com.bytedance.sdk.openadsdk): a loaded full-screen video; showing it plays and draws nothing.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTFullScreenVideoAd {
    TTFullScreenVideoAd() {
    }

    public void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes scene, String customScene) {
    }
}
