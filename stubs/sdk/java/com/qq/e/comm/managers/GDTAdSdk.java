// Stand-in for the GDT (Tencent Youlianghui) SDK entry point com.qq.e.comm.managers.GDTAdSdk.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
    /** The stand-in ads need no setup, so any app id is accepted. */
    public static void init(Context context, String appId) {
    }
}
