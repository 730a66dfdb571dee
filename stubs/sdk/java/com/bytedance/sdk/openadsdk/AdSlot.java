// Stand-in for Pangle's AdSlot (com.bytedance.sdk.openadsdk): what one ad request asks for; the stand-in uses only the express view size.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    private float expressWidth, expressHeight;

    private AdSlot() {
    }

    public float getExpressViewAcceptedWidth() {
        return expressWidth;
    }

    public float getExpressViewAcceptedHeight() {
        return expressHeight;
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        /**
         * The code ID is dropped here, unlike Pangle's AdSlot, which keeps it and reports it
         * through getCodeId.
         */
        public Builder setCodeId(String codeId) {
            return this;
        }

        /** Width and height in dp. */
        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressWidth = width;
            slot.expressHeight = height;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
