/*
 * Runs a voucher-paid charge for the activity that hosts it. readIntent copies the order from the
 * intent. Then submitCharge, or a tap on the price view, sends one pay request off the main thread
 * and hands the result to ChargeActivity.paymentListener. Both pay paths end the same way, whether
 * the payment succeeded or not: they restart WancmsSDKAppService with a login_success extra and
 * finish the activity. refreshCoupons fetches the voucher balance into
 * WancmsSDKAppService.voucherBalance, and the price-view path checks that balance before paying.
 * These methods share state through public fields, so readIntent has to run before either pay
 * path.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.GameReportHelper;
import com.wancms.sdk.WancmsSDKAppService;
import com.wancms.sdk.domain.PaymentCallbackInfo;
import com.wancms.sdk.domain.PaymentErrorMsg;
import com.wancms.sdk.domain.ResultCode;
import com.wancms.sdk.ui.ChargeActivity;
import com.wancms.sdk.util.Logger;
import com.wancms.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.ApiClient;
import app.device.LoadingDialog;
import app.device.PrefsHelper;
import app.login.RechargeView;

/**
 * Pays through the "djq" channel with values taken from the activity intent, reports the outcome
 * to ChargeActivity.paymentListener and finishes the activity.
 */
public class ChargeController extends PayBaseFragment implements View.OnClickListener {
    /**
     * Compared by id in onClick; while it is null the refresh branch never matches.
     */
    public TextView refreshView;
    /**
     * Counts clicks rejected by the throttle since the last refresh that got a response; it starts
     * at 1 so only the first rejected click shows the hint.
     */
    public int clickCount = 1;
    /**
     * Epoch milliseconds of the last refresh that got a response; it is 0 until then, so the first
     * refresh is never throttled.
     */
    public long lastRefreshTime;

    public String roleId;
    public String serverId;
    /**
     * The "0" default only lasts until readIntent, which replaces it with the "cid" extra, and
     * that extra is null when absent.
     */
    public String cid="0";
    /**
     * Reported in the payment callbacks and purchase events and sent as the last pay argument;
     * onClick overwrites it with the title text.
     */
    public double amount;
    /**
     * Sent as the third pay argument, separately from amount; both default to 0 when their extras
     * are missing.
     */
    public double payMoney2;
    public String productName;
    public String productDesc;
    public String callbackUrl;
    public String attach;

    /**
     * Set by readIntent; the loading dialog, the toasts and the final finish() all use it.
     */
    public Activity activity;

    /**
     * Only the exact text "0.00" skips parsing. Anything else goes to Double.parseDouble, so
     * "12.50" gives 12.5 and a non-numeric value throws NumberFormatException, which
     * refreshCoupons catches.
     */
    public final double parseAmount(String amount) {
        if (amount.equals("0.00")) {
            return 0;
        } else {
            return Double.parseDouble(amount);
        }
    }

    /**
     * Needs readIntent first, since activity, context and every order field come from there. The
     * loading dialog opens on the calling thread and is closed in onPostExecute.
     */
    public void submitCharge() {
        LoadingDialog.show(activity, "正在充值中...");
        AsyncTask<Void, Void, ResultCode> task = new AsyncTask<Void, Void, ResultCode>() {
            @Override
            public ResultCode doInBackground(Void... voids) {
                ApiClient client = ApiClient.getInstance(context);
                // The stored "imei" preference is used unless it is empty, in which case
                // WancmsSDKAppService.deviceInfo.imei is sent.
                return client.pay(cid, "djq", payMoney2, PrefsHelper.getInstance(context).getValue("imei").equals("")?WancmsSDKAppService.deviceInfo.imei:PrefsHelper.getInstance(context).getValue("imei"),
                        WancmsSDKAppService.appid, WancmsSDKAppService.agent, WancmsSDKAppService.userInfo.username, WancmsSDKAppService.userInfo.trumpetusername, roleId, serverId, WancmsSDKAppService.gameid, productName, productDesc, attach, callbackUrl, amount);
            }

            @Override
            public void onPostExecute(ResultCode resultCode) {
                try {
                    // Dismissal is wrapped so that an exception there cannot stop the listener
                    // from hearing the result.
                    LoadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only code 1 counts as success. Every other code is a failure, and -34 also shows
                // the server message; a failed request is -1 with the network error.
                if (resultCode != null && resultCode.code == 1) {
                    RechargeView.lastPaySucceeded = true;
                    PaymentCallbackInfo info = new PaymentCallbackInfo();
                    info.money = amount;
                    info.msg = resultCode.msg;
                    ChargeActivity.paymentListener.paymentSuccess(info);
                    // The amount is cast to int for the event, so 9.99 is reported as 9.
                    GameReportHelper.onEventPurchase("虚拟道具", productName, "0", 1, "djq", "¥", true, (int) amount);
                } else {
                    if (resultCode != null && resultCode.code == -34){
                        Toast.makeText(activity,resultCode.msg, Toast.LENGTH_SHORT).show();
                    }
                    // Set before paymentError is called, so the flag already holds the outcome
                    // when the listener runs.
                    RechargeView.lastPaySucceeded = false;
                    PaymentErrorMsg msg = new PaymentErrorMsg();
                    // A null result means the request itself failed: the code becomes -1 and the
                    // message is the net_error string, looked up by name at run time.
                    msg.code = resultCode == null ? -1 : resultCode.code;
                    msg.msg = resultCode == null ? context.getString(MResource.getIdByName(context, "string", "net_error")) : resultCode.msg;
                    msg.money = amount;
                    GameReportHelper.onEventPurchase("虚拟道具", productName, "0", 1, "djq", "¥", false, (int) amount);
                    ChargeActivity.paymentListener.paymentError(msg);
                }
                super.onPostExecute(resultCode);
                // Runs on success and on failure alike: the service is restarted with the
                // login_success extra, and then the hosting activity is closed.
                Intent intent = new Intent(context, WancmsSDKAppService.class);
                intent.putExtra("login_success", "login_success");
                context.startService(intent);
                activity.finish();
            }
        };
        // AsyncTask.execute is called from the main thread, and onPostExecute then runs there too,
        // which is why it can touch views and toasts.
        task.execute();
    }

    public void readIntent(Activity activity) {
        this.activity = activity;
        this.context = activity;
        Intent intent = activity.getIntent();
        roleId = intent.getStringExtra("roleid");
        serverId = intent.getStringExtra("serverid");
        amount = intent.getDoubleExtra("money", 0);
        payMoney2 = intent.getDoubleExtra("paymoney", 0);
        Logger.msg("DZQ charge_money" +amount);
        productName = intent.getStringExtra("productname");
        productDesc = intent.getStringExtra("productdesc");
        callbackUrl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
        cid = intent.getStringExtra("cid");
    }

    /**
     * Sends appid, gameid and username as z, c and b in a JSON body, and stores the returned
     * balance when the code is 1.
     */
    public final void refreshCoupons(){
        // Refreshes are throttled to one per 3 seconds; only the first extra click shows a hint
        if ((System.currentTimeMillis() - lastRefreshTime) <= 3000) {
            if (clickCount == 1){
                Toast.makeText(context,"您点击频率太快，请休息几秒钟",Toast.LENGTH_SHORT).show();
            }
            // clickCount only grows here; it returns to 1 once a refresh completes with a
            // response.
            clickCount++;
            return;
        }
        AsyncTask<Void, Void, ResultCode> task = new AsyncTask<Void, Void, ResultCode>() {
            @Override
            public ResultCode doInBackground(Void... voids) {
                JSONObject object = new JSONObject();
                try {
                    object.put("z",WancmsSDKAppService.appid);
                    object.put("c",WancmsSDKAppService.gameid);
                    object.put("b",WancmsSDKAppService.userInfo.username);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If building the JSON failed, the keys put before the failure are still sent.
                return ApiClient.getInstance(context).queryVoucherBalance(object.toString());
            }

            @Override
            public void onPostExecute(ResultCode resultCode) {
                // With no response, nothing is shown and lastRefreshTime and clickCount stay as
                // they were, so the throttle still measures from the previous completed refresh.
                if (resultCode == null){
                    return;
                }
                if (resultCode.code == 1) {
                    try {
                        // A parse failure leaves WancmsSDKAppService.voucherBalance unchanged, but the message
                        // still shows and the throttle still resets.
                        WancmsSDKAppService.voucherBalance = ChargeController.this.parseAmount(resultCode.data);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (resultCode.code == -2) {
                    // Code -2 sets the stored balance to 0; other failure codes leave it as it
                    // was.
                    WancmsSDKAppService.voucherBalance = 0;
                }
                // Shown for every non-null result, with a fixed fallback text when msg is null.
                Toast.makeText(context, resultCode.msg == null ? "代金券刷新失败" : resultCode.msg, Toast.LENGTH_SHORT).show();
                lastRefreshTime = System.currentTimeMillis();
                clickCount = 1;
            }
        };
        task.execute();

    }

    @Override
    public void onClick(View v) {
        // priceView and titleView are inherited. A tap on the price view pays the amount shown in
        // titleView from the voucher balance.
        if (priceView != null && v.getId() == this.priceView.getId()) {
            // Non-numeric title text throws here. An amount above WancmsSDKAppService.voucherBalance returns
            // before any request is sent.
            amount = Double.parseDouble(titleView.getText().toString());
            // With a balance of 50, a title of 60 stops here with a hint, while 50 goes on to pay.
            if (amount > WancmsSDKAppService.voucherBalance) {
                Toast.makeText(context, "貌似游币不够！快去充值吧，骚年", Toast.LENGTH_SHORT).show();
                return;
            }
            LoadingDialog.show(activity, "正在充值中...");
            AsyncTask<Void, Void, ResultCode> task = new AsyncTask<Void, Void, ResultCode>() {
                @Override
                public ResultCode doInBackground(Void... voids) {
                    ApiClient client = ApiClient.getInstance(context);
                    // Same request as submitCharge, but with the amount just read from the title.
                    return client.pay(cid, "djq", payMoney2, PrefsHelper.getInstance(context).getValue("imei").equals("")?WancmsSDKAppService.deviceInfo.imei:PrefsHelper.getInstance(context).getValue("imei"),
                            WancmsSDKAppService.appid, WancmsSDKAppService.agent, WancmsSDKAppService.userInfo.username, WancmsSDKAppService.userInfo.trumpetusername, roleId, serverId, WancmsSDKAppService.gameid, productName, productDesc, attach, callbackUrl, amount);
                }

                @Override
                public void onPostExecute(ResultCode resultCode) {
                    try {
                        LoadingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (resultCode != null && resultCode.code == 1) {
                        RechargeView.lastPaySucceeded = true;
                        PaymentCallbackInfo info = new PaymentCallbackInfo();
                        info.money = amount;
                        // Unlike submitCharge, this path uses a fixed success message instead of
                        // the server's msg, reports no purchase event and shows no toast for -34.
                        info.msg = "游币充值成功";
                        ChargeActivity.paymentListener.paymentSuccess(info);
                    } else {
                        RechargeView.lastPaySucceeded = false;
                        PaymentErrorMsg msg = new PaymentErrorMsg();
                        msg.code = resultCode == null ? -1 : resultCode.code;
                        msg.msg = resultCode == null ? context.getString(MResource.getIdByName(context, "string", "net_error")) : resultCode.msg;
                        msg.money = amount;
                        ChargeActivity.paymentListener.paymentError(msg);
                    }
                    super.onPostExecute(resultCode);
                    Intent intent = new Intent(context, WancmsSDKAppService.class);
                    intent.putExtra("login_success", "login_success");
                    context.startService(intent);
                    activity.finish();
                }
            };
            task.execute();
        }
        if (refreshView != null && v.getId() == refreshView.getId()) {
            refreshCoupons();
        }
    }
}
