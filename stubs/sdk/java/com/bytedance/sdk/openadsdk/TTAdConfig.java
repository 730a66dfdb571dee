// Stand-in for Pangle's TTAdConfig (com.bytedance.sdk.openadsdk): the SDK setup; the stand-in ads need none of it.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    private TTAdConfig() {
    }

    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
