package com.elmemex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.FrameLayout;

import com.elmemex.base.AgreementActivity;
import com.elmemex.base.util.SPUtil;
import com.galvania.tecordtotext.ui.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import stubserver.StubServer;

/** The cold start: agreement first when needed, then the splash, then the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SplashActivityTest {

    /**
     * Every test starts pointed at a closed port; a test that wants the stub server overrides the
     * property itself.
     */
    @Before
    public void pointServersAtClosedPort() {
        // Nothing listens there, so the ad-config fetch fails at once.
        System.setProperty("tecordtotext.server", "http://127.0.0.1:1");
    }

    @After
    public void clearServer() {
        System.clearProperty("tecordtotext.server");
    }

    /** Runs the main looper (fake clock) and waits for the worker threads until an activity is started or seconds pass. */
    private static Intent nextStarted(ShadowActivity shadow, int seconds) throws InterruptedException {
        // Runs seconds × 10 steps of 100 ms fake time and 30 ms real sleep. For seconds = 3 that
        // is 30 steps, 3 s fake and about 0.9 s real.
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadow.getNextStartedActivity();
            if (next != null) return next;
        }
        return null;
    }

    @Test
    public void acceptedAgreementShowsConfiguredSplashThenHome() throws Exception {
        // The stub server's config turns the start_page splash on.
        StubServer server = StubServer.start(0);
        try {
            System.setProperty("tecordtotext.server", server.baseUrl());
            SPUtil.getInstance().putBoolean(AgreementActivity.key, true);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            FrameLayout container = splash.findViewById(R.id.splash_container);

            boolean adShown = false;
            Intent next = null;
            // At most 300 steps of 50 ms fake time, 15 s in all.
            for (int i = 0; i < 300 && next == null; i++) {
                Thread.sleep(30);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                // The check runs on every round, so an ad that replaces the splash placeholder
                // fails the test even if it shows only briefly.
                if (container.getChildCount() > 0) {
                    adShown = true;
                    // The splash stand-in's block is orange; any other ad there has replaced the splash.
                    Drawable shown = container.getChildAt(0).getBackground();
                    assertTrue("not the splash placeholder in the splash container",
                            shown instanceof ColorDrawable && ((ColorDrawable) shown).getColor() == 0xFFFFCC80);
                }
                next = shadowOf(splash).getNextStartedActivity();
            }

            assertTrue("the configured splash ad was not shown", adShown);
            assertNotNull("the splash never went on", next);
            assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
            // The splash must finish itself after starting home.
            assertTrue(splash.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void agreementIsShownFirstAndSplashGoesOnOnlyAfterAcceptance() throws Exception {
        // This test never sets the agreement key, so the splash starts the agreement screen first.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);

        Intent agreement = shadow.getNextStartedActivity();
        assertNotNull("the agreement was not shown", agreement);
        assertEquals(AgreementActivity.class.getName(), agreement.getComponent().getClassName());
        // Three fake seconds with nothing started shows the splash is waiting for the agreement
        // result.
        assertNull("went on before the agreement was answered", nextStarted(shadow, 3));

        // What AgreementActivity does on "agree".
        SPUtil.getInstance().putBoolean(AgreementActivity.key, true);
        shadow.receiveResult(agreement, Activity.RESULT_OK, null);

        // The config fetch fails (closed port); the splash still goes on to the home screen.
        Intent next = nextStarted(shadow, 20);
        assertNotNull("the splash never went on after acceptance", next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
