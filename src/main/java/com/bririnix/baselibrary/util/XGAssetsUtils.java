/*
 * Reads the game app id from a properties file in assets, reopening the file on every call.
 * PayCreateEvent uses it for the appid order parameter.
 */
package com.bririnix.baselibrary.util;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * 读取 assets/xg_config.properties 里的聚合游戏id（game_app_id）
 */
public class XGAssetsUtils {

    private static final String TAG = "dyna_XGAssetsUtils";
    private static final String CONFIG_FILE = "xg_config.properties";

    private XGAssetsUtils() {}

    private static class SingletonHolder {
        private static final XGAssetsUtils INSTANCE = new XGAssetsUtils();
    }

    public static final XGAssetsUtils getInstance() {
        return XGAssetsUtils.SingletonHolder.INSTANCE;
    }

    public String getGameAppID(Context context) {
        Properties properties = new Properties();
        try {
            InputStream in = context.getAssets().open(CONFIG_FILE);
            properties.load(in);
            in.close();
        } catch (Exception e) {
            MyLog.e(TAG, "getGameAppID: " + e.getMessage());
        }
        return properties.getProperty("game_app_id");
    }
}
