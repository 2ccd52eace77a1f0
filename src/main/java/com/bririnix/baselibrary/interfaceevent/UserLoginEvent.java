/*
 * Second step of login: startLogin posts the given params to the "login" action in the background.
 * It turns the response into an SdkLoginResult and delivers it through returnLoginResult on the
 * main thread. On success it also stores userId and account in LoginContants, which PayCreateEvent
 * later reads as user_id.
 */
package com.bririnix.baselibrary.interfaceevent;

import android.app.Activity;
import android.os.AsyncTask;

import com.bririnix.baselibrary.constant.LoginContants;
import com.bririnix.baselibrary.entity.SdkLoginResult;
import com.bririnix.baselibrary.event.ISdkLoginListener;
import com.bririnix.baselibrary.http.request.BaseRequest;
import com.bririnix.baselibrary.util.MyLog;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * 渠道登录成功后到聚合服务器登录，结果回调给游戏
 */
public class UserLoginEvent {

    private static final String TAG = "dyna_UserLoginEvent";

    private ISdkLoginListener mLoginListener;

    private UserLoginEvent() {}

    private static class SingletonHolder {
        private static final UserLoginEvent INSTANCE = new UserLoginEvent();
    }

    public static final UserLoginEvent getInstance() {
        return UserLoginEvent.SingletonHolder.INSTANCE;
    }

    public void setLoginListener(ISdkLoginListener mLoginListener) {
        this.mLoginListener = mLoginListener;
    }

    /**
     * @param type 登录方式（1：渠道登录）
     */
    public void startLogin(Activity activity, int type, final Map<String, String> params) {
        // type is only logged, and the request is the same for every type.
        MyLog.i(TAG, "startLogin type:" + type);
        new AsyncTask<Void, Void, JsonObject>() {
            @Override
            protected JsonObject doInBackground(Void... voids) {
                return BaseRequest.post("login", params);
            }

            @Override
            protected void onPostExecute(JsonObject result) {
                SdkLoginResult loginResult = new SdkLoginResult();
                // There are three outcomes. null means the request failed and gives -1. A non-zero
                // code passes the server's code and msg through. Code 0 reads userId and account
                // from data.
                if (result == null) {
                    loginResult.setErrorCode(-1);
                    loginResult.setErrorMesage("网络连接失败");
                } else if (result.get("code").getAsInt() != 0) {
                    loginResult.setErrorCode(result.get("code").getAsInt());
                    loginResult.setErrorMesage(result.get("msg").getAsString());
                } else {
                    JsonObject data = result.getAsJsonObject("data");
                    String userId = data.get("userId").getAsString();
                    String account = data.get("account").getAsString();
                    // These are stored before the game is called back, so a payment started from
                    // inside loginResult already sees the new user id.
                    LoginContants.getInstance().setUserId(userId);
                    LoginContants.getInstance().setAccount(account);
                    loginResult.setErrorCode(0);
                    loginResult.setErrorMesage("登录成功");
                    loginResult.setUserId(userId);
                    loginResult.setAccount(account);
                }
                // Every branch reaches this call, so the game hears exactly once per startLogin.
                returnLoginResult(loginResult);
            }
        }.execute();
    }

    public void returnLoginResult(SdkLoginResult loginResult) {
        if (mLoginListener != null) {
            mLoginListener.loginResult(loginResult);
        }
    }
}
