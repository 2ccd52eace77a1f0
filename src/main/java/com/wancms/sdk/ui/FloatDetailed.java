package com.wancms.sdk.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.wancms.sdk.domain.OnLogoutListener;
import com.wancms.sdk.util.MResource;

import app.dialog.CustomerServiceFragment;
import app.dialog.DealFragment;
import app.dialog.MainFragment;
import app.dialog.ServerFragment;
import app.dialog.WelfareFragment;

/**
 * 用户中心：悬浮球点开的页面，五个标签（首页、福利、开服、交易、客服），默认显示首页。
 */
public class FloatDetailed extends FragmentActivity implements View.OnClickListener {

    /** 切换账号、注销账号时回调，由 WancmsSDKManager.showFloatView 设置 */
    public static OnLogoutListener logoutListener;

    public TextView mainTab, welfareTab, serverTab, dealTab, kefuTab;
    public TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "wancms_float_detailed"));
        mainTab = (TextView) findViewById(MResource.getIdByName(this, "id", "float_tab_main"));
        welfareTab = (TextView) findViewById(MResource.getIdByName(this, "id", "float_tab_welfare"));
        serverTab = (TextView) findViewById(MResource.getIdByName(this, "id", "float_tab_server"));
        dealTab = (TextView) findViewById(MResource.getIdByName(this, "id", "float_tab_deal"));
        kefuTab = (TextView) findViewById(MResource.getIdByName(this, "id", "float_tab_kefu"));
        tabs = new TextView[]{mainTab, welfareTab, serverTab, dealTab, kefuTab};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        showTab(mainTab, new MainFragment());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mainTab.getId()) {
            showTab(mainTab, new MainFragment());
        }
        if (v.getId() == welfareTab.getId()) {
            showTab(welfareTab, new WelfareFragment());
        }
        if (v.getId() == serverTab.getId()) {
            showTab(serverTab, new ServerFragment());
        }
        if (v.getId() == dealTab.getId()) {
            showTab(dealTab, new DealFragment());
        }
        if (v.getId() == kefuTab.getId()) {
            showTab(kefuTab, new CustomerServiceFragment());
        }
    }

    public void showTab(TextView selected, Fragment fragment) {
        for (TextView tab : tabs) {
            tab.setTextColor(Color.parseColor(tab == selected ? "#ffff802f" : "#ff99a6a0"));
        }
        getSupportFragmentManager().beginTransaction()
                .replace(MResource.getIdByName(this, "id", "float_detailed_content"), fragment)
                .commit();
    }
}
