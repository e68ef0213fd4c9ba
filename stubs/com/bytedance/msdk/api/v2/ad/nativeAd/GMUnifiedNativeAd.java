/* Stand-in for the ByteDance GroMore SDK (com.bytedance.msdk.api.v2.ad.nativeAd): loads express native ads;
 * loading always succeeds with the requested number of placeholder ads. */
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.app.Activity;

import com.bytedance.msdk.api.PlaceholderAdView;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;

import java.util.ArrayList;
import java.util.List;

public class GMUnifiedNativeAd {
    private final Activity activity;

    /**
     * adUnitId is ignored; the real SDK requests that unit.
     */
    public GMUnifiedNativeAd(Activity activity, String adUnitId) {
        this.activity = activity;
    }

    public void loadAd(GMAdSlotNative slot, GMNativeAdLoadCallback callback) {
        PlaceholderAdView.MAIN.post(() -> {
            List<GMNativeAd> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, slot.getAdCount()); i++) {
                ads.add(new GMNativeAd(activity, slot.getWidth(), slot.getHeight()));
            }
            if (callback != null) callback.onAdLoaded(ads);
        });
    }
}
