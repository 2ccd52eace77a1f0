/*
 * Posts the role params to the "role" action through AsyncTask and reports success only through
 * the handler given to the constructor. onPostExecute runs on the main thread, so both messages
 * are sent from there.
 */
package com.bririnix.baselibrary.http.request;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.bririnix.baselibrary.util.MyLog;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * 向聚合服务器提交角色；成功后给 handler 发 9（报给渠道）和 16（提交成功）
 */
public class SubmitRoleRequest {

    private static final String TAG = "dyna_SubmitRoleRequest";

    private final Handler handler;

    public SubmitRoleRequest(Handler handler) {
        this.handler = handler;
    }

    public void post(Activity activity, final Map<String, String> params) {
        new AsyncTask<Void, Void, JsonObject>() {
            @Override
            protected JsonObject doInBackground(Void... voids) {
                return BaseRequest.post("role", params);
            }

            @Override
            protected void onPostExecute(JsonObject result) {
                // Both messages need a non-null response with code 0. A network failure or any
                // other code is only logged, and neither message is sent.
                if (result != null && result.get("code").getAsInt() == 0) {
                    handler.sendEmptyMessage(9);
                    handler.sendEmptyMessage(16);
                } else {
                    MyLog.e(TAG, "submit role failed: " + result);
                }
            }
        }.execute();
    }
}
