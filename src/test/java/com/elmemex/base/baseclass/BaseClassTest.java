package com.elmemex.base.baseclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.elmemex.ad.SplashActivityAD;
import com.elmemex.base.util.SPUtil;
import com.galvania.tecordtotext.R;
import com.galvania.tecordtotext.ui.activity.AboutActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A screen on BaseActivity, its loading dialog, and the warm-start splash ad on return to the app. */
@RunWith(RobolectricTestRunner.class)
public class BaseClassTest {

    /**
     * Both flags are static and outlive the test, so they go back to their defaults after each
     * run.
     */
    @After
    public void resetFlags() {
        ForegroundObserver.hideAd = false;
        ForegroundObserver.isShowAd = true;
    }

    @Test
    public void screenFillsItsLayoutAndShowsItsLoadingDialog() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        about.loadingDialog.setTitleText("加载中");
        about.loadingDialog.show();
        assertSame(about.loadingDialog, ShadowDialog.getLatestDialog());
        assertTrue(about.loadingDialog.isShowing());
        TextView title = about.loadingDialog.findViewById(com.elmemex.base.R.id.base_loading_title);
        assertEquals("加载中", title.getText().toString());
        about.loadingDialog.dismiss();
        assertFalse(about.loadingDialog.isShowing());
    }

    /** Sends the app to the background and brings it back; returns what the return started. */
    private static Intent backAndForth(ActivityController<AboutActivity> c) {
        // Pause and stop, then restart and resume, the lifecycle of leaving the app and coming
        // back.
        c.pause().stop();
        c.restart().resume(); // onRestart, onStart, onResume
        // getNextStartedActivity removes what it returns, so each call sees only what this return
        // started.
        return shadowOf(c.get()).getNextStartedActivity();
    }

    @Test
    public void returnFromBackgroundOpensSplashAdUnlessFlagsSaySkip() {
        // the ad config (GMManager) turned the warm-start splash on, no minimum time away
        SPUtil.getInstance().putBoolean("ad_splash_status", true).putLong("ad_spread_period", 0);
        ActivityController<AboutActivity> c = Robolectric.buildActivity(AboutActivity.class).setup();
        assertNull("a cold start is not a return", shadowOf(c.get()).getNextStartedActivity());

        assertEquals(SplashActivityAD.class.getName(), backAndForth(c).getComponent().getClassName());

        ForegroundObserver.hideAd = true; // left for a picker or share screen
        assertNull(backAndForth(c));
        // Each flag skips exactly one return, so this second skip is also used up by the next
        // call.
        ForegroundObserver.isShowAd = false; // left for a third-party login
        assertNull(backAndForth(c));
        // the skip is used up: the next return shows the ad again
        assertEquals(SplashActivityAD.class.getName(), backAndForth(c).getComponent().getClassName());

        SPUtil.getInstance().putBoolean("ad_splash_status", false);
        assertNull("the config turned it off", backAndForth(c));
    }
}
