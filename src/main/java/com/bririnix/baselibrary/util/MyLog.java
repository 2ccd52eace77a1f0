/*
 * Thin wrapper over android.util.Log. Every method checks the static isDebug flag first, so all
 * logging stays off until something sets it to true.
 */
package com.bririnix.baselibrary.util;

import android.util.Log;

/**
 * 日志，isDebug 为 true 时才输出（由 XGApi.init 设置）
 */
public class MyLog {

    public static boolean isDebug = false;

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (isDebug) {
            Log.w(tag, msg);
        }
    }
}
