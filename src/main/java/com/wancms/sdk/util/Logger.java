package com.wancms.sdk.util;

import android.util.Log;

/**
 * Writes to logcat under the tag "wancms", and the "" prefix makes a null message print as "null".
 */
public class Logger {
	public static final String TAG = "wancms";

	/**
	 * Logs only while UConstants.isdebug is on (meta-data WANCMS_DEBUG = 1).
	 */
	public static void msg(String msg) {
		if (UConstants.isdebug) {
			Log.i(TAG, "" + msg);
		}
	}
}
