package com.wancms.sdk.ui;

import com.wancms.sdk.util.UConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信 H5 支付：与 JZWebPayActivity 相同（下单、打开支付页、返回时报告订单状态），
 * 支付页带上平台服务器地址作 Referer，微信 H5 支付据此校验来源
 */
public class WXH5PayActivity extends JZWebPayActivity {

    @Override
    public void loadPayPage(String url) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Referer", UConstants.URL_SERVER);
        webView.loadUrl(url, headers);
    }
}
