package com.wancms.sdk.ui;

import static com.wancms.sdk.ui.FloatDetailedHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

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

import com.wancms.sdk.WancmsSDKAppService;
import com.wancms.sdk.util.Md5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;

import app.dialog.CustomerServiceFragment;
import app.dialog.DealFragment;
import app.dialog.MainFragment;
import app.dialog.ServerFragment;
import app.dialog.TipsDialog;
import app.dialog.WelfareFragment;
import app.floatwindow.FloatWindow;
import app.login.InputDialog;
import stubserver.PlatformApi;
import testsupport.Host;

/** The user center's frame and its home page (MainFragment) with the real-name dialog. */
@RunWith(RobolectricTestRunner.class)
public class FloatDetailedTest {
    FloatDetailed center;

    @Before
    public void setUp() {
        login();
    }

    Fragment page() {
        return center.getSupportFragmentManager().findFragmentById(view(center, "float_detailed_content").getId());
    }

    MainFragment home(int guides) {
        center = open();
        MainFragment home = (MainFragment) page();
        Host.await(() -> home.result != null && home.gonglueList.size() == guides);
        return home;
    }

    static void toast(String text) {
        Host.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void opensOnHomeAndSwitchesTabs() {
        center = open();
        assertTrue(page() instanceof MainFragment);
        String[] tabs = {"float_tab_welfare", "float_tab_server", "float_tab_deal", "float_tab_kefu", "float_tab_main"};
        Class<?>[] pages = {WelfareFragment.class, ServerFragment.class, DealFragment.class,
                CustomerServiceFragment.class, MainFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            view(center, tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(pages[i], page().getClass());
        }
    }

    @Test
    public void homeShowsPlayerRebateActivityGuidesAndLinks() throws Exception {
        PlatformApi platform = Host.server.platform;
        platform.credit(USER, 30);
        platform.setFanli("1\n2\n3\n4\n5\n6");
        for (String[] guide : new String[][]{{"新闻", "更新公告"}, {"活动", "周末活动"}, {"攻略", "新手攻略"}, {"新闻", "版本说明"}}) {
            platform.addGuide(guide[0], guide[1]);
        }
        MainFragment home = home(3);
        assertEquals("玩家" + USER, home.userText.getText().toString());
        assertEquals("平台币 ：30.00个", home.ttbText.getText().toString());
        assertEquals("周末活动", home.activityText.getText().toString());
        assertEquals("新闻 版本说明 周末活动", home.li1Tag.getText() + " " + home.gonglue1Title.getText() + " " + home.gonglue3Title.getText());
        assertEquals(View.VISIBLE, home.li3Layout.getVisibility());

        home.fanliButton.performClick();
        assertEquals("收起 100", home.fanliButton.getText() + " " + home.fanliText.getMaxLines());
        home.fanliButton.performClick();
        assertEquals("查看所有福利 4", home.fanliButton.getText() + " " + home.fanliText.getMaxLines());

        home.activityText.performClick();
        Intent page = next();
        assertEquals("活动详情", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").endsWith(URLEncoder.encode("周末活动", "UTF-8")));
        home.li1Layout.performClick();
        assertTrue(next().getStringExtra("url").endsWith(URLEncoder.encode("版本说明", "UTF-8")));

        home.fuzhiText.performClick();
        ClipboardManager clipboard = (ClipboardManager) center.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(USER, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        home.coinIcon.performClick();
        page = next();
        assertEquals("个人中心", page.getStringExtra("title"));
        Uri url = Uri.parse(page.getStringExtra("url"));
        assertEquals("http://sdk.gamebox.example/appview/User/sdkuser", url.buildUpon().clearQuery().build().toString());
        assertEquals("2002 " + USER, url.getQueryParameter("gameid") + " " + url.getQueryParameter("username"));
        assertEquals(Md5Util.md5("username=" + USER + "&appkey=YOUR_APP_KEY&logintime=" + url.getQueryParameter("logintime")),
                url.getQueryParameter("sign"));

        home.gonglueMoreText.performClick();
        View root = center.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 100 && !MainFragment.sidebar.isDrawerOpen(GravityCompat.END); i++) {
            root.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(MainFragment.sidebar.isDrawerOpen(GravityCompat.END));

        home.goldText.performClick();
        assertEquals("http://sdk.gamebox.example/cdcloud/welcome/box?ag=" + WancmsSDKAppService.agent, next().getDataString());
        install("com.example.gamebox");
        for (View link : new View[]{home.goldText, home.fanliText1, home.fanliButton2}) {
            link.performClick();
            Intent box = next();
            assertEquals("com.example.gamebox", box.getComponent().getPackageName());
            assertEquals(link == home.goldText ? 4 : 6, box.getIntExtra("actionId", 0));
        }
    }

    @Test
    public void floatSwitchAndSwitchAccount() {
        MainFragment home = home(0);
        home.floatToggleIcon.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof TipsDialog);
        view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "cancle").performClick();
        assertTrue(WancmsSDKAppService.floatOpen);
        assertNotNull(FloatWindow.floatLayout);

        home.floatToggleIcon.performClick();
        view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "sure").performClick();
        assertFalse(WancmsSDKAppService.floatOpen);
        assertNull(FloatWindow.floatLayout);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        home.floatToggleIcon.performClick();
        assertTrue(WancmsSDKAppService.floatOpen);
        Host.controller.pause().resume();
        assertNotNull(FloatWindow.floatLayout);

        home.switchText.performClick();
        Host.await(() -> game.logoutResult != null);
        assertEquals(0, game.logoutResult.intValue());
        assertFalse(WancmsSDKAppService.isLogin);
        assertNull(FloatWindow.floatLayout);
        assertTrue(center.isFinishing());
    }

    @Test
    public void realNameChecksNameAndIdThenAsksTheServer() {
        MainFragment home = home(0);
        assertEquals(View.GONE, home.fanliButton.getVisibility());
        home.renzhengIcon.performClick();
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        Host.await(() -> dialog.nameEdit.hasFocus());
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
}
