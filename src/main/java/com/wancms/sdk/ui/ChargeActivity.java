package com.wancms.sdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.wancms.sdk.domain.OnChargerListener;
import com.wancms.sdk.domain.OnPaymentListener;
import com.wancms.sdk.util.MResource;

import app.login.ChargeDescView;
import app.login.RechargeView;

/**
 * 支付界面：显示 RechargeView，可打开充值说明（ChargeDescView）。支付宝、H5 支付（请求 200）和
 * 零元订单（请求 400）返回时关闭。支付结果由各支付方式交给 paymentListener。
 */
public class ChargeActivity extends FragmentActivity implements OnChargerListener {

    public static OnPaymentListener paymentListener;
    public RechargeView rechargeView;
    public ChargeDescView chargeDescView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rechargeView = new RechargeView(this, this);
        rechargeView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rechargeView.getRootView().findViewById(MResource.getIdByName(this, "id", "tv_charge_desc"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showChargeDesc();
                    }
                });
        setContentView(rechargeView.getRootView());
    }

    public void showChargeDesc() {
        chargeDescView = new ChargeDescView(this);
        chargeDescView.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setContentView(rechargeView.getRootView());
            }
        });
        setContentView(chargeDescView.getView());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 || requestCode == 400) {
            finish();
        }
    }
}
