package com.elmemex.ad.manager.gromore.splash;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;

/**
 * The splash small window: when the SDK asks for it (onMinWindowStart), the splash view shrinks into
 * a small window in a corner of the screen instead of closing. Holds the splash between the calls
 * that hand it over.
 */
public class SplashMinWindowManager {
    private static final SplashMinWindowManager INSTANCE = new SplashMinWindowManager();
    private static final int ANIMATION_TIME = 300;

    /**
     * This is false until setSupportSplashMinWindow is called.
     */
    private boolean supportSplashMinWindow;
    private GMSplashAd splashAd;
    private View splashView;
    private View decorView;

    public static SplashMinWindowManager getInstance() {
        return INSTANCE;
    }

    public void setSupportSplashMinWindow(boolean support) {
        supportSplashMinWindow = support;
    }

    public boolean isSupportSplashMinWindow() {
        return supportSplashMinWindow;
    }

    /** Keeps the splash for a small window shown after the splash activity has gone. */
    public void setSplashInfo(GMSplashAd splashAd, View splashView, View decorView) {
        this.splashAd = splashAd;
        this.splashView = splashView;
        this.decorView = decorView;
    }

    /**
     * Drops the held splash and views so that they are no longer kept alive here.
     */
    public void clearSplashStaticData() {
        splashAd = null;
        splashView = null;
        decorView = null;
    }

    /**
     * Moves the splash view out of its container into a window a third of the screen's size at the
     * bottom right of decorView, shrinking it there; callBack hears the start and the end.
     */
    public ViewGroup showMinWindow(GMSplashAd splashAd, View splash, ViewGroup splashViewContainer,
                                   ViewGroup decorView, AnimationCallBack callBack) {
        // Returns null, with no callback, when there is no splash or no host view.
        if (splash == null || decorView == null) return null;
        // A view can have only one parent. The addView below would throw if the splash were still
        // in its container.
        if (splash.getParent() instanceof ViewGroup) ((ViewGroup) splash.getParent()).removeView(splash);
        FrameLayout window = new FrameLayout(decorView.getContext());
        window.addView(splash, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The margin is 16 dp: at density 3 that is 48 px on each side.
        int margin = (int) (16 * decorView.getResources().getDisplayMetrics().density);
        // The window is a third of decorView each way, so 1080 x 2340 gives 360 x 780. Before
        // layout both sizes are 0.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(decorView.getWidth() / 3,
                decorView.getHeight() / 3, Gravity.BOTTOM | Gravity.END);
        lp.setMargins(margin, margin, margin, margin);
        decorView.addView(window, lp);
        // The pivot is at the window's bottom-right corner, so the shrink moves toward the screen
        // corner.
        window.setPivotX(lp.width);
        window.setPivotY(lp.height);
        // At 3x the window roughly covers decorView. It then shrinks to its real size over
        // ANIMATION_TIME ms.
        window.setScaleX(3f);
        window.setScaleY(3f);
        // animationStart fires before the animation begins and receives its length in ms.
        if (callBack != null) callBack.animationStart(ANIMATION_TIME);
        window.animate().scaleX(1f).scaleY(1f).setDuration(ANIMATION_TIME).withEndAction(() -> {
            if (callBack != null) callBack.animationEnd();
        });
        return window;
    }

    public interface AnimationCallBack {
        void animationStart(int animationTime);

        void animationEnd();
    }
}
