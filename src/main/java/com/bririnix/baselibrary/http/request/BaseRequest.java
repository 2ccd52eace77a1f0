/*
 * Shared HTTP helper for the login, order and role requests. post serializes the params map with
 * Gson, reads the whole body and parses it as a JsonObject. Callers treat a null return as a
 * network failure.
 */
package com.bririnix.baselibrary.http.request;

import com.bririnix.baselibrary.util.GetMetaData;
import com.bririnix.baselibrary.util.MyLog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 聚合服务器请求：参数以 JSON POST 到 XG_SERVER_URL + action，
 * 返回 {"code": 0 成功, "msg": 信息, "data": 数据}；网络失败返回 null。须在子线程调用。
 */
public class BaseRequest {

    private static final String TAG = "dyna_BaseRequest";

    public static JsonObject post(String action, Map<String, String> params) {
        try {
            // The base is GetMetaData's XG_SERVER_URL. If readConfig has not run, that base is
            // null, the URL becomes "null" plus the action, and the request falls into the catch
            // and returns null.
            HttpURLConnection conn = (HttpURLConnection) new URL(GetMetaData.getInstance().getServerUrl() + action).openConnection();
            // Each timeout is 10 seconds, one for connecting and one for each read, so an
            // unresponsive server ends in null rather than a hang.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(new Gson().toJson(params).getBytes("UTF-8"));
            out.close();
            // getInputStream throws for HTTP error statuses, so those also end in the catch and
            // return null, not a parsed error body.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                body.write(buffer, 0, len);
            }
            in.close();
            String result = body.toString("UTF-8");
            MyLog.i(TAG, action + " -> " + result);
            // A body that is not a JSON object makes Gson throw, which likewise returns null.
            return new Gson().fromJson(result, JsonObject.class);
        } catch (Exception e) {
            MyLog.e(TAG, action + ": " + e);
            return null;
        }
    }
}
