/*
 * Walks the whole start path under Robolectric with native graphics on a 360×740 dp screen. It
 * starts the launcher activity named in the manifest, accepts the agreement with a real click, and
 * lets the splash run until it starts HomeActivity. It then skips the first-run guide, collects
 * the visible texts of the home window, checks for three labels and renders the window into a PNG.
 * The stub server and its system property are torn down in finally.
 */
package com.galvania.tecordtotext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmemex.base.AgreementActivity;
import com.galvania.tecordtotext.ui.activity.FirstGuideActivity;
import com.galvania.tecordtotext.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The host's part of a start: stub server up, the launcher from the manifest, the agreement accepted,
 * the first-run guide skipped, then the home screen's texts printed and drawn to a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /** Idles the main looper (fake clock) while worker threads run, until an activity is started. */
    static Intent nextStarted(Activity from, int seconds) throws InterruptedException {
        // Each round checks first, so an activity that has already started returns at once. Each
        // round then sleeps 20 ms for worker threads and advances the looper 50 ms; 30 seconds
        // gives 600 rounds.
        for (int i = 0; i < seconds * 20; i++) {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return null;
    }

    /**
     * Walks the tree depth-first. A view that is not VISIBLE hides its whole subtree, and a
     * TextView counts only if it has non-empty text and some part on screen.
     */
    static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.getGlobalVisibleRect(new Rect())) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void launcherLeadsThroughAgreementAndGuideToHome() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("tecordtotext.server", server.baseUrl());
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            assertEquals("com.elmemex.ad.SplashActivity", launch.getComponent().getClassName());
            // The activity class is loaded by the name taken from the manifest's launcher entry.
            Activity splash = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

            // A fresh install: the agreement comes first; the person taps "agree".
            Intent agreementIntent = shadowOf(splash).getNextStartedActivity();
            assertEquals(AgreementActivity.class.getName(), agreementIntent.getComponent().getClassName());
            Activity agreement = Robolectric.buildActivity(AgreementActivity.class, agreementIntent).setup().get();
            agreement.findViewById(com.elmemex.base.R.id.agreement_agree).performClick();
            assertTrue(agreement.isFinishing());
            // Hands the agreement's own result code back to the splash, as the system would when
            // AgreementActivity finishes.
            shadowOf(splash).receiveResult(agreementIntent, shadowOf(agreement).getResultCode(), null);

            // The splash shows its ad and goes on to the home screen.
            Intent homeIntent = nextStarted(splash, 30);
            assertNotNull("the splash never went on", homeIntent);
            assertEquals(HomeActivity.class.getName(), homeIntent.getComponent().getClassName());
            // setup() runs create, start and resume, after which HomeActivity starts the guide.
            ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();

            // The first-run guide opens over it; the person skips it.
            Intent guideIntent = nextStarted(home.get(), 5);
            assertEquals(FirstGuideActivity.class.getName(), guideIntent.getComponent().getClassName());
            // Home is paused and stopped while the guide is in front, then brought back once the
            // guide has finished.
            home.pause().stop();
            Activity guide = Robolectric.buildActivity(FirstGuideActivity.class, guideIntent).setup().get();
            guide.findViewById(R.id.skip).performClick();
            assertTrue(guide.isFinishing());
            home.restart().start().resume();
            // Two seconds of fake time let work posted by the restored home screen run before the
            // screen is read and drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

            View decor = home.get().getWindow().getDecorView();
            List<String> shown = new ArrayList<>();
            texts(decor, shown);
            System.out.println("Screen " + home.get().getClass().getSimpleName() + ":");
            for (String s : shown) System.out.println("  " + s);
            // containsAll ignores order and extra texts; on failure, the message lists every text
            // found.
            assertTrue(shown.toString(), shown.containsAll(List.of("首页", "文件库", "工具")));

            // The bitmap takes the laid-out size of the decor view; a zero width or height would
            // make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The file goes under build.dir when that property is set, otherwise under target in
            // the working directory.
            File png = new File(System.getProperty("build.dir", System.getProperty("user.dir") + "/target"), "home.png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png);
            assertTrue(png.length() > 0);
        } finally {
            server.stop();
            System.clearProperty("tecordtotext.server");
        }
    }
}
