// Stand-in for GroMore's GMAdSlotSplash (com.bytedance.msdk.api.v2.slot): what a splash request asks for.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotSplash {
    private GMAdSlotSplash() {
    }

    public static class Builder {
        public Builder setImageAdSize(int width, int height) {
            return this;
        }

        /**
         * Ignored here; GroMore uses this timeout to end a splash load that takes too long.
         */
        public Builder setTimeOut(int millis) {
            return this;
        }

        public GMAdSlotSplash build() {
            return new GMAdSlotSplash();
        }
    }
}
