/* Stand-in for the ByteDance GroMore SDK (com.bytedance.msdk.api.v2.slot): an interstitial request. */
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotInterstitial {
    public static class Builder {
        public GMAdSlotInterstitial build() {
            return new GMAdSlotInterstitial();
        }
    }
}
