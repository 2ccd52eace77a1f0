package com.wancms.sdk.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
 * H5 支付：在服务器上下单，在 WebView 中打开订单的支付页（支付宝、微信的链接交给对应的 App），
 * 返回本页或按返回键时查询订单状态，把结果交给 ChargeActivity.paymentListener 后关闭。
 */
public class JZWebPayActivity extends Activity {

    public WebView webView;
    public String orderId;
    public String payType;
    public double price;
    public double discount;
    public double costPrice;
    public String username;
    public String roleId;
    public String serverId;
    public String productName;
    public String productDesc;
    public String callbackUrl;
    public String attach;
    public String cid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // 41 / 42 带 type（"zfb" / "wx"），其余带 payid
        payType = intent.getStringExtra("type") != null ? intent.getStringExtra("type") : intent.getStringExtra("payid");
        username = intent.getStringExtra("username");
        productName = intent.getStringExtra("productname");
        price = intent.getDoubleExtra("price", 0);
        discount = intent.getDoubleExtra("discount", 1);
        costPrice = intent.getDoubleExtra("cost_price", 0);
        serverId = intent.getStringExtra("serverid");
        roleId = intent.getStringExtra("roleid");
        productDesc = intent.getStringExtra("productdesc");
        callbackUrl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
        cid = intent.getStringExtra("cid");

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http")) {
                    return false;
                }
                // alipays://、weixin:// 等由支付 App 处理
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        setContentView(webView);
        createOrder();
    }

    public void createOrder() {
        LoadingDialog.show(this, "正在创建订单...");
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                return ApiClient.getInstance(JZWebPayActivity.this).createOrder(payType, price, discount, costPrice,
                        PrefsHelper.getInstance(JZWebPayActivity.this).getValue("imei").equals("") ? WancmsSDKAppService.deviceInfo.imei : PrefsHelper.getInstance(JZWebPayActivity.this).getValue("imei"),
                        WancmsSDKAppService.gameid, WancmsSDKAppService.appid, username, WancmsSDKAppService.userInfo.trumpetusername,
                        roleId, serverId, WancmsSDKAppService.agent, productName, productDesc, attach, callbackUrl, cid);
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                try {
                    LoadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (resultCode == null) {
                    reportError(-1, getString(MResource.getIdByName(JZWebPayActivity.this, "string", "net_error")));
                    return;
                }
                if (resultCode.code != 1) {
                    reportError(resultCode.code, resultCode.msg);
                    return;
                }
                try {
                    JSONObject data = new JSONObject(resultCode.data);
                    orderId = data.getString("orderid");
                    webView.loadUrl(data.getString("url"));
                } catch (JSONException e) {
                    reportError(resultCode.code, "订单数据错误");
                }
            }
        }.execute();
    }

    /** 从支付 App 回到本页 */
    @Override
    protected void onRestart() {
        super.onRestart();
        queryOrder();
    }

    @Override
    public void onBackPressed() {
        queryOrder();
    }

    /** 查询订单：已支付为成功，其余为失败；只报告一次 */
    public void queryOrder() {
        final String id = orderId;
        if (id == null) {
            finish();
            return;
        }
        orderId = null;
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                return ApiClient.getInstance(JZWebPayActivity.this).queryOrder(id);
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                if (resultCode != null && resultCode.code == 1) {
                    RechargeView.lastPaySucceeded = true;
                    PaymentCallbackInfo info = new PaymentCallbackInfo();
                    info.money = price;
                    info.msg = "支付成功";
                    ChargeActivity.paymentListener.paymentSuccess(info);
                    finish();
                } else {
                    reportError(resultCode == null ? -1 : resultCode.code, "支付失败");
                }
            }
        }.execute();
    }

    public void reportError(int code, String message) {
        RechargeView.lastPaySucceeded = false;
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        PaymentErrorMsg msg = new PaymentErrorMsg();
        msg.code = code;
        msg.msg = message;
        msg.money = price;
        ChargeActivity.paymentListener.paymentError(msg);
        finish();
    }
}
