package com.wancms.sdk.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wancms.sdk.domain.ResultCode;
import com.wancms.sdk.util.MResource;

import app.device.ApiClient;

/**
 * 注销账号：确认后在服务器上注销当前账号，成功时以结果码 200 关闭（客服页据此退出登录）。
 */
public class CancellationActivity extends Activity implements View.OnClickListener {

    public TextView sureText;
    public TextView cancelText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "wancms_activity_cancellation"));
        sureText = (TextView) findViewById(MResource.getIdByName(this, "id", "cancellation_sure"));
        cancelText = (TextView) findViewById(MResource.getIdByName(this, "id", "cancellation_cancel"));
        sureText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == cancelText.getId()) {
            finish();
        }
        if (v.getId() == sureText.getId()) {
            cancelAccount();
        }
    }

    public void cancelAccount() {
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                return ApiClient.getInstance(CancellationActivity.this).cancelAccount();
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                if (resultCode == null) {
                    Toast.makeText(CancellationActivity.this, getString(MResource.getIdByName(CancellationActivity.this, "string", "net_error")), Toast.LENGTH_SHORT).show();
                } else if (resultCode.code == 1) {
                    setResult(200);
                    finish();
                } else {
                    Toast.makeText(CancellationActivity.this, resultCode.msg, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
}
