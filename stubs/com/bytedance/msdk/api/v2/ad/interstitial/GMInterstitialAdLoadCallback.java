/* Stand-in for the ByteDance GroMore SDK (com.bytedance.msdk.api.v2.ad.interstitial): interstitial load result. */
package com.bytedance.msdk.api.v2.ad.interstitial;

import com.bytedance.msdk.api.AdError;

public interface GMInterstitialAdLoadCallback {
    void onInterstitialLoad();

    void onInterstitialLoadFail(AdError adError);
}
