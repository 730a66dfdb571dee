// Stand-in for Pangle's TTNativeExpressAd (com.bytedance.sdk.openadsdk): a placeholder express view (banner or feed); render() reports success, attaching reports shown.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import stubsdk.StandIn;

public class TTNativeExpressAd {
    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    private final AdSlot slot;
    private final View view;
    private ExpressAdInteractionListener listener;
    private boolean shown;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.slot = slot;
        view = StandIn.box(context, "Pangle express ad", StandIn.BANNER, v -> {
            if (listener != null) listener.onAdClicked(v, 1);
        }, null, null);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (shown) return;
                shown = true;
                StandIn.post(() -> {
                    if (listener != null) listener.onAdShow(view, 1);
                });
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public View getExpressAdView() {
        return view;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * This always reports onRenderSuccess and never onRenderFail, unlike Pangle, whose render can
     * fail.
     */
    public void render() {
        StandIn.post(() -> {
            if (listener != null) {
                listener.onRenderSuccess(view, slot.getExpressViewAcceptedWidth(), slot.getExpressViewAcceptedHeight());
            }
        });
    }
}
