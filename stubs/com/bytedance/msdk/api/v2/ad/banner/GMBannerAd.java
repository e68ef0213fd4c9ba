/* Stand-in for the ByteDance GroMore SDK (com.bytedance.msdk.api.v2.ad.banner): a banner ad. Loading always
 * succeeds; the banner view is a placeholder block of the requested height that reports show on attach, click on
 * a tap and close on its close mark. */
package com.bytedance.msdk.api.v2.ad.banner;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.bytedance.msdk.api.PlaceholderAdView;
import com.bytedance.msdk.api.UIUtils;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;

public class GMBannerAd {
    private final Activity activity;
    private GMBannerAdListener listener;
    private GMAdSlotBanner slot;
    private View view;
    private boolean ready;

    /**
     * adUnitId is ignored, so any id loads; the real SDK requests that unit.
     */
    public GMBannerAd(Activity activity, String adUnitId) {
        this.activity = activity;
    }

    public void setAdBannerListener(GMBannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(GMAdSlotBanner slot, GMBannerAdLoadCallback callback) {
        this.slot = slot;
        PlaceholderAdView.MAIN.post(() -> {
            ready = true;
            if (callback != null) callback.onAdLoaded();
        });
    }

    public boolean isReady() {
        return ready;
    }

    public View getBannerView() {
        if (!ready || activity == null) return null;
        if (view == null) {
            view = new PlaceholderAdView(activity, Color.parseColor("#90CAF9"),
                    () -> { if (listener != null) listener.onAdClicked(); },
                    () -> { if (listener != null) listener.onAdClosed(); },
                    () -> { if (listener != null) listener.onAdShow(); });
            view.setMinimumHeight(PlaceholderAdView.dp(activity, slot.getHeight()));
        }
        return view;
    }

    public void destroy() {
        ready = false;
        UIUtils.removeFromParent(view);
        view = null;
    }
}
