/* Stand-in for the ByteDance GroMore SDK (com.bytedance.msdk.api.v2.ad.interstitial): an interstitial ad. Loading
 * always succeeds; showAd opens a dialog holding a placeholder block, closed by its close mark or by back. */
package com.bytedance.msdk.api.v2.ad.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.ViewGroup;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.PlaceholderAdView;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitial;

public class GMInterstitialAd {
    private GMInterstitialAdListener listener;
    private boolean ready;

    /**
     * Both arguments are ignored, so any ad unit id loads; the real SDK requests that unit.
     */
    public GMInterstitialAd(Activity activity, String adUnitId) {
    }

    public void loadAd(GMAdSlotInterstitial slot, GMInterstitialAdLoadCallback callback) {
        PlaceholderAdView.MAIN.post(() -> {
            ready = true;
            if (callback != null) callback.onInterstitialLoad();
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void setAdInterstitialListener(GMInterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Shows once per load. */
    public void showAd(Activity activity) {
        if (!ready || activity == null || activity.isFinishing()) {
            if (listener != null) listener.onInterstitialShowFail(new AdError(-1, "not ready"));
            return;
        }
        ready = false;
        Dialog dialog = new Dialog(activity);
        PlaceholderAdView view = new PlaceholderAdView(activity, Color.parseColor("#A5D6A7"),
                () -> { if (listener != null) listener.onInterstitialAdClick(); },
                dialog::dismiss, null);
        dialog.setContentView(view, new ViewGroup.LayoutParams(PlaceholderAdView.dp(activity, 300),
                PlaceholderAdView.dp(activity, 300)));
        dialog.setOnShowListener(d -> { if (listener != null) listener.onInterstitialShow(); });
        dialog.setOnDismissListener(d -> { if (listener != null) listener.onInterstitialClosed(); });
        dialog.show();
    }
}
