// Stand-in for GDT's RewardVideoAD (com.qq.e.ads.rewardvideo): loads at once; showAD reports show, exposure, video complete, reward and close without playing anything.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;

import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import stubsdk.StandIn;

public class RewardVideoAD {
    private final RewardVideoADListener listener;
    private boolean loaded;
    private boolean shown;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        // context and posId are ignored here, unlike GDT, which loads the ad for the placement
        // that posId names.
        this.listener = listener;
    }

    public void loadAD() {
        StandIn.post(() -> {
            loaded = true;
            shown = false;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public void showAD(Activity activity) {
        StandIn.post(() -> {
            if (!loaded || shown) {
                listener.onError(new AdError(4014, shown ? "ad already shown" : "ad not loaded"));
                return;
            }
            shown = true;
            listener.onADShow();
            listener.onADExpose();
            listener.onVideoComplete();
            Map<String, Object> reward = new HashMap<>();
            reward.put("transId", UUID.randomUUID().toString());
            listener.onReward(reward);
            listener.onADClose();
        });
    }
}
