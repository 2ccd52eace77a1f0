/*
 * Reads the order fields from the launching intent and at once sends them, together with the user,
 * game and device identity, to ApiClient.zeroPay on a background AsyncTask while a loading dialog
 * shows. Back on the main thread it closes the dialog, sets RechargeView.lastPaySucceeded and
 * tells ChargeActivity.paymentListener of success or failure. The activity always finishes after
 * reporting, so it has no screen of its own beyond the dialog.
 */
package com.wancms.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.wancms.sdk.WancmsSDKAppService;
import com.wancms.sdk.domain.PaymentCallbackInfo;
import com.wancms.sdk.domain.PaymentErrorMsg;
import com.wancms.sdk.domain.ResultCode;
import com.wancms.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.ApiClient;
import app.device.LoadingDialog;
import app.device.PrefsHelper;
import app.login.RechargeView;

/**
 * 零元订单：抵扣券抵扣全部金额时由支付界面以请求 400 打开，在服务器上完成订单，
 * 把结果交给 ChargeActivity.paymentListener 后关闭
 */
public class ZeroPayActivity extends Activity {

    /**
     * These public fields are filled once in onCreate and read later by the AsyncTask, which runs
     * after onCreate has returned.
     */
    public String roleId;
    public String serverId;
    public double money;
    public double payMoney;
    public String productName;
    public String productDesc;
    public String attach;
    public String cid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        roleId = intent.getStringExtra("roleid");
        serverId = intent.getStringExtra("serverid");
        // money is reported back to the listener in both outcomes, while payMoney is only sent to
        // the server alongside it.
        money = intent.getDoubleExtra("money", 0);
        payMoney = intent.getDoubleExtra("paymoney", 0);
        productName = intent.getStringExtra("productname");
        productDesc = intent.getStringExtra("productdesc");
        attach = intent.getStringExtra("attach");
        cid = intent.getStringExtra("cid");
        zeroPay();
    }

    public void zeroPay() {
        LoadingDialog.show(this, "正在支付中...");
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                JSONObject object = new JSONObject();
                try {
                    object.put("username", WancmsSDKAppService.userInfo.username);
                    object.put("gameid", WancmsSDKAppService.gameid);
                    object.put("appid", WancmsSDKAppService.appid);
                    object.put("agent", WancmsSDKAppService.agent);
                    object.put("roleid", roleId);
                    object.put("serverid", serverId);
                    object.put("productname", productName);
                    object.put("productdesc", productDesc);
                    object.put("attach", attach);
                    object.put("money", money);
                    object.put("paymoney", payMoney);
                    object.put("cid", cid);
                    // A non-empty imei saved in PrefsHelper wins, and only an empty saved value
                    // falls back to WancmsSDKAppService.deviceInfo.imei.
                    object.put("imei", PrefsHelper.getInstance(ZeroPayActivity.this).getValue("imei").equals("") ? WancmsSDKAppService.deviceInfo.imei : PrefsHelper.getInstance(ZeroPayActivity.this).getValue("imei"));
                } catch (JSONException e) {
                    // A JSON error is only printed, and the request still goes out with whatever
                    // fields were put before it.
                    e.printStackTrace();
                }
                return ApiClient.getInstance(ZeroPayActivity.this).zeroPay(object.toString());
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                try {
                    // A failure while dismissing is printed and ignored, so the listener is still
                    // called and the activity still finishes.
                    LoadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only code 1 counts as success. A null ResultCode, as a failed request gives,
                // falls to the error branch.
                if (resultCode != null && resultCode.code == 1) {
                    RechargeView.lastPaySucceeded = true;
                    PaymentCallbackInfo info = new PaymentCallbackInfo();
                    info.money = money;
                    info.msg = resultCode.msg;
                    ChargeActivity.paymentListener.paymentSuccess(info);
                } else {
                    RechargeView.lastPaySucceeded = false;
                    PaymentErrorMsg msg = new PaymentErrorMsg();
                    // With no answer at all, the code becomes -1 and the message is the host app's
                    // net_error string, found by name through MResource.
                    msg.code = resultCode == null ? -1 : resultCode.code;
                    msg.msg = resultCode == null ? getString(MResource.getIdByName(ZeroPayActivity.this, "string", "net_error")) : resultCode.msg;
                    msg.money = money;
                    Toast.makeText(ZeroPayActivity.this, msg.msg, Toast.LENGTH_SHORT).show();
                    ChargeActivity.paymentListener.paymentError(msg);
                }
                finish();
            }
        }.execute();
    }
}
