package com.galvania.tecordtotext.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.galvania.tecordtotext.R;
import com.galvania.tecordtotext.utils.HttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Steps shared by the account and cloud tests: a person typing into the app's own screens. */
final class Accounts {
    /**
     * The one password used both to register and to log in.
     */
    static final String PWD = "abc12345";

    /** Idles the main looper until the condition holds (server replies arrive on worker threads). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Replies arrive on worker threads and post to the main looper. Idling it runs those
        // callbacks. After 60 s the final assert fails.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    static void awaitToast(String text) throws InterruptedException {
        // Only the latest toast is compared, so a later toast with other text hides this one.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** An account made earlier on the server (regcode, then registerByMobile with the code sent). */
    static void registerOnServer(StubServer s, String mobile) throws Exception {
        // The same map is reused: code and password are added to the mobile for the second call.
        Map<String, String> p = new TreeMap<>();
        p.put("mobile", mobile);
        post(p, "passport.regcode");
        // Must come after regcode, because the stub issues this code only then.
        p.put("code", s.codeFor(mobile));
        p.put("password", PWD);
        post(p, "passport.registerByMobile");
    }

    /**
     * Blocks until onSuccess. onFailure does nothing, so a failed call shows up as the 20 s latch
     * timeout.
     */
    private static void post(Map<String, String> p, String service) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        HttpUtils.getData(p, service, new HttpUtils.RequestCallback() {
            @Override
            public void onSuccess(String response) {
                done.countDown();
            }

            @Override
            public void onFailure(String msg, Exception e) {
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    /** Asserts that a person can see the view inside the window, then taps it. */
    static void tapShown(View v) {
        // getGlobalVisibleRect returns false when the view lies outside the laid-out window. The
        // message names it by its content description.
        assertTrue("not on screen: " + v.getContentDescription(), v.getGlobalVisibleRect(new Rect()));
        v.performClick();
    }

    /** Types the account into LoginActivity, ticks the agreement and taps login; waits for the reply. */
    static LoginActivity login(String mobile, String pwd, boolean agree) throws InterruptedException {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.etUserName)).setText(mobile);
        ((EditText) a.findViewById(R.id.etUserPwd)).setText(pwd);
        // The agreement box is tapped like a person would tap it, so it must be on screen too.
        if (agree) tapShown(a.findViewById(R.id.smooth_check_box));
        tapShown(a.findViewById(R.id.loginBtn));
        // The loading dialog closing marks the reply as handled.
        await(() -> !a.loadingDialog.isShowing());
        return a;
    }

    /** Fills RegisteredOrForgetActivity, asks for a code, types the one the server sent and submits. */
    static RegisteredOrForgetActivity codeForm(StubServer s, String type, String mobile, String pwd, boolean agree)
            throws InterruptedException {
        // The TYPE_KEY extra chooses which form opens, registration or password reset.
        RegisteredOrForgetActivity a = Robolectric.buildActivity(RegisteredOrForgetActivity.class,
                new android.content.Intent().putExtra(RegisteredOrForgetActivity.Companion.getTYPE_KEY(), type))
                .setup().get();
        ((EditText) a.findViewById(R.id.etUserName)).setText(mobile);
        a.findViewById(R.id.codeBtn).performClick();
        // The code must be sent before codeFor can return it.
        await(() -> !a.loadingDialog.isShowing());
        ((EditText) a.findViewById(R.id.etUserCode)).setText(s.codeFor(mobile));
        ((EditText) a.findViewById(R.id.etUserPwd)).setText(pwd);
        ((CompoundButton) a.findViewById(R.id.smooth_check_box)).setChecked(agree);
        a.findViewById(R.id.registerBtn).performClick();
        await(() -> !a.loadingDialog.isShowing());
        return a;
    }
}
