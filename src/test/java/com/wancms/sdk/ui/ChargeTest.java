/*
 * Robolectric tests of the payment screen ChargeActivity, opened by the example game's pay call
 * against the stub platform after a real login through LoginActivity. login() runs before every
 * test and drains the recorded activity and service starts, so later checks see only new ones.
 * open() sets the stub's channel list, asks for 600, which shows as 6.00 yuan or 60.0 coins, then
 * builds the screen and waits until its channel adapter exists. pick, text, view, coupons and
 * started tap rows and read views by resource name. The tests check pricing, the coupon picker and
 * each channel's route back to the game's payResult.
 */
package com.wancms.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.example.game.GameActivity;
import com.google.gson.Gson;
import com.wancms.sdk.WancmsSDKAppService;
import com.wancms.sdk.domain.DeductionInfo;
import com.wancms.sdk.util.UConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import app.device.ApiClient;
import app.device.LoadingDialog;
import app.dialog.DeductionDialog;
import app.login.RechargeView;
import testsupport.Host;

/** The payment screen from the example host's pay call (6.00 yuan), after a login on the stub. */
@RunWith(RobolectricTestRunner.class)
public class ChargeTest {
    /**
     * The tests share this one account, which login() registers and logs in before each test.
     */
    static final String USER = "payer01";
    Application app;
    GameActivity game;
    /**
     * open() and the recreate in the coupon test replace charge and screen, so the helpers always
     * act on the latest screen.
     */
    ChargeActivity charge;
    ActivityController<ChargeActivity> screen;

    @Before
    public void login() {
        WancmsSDKAppService.isLogin = false;
        // channelList is static and pick reads it, so a list from an earlier test must not
        // survive.
        RechargeView.channelList = null;
        app = RuntimeEnvironment.getApplication();
        game = Host.start();
        // The login call is made only once the host has its init result.
        Host.await(() -> game.initResult != null);
        game.login();
        // game.login() only records the LoginActivity start, so the screen is built from that
        // intent.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, next()).setup().get();
        // The stub answers 1 for a new account.
        assertEquals(1, ApiClient.getInstance(app).quickRegister(USER, "secret1").code);
        screen.new LoginTask(USER, "secret1").execute();
        Host.await(() -> game.loginResult != null);
        // Drains every start recorded during login so that next() and getNextStartedService()
        // later return only new requests.
        while (next() != null || shadowOf(app).getNextStartedService() != null) {
        }
    }

    Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The game pays 6.00 yuan; its payment screen opens with the channels loaded. */
    ChargeActivity open(int... channels) {
        Host.server.platform.setChannels(channels);
        game.payResult = null;
        while (next() != null) {
        }
        // nanoTime keeps each game order id unique when one test opens several screens.
        game.pay("g-" + System.nanoTime(), 600);
        // The payment screen starts only after asynchronous work, so the test waits for the start
        // request to be recorded.
        Host.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = next();
        assertEquals(ChargeActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(ChargeActivity.class, intent).setup();
        charge = screen.get();
        Host.await(() -> charge.rechargeView.adapter != null);
        // Discards for-result starts made during setup so that started() sees only the ones the
        // pay button makes.
        while (shadowOf(charge).getNextStartedActivityForResult() != null) {
        }
        return charge;
    }

    /** Taps the row of the channel. */
    void pick(int channelId) {
        // Without measure and layout the list has no child rows, and getChildAt would return null.
        ListView list = charge.rechargeView.channelListView;
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        // The row index equals the index in channelList, because the adapter lists that static
        // list in order.
        for (int i = 0; i < RechargeView.channelList.size(); i++) {
            if (RechargeView.channelList.get(i).channelId == channelId) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
    }

    String text(Activity activity, String id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    String text(View root, String id) {
        // id() returns 0 for an unknown name, and findViewById then gives null, which view()
        // callers use to check that a view is absent.
        return ((TextView) root.findViewById(id(id))).getText().toString();
    }

    View view(Activity activity, String id) {
        return activity.findViewById(id(id));
    }

    int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** Whether the activity was among those started since the last look. */
    boolean startedActivity(Class<?> type) {
        // Each intent is consumed while scanning, so a later next() cannot see it again.
        for (Intent intent = next(); intent != null; intent = next()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) return true;
        }
        return false;
    }

    DeductionDialog coupons() {
        // Tapping the deduction row adds a DeductionDialog tagged with its class name once the
        // coupons are requested, so the test waits for the tag to appear.
        view(charge, "charge_rl_deduction").performClick();
        Host.await(() -> charge.getSupportFragmentManager().findFragmentByTag(DeductionDialog.class.getName()) != null);
        return (DeductionDialog) charge.getSupportFragmentManager().findFragmentByTag(DeductionDialog.class.getName());
    }

    /** Intent the screen started for a result, and the screen it opens. */
    <T extends Activity> T started(Activity from, Class<T> type) {
        // Consumes the next for-result start, checks its target and builds that activity from the
        // same intent.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }


    static DeductionInfo coupon(String id, String money) {
        // Gson parses this relaxed JSON with unquoted names and single quotes; av '1' marks the
        // coupon usable, as the unusable one comes back with "0".
        return new Gson().fromJson("{id:'" + id + "',coupon_money:'" + money + "',av:'1'}", DeductionInfo.class);
    }

    @Test
    public void screenShowsProductPricesAndChannelsWithBalances() {
        Host.server.platform.credit(USER, 25);
        Host.server.platform.creditVoucher(USER, 3);
        // The service started with the login_success extra fetches the balances that the coin and
        // voucher rows show.
        Robolectric.buildService(WancmsSDKAppService.class, new Intent().putExtra("login_success", "login_success"))
                .create().startCommand(0, 1);
        Host.await(() -> WancmsSDKAppService.balance == 25 && WancmsSDKAppService.voucherBalance == 3);
        open(1, 2, 3);
        assertEquals("60 gems", text(charge, "PropName"));
        // The struck-through price shows the full cost, and values shows what is due, here 6.00
        // yuan as 60.0 coins.
        assertEquals("60.0平台币", text(charge, "price"));
        assertTrue((((TextView) view(charge, "price")).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("60.0平台币", text(charge, "values"));
        assertEquals("", text(charge, "discount"));
        ListView list = charge.rechargeView.channelListView;
        assertEquals(3, list.getAdapter().getCount());
        View coins = list.getAdapter().getView(0, null, list);
        assertEquals("平台币", text(coins, "tv_paymethod"));
        // The coin row shows the coin balance of 25 and the second row the voucher balance of 3.
        assertEquals("(余额:25.0)", text(coins, "tv_balance"));
        assertEquals("(余额:3.0)", text(list.getAdapter().getView(1, null, list), "tv_balance"));
        assertEquals("支付宝", text(list.getAdapter().getView(2, null, list), "tv_paymethod"));

        pick(3);
        // The third channel prices in yuan with two decimals.
        assertEquals("6.00元", text(charge, "values"));
        // The screen's window must keep soft input set to adjust-resize.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
                charge.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
    }

    @Test
    public void pricingRulesForDiscountAndCoupon() {
        Host.server.platform.setChannels(1, 2, 3);
        // Built directly without the game, with a 0.8 discount.
        Intent intent = new Intent(app, ChargeActivity.class).putExtra("money", 6.0).putExtra("discount", 0.8)
                .putExtra("productname", "60 gems");
        charge = Robolectric.buildActivity(ChargeActivity.class, intent).setup().get();
        Host.await(() -> charge.rechargeView.adapter != null);
        // Coins: 6.0 × 0.8 = 4.8 yuan, shown as 48.0 coins, with the discount label.
        assertEquals("48.0平台币", text(charge, "values"));
        assertEquals("(8.0折)", text(charge, "discount"));
        pick(2);
        // The second channel ignores the discount: 6.0 yuan, no label.
        assertEquals("6.0元", text(charge, "values"));
        assertEquals("", text(charge, "discount"));
        pick(3);
        // The third channel applies it: 6.00 × 0.8 = 4.80.
        assertEquals("4.80元", text(charge, "values"));
        assertEquals("(8.0折)", text(charge, "discount"));

        // The coupon comes off before the discount: (6.00 − 1.00) × 0.8 = 4.00, not 4.80 − 1.00.
        charge.rechargeView.getDeduction(coupon("9", "1.00"));
        assertEquals("4.00元", text(charge, "values"));
        assertEquals("1.00元抵扣券", text(charge, "tv_deduction"));
        pick(1);
        // The same applies in coins: 4.00 yuan gives 40.0, and on the second channel 6.0 − 1.0 =
        // 5.0 with no discount. The chosen coupon id stays across channel changes.
        assertEquals("40.0平台币", text(charge, "values"));
        pick(2);
        assertEquals("5.0元", text(charge, "values"));
        assertEquals("9", charge.rechargeView.couponId);
    }

    @Test
    public void couponPickerListsAppliesUsableOnesAndLinksTheBox() {
        // The second coupon comes back marked unusable (av "0") for a 6.00 price.
        Host.server.platform.addCoupon(USER, "满减券", 2, 5);
        Host.server.platform.addCoupon(USER, "大额券", 20, 100);
        open(1, 2, 3);
        pick(3);
        DeductionDialog dialog = coupons();
        Host.await(() -> dialog.deductions.size() == 2);
        assertEquals("满减券", dialog.deductions.get(0).getName());
        assertEquals("0", dialog.deductions.get(1).getAv());

        // Tapping the unusable coupon leaves the dialog open and the price unchanged.
        dialog.listView.performItemClick(null, 1, 1);
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("6.00元", text(charge, "values"));

        // Without the box package installed, the button opens a view link ending in the agent;
        // once installed, it launches that package with actionId 9.
        dialog.boxButton.performClick();
        Intent download = next();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString().endsWith("box?ag=" + WancmsSDKAppService.agent));
        Host.install("com.yswl999.gamebox");
        dialog.boxButton.performClick();
        Intent box = next();
        assertEquals("com.yswl999.gamebox", box.getComponent().getPackageName());
        assertEquals(9, box.getIntExtra("actionId", 0));

        // After recreation the restored dialog, not the old one, must apply its choice to the new
        // screen, so the tap there shows the 2.00 coupon and closes it.
        screen.recreate(); // turned with the picker open: the restored one serves the new screen
        charge = screen.get();
        Host.await(() -> charge.rechargeView.adapter != null);
        DeductionDialog restored = (DeductionDialog) charge.getSupportFragmentManager().findFragmentByTag(DeductionDialog.class.getName());
        Host.await(() -> restored.deductions.size() == 2);
        restored.listView.performItemClick(null, 0, 0);
        Host.await(() -> restored.getDialog() == null);
        assertEquals("2.00元抵扣券", text(charge, "tv_deduction"));
    }

    @Test
    public void coinsPayAndVoucherRefusalReachTheGame() {
        Host.server.platform.credit(USER, 100);
        open(1, 2);
        // The coin row starts selected and priced in coins, untapped.
        assertEquals("60.0平台币", text(charge, "values"));
        view(charge, "btn_pay").performClick();
        Host.await(() -> game.payResult != null);
        assertEquals(0, game.payResult.getErrorCode());
        assertEquals(40, Host.server.platform.coins(USER), 0.001);
        assertEquals("login_success", shadowOf(app).getNextStartedService().getStringExtra("login_success"));
        assertTrue(charge.isFinishing());

        // With no voucher balance, the voucher channel reports failure 1 with a toast and still
        // restarts the service and closes.
        open(2, 1);
        assertEquals("6.0元", text(charge, "values"));
        view(charge, "btn_pay").performClick();
        Host.await(() -> game.payResult != null);
        assertEquals(1, game.payResult.getErrorCode());
        assertEquals("代金券余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals("login_success", shadowOf(app).getNextStartedService().getStringExtra("login_success"));
        assertTrue(charge.isFinishing());

        for (int channel : new int[] {1, 2}) { // the order request fails: a failure, and the screen closes
            open(channel);
            // A server path that answers nothing makes the order request fail. The URL is restored
            // after each round so the next open() works.
            UConstants.setServerUrl(Host.server.platformUrl() + "nothing/");
            view(charge, "btn_pay").performClick();
            Host.await(() -> game.payResult != null);
            assertEquals(1, game.payResult.getErrorCode());
            // Both the screen and the loading dialog must be gone after the failure.
            assertTrue(charge.isFinishing() && !LoadingDialog.isShowing());
            UConstants.setServerUrl(Host.server.platformUrl());
        }

        // Channel 12 has no handler, so tapping pay must not leave the button disabled.
        open(12, 1); // a listed channel with no handler leaves the pay button working
        view(charge, "btn_pay").performClick();
        assertTrue(view(charge, "btn_pay").isClickable());
    }

    @Test
    public void paymentsStartUnderADecimalCommaLocale() {
        Host.install("com.eg.android.AlipayGphone");
        Host.install("com.tencent.mm");
        open(3, 22);
        Locale before = Locale.getDefault();
        // The default Locale is shared by the whole JVM, hence the finally. Under a locale with a
        // decimal comma, both pay routes must still start their activities.
        Locale.setDefault(Locale.GERMANY);
        try {
            view(charge, "btn_pay").performClick();
            started(charge, AilipayActivity.class);
            pick(22);
            view(charge, "btn_pay").performClick();
            started(charge, WXH5PayActivity.class);
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void alipayNeedsTheAppThenReportsThroughPayFragment() {
        open(3);
        view(charge, "btn_pay").performClick();
        // Without the app package installed, only a toast appears and nothing starts.
        assertEquals("请安装支付宝后再进行付款！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(charge).peekNextStartedActivityForResult());

        Host.install("com.eg.android.AlipayGphone");
        view(charge, "btn_pay").performClick();
        AilipayActivity alipay = started(charge, AilipayActivity.class);
        Host.await(() -> shadowOf(alipay).peekNextStartedActivityForResult() != null);
        Intent toAlipay = shadowOf(alipay).getNextStartedActivityForResult().intent;
        assertEquals("com.eg.android.AlipayGphone", toAlipay.getPackage());
        // The stub marks the order paid and records its pay type as "zfb"; the OK result then
        // yields success 0, starts WaitConfirmationActivity and closes both screens.
        Host.server.platform.markPaid(alipay.orderId);
        assertEquals("zfb", Host.server.platform.order(alipay.orderId).payType);
        shadowOf(alipay).receiveResult(toAlipay, Activity.RESULT_OK, null);
        Host.await(() -> game.payResult != null);
        assertEquals(0, game.payResult.getErrorCode());
        assertTrue(startedActivity(WaitConfirmationActivity.class));
        assertTrue(alipay.isFinishing());
        assertTrue(charge.isFinishing());
    }

    @Test
    public void h5ChannelsCheckNetworkAndWechatThenReportTheOrderState() {
        open(41, 42, 22);
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        // With no active network, the H5 channel only shows the net_error toast.
        shadowOf(network).setActiveNetworkInfo(null);
        view(charge, "btn_pay").performClick();
        assertEquals(app.getString(app.getResources().getIdentifier("net_error", "string", app.getPackageName())),
                ShadowToast.getTextOfLatestToast());
        shadowOf(network).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        pick(42);
        // Channel 42 also needs the messaging package installed before it starts anything.
        view(charge, "btn_pay").performClick();
        assertEquals("请安装微信后再进行付款！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(charge).peekNextStartedActivityForResult());

        Host.install("com.tencent.mm");
        view(charge, "btn_pay").performClick();
        Intent toPage = shadowOf(charge).peekNextStartedActivityForResult().intent;
        ActivityController<JZWebPayActivity> web =
                Robolectric.buildActivity(JZWebPayActivity.class, toPage).setup();
        Host.await(() -> web.get().orderId != null);
        String orderId = web.get().orderId;
        // The web screen creates a "wx" order on the stub and loads its pay page.
        assertEquals("wx", Host.server.platform.order(orderId).payType);
        assertTrue(shadowOf(web.get().webView).getLastLoadedUrl().endsWith("pay/page?orderid=" + orderId));
        // Coming back to the page with the order still unpaid reports failure 1 and closes it; the
        // canceled result then closes the charge screen.
        web.pause().stop().restart();
        Host.await(() -> game.payResult != null);
        assertEquals(1, game.payResult.getErrorCode());
        assertTrue(web.get().isFinishing());
        shadowOf(charge).receiveResult(toPage, Activity.RESULT_CANCELED, null);
        assertTrue(charge.isFinishing());

        open(22);
        view(charge, "btn_pay").performClick();
        WXH5PayActivity wx = started(charge, WXH5PayActivity.class);
        Host.await(() -> wx.orderId != null);
        // Once the stub marks the order paid, leaving the WXH5PayActivity screen with back reports
        // success 0.
        Host.server.platform.markPaid(wx.orderId);
        wx.onBackPressed();
        Host.await(() -> game.payResult != null);
        assertEquals(0, game.payResult.getErrorCode());
        assertTrue(wx.isFinishing());
    }

    @Test
    public void couponCoveringThePricePaysZeroThroughZeroPayActivity() {
        // A coupon of 6 covers the whole 6.00, so 0.00 is due.
        String id = Host.server.platform.addCoupon(USER, "全额券", 6, 0);
        open(3);
        DeductionDialog dialog = coupons();
        Host.await(() -> dialog.deductions.size() == 1);
        dialog.listView.performItemClick(null, 0, 0);
        assertEquals("0.00元", text(charge, "values"));

        view(charge, "btn_pay").performClick();
        Intent intent = shadowOf(charge).peekNextStartedActivityForResult().intent;
        // A zero total routes to ZeroPayActivity with request code 400. The stub order records the
        // coupon id as cid, and the OK result closes the charge screen.
        assertEquals(400, shadowOf(charge).peekNextStartedActivityForResult().requestCode);
        ZeroPayActivity zero = started(charge, ZeroPayActivity.class);
        Host.await(() -> game.payResult != null);
        assertEquals(0, game.payResult.getErrorCode());
        assertEquals(id, Host.server.platform.orders().get(0).cid);
        assertTrue(zero.isFinishing());
        shadowOf(charge).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(charge.isFinishing());
    }

    @Test
    public void descriptionPageOpensAndItsBackReturnsWhileTheScreenBackCloses() {
        open(1, 2);
        // The description page swaps the list out for a web view; the first back restores the list
        // and the second closes the screen.
        view(charge, "tv_charge_desc").performClick();
        assertNotNull(view(charge, "wv_content"));
        assertNull(view(charge, "lv_pay"));
        assertEquals("充值说明", text(charge, "tv_charge_title"));
        view(charge, "tv_back").performClick();
        assertNotNull(view(charge, "lv_pay"));
        assertFalse(charge.isFinishing());
        view(charge, "tv_back").performClick();
        assertTrue(charge.isFinishing());

        // LoadingDialog keeps a single static dialog, so the second show replaces the first and
        // one dismiss leaves neither showing.
        LoadingDialog.show(charge, "正在加载..."); // a second loading dialog takes the first one's place
        Dialog first = LoadingDialog.dialog;
        LoadingDialog.show(charge, "正在充值中...");
        LoadingDialog.dismiss();
        assertFalse(first.isShowing() || LoadingDialog.isShowing());
    }
}
