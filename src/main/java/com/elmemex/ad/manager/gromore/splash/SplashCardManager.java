package com.elmemex.ad.manager.gromore.splash;

import android.app.Activity;
import android.view.View;

import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;

/**
 * The splash "card": the ad staying on screen as a small card after the splash, reported through
 * Callback. The SDK in use offers no splash card, so init has nothing to install: no card is shown,
 * the callback is never called, and the splash leaves through its own listener.
 */
public class SplashCardManager {
    private static final SplashCardManager INSTANCE = new SplashCardManager();

    public static SplashCardManager getInstance() {
        return INSTANCE;
    }

    /**
     * This does nothing. The callback is not stored, so none of its methods ever fire, and callers
     * must not wait for onSplashCardClose.
     */
    public void init(Activity activity, GMSplashAd splashAd, View splashView, Callback callback) {
    }

    public interface Callback {
        void onSplashCardStart();

        void onSplashCardClose();

        void onSplashCardClick();

        void onSplashClickEyeClick();
    }
}
