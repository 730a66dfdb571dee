// Stand-in for GDT's UnifiedBannerView (com.qq.e.ads.banner2): a view that fills itself with a placeholder banner on loadAD; its close mark reports onADClosed.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import stubsdk.StandIn;

public class UnifiedBannerView extends FrameLayout {
    private final UnifiedBannerADListener listener;
    private boolean destroyed;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void loadAD() {
        StandIn.post(() -> {
            if (destroyed) return;
            removeAllViews();
            addView(StandIn.box(getContext(), "GDT banner ad", StandIn.BANNER, v -> listener.onADClicked(), "×", v -> {
                removeAllViews();
                listener.onADClosed();
            }), new LayoutParams(-1, -2));
            listener.onADReceive();
            listener.onADExposure();
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
