// Stand-in for Pangle's TTAdNative (com.bytedance.sdk.openadsdk): every load succeeds at once on the main thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import stubsdk.StandIn;

public class TTAdNative {
    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        default void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
        }
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        default void onRewardVideoCached(TTRewardVideoAd ad) {
        }
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        StandIn.post(() -> {
            TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
            listener.onFullScreenVideoAdLoad(ad);
            listener.onFullScreenVideoCached();
            listener.onFullScreenVideoCached(ad);
        });
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        StandIn.post(() -> {
            TTRewardVideoAd ad = new TTRewardVideoAd();
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached();
            listener.onRewardVideoCached(ad);
        });
    }

    /**
     * The timeout is ignored here and onTimeout is never called; Pangle's loader calls onTimeout
     * when no splash ad arrives within it.
     */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) {
        StandIn.post(() -> listener.onSplashAdLoad(new TTSplashAd(context)));
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadNativeExpressAd(slot, listener);
    }

    /** Reports one express ad. */
    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        StandIn.post(() -> listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd(context, slot))));
    }
}
