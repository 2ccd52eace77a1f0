/*
 * Builds its whole screen in code as one centred TextView with dark text on white. Nothing here
 * polls for the result or closes the page by itself, so it stays until the user leaves it.
 */
package com.wancms.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 支付宝支付后显示的“确认中”页面，返回键关闭
 */
public class WaitConfirmationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xFF333333);
        textView.setBackgroundColor(0xFFFFFFFF);
        textView.setText("支付结果确认中，请稍候...");
        setContentView(textView);
    }
}
