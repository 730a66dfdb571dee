// Stand-in for GroMore's GMAdConfig (com.bytedance.msdk.api.v2.GMAdConfig): the SDK setup; the stand-in ads need none of it.
package com.bytedance.msdk.api.v2;

public class GMAdConfig {
    private GMAdConfig() {
    }

    public static class Builder {
        public Builder setAppId(String appId) {
            return this;
        }

        public Builder setAppName(String appName) {
            return this;
        }

        public GMAdConfig build() {
            return new GMAdConfig();
        }
    }
}
