package com.wancms.sdk.ui;

import static com.wancms.sdk.ui.FloatDetailedHost.*;
import static com.wancms.sdk.ui.FloatDetailedTest.toast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebViewClient;

import com.bririnix.baselibrary.XGApi;
import com.wancms.sdk.WancmsSDKAppService;
import com.wancms.sdk.util.Md5Util;
import com.wancms.sdk.util.UConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

import app.dialog.CustomerServiceFragment;
import app.dialog.SignOutDialog;
import app.floatwindow.FloatWindow;
import testsupport.Host;

/** Customer service with the account cancellation, and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class FloatDetailedServiceTest {
    FloatDetailed center;

    @Before
    public void setUp() {
        login();
    }

    CustomerServiceFragment kefu() {
        center = open();
        view(center, "float_tab_kefu").performClick();
        Host.await(() -> true);
        return (CustomerServiceFragment) center.getSupportFragmentManager()
                .findFragmentById(view(center, "float_detailed_content").getId());
    }

    @Test
    public void customerServicePageAndLinkSchemes() {
        CustomerServiceFragment kefu = kefu();
        Uri url = Uri.parse(shadowOf(kefu.webView).getLastLoadedUrl());
        assertEquals(UConstants.WEBVIEW_KEFU, url.buildUpon().clearQuery().build().toString());
        assertEquals("2002 " + USER + " android", url.getQueryParameter("gameid") + " "
                + url.getQueryParameter("username") + " " + url.getQueryParameter("device"));
        assertEquals(Md5Util.md5("username=" + USER + "&appkey=YOUR_APP_KEY&logintime=" + url.getQueryParameter("logintime")),
                url.getQueryParameter("sign"));

        WebViewClient client = shadowOf(kefu.webView).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(kefu.webView, "https://kefu.example/next"));
        assertTrue(client.shouldOverrideUrlLoading(kefu.webView, "tel:4001234567"));
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL + " tel:4001234567", dial.getAction() + " " + dial.getDataString());
        client.shouldOverrideUrlLoading(kefu.webView, "wancopy://?kefu_wx01");
        toast("kefu_wx01");
        ClipboardManager clipboard = (ClipboardManager) center.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("kefu_wx01", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        client.shouldOverrideUrlLoading(kefu.webView, "mqq://123456");
        toast("未安装手机qq");
        assertNull(next());
        install("com.tencent.mobileqq");
        client.shouldOverrideUrlLoading(kefu.webView, "mqq://123456");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=123456", next().getDataString());
    }

    @Test
    public void cancellationCancelsTheAccountThenLogsOutAndCloses() {
        CustomerServiceFragment kefu = kefu();
        view(kefu.rootView, "fragment_kefu_cancellation").performClick();
        Intent request = next();
        assertEquals(CancellationActivity.class.getName(), request.getComponent().getClassName());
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

        shadowOf(center).receiveResult(request, 200, null);
        Host.await(() -> game.logoutResult != null);
        assertEquals(0, game.logoutResult.intValue());
        assertTrue(!WancmsSDKAppService.isLogin && WancmsSDKAppService.isLogout && center.isFinishing());
    }

    @Test
    public void exitDialogCancelLinksAndExit() {
        XGApi.getInstance().exit(game);
        SignOutDialog dialog = (SignOutDialog) ShadowDialog.getLatestDialog();
        dialog.ivCancel.performClick();
        assertFalse(dialog.isShowing());

        XGApi.getInstance().exit(game);
        SignOutDialog exit = (SignOutDialog) ShadowDialog.getLatestDialog();
        String download = "http://sdk.example/cdcloud/welcome/box?ag=" + WancmsSDKAppService.agent;
        exit.tvGuide.performClick();
        assertEquals(download, next().getDataString());
        exit.ivImage.performClick();
        assertEquals(download, next().getDataString());
        install("com.yswl999.gamebox");
        exit.tvGuide.performClick();
        Intent box = next();
        assertEquals("com.yswl999.gamebox 3 2002 true", box.getComponent().getPackageName() + " " + box.getIntExtra("actionId", 0)
                + " " + box.getStringExtra("gid") + " " + box.getBooleanExtra("flag", false));
        exit.ivImage.performClick();
        assertEquals("com.yswl999.gamebox", next().getComponent().getPackageName());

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
        assertNull(FloatWindow.floatLayout);
    }
}
