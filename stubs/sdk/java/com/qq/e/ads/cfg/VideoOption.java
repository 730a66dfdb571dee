// Stand-in for GDT's VideoOption (com.qq.e.ads.cfg): playback options of a native video ad; the stand-in plays no video, so they are not kept.
package com.qq.e.ads.cfg;

public class VideoOption {
    private VideoOption() {
    }

    public static class Builder {
        public Builder setAutoPlayPolicy(int policy) {
            return this;
        }

        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public Builder setDetailPageMuted(boolean muted) {
            return this;
        }

        public Builder setNeedCoverImage(boolean need) {
            return this;
        }

        public Builder setNeedProgressBar(boolean need) {
            return this;
        }

        public Builder setEnableDetailPage(boolean enable) {
            return this;
        }

        public Builder setEnableUserControl(boolean enable) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
