/*
 * Stand-in for ByteDance's GameReportHelper (the AppLog game-event library), which is not
 * served here. It keeps only the members this SDK calls and only logs the events.
 */
package com.bytedance.applog;

import android.util.Log;

public class GameReportHelper {
	public static void onEventRegister(String method, boolean isSuccess) {
		Log.i("GameReportHelper", "register " + method + " " + isSuccess);
	}

	public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
									   String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
		Log.i("GameReportHelper", "purchase " + contentName + " " + paymentChannel + " " + currencyAmount + " " + isSuccess);
	}
}
