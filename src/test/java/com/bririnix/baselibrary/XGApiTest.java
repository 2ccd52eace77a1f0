/*
 * Drives XGApi through the example GameActivity that testsupport.Host starts, with Host.server
 * answering as both the aggregator and the channel platform, and checks what reaches the game's
 * result fields. Each test begins logged out. Cross-thread work is awaited with Host.await.
 * Robolectric only records started activities, so channelLogin and payWithCoins build
 * LoginActivity and ChargeActivity from the recorded intents and press their buttons by hand.
 * Within a test, role and pay checks need channelLogin first, because the aggregator user id comes
 * from that login.
 */
package com.bririnix.baselibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.bririnix.baselibrary.constant.LoginContants;
import com.bririnix.baselibrary.entity.GamePropsInfo;
import com.bririnix.baselibrary.interfaceevent.UserLoginEvent;
import com.bririnix.baselibrary.util.OnPermission;
import com.bririnix.baselibrary.util.PermissionsUtils;
import com.example.game.GameActivity;
import com.wancms.sdk.WancmsSDKAppService;
import com.wancms.sdk.WancmsSDKManager;
import com.wancms.sdk.ui.ChargeActivity;
import com.wancms.sdk.domain.LoginErrorMsg;
import com.wancms.sdk.ui.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.dialog.SignOutDialog;
import app.floatwindow.FloatWindow;
import app.login.RechargeView;
import testsupport.Host;

/** XGApi's jobs as the example host calls them, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class XGApiTest {
    private Application app;
    private GameActivity game;

    @Before
    public void setUp() {
        // Login state lives in singletons and statics that outlive a single test, so it is reset
        // before the host activity starts.
        LoginContants.getInstance().setAccount(null);
        LoginContants.getInstance().setUserId(null);
        LoginContants.getInstance().setChannelUserId(null);
        WancmsSDKAppService.isLogin = false;
        app = RuntimeEnvironment.getApplication();
        // Host.start() already runs init, which is why initResult is already set at the top of the
        // first test.
        game = Host.start();
    }

    /** Logs in on the channel's login screen (quick register), then waits for the game's result. */
    private void channelLogin(String username) {
        game.login();
        // Robolectric only records the started intent, so LoginActivity is built from it and
        // driven by hand.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        login.quickRegisterView.usernameInput.setText(username);
        login.quickRegisterView.passwordInput.setText("secret1");
        login.quickRegisterView.submitButton.performClick();
        // The login result arrives off the test thread, hence the wait.
        Host.await(() -> game.loginResult != null);
    }

    @Test
    public void initReportsSuccessWhetherPermissionsAreGrantedOrDenied() {
        assertEquals(0, game.initResult.getErrorCode());
        assertEquals("初始化成功", game.initResult.getErrorMesage());
        assertNotNull(WancmsSDKManager.instance);
        assertEquals("V1.1.2", XGApi.getInstance().sdkVerision());
        XGApi.getInstance().initApplication(app);
        XGApi.getInstance().handleIntent(game, new Intent());
        XGApi.getInstance().onRequestPermissionsResult(game, 1, new String[0], new int[0]);
        List<String> logged = new ArrayList<>();
        // The proxy logs each pass-through call under dyna_MCHSdkProxy, which is how these calls
        // are observed.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("dyna_MCHSdkProxy")) logged.add(item.msg);
        assertTrue(logged.containsAll(Arrays.asList("mCHApplication", "handleIntent", "onRequestPermissionsResult")));

        // Denied: a runtime request is made, and init still succeeds.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // Cleared so the assert below proves that the second init reported again.
        game.initResult = null;
        XGApi.getInstance().init(game, true);
        // Running the posted main-thread work lets the permission request go out, and Robolectric
        // records it as an activity started for result.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(game).getNextStartedActivityForResult());
        assertEquals(0, game.initResult.getErrorCode());
    }

    @Test
    public void permissionAnswerIsSplitIntoGrantedAndDenied() {
        List<Object> calls = new ArrayList<>();
        OnPermission callback = new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean isAll) {
                calls.add("has " + granted + " " + isAll);
            }

            @Override
            public void noPermission(List<String> denied, boolean quick) {
                calls.add("no " + denied);
            }
        };
        String phone = Manifest.permission.READ_PHONE_STATE, write = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // With both permissions already held, the callback fires synchronously with both names and
        // isAll true.
        PermissionsUtils.with(game).permission(phone, write).request(callback);
        assertEquals(Arrays.asList("has [" + phone + ", " + write + "] true"), calls);

        calls.clear();
        shadowOf(app).denyPermissions(phone, write);
        PermissionsUtils.with(game).permission(phone, write).request(callback);
        shadowOf(Looper.getMainLooper()).idle();
        // The runtime request appears as a started-for-result intent that carries the names asked
        // for.
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        String names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
        assertArrayEquals(new String[] {phone, write}, request.intent.getStringArrayExtra(names));
        // Answers with one grant and one denial, so the callback is split: hasPermission gets the
        // granted name with isAll false, then noPermission gets the denied one.
        Intent answer = new Intent().putExtra(names, new String[] {phone, write})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, answer);
        assertEquals(Arrays.asList("has [" + phone + "] false", "no [" + write + "]"), calls);
    }

    @Test
    public void loginReportsTheAggregatorUserOrItsRefusal() {
        channelLogin("player01");
        assertEquals(0, game.loginResult.getErrorCode());
        assertEquals("player01", game.loginResult.getAccount());
        // The user id comes from the aggregator's answer, while the channel user id is the channel
        // account name.
        assertEquals("100001", game.loginResult.getUserId());
        assertEquals("100001", LoginContants.getInstance().getUserId());
        assertEquals("player01", LoginContants.getInstance().getAccount());
        assertEquals("player01", LoginContants.getInstance().getChannelUserId());

        game.loginResult = null;
        Map<String, String> params = new HashMap<>();
        params.put("appid", "6001");
        params.put("gameid", "6001");
        // An empty channel_uid is refused with 1001, and the earlier user id is left in place.
        params.put("channel_uid", "");
        UserLoginEvent.getInstance().startLogin(game, 1, params);
        Host.await(() -> game.loginResult != null);
        assertEquals(1001, game.loginResult.getErrorCode());
        assertEquals("登录参数错误", game.loginResult.getErrorMesage());
        assertEquals("100001", LoginContants.getInstance().getUserId());

        // A null activity starts no login screen.
        XGApi.getInstance().login(null);
        assertNull(shadowOf(app).getNextStartedActivity());

        game.loginResult = null;
        game.login();
        // Calling the channel's listener with an error reports error code 1 to the game
        // synchronously.
        LoginActivity.loginListener.loginError(new LoginErrorMsg()); // the channel's login fails
        assertEquals(1, game.loginResult.getErrorCode());
    }

    @Test
    public void logoutClearsTheUserAndTheFloatBallItemReportsIt() {
        channelLogin("player02");
        XGApi.getInstance().logout(game);
        // Logout blanks the account and user id rather than setting them to null.
        assertEquals("", LoginContants.getInstance().getAccount());
        assertEquals("", LoginContants.getInstance().getUserId());
        assertEquals(View.VISIBLE, FloatWindow.floatLayout.getVisibility());
        // The float ball's logout item reports 0 to the game's logout listener.
        FloatWindow.instance.logoutLayout.performClick();
        assertEquals(Integer.valueOf(0), game.logoutResult);
    }

    /**
     * Native graphics give the TextViews real text measurement, so their line counts mean
     * something.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void exitShowsTheSignOutDialogWithItsLabelsOnOneLine() {
        XGApi.getInstance().exit(game);
        SignOutDialog exit = (SignOutDialog) ShadowDialog.getLatestDialog();
        // Line counts stay 0 until the dialog has been laid out, so this waits for layout first.
        Host.await(() -> exit.tvExit.getLineCount() > 0);
        assertTrue(exit.isShowing());
        assertEquals(1, exit.tvGuide.getLineCount());
        assertEquals(1, exit.tvExit.getLineCount());
    }

    @Test
    public void rolePostsToTheAggregatorThenTheChannelUnlessTestPacket() {
        channelLogin("player03");
        game.submitRole();
        // Waits for both posts: the game's result and the role reaching the platform.
        Host.await(() -> game.roleResult != null && Host.server.platform.roles.size() == 1);
        assertEquals(Integer.valueOf(1), game.roleResult);
        Map<String, String> posted = Host.server.aggregator.roles().get(0);
        // The aggregator receives the channel user id and the role name, while the platform gets
        // the role id.
        assertEquals("player03", posted.get("channel_uid"));
        assertEquals("Hero", posted.get("role_name"));
        assertEquals("role-1", Host.server.platform.roles.get(0).get("roleid").getAsString());

        // Refused (a channel user the aggregator never saw): no result, nothing reported.
        game.roleResult = null;
        // A channel user unknown to the aggregator has the role refused.
        LoginContants.getInstance().setChannelUserId("stranger");
        game.submitRole();
        // With no result to wait on, the single log entry of the role request marks that its
        // answer came back.
        Host.await(() -> ShadowLog.getLogsForTag("dyna_SubmitRoleRequest").size() == 1);
        assertNull(game.roleResult);
        assertEquals(1, Host.server.aggregator.roles().size());

        // Test packet: straight to the channel.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("XG_TEST_PACKET", true);
        XGApi.getInstance().init(game, true);
        game.submitRole();
        Host.await(() -> Host.server.platform.roles.size() == 2);
        // Under the test packet the role skips the aggregator, and no result reaches the game.
        assertNull(game.roleResult);
        assertEquals(1, Host.server.aggregator.roles().size());
    }

    @Test
    public void payChecksThenOrdersAndOpensThePaymentScreen() {
        // A price of 0 or an empty order id is refused with 8 before any request is made, so no
        // wait is needed.
        game.pay("A1", 0);
        assertEquals(8, game.payResult.getErrorCode());
        game.pay("", 600);
        assertEquals(8, game.payResult.getErrorCode());
        game.payResult = null;
        GamePropsInfo props = new GamePropsInfo();
        props.setGameOrderId("A1");
        props.setPropsPrice(600);
        // A null activity is refused the same way.
        XGApi.getInstance().pay(null, props);
        assertEquals(8, game.payResult.getErrorCode());

        // Not logged in on the aggregator: the order is refused.
        game.payResult = null;
        game.pay("A1", 600);
        // The aggregator's refusal arrives asynchronously, and no payment screen opens.
        Host.await(() -> game.payResult != null);
        assertEquals(1002, game.payResult.getErrorCode());
        assertEquals("用户未登录", game.payResult.getErrorMesage());
        assertNull(shadowOf(app).getNextStartedActivity());

        channelLogin("player04");
        game.pay("A100", 600);
        Host.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ChargeActivity.class.getName(), intent.getComponent().getClassName());
        // A price of 600 becomes a money extra of 6.0, so prices here are in hundredths.
        assertEquals(6.0, intent.getDoubleExtra("money", 0), 0);
        // attach ends with the game order id after an underscore.
        assertEquals("XG6001000001_A100", intent.getStringExtra("attach"));

        // The channel's answer, paying in platform coins: none yet (failure), then credited.
        payWithCoins(intent);
        assertEquals(1, game.payResult.getErrorCode());
        // After crediting 10000, a second order pays and the game gets 0.
        Host.server.platform.credit("player04", 10000);
        game.pay("A101", 600);
        Host.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        payWithCoins(shadowOf(app).getNextStartedActivity());
        assertEquals(0, game.payResult.getErrorCode());

        // No listener: the result is dropped.
        game.payResult = null;
        // With no pay listener, even an order refused at once reaches no result field.
        XGApi.getInstance().setSdkPayListener(null);
        game.pay("A2", 0);
        assertNull(game.payResult);
    }

    private void payWithCoins(Intent intent) {
        game.payResult = null;
        // Reset so the wait below sees the channel list this ChargeActivity loads, not one left
        // from an earlier payment.
        RechargeView.channelList = null;
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, intent).setup().get();
        Host.await(() -> RechargeView.channelList != null);
        // The pay button's result travels back to the game asynchronously.
        charge.rechargeView.payButton.performClick();
        Host.await(() -> game.payResult != null);
    }

    @Test
    public void lifecycleShowsRestartsAndRecyclesTheChannel() {
        channelLogin("player05");
        // Hidden first so the checks show which lifecycle step brings the float ball back.
        FloatWindow.hideFloat();
        Host.controller.pause().stop();
        assertEquals(View.VISIBLE, FloatWindow.floatLayout.getVisibility());
        // Cleared so the next started service is the one from restart.
        shadowOf(app).clearStartedServices();
        Host.controller.restart();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(WancmsSDKAppService.class.getName(), service.getComponent().getClassName());
        // Restart tells WancmsSDKAppService through the login_success extra that the user is
        // logged in.
        assertEquals("login_success", service.getStringExtra("login_success"));
        FloatWindow.hideFloat();
        Host.controller.start().resume();
        assertEquals(View.VISIBLE, FloatWindow.floatLayout.getVisibility());
        Host.controller.pause().stop().destroy();
        // Destroy releases the float window and leaves floatLayout null.
        assertNull(FloatWindow.floatLayout);
    }
}
