// Stand-in for GroMore's GMMediationAdSdk (com.bytedance.msdk.api.v2): the stand-in ads need no setup, so initialize accepts any config.
package com.bytedance.msdk.api.v2;

import android.content.Context;

public class GMMediationAdSdk {
    public static void initialize(Context context, GMAdConfig config) {
    }
}
