// Stand-in for Pangle's TTSplashAd (com.bytedance.sdk.openadsdk): a placeholder splash view that, once attached, counts down StandIn.SPLASH_MS and reports time over; its skip mark reports skip.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import stubsdk.StandIn;

public class TTSplashAd {
    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    private final View view;
    private AdInteractionListener listener;
    private boolean shown;
    private final StandIn.Countdown countdown = new StandIn.Countdown(new StandIn.Countdown.Listener() {
        @Override
        public void onTick(long left) {
        }

        @Override
        public void onFinish() {
            if (listener != null) listener.onAdTimeOver();
        }
    });

    TTSplashAd(Context context) {
        view = StandIn.box(context, "Pangle splash ad", StandIn.SPLASH, v -> {
            if (listener != null) listener.onAdClicked(v, 1);
        }, "Skip", v -> {
            if (countdown.cancel() && listener != null) listener.onAdSkip();
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (shown) return;
                shown = true;
                StandIn.post(() -> {
                    if (listener != null) listener.onAdShow(view, 1);
                });
                countdown.start();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                countdown.cancel();
            }
        });
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }
}
