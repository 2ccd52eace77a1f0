/*
 * readConfig reads two meta-data values from the app manifest and keeps them in the singleton.
 * BaseRequest builds every URL from getServerUrl, so readConfig has to run before any request.
 */
package com.bririnix.baselibrary.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读取应用 meta-data 里的聚合配置：XG_TEST_PACKET（是否测试包）、XG_SERVER_URL（聚合服务器地址）
 */
public class GetMetaData {

    private static final String TAG = "dyna_GetMetaData";

    private boolean testPacket;
    private String serverUrl;

    private GetMetaData() {}

    private static class SingletonHolder {
        private static final GetMetaData INSTANCE = new GetMetaData();
    }

    public static final GetMetaData getInstance() {
        return GetMetaData.SingletonHolder.INSTANCE;
    }

    public void readConfig(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            // String.valueOf turns a missing key into "null", and Boolean.parseBoolean accepts
            // only "true", ignoring case. An absent or any other value therefore means false, and
            // a value stored as a Boolean works as well.
            testPacket = Boolean.parseBoolean(String.valueOf(metaData.get("XG_TEST_PACKET")));
            serverUrl = metaData.getString("XG_SERVER_URL");
        } catch (PackageManager.NameNotFoundException e) {
            MyLog.e(TAG, "readConfig: " + e.getMessage());
        }
    }

    /** 测试包：角色信息直接报给渠道，不经聚合服务器 */
    public boolean isTestPacket() {
        return testPacket;
    }

    public String getServerUrl() {
        return serverUrl;
    }
}
