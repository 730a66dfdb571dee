// Stand-in for GDT's NativeUnifiedADData (com.qq.e.ads.nativ): one self-render ad, pattern 1 (one image), whose image views get a solid placeholder.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

import stubsdk.StandIn;

public class NativeUnifiedADData {
    private NativeADEventListener eventListener;
    private boolean destroyed;

    NativeUnifiedADData() {
    }

    /** 1 one image, 2 video, 3 three images, 4 no image. */
    public int getAdPatternType() {
        return 1;
    }

    public String getIconUrl() {
        return "";
    }

    public String getTitle() {
        return "Stand-in ad";
    }

    public String getDesc() {
        return "Placeholder for a GDT native ad";
    }

    public String getButtonText() {
        return "Open";
    }

    /** Clicks on clickViews report onADClicked; exposure is reported once bound. */
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
                             List<View> clickViews, List<View> customClickViews) {
        // context, container and logoParams are unused, so no ad logo appears, unlike GDT, which
        // adds its logo to the container at logoParams.
        View.OnClickListener click = v -> {
            if (eventListener != null) eventListener.onADClicked();
        };
        if (clickViews != null) for (View v : clickViews) v.setOnClickListener(click);
        if (customClickViews != null) for (View v : customClickViews) v.setOnClickListener(click);
        StandIn.post(() -> {
            if (!destroyed && eventListener != null) eventListener.onADExposed();
        });
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        eventListener = listener;
    }

    public void bindImageViews(List<? extends View> imageViews, int defaultImgRes) {
        for (View v : imageViews) {
            // defaultImgRes is ignored and no image is loaded, unlike GDT, which loads the ad's
            // images into these views.
            if (v instanceof ImageView) ((ImageView) v).setImageDrawable(new ColorDrawable(StandIn.NATIVE));
        }
    }

    /** Reports a zero-length video played through; nothing is drawn. */
    public void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener) {
        StandIn.post(() -> {
            if (destroyed || listener == null) return;
            listener.onVideoInit();
            listener.onVideoLoaded(0);
            listener.onVideoReady();
            listener.onVideoStart();
            listener.onVideoCompleted();
        });
    }

    public void destroy() {
        destroyed = true;
        eventListener = null;
    }
}
