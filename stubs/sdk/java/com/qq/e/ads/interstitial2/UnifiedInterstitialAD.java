// Stand-in for GDT's UnifiedInterstitialAD (com.qq.e.ads.interstitial2): loads at once; show() reports opened, exposure and closed without drawing anything.
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.constants.LoadAdParams;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import stubsdk.StandIn;

public class UnifiedInterstitialAD {
    private final UnifiedInterstitialADListener listener;
    private final Map<String, Object> extraInfo = new HashMap<>();
    private boolean loaded;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public void setLoadAdParams(LoadAdParams params) {
    }

    /** The stand-in ad downloads no apps, so there is nothing to confirm. */
    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
    }

    /**
     * This load always succeeds, unlike GDT, whose load can end in onNoAD.
     */
    public void loadAD() {
        StandIn.post(() -> {
            extraInfo.put("request_id", UUID.randomUUID().toString());
            loaded = true;
            listener.onADReceive();
            listener.onRenderSuccess();
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        StandIn.post(() -> {
            listener.onADOpened();
            listener.onADExposure();
            listener.onADClosed();
        });
    }

    public String getECPMLevel() {
        return "0";
    }

    /**
     * This is fixed at 0, whereas GDT gives the ad's price in cents, or -1 when none is available.
     */
    public int getECPM() {
        return 0;
    }

    public int getVideoDuration() {
        return 0;
    }

    public Map<String, Object> getExtraInfo() {
        return extraInfo;
    }
}
