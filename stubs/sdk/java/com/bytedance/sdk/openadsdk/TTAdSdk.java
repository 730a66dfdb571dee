// Stand-in for Pangle's TTAdSdk (com.bytedance.sdk.openadsdk): init accepts any config and the SDK hands out the ad manager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    /**
     * The config is ignored here; Pangle's init sets the SDK up from it.
     */
    public static TTAdManager init(Context context, TTAdConfig config) {
        return MANAGER;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
