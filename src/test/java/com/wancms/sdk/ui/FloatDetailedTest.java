/*
 * Robolectric tests for the FloatDetailed user center as reached from the example host's float
 * ball, and for the exit dialog. The @Before login starts a fresh host and quick-registers USER
 * through the real login screen. It then empties the queue of started activities, so that next()
 * afterwards returns only intents the test itself caused. open() taps the float icon, builds
 * FloatDetailed from the queued intent, stores it in the static center and picks a tab, and page()
 * reads the fragment in the content container. The helpers are static and shared with
 * FloatDetailedListsTest, so they depend on the static game and center in that order: login, then
 * open, then page, clip or view.
 */
package com.wancms.sdk.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bririnix.baselibrary.XGApi;
import com.example.game.GameActivity;
import com.wancms.sdk.WancmsSDKAppService;
import com.wancms.sdk.util.MResource;
import com.wancms.sdk.util.Md5Util;
import com.wancms.sdk.util.UConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.security.Permission;
import java.time.Duration;

import app.dialog.*;
import app.floatwindow.FloatWindow;
import app.login.InputDialog;
import app.login.QuickRegisterView;
import stubserver.PlatformApi;
import testsupport.Host;

/** The user center opened from the example host's float ball: its frame, home, real-name, customer service; the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class FloatDetailedTest {
    /**
     * Account created in login; signed() and the assertions compare URLs, clipboard text and
     * labels against it.
     */
    static final String USER = "player01";
    /**
     * Static so the static helpers and FloatDetailedListsTest can reach the host that login
     * started.
     */
    static GameActivity game;
    /**
     * Last user center built by open(); clip() takes the clipboard service from it, so open must
     * run first.
     */
    static FloatDetailed center;

    /** A fresh host, logged in with a new account through its login screen (quick register). */
    @Before
    public void login() {
        // Static SDK flags outlive a test, so they are reset; the agreed flag lets quick register
        // pass without tapping the agreement.
        WancmsSDKAppService.isLogout = false;
        WancmsSDKAppService.floatOpen = true;
        QuickRegisterView.agreed = true;
        game = Host.start();
        game.login();
        // game.login() only queues the intent; the test builds LoginActivity from it to run its
        // lifecycle.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, next()).setup().get();
        screen.quickRegisterView.usernameInput.setText(USER);
        screen.quickRegisterView.passwordInput.setText("secret1");
        screen.quickRegisterView.submitButton.performClick();
        // Both must be set: open() later taps FloatWindow.instance.floatIcon.
        Host.await(() -> game.loginResult != null && FloatWindow.instance != null);
        // Drains every remaining queued intent; the empty body is intended, because the loop stops
        // once next() returns null.
        while (next() != null) {
        }
    }

    /** Taps the float ball, runs the user center and picks the tab. */
    static Fragment open(String tab) {
        FloatWindow.instance.floatIcon.performClick();
        // The float icon's click queues the FloatDetailed intent, which is built here with its
        // full setup lifecycle.
        center = Robolectric.buildActivity(FloatDetailed.class, next()).setup().get();
        view(center, tab).performClick();
        return page();
    }

    static Fragment page() {
        Host.await(() -> true);
        // Looks up whatever fragment currently fills float_detailed_content, so it reflects the
        // most recent tab tap.
        return center.getSupportFragmentManager().findFragmentById(view(center, "float_detailed_content").getId());
    }

    static Intent next() {
        // Pops the oldest activity the application started, or null when the queue is empty, as
        // checked in opensOnHomeAndSwitchesTabs.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static <T extends View> T view(View root, String id) {
        // Resource ids are resolved by name through MResource against the view's context;
        // findViewById yields null if the id is not under root.
        return root.findViewById(MResource.getIdByName(root.getContext(), "id", id));
    }

    static <T extends View> T view(Activity activity, String id) {
        return activity.findViewById(MResource.getIdByName(activity, "id", id));
    }

    static void toast(String text) {
        Host.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String clip() {
        ClipboardManager clipboard = (ClipboardManager) center.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip, so it throws if nothing has been copied yet.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    static void signed(Uri url, String base) {
        // Compares the URL with its query removed to base, then checks that gameid is 2002 and
        // username is USER.
        assertEquals(base, url.buildUpon().clearQuery().build().toString());
        assertEquals("2002 " + USER, url.getQueryParameter("gameid") + " " + url.getQueryParameter("username"));
        // The sign must be the MD5 of a string built from the URL's own logintime, e.g. logintime
        // T gives "username=player01&appkey=YOUR_APP_KEY&logintime=T".
        assertEquals(Md5Util.md5("username=" + USER + "&appkey=YOUR_APP_KEY&logintime=" + url.getQueryParameter("logintime")),
                url.getQueryParameter("sign"));
    }

    MainFragment home(int guides) {
        MainFragment home = (MainFragment) open("float_tab_main");
        // Waits for the player data and for exactly guides guide rows, so the text checks do not
        // race the load.
        Host.await(() -> home.result != null && home.gonglueList.size() == guides);
        return home;
    }

    @Test
    public void opensOnHomeAndSwitchesTabs() {
        UConstants.setServerUrl(Host.server.platformUrl() + "nothing/"); // the player's data fails to come
        MainFragment home = (MainFragment) open("float_tab_main");
        // With the player data failing, neither activity entry has anything to open.
        home.huodongLayout.performClick();
        home.activityText.performClick();
        assertNull(next()); // no activity page to open yet
        UConstants.setServerUrl(Host.server.platformUrl());
        // Tab ids and the fragment classes they must show are paired by index.
        String[] tabs = {"float_tab_welfare", "float_tab_server", "float_tab_deal", "float_tab_kefu"};
        Class<?>[] pages = {WelfareFragment.class, ServerFragment.class, DealFragment.class, CustomerServiceFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            view(center, tabs[i]).performClick();
            assertEquals(pages[i], page().getClass());
        }
    }

    @Test
    public void homeShowsPlayerRebateActivityGuidesAndLinks() throws Exception {
        PlatformApi platform = Host.server.platform;
        // A credit of 30 must show as "30.00", with two decimals.
        platform.credit(USER, 30);
        // Six lines of rebate text make the expand toggle meaningful: collapsed shows 4 lines,
        // expanded allows 100.
        platform.setFanli("1\n2\n3\n4\n5\n6");
        // Each entry is "type title". Home shows only three guides, newest first: the last added
        // fills row 1, and the second added lands in row 3.
        for (String guide : new String[]{"新闻 更新公告", "活动 周末活动", "攻略 新手攻略", "新闻 版本说明"}) {
            platform.addGuide(guide.split(" ")[0], guide.split(" ")[1]);
        }
        MainFragment home = home(3);
        assertEquals("玩家" + USER + " 平台币 ：30.00个 周末活动", home.userText.getText() + " " + home.ttbText.getText() + " " + home.activityText.getText());
        assertEquals("新闻 版本说明 周末活动", home.li1Tag.getText() + " " + home.gonglue1Title.getText() + " " + home.gonglue3Title.getText());
        home.fanliButton.performClick();
        assertEquals("收起 100", home.fanliButton.getText() + " " + home.fanliText.getMaxLines());
        home.fanliButton.performClick();
        assertEquals("查看所有福利 4", home.fanliButton.getText() + " " + home.fanliText.getMaxLines());

        // The activity entry opens a web page whose url ends with the URL-encoded activity title.
        home.activityText.performClick();
        Intent web = next();
        assertEquals("活动详情", web.getStringExtra("title"));
        assertTrue(web.getStringExtra("url").endsWith(URLEncoder.encode("周末活动", "UTF-8")));
        home.li1Layout.performClick();
        assertTrue(next().getStringExtra("url").endsWith(URLEncoder.encode("版本说明", "UTF-8")));
        home.fuzhiText.performClick();
        assertEquals(USER, clip());
        home.avatarIcon.performClick();
        signed(Uri.parse(next().getStringExtra("url")), "http://sdk.gamebox.example/appview/User/sdkuser");

        // Without the box app the gold link opens the download page; once it is installed, gold
        // starts it with actionId 4 and both rebate links with 6.
        home.goldText.performClick();
        assertEquals("http://sdk.gamebox.example/cdcloud/welcome/box?ag=" + WancmsSDKAppService.agent, next().getDataString());
        Host.install("com.example.gamebox");
        for (View link : new View[]{home.goldText, home.fanliText1, home.fanliButton2}) {
            link.performClick();
            Intent box = next();
            assertEquals("com.example.gamebox " + (link == home.goldText ? 4 : 6),
                    box.getComponent().getPackageName() + " " + box.getIntExtra("actionId", 0));
        }
    }

    /** Draws the user center until the drawer settles open or shut. */
    static void settleDrawer(boolean open) {
        // Robolectric runs no frame loop, so the decor view is drawn and the main looper advanced
        // 20 ms per round to move the drawer animation. After at most 100 rounds (2 s of looper
        // time) the state is asserted.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 100 && MainFragment.sidebar.isDrawerOpen(GravityCompat.END) != open; i++) {
            center.getWindow().getDecorView().draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(open, MainFragment.sidebar.isDrawerOpen(GravityCompat.END));
    }

    @Test
    public void moreOpensTheDrawerListingEveryGuide() throws Exception {
        // Four guides but only three home rows; the drawer must list all four, newest first, so
        // child 3 is the first one added.
        for (String title : new String[]{"更新公告", "周末活动", "新手攻略", "版本说明"}) {
            Host.server.platform.addGuide("攻略", title);
        }
        MainFragment home = home(3);
        home.gonglueMoreText.performClick();
        Host.await(() -> home.gonglueAllLayout.getChildCount() == 4);
        settleDrawer(true);
        View fourth = home.gonglueAllLayout.getChildAt(3);
        assertEquals("攻略 更新公告", ((TextView) view(fourth, "main_gonglue_item_tag")).getText() + " "
                + ((TextView) view(fourth, "main_gonglue_item_title")).getText());
        fourth.performClick();
        Intent web = next();
        // A guide opened from the drawer uses a different page title than the activity entry.
        assertEquals("资讯攻略", web.getStringExtra("title"));
        assertTrue(web.getStringExtra("url").endsWith(URLEncoder.encode("更新公告", "UTF-8")));
        // Tapping a drawer row must also shut the drawer.
        settleDrawer(false);
    }

    @Test
    public void floatSwitchAndSwitchAccount() {
        MainFragment home = home(0);
        // Turning the float off asks for confirmation in a TipsDialog. Cancel keeps it, sure
        // removes the float layout and closes the dialog, and turning it back on needs no dialog.
        home.floatToggleIcon.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof TipsDialog);
        view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "cancle").performClick();
        assertTrue(WancmsSDKAppService.floatOpen && FloatWindow.floatLayout != null);
        home.floatToggleIcon.performClick();
        view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "sure").performClick();
        assertFalse(WancmsSDKAppService.floatOpen || FloatWindow.floatLayout != null || ShadowDialog.getLatestDialog().isShowing());
        home.floatToggleIcon.performClick();
        assertTrue(WancmsSDKAppService.floatOpen);
        // The float layout comes back only once the host activity pauses and resumes.
        Host.controller.pause().resume();
        assertNotNull(FloatWindow.floatLayout);

        // Switching account logs out with code 0, drops the float and finishes the user center.
        home.switchText.performClick();
        Host.await(() -> game.logoutResult != null);
        assertEquals(0, game.logoutResult.intValue());
        assertFalse(WancmsSDKAppService.isLogin || FloatWindow.floatLayout != null);
        assertTrue(center.isFinishing());
    }

    @Test
    public void realNameChecksNameAndIdThenAsksTheServer() {
        MainFragment home = home(0);
        // No rebate text was seeded, so the expand button stays hidden.
        assertEquals(View.GONE, home.fanliButton.getVisibility());
        home.renzhengIcon.performClick();
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        Host.await(() -> dialog.nameEdit.hasFocus());
        // Checks run in order: empty name, empty id, then an invalid id. The two ids differ only
        // in their last character, and the first is refused while the dialog stays open and the
        // icon stays clickable.
        dialog.sureText.performClick();
        toast("请填写真实姓名");
        dialog.nameEdit.setText("张三");
        dialog.sureText.performClick();
        toast("请填写身份证号");
        dialog.idEdit.setText("110105194912310021");
        dialog.sureText.performClick();
        toast("身份证号码错误");
        assertTrue(home.renzhengIcon.isClickable() && dialog.isShowing());
        dialog.idEdit.setText("11010519491231002X");
        dialog.sureText.performClick();
        toast("实名认证成功");
        assertFalse(home.renzhengIcon.isClickable() || dialog.isShowing());
    }

    @Test
    public void customerServicePageAndLinkSchemes() {
        CustomerServiceFragment kefu = (CustomerServiceFragment) open("float_tab_kefu");
        Uri url = Uri.parse(shadowOf(kefu.webView).getLastLoadedUrl());
        // The customer-service page is loaded signed like the avatar link, with device=android
        // added.
        signed(url, UConstants.WEBVIEW_KEFU);
        assertEquals("android", url.getQueryParameter("device"));
        WebViewClient client = shadowOf(kefu.webView).getWebViewClient();
        // Ordinary https links return false, so the web view loads them; tel: links return true
        // and start a dial intent instead.
        assertFalse(client.shouldOverrideUrlLoading(kefu.webView, "https://kefu.example/next"));
        assertTrue(client.shouldOverrideUrlLoading(kefu.webView, "tel:4001234567"));
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL + " tel:4001234567", dial.getAction() + " " + dial.getDataString());
        // For a wancopy link the text after "?" is copied and toasted.
        client.shouldOverrideUrlLoading(kefu.webView, "wancopy://?kefu_wx01");
        toast("kefu_wx01");
        assertEquals("kefu_wx01", clip());
        // An mqq link first toasts that the app is missing; after install it opens a chat URI
        // carrying the uin from the link.
        client.shouldOverrideUrlLoading(kefu.webView, "mqq://123456");
        toast("未安装手机qq");
        Host.install("com.tencent.mobileqq");
        client.shouldOverrideUrlLoading(kefu.webView, "mqq://123456");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=123456", next().getDataString());
    }

    @Test
    public void cancellationCancelsTheAccountThenLogsOutAndCloses() {
        CustomerServiceFragment kefu = (CustomerServiceFragment) open("float_tab_kefu");
        view(kefu.rootView, "fragment_kefu_cancellation").performClick();
        Intent request = next();
        // One request intent builds three screens in turn: cancel keeps the account, sure deletes
        // it and finishes with result 200, and a repeat is refused and stays open.
        CancellationActivity page = Robolectric.buildActivity(CancellationActivity.class, request).setup().get();
        view(page, "cancellation_cancel").performClick();
        assertTrue(page.isFinishing() && Host.server.platform.hasAccount(USER));
        CancellationActivity confirm = Robolectric.buildActivity(CancellationActivity.class, request).setup().get();
        view(confirm, "cancellation_sure").performClick();
        Host.await(confirm::isFinishing);
        assertEquals(200, shadowOf(confirm).getResultCode());
        assertFalse(Host.server.platform.hasAccount(USER));
        CancellationActivity again = Robolectric.buildActivity(CancellationActivity.class, request).setup().get();
        view(again, "cancellation_sure").performClick();
        toast("用户不存在");
        assertFalse(again.isFinishing());

        // Returning result 200 to the user center logs out with code 0, sets isLogout and finishes
        // it.
        shadowOf(center).receiveResult(request, 200, null);
        Host.await(() -> game.logoutResult != null);
        assertEquals(0, game.logoutResult.intValue());
        assertTrue(!WancmsSDKAppService.isLogin && WancmsSDKAppService.isLogout && center.isFinishing());
    }

    @Test
    public void exitDialogCancelLinksAndExit() {
        XGApi.getInstance().exit(game);
        // The exit call shows a SignOutDialog; its guide and image links open the download page
        // until the box app is installed.
        SignOutDialog exit = (SignOutDialog) ShadowDialog.getLatestDialog();
        exit.ivCancel.performClick();
        assertFalse(exit.isShowing());
        String download = "http://sdk.example/cdcloud/welcome/box?ag=" + WancmsSDKAppService.agent;
        exit.tvGuide.performClick();
        assertEquals(download, next().getDataString());
        exit.ivImage.performClick();
        assertEquals(download, next().getDataString());
        Host.install("com.yswl999.gamebox");
        exit.tvGuide.performClick();
        Intent box = next();
        // With the box installed, the guide starts it with actionId 3, gid 2002 and flag true.
        assertEquals("com.yswl999.gamebox 3 2002 true", box.getComponent().getPackageName() + " "
                + box.getIntExtra("actionId", 0) + " " + box.getStringExtra("gid") + " " + box.getBooleanExtra("flag", false));
        exit.ivImage.performClick();
        assertEquals("com.yswl999.gamebox", next().getComponent().getPackageName());

        // The exit button calls System.exit. checkExit throws so the JVM keeps running and the
        // status can be read, checkPermission allows everything else, and finally removes the
        // manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            exit.tvExit.performClick();
            fail("the process goes on");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // The float layout is already gone when exit is reached.
        assertNull(FloatWindow.floatLayout);
    }
}
