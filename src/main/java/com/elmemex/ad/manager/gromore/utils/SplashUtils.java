package com.elmemex.ad.manager.gromore.utils;

import com.bytedance.msdk.api.v2.GMNetworkRequestInfo;
import com.bytedance.msdk.api.v2.PangleNetworkRequestInfo;

/**
 * The fallback splash source GroMore uses while its own configuration is not loaded yet.
 */
public class SplashUtils {
    // Placeholders: the real Pangle app id and splash code id are account data.
    private static final String PANGLE_APP_ID = "YOUR_PANGLE_APP_ID";
    private static final String PANGLE_SPLASH_ID = "YOUR_PANGLE_SPLASH_ID";

    /**
     * Builds a new request from the two ids above on every call. Nothing is cached.
     */
    public static GMNetworkRequestInfo getGMNetworkRequestInfo() {
        return new PangleNetworkRequestInfo(PANGLE_APP_ID, PANGLE_SPLASH_ID);
    }
}
