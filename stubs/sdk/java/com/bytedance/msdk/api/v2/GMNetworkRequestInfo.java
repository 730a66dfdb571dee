// Stand-in for GroMore's GMNetworkRequestInfo (com.bytedance.msdk.api.v2): a fallback ad network for a splash load; the stand-in load never falls back.
package com.bytedance.msdk.api.v2;

public abstract class GMNetworkRequestInfo {
    protected GMNetworkRequestInfo(String appId, String adUnitId) {
    }
}
