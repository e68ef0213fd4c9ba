/*
 * Drives the profile screen end to end under Robolectric. It builds the home screen, taps the
 * avatar, and then follows each row's started intent into a real activity built from that intent.
 * The server address comes from a system property. At first the property points at a local port
 * that is never opened, so the first feedback send fails and its text is kept. It is then pointed
 * at a stub server that records each submitted message. The property is cleared after the test so
 * later tests do not inherit it.
 */
package com.galvania.tecordtotext.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elmemex.base.AgreementContentActivity;
import com.elmemex.base.BaseConstant;
import com.elmemex.base.util.SPUtil;
import com.galvania.tecordtotext.R;
import com.galvania.tecordtotext.ui.fragment.MainFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

/** J29: the profile screen from the home avatar, what each of its rows opens, and feedback and complaint sent. */
@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

    @After
    public void tearDown() {
        System.clearProperty("tecordtotext.server");
    }

    /**
     * Pops the next intent that `from` started and has not yet been read. It checks that the
     * intent targets the expected class, then builds and sets up that activity from the same
     * intent so its extras arrive as in the app.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    @Test
    public void profileOpensAboutAgreementsSendsFeedbackAndComplaintAndCopiesSupportMail() throws Exception {
        // Loopback port 1 makes the first real submit end in a connection error rather than reach
        // a server.
        System.setProperty("tecordtotext.server", "http://127.0.0.1:1");
        // These stored flags are written before HomeActivity is built, because its setup reads
        // them.
        SPUtil.getInstance().putBoolean("notFirst", true).putBoolean("isShowCoupon", false).putBoolean("import", false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The avatar belongs to MainFragment's view, not the activity's own layout, so the
        // fragments are searched for it.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) f.requireView().findViewById(R.id.iv_user_avatar).performClick();
        }
        MyActivity my = follow(home, MyActivity.class);
        // With no login stored, the name field shows the login prompt instead of a user name.
        assertEquals("立即登录", ((TextView) my.findViewById(R.id.tv_user_name)).getText().toString());

        my.findViewById(R.id.about).performClick();
        AboutActivity about = follow(my, AboutActivity.class);
        assertEquals("V" + BaseConstant.INSTANCE.getVersionName(), ((TextView) about.findViewById(R.id.version)).getText().toString());
        // Guards against a missing version name being printed as the text "null" after the "V".
        assertFalse(((TextView) about.findViewById(R.id.version)).getText().toString().contains("null"));

        // The yhxy row opens the shared agreement screen on the service agreement, checked by its
        // title.
        my.findViewById(R.id.yhxy).performClick();
        AgreementContentActivity agreement = follow(my, AgreementContentActivity.class);
        assertEquals(my.getString(R.string.base_agreement_service_title),
                ((TextView) agreement.findViewById(R.id.agreement_content_title)).getText().toString());

        my.findViewById(R.id.feedback).performClick();
        FeedBackActivity feedback = follow(my, FeedBackActivity.class);
        // Submitting with empty text only shows the prompt toast.
        feedback.findViewById(R.id.message_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        EditText text = feedback.findViewById(R.id.message_text);
        text.setText("Works well");
        feedback.findViewById(R.id.message_submit).performClick(); // nothing listens: kept for a retry
        // Waits for the connection error toast; afterwards the screen stays open and the typed
        // text survives for a retry.
        Accounts.awaitToast("连接服务器出错");
        assertFalse(feedback.isFinishing());
        assertEquals("Works well", text.getText().toString());

        // Port 0 lets the system pick a free port, which baseUrl then includes.
        StubServer server = StubServer.start(0);
        try {
            // The same open screen is retried after this change, so the address is read at submit
            // time, not when the screen is built.
            System.setProperty("tecordtotext.server", server.baseUrl());
            feedback.findViewById(R.id.message_submit).performClick();
            Accounts.await(feedback::isFinishing);
            assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
            // The stub lists every body it received for a service, so exactly one feedback
            // arrived.
            assertEquals(List.of("Works well"), server.messages("passport.feedback"));

            my.findViewById(R.id.complaint).performClick();
            ComplaintActivity complaint = follow(my, ComplaintActivity.class);
            ((EditText) complaint.findViewById(R.id.message_text)).setText("Too many ads");
            complaint.findViewById(R.id.message_submit).performClick();
            Accounts.await(complaint::isFinishing);
            assertEquals(List.of("Too many ads"), server.messages("passport.complaint"));
        } finally {
            // Stopped in finally so that a failed assertion does not leave the port bound.
            server.stop();
        }

        // The email row copies the support address to the clipboard.
        my.findViewById(R.id.email).performClick();
        ClipboardManager clip = (ClipboardManager) my.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("support@mail.example", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
