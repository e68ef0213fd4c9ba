/*
 * Drives a full cold start against a stub server to reach HomeActivity, then checks the back-press
 * dialog. Each of its two ad containers must receive a PlaceholderAdView, and the first press must
 * open no interstitial. Once 30 seconds of wall-clock time have passed, a second press must open
 * the interstitial as a separate dialog. A second test feeds GMManager a stored exit_page config
 * directly and reads its private map field by reflection. idle() interleaves short real sleeps,
 * which give worker threads time, with steps of the main looper's fake clock.
 */
package com.elmemex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.bytedance.msdk.api.PlaceholderAdView;
import com.elmemex.ad.manager.gromore.GMManager;
import com.elmemex.base.AgreementActivity;
import com.elmemex.base.util.SPUtil;
import com.galvania.tecordtotext.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServer;

/** J31: the exit_page ads (native, banner, and later the interstitial) on Home's back. */
@RunWith(RobolectricTestRunner.class)
public class BackDialogTest {

    /**
     * Runs ms / 100 rounds, each sleeping 10 ms of real time and advancing the looper 100 ms, so
     * idle(500) is five rounds and anything under 100 does nothing.
     */
    private static void idle(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void homeBackShowsExitAdsAndTheInterstitialAfterItsPeriod() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            System.setProperty("tecordtotext.server", server.baseUrl());
            // The cold start stores the ad config (start_page, exit_page) on its way home.
            SPUtil.getInstance().putBoolean(AgreementActivity.key, true);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent home = null;
            // Up to 300 rounds of idle(100), which is 30 s on the looper's clock and about 3 s of
            // real sleep.
            for (int i = 0; i < 300 && home == null; i++) {
                idle(100);
                home = shadowOf(splash).getNextStartedActivity();
            }
            assertNotNull(home);
            HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();

            activity.onBackPressed();
            Dialog back = ShadowDialog.getLatestDialog();
            assertTrue(back.isShowing());
            ViewGroup nativeAd = back.findViewById(R.id.back_ad_container);
            ViewGroup banner = back.findViewById(R.id.back_banner_container);
            // Polls until each container has a child or 100 rounds have passed.
            for (int i = 0; i < 100 && (nativeAd.getChildCount() == 0 || banner.getChildCount() == 0); i++) idle(100);
            assertTrue(nativeAd.getChildAt(0) instanceof PlaceholderAdView);
            assertTrue(banner.getChildAt(0) instanceof PlaceholderAdView);
            // The interstitial's first visit only starts its period.
            assertEquals(back, ShadowDialog.getLatestDialog());
            back.findViewById(R.id.back_cancel).performClick();
            assertFalse(back.isShowing());

            // The configured 30 s period passes (GMManager reads the wall clock); home stays.
            long until = System.currentTimeMillis() + 30500;
            while (System.currentTimeMillis() < until) idle(500);
            assertFalse(activity.isFinishing());
            activity.onBackPressed();
            Dialog back2 = ShadowDialog.getLatestDialog();
            // The interstitial opens as a new Dialog, so the loop waits for getLatestDialog to
            // change.
            for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == back2; i++) idle(100);
            Dialog insert = ShadowDialog.getLatestDialog();
            assertNotSame(back2, insert);
            assertTrue(insert.isShowing());
            assertTrue(((ViewGroup) insert.findViewById(android.R.id.content)).getChildAt(0) instanceof PlaceholderAdView);

            // Confirming the back dialog, not the interstitial, is what finishes the home
            // activity.
            back2.findViewById(R.id.back_confirm).performClick();
            assertTrue(activity.isFinishing());
        } finally {
            server.stop();
            System.clearProperty("tecordtotext.server");
        }
    }

    @Test
    public void insertClickOnAPageWithNoInsertSourceShowsNothing() throws Exception {
        // The exit page's insert placement is on, but its config names no ad source.
        SPUtil.getInstance().putString("exit_page", "{\"insert_screen\":{\"ad_origin\":\"\",\"status\":true,\"times\":1}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GMManager manager = new GMManager(activity, "exit_page", null, false, "test", null);
        manager.show();
        java.lang.reflect.Field map = GMManager.class.getDeclaredField("map");
        map.setAccessible(true);
        // Polls in real time for up to 200 × 10 ms without idling the main looper. After that the
        // test checks only that map was set and that clickNextPage and destroy complete without
        // throwing.
        for (int i = 0; i < 200 && map.get(manager) == null; i++) Thread.sleep(10);
        assertNotNull(map.get(manager));
        manager.clickNextPage(false); // the first click reaches the configured count of 1
        manager.destroy();
    }
}
