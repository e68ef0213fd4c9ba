/* Stand-in for the ByteDance GroMore SDK (com.bytedance.msdk.api.v2): initialisation always succeeds and the
 * configuration counts as loaded from then on; waiting callbacks fire on the main looper. */
package com.bytedance.msdk.api.v2;

import android.content.Context;

import com.bytedance.msdk.api.PlaceholderAdView;

public class GMMediationAdSdk {
    private static volatile boolean configLoaded;

    /**
     * Ignores config, which the real SDK initialises with.
     */
    public static void initialize(Context context, GMAdConfig config) {
        configLoaded = true;
    }

    public static boolean configLoadSuccess() {
        return configLoaded;
    }

    /** There is no configuration to fetch, so the callback fires at once (posted to the main looper). */
    public static void registerConfigCallback(GMSettingConfigCallback callback) {
        PlaceholderAdView.MAIN.post(() -> {
            configLoaded = true;
            callback.configLoad();
        });
    }
}
