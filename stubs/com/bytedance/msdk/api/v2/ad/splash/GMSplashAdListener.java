/* Stand-in for the ByteDance GroMore SDK (com.bytedance.msdk.api.v2.ad.splash): splash show/close events. */
package com.bytedance.msdk.api.v2.ad.splash;

import com.bytedance.msdk.api.AdError;

public interface GMSplashAdListener {
    void onAdShow();

    void onAdShowFail(AdError adError);

    void onAdClicked();

    void onAdSkip();

    void onAdDismiss();
}
