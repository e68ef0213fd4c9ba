/* Stand-in for the ByteDance GroMore SDK (com.bytedance.msdk.api.v2.ad.banner): banner load result. */
package com.bytedance.msdk.api.v2.ad.banner;

import com.bytedance.msdk.api.AdError;

public interface GMBannerAdLoadCallback {
    void onAdLoaded();

    void onAdFailedToLoad(AdError adError);
}
