// Stand-in for GroMore's GMAdSlotGDTOption (com.bytedance.msdk.api.v2.slot.paltform): GDT-specific slot options, not used by the stand-in loads.
package com.bytedance.msdk.api.v2.slot.paltform;

public class GMAdSlotGDTOption {
    private GMAdSlotGDTOption() {
    }

    public static class Builder {
        public GMAdSlotGDTOption build() {
            return new GMAdSlotGDTOption();
        }
    }
}
