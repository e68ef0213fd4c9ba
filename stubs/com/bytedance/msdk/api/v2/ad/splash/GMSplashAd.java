/* Stand-in for the ByteDance GroMore SDK (com.bytedance.msdk.api.v2.ad.splash): a splash ad. Loading always
 * succeeds; showAd puts a placeholder block into the container, which closes itself after 1.5 s (onAdDismiss) or
 * when its close mark is tapped (onAdSkip). */
package com.bytedance.msdk.api.v2.ad.splash;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.PlaceholderAdView;
import com.bytedance.msdk.api.v2.GMAdEcpmInfo;
import com.bytedance.msdk.api.v2.GMNetworkRequestInfo;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;

import java.util.ArrayList;
import java.util.List;

public class GMSplashAd {
    private static final long SHOW_MILLIS = 1500;
    private final Activity activity;
    private final String adUnitId;
    private GMSplashAdListener listener;
    private GMSplashMinWindowListener minWindowListener;
    private boolean loaded;
    private boolean closed;
    private final Runnable dismiss = () -> close(false);

    public GMSplashAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setAdSplashListener(GMSplashAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(GMAdSlotSplash slot, GMNetworkRequestInfo fallback, GMSplashAdLoadCallback callback) {
        PlaceholderAdView.MAIN.post(() -> {
            loaded = true;
            if (callback != null) callback.onSplashAdLoadSuccess();
        });
    }

    public void showAd(ViewGroup container) {
        if (container == null || !loaded) {
            if (listener != null) listener.onAdShowFail(new AdError(-1, container == null ? "no container" : "not loaded"));
            return;
        }
        closed = false;
        PlaceholderAdView view = new PlaceholderAdView(container.getContext(), Color.parseColor("#FFCC80"),
                () -> { if (listener != null) listener.onAdClicked(); },
                () -> close(true),
                () -> { if (listener != null) listener.onAdShow(); });
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        PlaceholderAdView.MAIN.postDelayed(dismiss, SHOW_MILLIS);
    }

    /** Reports once: skip when the close mark was tapped, dismiss when the time ran out; not after the activity went. */
    private void close(boolean skipped) {
        PlaceholderAdView.MAIN.removeCallbacks(dismiss);
        if (closed) return;
        closed = true;
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) return;
        if (listener == null) return;
        if (skipped) listener.onAdSkip(); else listener.onAdDismiss();
    }

    public void setMinWindowListener(GMSplashMinWindowListener listener) {
        minWindowListener = listener;
    }

    /**
     * Does nothing in this stub, while the SDK shows the splash's small window in the container.
     */
    public void showSplashClickEyeView(ViewGroup container) {
    }

    public void splashMinWindowAnimationFinish() {
    }

    /**
     * A fixed 0 in this stub, while the SDK returns the id of the ad network that served the ad.
     */
    public int getAdNetworkPlatformId() {
        return 0;
    }

    public String getAdNetworkRitId() {
        return adUnitId;
    }

    /**
     * A fixed "0" in this stub, while the SDK returns the eCPM of the loaded ad.
     */
    public String getPreEcpm() {
        return "0";
    }

    public List<String> getAdLoadInfoList() {
        List<String> infos = new ArrayList<>();
        infos.add("placeholder " + adUnitId + (loaded ? " loaded" : " not loaded"));
        return infos;
    }

    public GMAdEcpmInfo getShowEcpm() {
        return new GMAdEcpmInfo("placeholder");
    }
}
