// Stand-in for GroMore's PangleNetworkRequestInfo (com.bytedance.msdk.api.v2): Pangle as the fallback network of a splash load.
package com.bytedance.msdk.api.v2;

public class PangleNetworkRequestInfo extends GMNetworkRequestInfo {
    public PangleNetworkRequestInfo(String appId, String rit) {
        super(appId, rit);
    }
}
