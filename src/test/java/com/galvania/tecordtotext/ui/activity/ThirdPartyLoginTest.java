/*
 * Checks the QQ and WeChat login buttons on a phone-sized screen where neither app is installed.
 * Until the agreement box is ticked, both show the same tick-the-box toast. After ticking, each
 * shows its own missing-app toast, and the user is neither logged in nor taken off the screen.
 */
package com.galvania.tecordtotext.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.elmemex.base.util.SPUtil;
import com.galvania.tecordtotext.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J26: with neither QQ nor WeChat installed, both buttons end in the app's own message. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp") // a phone screen: only what is shown there is tapped
public class ThirdPartyLoginTest {

    /**
     * Taps the button only if it is shown, runs pending main-thread work, and returns the newest
     * toast text for comparison.
     */
    private static String tap(LoginActivity a, int button) {
        Accounts.tapShown(a.findViewById(button));
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void qqAndWeChatNeedTheAgreementThenTheirApp() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("请先勾选下方选框", tap(a, R.id.qqLoginBtn));
        assertEquals("请先勾选下方选框", tap(a, R.id.weChatLoginBtn));

        // Ticking the agreement box changes which message each button shows.
        Accounts.tapShown(a.findViewById(R.id.smooth_check_box));
        assertEquals("你的设备未安装QQ客户端", tap(a, R.id.qqLoginBtn));
        assertEquals("您的设备未安装微信客户端", tap(a, R.id.weChatLoginBtn));
        assertFalse(a.isFinishing());
        // The stored login flag must still be false.
        assertFalse(SPUtil.getInstance().getBoolean("islogin"));
    }
}
