package com.wancms.sdk.ui;

/**
 * 微信 H5 支付：与 JZWebPayActivity 相同（下单、打开支付页、返回时报告订单状态）
 */
public class WXH5PayActivity extends JZWebPayActivity {
}
