/*
 * startPayCreate builds the order params from the logged-in user, the game app id and the
 * GamePropsInfo, then posts them to the "order" action off the main thread. On code 0 it hands the
 * returned order and the same props to MCHSdkProxy.pay. Any other outcome becomes an SdkPayResult
 * that payCallBack sends to the game.
 */
package com.bririnix.baselibrary.interfaceevent;

import android.app.Activity;
import android.os.AsyncTask;

import com.bririnix.baselibrary.constant.LoginContants;
import com.bririnix.baselibrary.entity.GamePropsInfo;
import com.bririnix.baselibrary.entity.SdkPayResult;
import com.bririnix.baselibrary.event.ISdkPayListener;
import com.bririnix.baselibrary.http.entity.PayCreateEntity;
import com.bririnix.baselibrary.http.request.BaseRequest;
import com.bririnix.baselibrary.reflection.MCHSdkProxy;
import com.bririnix.baselibrary.util.XGAssetsUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付：到聚合服务器下单，再打开渠道支付；结果回调给游戏。
 * getInstance() 和 new PayCreateEvent(activity) 共用同一个支付监听。
 */
public class PayCreateEvent {

    private static ISdkPayListener sdkPayListener;

    /**
     * This is null in the singleton and set by the public constructor. startPayCreate passes it to
     * XGAssetsUtils.getGameAppID and to MCHSdkProxy.pay.
     */
    private final Activity activity;

    private PayCreateEvent() {
        this(null);
    }

    public PayCreateEvent(Activity activity) {
        this.activity = activity;
    }

    private static class SingletonHolder {
        private static final PayCreateEvent INSTANCE = new PayCreateEvent();
    }

    public static final PayCreateEvent getInstance() {
        return PayCreateEvent.SingletonHolder.INSTANCE;
    }

    public void setSdkPayListener(ISdkPayListener listener) {
        sdkPayListener = listener;
    }

    public void startPayCreate(final GamePropsInfo propsInfo) {
        final Map<String, String> params = new HashMap<>();
        // user_id is the value UserLoginEvent stored in LoginContants after a successful login.
        params.put("user_id", LoginContants.getInstance().getUserId());
        params.put("appid", XGAssetsUtils.getInstance().getGameAppID(activity));
        params.put("game_order_id", propsInfo.getGameOrderId());
        // The price goes as a string in cents, so 648 is sent as "648", not as yuan.
        params.put("price", propsInfo.getPropsPrice() + "");
        params.put("props_name", propsInfo.getPropsName());
        params.put("role_id", propsInfo.getRoleId());
        params.put("server_id", propsInfo.getServerId());
        new AsyncTask<Void, Void, JsonObject>() {
            @Override
            protected JsonObject doInBackground(Void... voids) {
                return BaseRequest.post("order", params);
            }

            @Override
            protected void onPostExecute(JsonObject result) {
                // Code 0 means the server created the order. Its data is mapped to PayCreateEntity
                // and payment continues in MCHSdkProxy.pay, so in that case no pay result is sent
                // from here.
                if (result != null && result.get("code").getAsInt() == 0) {
                    PayCreateEntity entity = new Gson().fromJson(result.get("data"), PayCreateEntity.class);
                    MCHSdkProxy.getInstance().pay(activity, entity, propsInfo);
                    return;
                }
                SdkPayResult payResult = new SdkPayResult();
                // A null from BaseRequest means the request itself failed, and is reported as code
                // -1 with a network-failure message. Otherwise the server's non-zero code and its
                // msg are passed through unchanged.
                if (result == null) {
                    payResult.setErrorCode(-1);
                    payResult.setErrorMesage("网络连接失败");
                } else {
                    payResult.setErrorCode(result.get("code").getAsInt());
                    payResult.setErrorMesage(result.get("msg").getAsString());
                }
                payCallBack(payResult);
            }
        }.execute();
    }

    public void payCallBack(SdkPayResult payResult) {
        if (sdkPayListener != null) {
            sdkPayListener.payResult(payResult);
        }
    }
}
