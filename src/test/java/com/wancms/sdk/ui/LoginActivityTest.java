/*
 * Robolectric tests for LoginActivity as opened by the example host's login call. They cover quick
 * register, phone register with an SMS code and its countdown, login through the box app's
 * activity result, a refused login, the agreement link, and the stop, version and announcement
 * notices. setUp clears the static login state and pre-accepts both agreements before starting the
 * host. open() checks that game.login() queued LoginActivity and builds it from that intent.
 * assertLoggedIn holds every check a successful login must pass.
 */
package com.wancms.sdk.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.example.game.GameActivity;
import com.wancms.sdk.WancmsSDKAppService;
import com.wancms.sdk.WancmsSDKManager;
import com.wancms.sdk.floatwindow.FloatWebActivity;
import com.wancms.sdk.util.MResource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.device.ApiClient;
import app.dialog.AnnouncementDialogFragment;
import app.dialog.StopDialog;
import app.dialog.UpdateVersionDialog;
import app.floatwindow.FloatWindow;
import app.login.PhoneLoginView;
import app.login.QuickRegisterView;
import testsupport.Host;

/** The login screen's jobs (issue 5), opened by the example host's login call. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Package installed with Host.install so the box-login button finds the app instead of opening
     * the download page.
     */
    static final String BOX = "com.boxvendor.gamebox";
    GameActivity game;

    @Before
    public void setUp() {
        // These static fields persist between tests in the same JVM, so an earlier login or float
        // toggle is undone before each start.
        WancmsSDKAppService.isLogin = false;
        WancmsSDKAppService.userInfo = null;
        WancmsSDKAppService.floatOpen = true;
        FloatWindow.floatLayout = null;
        QuickRegisterView.agreed = true;
        PhoneLoginView.agreed = true;
        game = Host.start();
    }

    /** The game's login call opens the screen; the notices' answer is in once the looper idles. */
    LoginActivity open() {
        // The login call only queues an intent; the class-name check makes sure the screen built
        // next is the one the call asked for.
        game.login();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    static <T extends View> T view(View root, String id) {
        return root.findViewById(MResource.getIdByName(root.getContext(), "id", id));
    }

    static void tap(View root, String id) {
        view(root, id).performClick();
    }

    static void type(View root, String id, String text) {
        ((TextView) view(root, id)).setText(text);
    }

    static void awaitToast(String text) {
        Host.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** With the box app installed, its button starts QuickLoginActivity for request 9629. */
    static Intent boxRequest(LoginActivity login) {
        // Installing first makes jump_box start QuickLoginActivity for a result; the returned
        // intent is what receiveResult must be matched against.
        Host.install(BOX);
        login.boxTab.performClick();
        tap(login.boxLoginView.getRootView(), "jump_box");
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(9629, request.requestCode);
        return request.intent;
    }

    void assertLoggedIn(LoginActivity login, String username) {
        // A successful login must give error code 0, set userInfo and isLogin, finish the screen,
        // start a service with the login_success extra and show the float.
        Host.await(() -> game.loginResult != null);
        assertEquals(0, game.loginResult.getErrorCode());
        assertEquals(username, WancmsSDKAppService.userInfo.username);
        assertTrue(WancmsSDKAppService.isLogin);
        assertTrue(login.isFinishing());
        // Each call pops one started service, so this reads the first service started since the
        // host began.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("login_success", service.getStringExtra("login_success"));
        assertEquals(View.VISIBLE, FloatWindow.floatLayout.getVisibility());
    }

    @Test
    public void quickRegisterChecksInOrderThenLogsIn() {
        LoginActivity login = open();
        View page = login.quickRegisterView.getRootView();
        assertSame(page, login.contentLayout.getChildAt(0));
        TextView password = view(page, "et_password");
        // The eye icon toggles between a visible-password input type and text plus password.
        tap(page, "iv_pwdishow");
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        tap(page, "iv_pwdishow");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        // Tapping once clears the pre-set agreement; submit then checks, in order, the agreement,
        // the password and the username, each with its own toast.
        tap(page, "iv_agree");
        tap(page, "sumbit");
        assertEquals("请先同意用户隐私协议", ShadowToast.getTextOfLatestToast());
        tap(page, "iv_agree");
        tap(page, "sumbit");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(page, "et_password", "secret1");
        tap(page, "sumbit");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());

        // The name is registered beforehand so the server refuses it and the screen stays open.
        ApiClient.getInstance(game).quickRegister("taken01", "secret1");
        type(page, "et_username", "taken01");
        tap(page, "sumbit");
        awaitToast("用户名已存在");
        assertFalse(login.isFinishing());

        type(page, "et_username", "player01");
        tap(page, "sumbit");
        assertLoggedIn(login, "player01");
        assertEquals("player01", game.loginResult.getAccount());
    }

    @Test
    public void phoneRegisterSendsCodeCountsDownAndLogsIn() {
        LoginActivity login = open();
        login.phoneTab.performClick();
        View page = login.phoneLoginView.getRootView();
        assertSame(page, login.contentLayout.getChildAt(0));
        // The selected tab turns 0xFF1E88E5 and the other goes back to 0xFF333333.
        assertEquals(0xFF1E88E5, login.phoneTab.getCurrentTextColor());
        assertEquals(0xFF333333, login.quickTab.getCurrentTextColor());
        TextView getCode = view(page, "btn_get_identifycode");
        getCode.performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        String phone = "13800000001";
        type(page, "et_phone", phone);
        getCode.performClick();
        awaitToast("获取验证码成功,请查看手机!");
        // While counting down, the button is disabled and shows a seconds label; 61 s of looper
        // time must bring back the plain label.
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().endsWith("秒后重新获取"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());

        String code = Host.server.platform.lastSmsCode(phone);
        type(page, "et_password", "secret1");
        // Picks a code sure to differ from the real one: 111111 when the real code is 000000,
        // otherwise 000000.
        type(page, "et_yzm", code.equals("000000") ? "111111" : "000000");
        tap(page, "sumbit");
        awaitToast("验证码错误");
        type(page, "et_yzm", code);
        tap(page, "sumbit");
        assertLoggedIn(login, phone);

        // The manager's flag false opens the phone page first; a registered phone is refused.
        WancmsSDKManager.getInstance(game).showLogin(game, false, LoginActivity.loginListener);
        // A phone that has already registered gets a code, but submit is refused and the screen
        // stays.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        page = again.phoneLoginView.getRootView();
        assertSame(page, again.contentLayout.getChildAt(0));
        type(page, "et_phone", phone);
        tap(page, "btn_get_identifycode");
        awaitToast("获取验证码成功,请查看手机!");
        type(page, "et_password", "secret1");
        type(page, "et_yzm", Host.server.platform.lastSmsCode(phone));
        tap(page, "sumbit");
        awaitToast("此手机号已经注册过");
        assertFalse(again.isFinishing());
    }

    @Test
    public void boxLoginOpensBoxOrDownloadAndLogsInItsAccount() {
        LoginActivity login = open();
        login.boxTab.performClick();
        View page = login.boxLoginView.getRootView();
        tap(page, "jump_box");
        // Without the box app, jump_box opens a view intent ending in the agent query.
        Intent download = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString().endsWith("?ag=" + WancmsSDKAppService.agent));

        Intent request = boxRequest(login);
        // The started class is the box package followed by ".ui.QuickLoginActivity".
        assertEquals(BOX + ".ui.QuickLoginActivity", request.getComponent().getClassName());

        ApiClient.getInstance(game).quickRegister("boxuser1", "secret1");
        // RESULT_OK with username and password extras logs that account in as if typed.
        Intent account = new Intent().putExtra("username", "boxuser1").putExtra("password", "secret1");
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, account);
        assertLoggedIn(login, "boxuser1");
    }

    @Test
    public void refusedLoginShowsMessageAndStaysWithoutNotices() {
        LoginActivity login = open();
        ApiClient.getInstance(game).quickRegister("player02", "secret1");
        // A wrong password in the box result gives the server's error toast, with no login and no
        // result sent to the game.
        Intent account = new Intent().putExtra("username", "player02").putExtra("password", "wrong99");
        shadowOf(login).receiveResult(boxRequest(login), Activity.RESULT_OK, account);
        awaitToast("密码错误");
        assertFalse(login.isFinishing());
        assertFalse(WancmsSDKAppService.isLogin);
        assertNull(game.loginResult);
        // The notices' answer came before the login's: none was sent, none shows.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof StopDialog || dialog instanceof UpdateVersionDialog);
        }
        assertNull(login.getSupportFragmentManager().findFragmentByTag("announcement"));
    }

    @Test
    public void agreementLinkOpensWebPage() {
        LoginActivity login = open();
        // The agreement link starts FloatWebActivity, which must show the agreement title and load
        // exactly the url extra.
        tap(login.quickRegisterView.getRootView(), "tv_user_aggrement");
        Intent intent = shadowOf(login).getNextStartedActivity();
        FloatWebActivity web = Robolectric.buildActivity(FloatWebActivity.class, intent).setup().get();
        assertEquals("用户隐私协议", web.titleText.getText().toString());
        assertEquals(intent.getStringExtra("url"), shadowOf(web.webView).getLastLoadedUrl());
    }

    @Test
    public void noticesShowStopWhichStopsLoginThenVersionAndAnnouncement() {
        // All three notices are seeded: the stop dialog is shown first, the update dialog second,
        // and the announcement comes as the fragment tagged "announcement".
        Host.server.platform.setStopNotice("停服维护");
        Host.server.platform.setVersionNotice("2.0", "http://127.0.0.1/game-2.0.apk");
        Host.server.platform.setAnnouncement("公告", "新区开放");
        LoginActivity login = open();
        Host.await(() -> login.getSupportFragmentManager().findFragmentByTag("announcement") != null);
        Host.await(() -> ShadowDialog.getShownDialogs().size() >= 2);
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof StopDialog);
        UpdateVersionDialog update = (UpdateVersionDialog) ShadowDialog.getShownDialogs().get(1);
        assertTrue(update.isShowing());
        // Confirming the update opens the version's download URL as intent data.
        view(update.getWindow().getDecorView(), "sure").performClick();
        assertEquals("http://127.0.0.1/game-2.0.apk", shadowOf(login).getNextStartedActivity().getDataString());

        AnnouncementDialogFragment announcement =
                (AnnouncementDialogFragment) login.getSupportFragmentManager().findFragmentByTag("announcement");
        assertEquals("新区开放", announcement.contentText.getText().toString());
        announcement.closeButton.performClick();
        // The fragment is removed through a queued transaction, so the looper must idle before the
        // tag lookup returns null.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(login.getSupportFragmentManager().findFragmentByTag("announcement"));

        // The stop notice stays on a touch outside; back closes the screen and nobody logs in.
        StopDialog stop = (StopDialog) ShadowDialog.getShownDialogs().get(0);
        assertFalse(shadowOf(stop).isCancelableOnTouchOutside());
        stop.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
        assertNull(game.loginResult);
        // With the stop notice cleared, a fresh screen logs in normally.
        Host.server.platform.setStopNotice(null);
        LoginActivity again = open();
        again.quickRegisterView.usernameInput.setText("player05");
        again.quickRegisterView.passwordInput.setText("secret1");
        again.quickRegisterView.submitButton.performClick();
        assertLoggedIn(again, "player05");
    }
}
