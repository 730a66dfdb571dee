// Stand-in for GDT's SplashAD (com.qq.e.ads.splash): loads at once, shows a placeholder for StandIn.SPLASH_MS with a tick each second, then dismisses; skip dismisses early.
package com.qq.e.ads.splash;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import stubsdk.StandIn;

public class SplashAD {
    private final Context context;
    private final View skipContainer;
    private final SplashADListener listener;
    private final StandIn.Countdown countdown;

    public SplashAD(Context context, String posId, SplashADListener listener) {
        this(context, null, posId, listener, 0);
    }

    /**
     * posId and fetchDelay are ignored here, unlike GDT, which loads the ad for posId and waits at
     * most fetchDelay for it.
     */
    public SplashAD(Context context, View skipContainer, String posId, SplashADListener listener, int fetchDelay) {
        this.context = context;
        this.skipContainer = skipContainer;
        this.listener = listener;
        countdown = new StandIn.Countdown(new StandIn.Countdown.Listener() {
            @Override
            public void onTick(long left) {
                listener.onADTick(left);
            }

            @Override
            public void onFinish() {
                listener.onADDismissed();
            }
        });
    }

    /** Loads, then shows in container at once. */
    public void fetchAndShowIn(ViewGroup container) {
        StandIn.post(() -> show(container));
    }

    private void show(ViewGroup container) {
        listener.onADLoaded(System.currentTimeMillis() + 30 * 60 * 1000L);
        View.OnClickListener skip = v -> {
            if (countdown.cancel()) listener.onADDismissed();
        };
        if (skipContainer != null) skipContainer.setOnClickListener(skip);
        container.removeAllViews();
        container.addView(StandIn.box(context, "GDT splash ad", StandIn.SPLASH, v -> listener.onADClicked(),
                "Skip", skipContainer == null ? skip : null), new ViewGroup.LayoutParams(-1, -1));
        listener.onADPresent();
        listener.onADExposure();
        countdown.start();
    }
}
