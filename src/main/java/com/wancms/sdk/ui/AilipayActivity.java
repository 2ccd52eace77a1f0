package com.wancms.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.wancms.sdk.WancmsSDKAppService;
import com.wancms.sdk.domain.ResultCode;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.device.ApiClient;
import app.device.LoadingDialog;
import app.device.PrefsHelper;

/**
 * 支付宝支付：在服务器上下单，把订单交给支付宝 App，回来后查询订单状态，
 * 以支付宝结果的形式（resultStatus "9000" 为成功）作为消息 1000 交给 PayFragment 的 handler。
 */
public class AilipayActivity extends Activity {

    public static final int SDK_PAY_FLAG = 1000;
    public static final int ALIPAY_REQUEST = 1;
    /** PayFragment.handler，由 PayFragment.startPay 设置 */
    public static Handler handler;

    public String orderId;
    public String roleId;
    public String serverId;
    public double money;
    public double discount;
    public double payMoney;
    public String cid;
    public String productName;
    public String productDesc;
    public String attach;
    public String callbackUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        roleId = intent.getStringExtra("roleid");
        serverId = intent.getStringExtra("serverid");
        money = intent.getDoubleExtra("money", 0);
        discount = intent.getDoubleExtra("discount", 1);
        payMoney = intent.getDoubleExtra("paymoney", 0);
        cid = intent.getStringExtra("cid");
        productName = intent.getStringExtra("productname");
        productDesc = intent.getStringExtra("productdesc");
        attach = intent.getStringExtra("attach");
        callbackUrl = intent.getStringExtra("fcallbackurl");
        createOrder();
    }

    public void createOrder() {
        LoadingDialog.show(this, "正在创建订单...");
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                return ApiClient.getInstance(AilipayActivity.this).createOrder("zfb", payMoney, discount, money,
                        PrefsHelper.getInstance(AilipayActivity.this).getValue("imei").equals("") ? WancmsSDKAppService.deviceInfo.imei : PrefsHelper.getInstance(AilipayActivity.this).getValue("imei"),
                        WancmsSDKAppService.gameid, WancmsSDKAppService.appid, WancmsSDKAppService.userInfo.username, WancmsSDKAppService.userInfo.trumpetusername,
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
                if (resultCode == null || resultCode.code != 1) {
                    sendResult("4000", null);
                    return;
                }
                try {
                    JSONObject data = new JSONObject(resultCode.data);
                    orderId = data.getString("orderid");
                    Intent alipay = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getString("url")));
                    alipay.setPackage("com.eg.android.AlipayGphone");
                    startActivityForResult(alipay, ALIPAY_REQUEST);
                } catch (JSONException e) {
                    sendResult("4000", null);
                }
            }
        }.execute();
    }

    /** 从支付宝回来：已支付为 "9000"，未支付为 "6001" */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != ALIPAY_REQUEST) {
            return;
        }
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                return ApiClient.getInstance(AilipayActivity.this).queryOrder(orderId);
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                sendResult(resultCode != null && resultCode.code == 1 ? "9000" : "6001", orderId);
            }
        }.execute();
    }

    public void sendResult(String resultStatus, String result) {
        Map<String, String> map = new HashMap<>();
        map.put("resultStatus", resultStatus);
        map.put("result", result);
        Message msg = new Message();
        msg.what = SDK_PAY_FLAG;
        msg.obj = map;
        handler.sendMessage(msg);
        finish();
    }
}
