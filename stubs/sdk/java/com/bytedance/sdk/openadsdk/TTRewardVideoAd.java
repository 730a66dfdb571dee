// Stand-in for Pangle's TTRewardVideoAd (com.bytedance.sdk.openadsdk): showing reports show, video complete, a verified reward and close without playing anything.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import stubsdk.StandIn;

public class TTRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();
    }

    private RewardAdInteractionListener listener;

    TTRewardVideoAd() {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        StandIn.post(() -> {
            if (listener == null) return;
            listener.onAdShow();
            listener.onVideoComplete();
            // The reward amount is always 0 and the name empty here; Pangle passes the reward set
            // up for the ad unit.
            listener.onRewardVerify(true, 0, "", 0, "");
            listener.onAdClose();
        });
    }
}
