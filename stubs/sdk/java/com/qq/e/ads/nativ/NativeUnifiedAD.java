// Stand-in for GDT's NativeUnifiedAD (com.qq.e.ads.nativ): loadData(n) reports n placeholder self-render ads at once.
package com.qq.e.ads.nativ;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import stubsdk.StandIn;

public class NativeUnifiedAD {
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.listener = listener;
    }

    /**
     * Never calls onNoAD, unlike the real SDK, whose network load can fail.
     */
    public void loadData(int count) {
        StandIn.post(() -> {
            List<NativeUnifiedADData> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, count); i++) ads.add(new NativeUnifiedADData());
            listener.onADLoaded(ads);
        });
    }
}
