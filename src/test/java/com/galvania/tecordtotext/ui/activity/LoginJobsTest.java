/*
 * Runs the account jobs against a StubServer whose base address each test puts in the server
 * property: phone login and silent re-login, register and password reset, logout and account
 * deletion, and the VIP pay flow. The Accounts helpers build and fill the login and code forms.
 * Results are read from the stored preferences, OtherUtils and the latest toast or alert dialog.
 * Several tests replace or stop the server partway through so that a later call fails. The pay
 * checks advance the looper clock past the delay before the payment question appears.
 */
package com.galvania.tecordtotext.ui.activity;

import static com.galvania.tecordtotext.ui.activity.Accounts.PWD;
import static com.galvania.tecordtotext.ui.activity.Accounts.await;
import static com.galvania.tecordtotext.ui.activity.Accounts.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.elmemex.base.util.SPUtil;
import com.galvania.tecordtotext.R;
import com.galvania.tecordtotext.utils.LoginUtils;
import com.galvania.tecordtotext.utils.OtherUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

/** Phone login, register / forgot password, logout / delete account and the VIP page (J24, J25, J27, J28). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp") // a phone screen: Accounts.login taps only what is shown
public class LoginJobsTest {
    private static final String MOBILE = "13800138000";
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and baseUrl carries the one chosen.
        server = StubServer.start(0);
        System.setProperty("tecordtotext.server", server.baseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty("tecordtotext.server");
        // Stops whichever server the field holds at the end, including one a test swapped in.
        server.stop();
    }

    private static SPUtil sp() {
        return SPUtil.getInstance();
    }

    @Test
    public void phoneLoginStoresUserAndSilentReLoginRefreshesIt() throws Exception {
        // Registers the account directly on the stub so there is a user for login to match.
        Accounts.registerOnServer(server, MOBILE);

        // The last argument is whether the agreement box is ticked.
        LoginActivity unticked = Accounts.login(MOBILE, PWD, false);
        assertEquals("请先勾选下方选框", ShadowToast.getTextOfLatestToast());
        LoginActivity wrong = Accounts.login(MOBILE, "wrong999", true);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast()); // the server's message
        assertFalse(unticked.isFinishing() || wrong.isFinishing());
        // Neither failed attempt stored a user.
        assertEquals("", sp().getString("userbean"));

        assertTrue(Accounts.login(MOBILE, PWD, true).isFinishing());
        assertTrue(sp().getBoolean("islogin"));
        assertTrue(sp().getString("userbean").contains("\"msg\":\"OK\""));
        assertTrue(OtherUtils.getUserId() > 0);
        assertFalse(OtherUtils.isVip());

        // The start-up re-login picks up what the server now says.
        server.setVip(MOBILE, 12);
        // Re-logs in with the stored credentials; VIP state is polled because it changes only once
        // the reply is handled.
        LoginUtils.INSTANCE.loginByMobile();
        await(OtherUtils::isVip);
    }

    @Test
    public void phoneLoginOnAReplyThatIsNoJsonSaysItFailed() throws Exception {
        // A bare loopback HTTP server on a free port that answers every path with the same HTML
        // body and status 200.
        HttpServer html = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        html.createContext("/", ex -> {
            byte[] b = "<html>busy</html>".getBytes();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        html.start();
        try {
            // Replaces the stub's address for this test only; the after-method clears the property
            // and stops the stub.
            System.setProperty("tecordtotext.server", "http://127.0.0.1:" + html.getAddress().getPort());
            assertFalse(Accounts.login(MOBILE, PWD, true).isFinishing());
            assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        } finally {
            // Stopped at once, even when an assertion above fails.
            html.stop(0);
        }
    }

    @Test
    public void registerThenForgotPasswordThenRememberedLogin() throws Exception {
        String reg = RegisteredOrForgetActivity.Companion.getTYPE_REGISTERED();
        // With the box unticked, the register form stays open.
        assertFalse(Accounts.codeForm(server, reg, MOBILE, PWD, false).isFinishing());
        assertEquals("请先勾选下方按钮", ShadowToast.getTextOfLatestToast());
        assertTrue(Accounts.codeForm(server, reg, MOBILE, PWD, true).isFinishing());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // Registering the same number again is refused, so the form shows a different toast.
        Accounts.codeForm(server, reg, MOBILE, PWD, true);
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());

        RegisteredOrForgetActivity forget = Accounts.codeForm(server,
                RegisteredOrForgetActivity.Companion.getTYPE_FORGET(), MOBILE, "newpass66", false);
        // Finishing follows the server reply, so it is polled.
        await(forget::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // LoginActivity logs in by itself with the remembered (new) password.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        await(login::isFinishing);
        assertTrue(sp().getBoolean("islogin"));
        assertTrue(sp().getString("userbean").contains("\"msg\":\"OK\""));
        assertFalse(OtherUtils.isVip());
    }

    /** Taps the confirm button of the dialog fragment MyActivity just showed. */
    private static void confirm(MyActivity my) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = my.getSupportFragmentManager().getFragments();
        // The dialog just shown is the last fragment in the list, after the activity's other
        // fragments.
        DialogFragment dialog = (DialogFragment) fragments.get(fragments.size() - 1);
        dialog.requireView().findViewById(R.id.user_confirm_yes).performClick();
    }

    @Test
    public void logoutAndDeleteAccount() throws Exception {
        Accounts.registerOnServer(server, MOBILE);
        Accounts.login(MOBILE, PWD, true);
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        // The name label shows the prefix followed by the logged-in user's id.
        assertEquals("用户" + OtherUtils.getUserId(), ((TextView) my.findViewById(R.id.tv_user_name)).getText().toString());

        my.findViewById(R.id.loginOut).performClick();
        confirm(my);
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertFalse(sp().getBoolean("islogin"));
        assertEquals("", sp().getString("userbean"));
        // With nobody logged in, delete account answers with the not-logged-in toast.
        my.findViewById(R.id.delete_user).performClick();
        awaitToast("未登录");

        Accounts.login(MOBILE, PWD, true);
        my = Robolectric.buildActivity(MyActivity.class).setup().get();
        my.findViewById(R.id.delete_user).performClick();
        confirm(my);
        awaitToast("注销成功");
        assertFalse(sp().getBoolean("islogin"));
        assertEquals("", sp().getString("userbean"));
        Accounts.login(MOBILE, PWD, true);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast()); // gone from the server
    }

    @Test
    public void deleteAccountTheServerRefusesSaysSo() throws Exception {
        Accounts.registerOnServer(server, MOBILE);
        Accounts.login(MOBILE, PWD, true);
        // The replacement stub shares no state with the first, so the delete request meets an
        // unknown user while the phone still holds a login.
        server.stop();
        server = StubServer.start(0); // knows no such user
        System.setProperty("tecordtotext.server", server.baseUrl());
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        my.findViewById(R.id.delete_user).performClick();
        confirm(my);
        awaitToast("注销失败");
        // loadingDialog is read directly to check that it is dismissed after the failure.
        assertFalse(my.loadingDialog.isShowing());
        // A refused deletion keeps the local login.
        assertTrue(sp().getBoolean("islogin"));
    }

    /** Taps pay on the VIP page and lets the 8 s pass after which it asks whether the payment went through. */
    private static void payAndWait(VipActivity vip) {
        vip.findViewById(R.id.payBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
    }

    @Test
    public void vipPayCheckGoesWithItsScreenAndEndsOnAFailedReLogin() throws Exception {
        Accounts.registerOnServer(server, MOBILE);
        Accounts.login(MOBILE, PWD, true);
        PackageInfo alipay = new PackageInfo();
        // Registers the payment app's package with the shadow package manager before pay is
        // tapped.
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);

        ActivityController<VipActivity> left = Robolectric.buildActivity(VipActivity.class).setup();
        ((CompoundButton) left.get().findViewById(R.id.smooth_check_box)).setChecked(true);
        left.get().findViewById(R.id.payBtn).performClick();
        left.pause().stop().destroy(); // the user leaves before the 8 s are up
        // The 8 s pass with no screen left, and no question dialog may appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        ((CompoundButton) vip.findViewById(R.id.smooth_check_box)).setChecked(true);
        sp().putString("userpwd", "wrong999"); // changed elsewhere: the phone re-login is refused
        payAndWait(vip);
        // The positive answer re-logs in to check; the refused re-login ends in the request-failed
        // toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("请求失败，请稍后重试");
        // The loading dialog must be dismissed on this failure path too.
        assertFalse(vip.loadingDialog.isShowing());

        // Clears the recorded toasts so that the previous identical toast cannot meet the next
        // wait.
        ShadowToast.reset();
        sp().putBoolean("isloginbythird", true).putString("openid", "unknown-openid"); // the third-party one too
        payAndWait(vip);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("请求失败，请稍后重试");
        assertFalse(vip.loadingDialog.isShowing());
        // Neither failed re-login made the user VIP.
        assertFalse(OtherUtils.isVip());
    }

    @Test
    public void vipPurchaseNeverPaysAndGatesHold() throws Exception {
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        // When logged out, pay sends the user to LoginActivity.
        vip.findViewById(R.id.payBtn).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(vip).getNextStartedActivity().getComponent().getClassName());

        Accounts.registerOnServer(server, MOBILE);
        Accounts.login(MOBILE, PWD, true);
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
        vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        ((CompoundButton) vip.findViewById(R.id.smooth_check_box)).setChecked(true);
        vip.findViewById(R.id.payBtn).performClick();
        // The order page loads inside the activity's WebView, at the stub's address, with the
        // chosen pay type and plan.
        assertTrue(shadowOf((android.webkit.WebView) vip.findViewById(R.id.web)).getLastLoadedUrl()
                .startsWith(server.baseUrl() + "/pay/order?pay_type=ALI&vip_type=VIP13"));
        // Once the 8 s delay has passed, the question dialog is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "是": re-login and check
        // The stub records no payment, so the check reports failure and the page stays open.
        awaitToast("支付失败");
        assertFalse(OtherUtils.isVip());
        assertFalse(vip.isFinishing());

        // Only a server-side VIP change followed by a re-login makes the user VIP.
        server.setVip(MOBILE, 13);
        LoginUtils.INSTANCE.loginByMobile();
        await(OtherUtils::isVip);
        // Once the user is VIP, pay answers with a toast.
        vip.findViewById(R.id.payBtn).performClick();
        assertEquals("您已是VIP", ShadowToast.getTextOfLatestToast());
    }
}
