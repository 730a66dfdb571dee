// Stand-in for GroMore's GMAdSlotBaiduOption (com.bytedance.msdk.api.v2.slot.paltform): Baidu-specific slot options, not used by the stand-in loads.
package com.bytedance.msdk.api.v2.slot.paltform;

public class GMAdSlotBaiduOption {
    private GMAdSlotBaiduOption() {
    }

    public static class Builder {
        public GMAdSlotBaiduOption build() {
            return new GMAdSlotBaiduOption();
        }
    }
}
