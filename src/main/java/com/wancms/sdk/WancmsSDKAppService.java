/*
 * The static fields are shared session state that other classes read and write. The service does
 * work only when started with the login_success extra. It then runs one AsyncTask that queries the
 * coin balance and then the voucher balance through ApiClient, and on the main thread stores each
 * value that came back with code 1.
 */
package com.wancms.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.wancms.sdk.domain.DeviceMsg;
import com.wancms.sdk.domain.ResultCode;
import com.wancms.sdk.domain.UserInfo;
import com.wancms.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.ApiClient;

/**
 * Holds the SDK's shared state. Started with the "login_success" extra, it refreshes the
 * platform-coin balance and the voucher balance of the logged-in user from the server.
 */
public class WancmsSDKAppService extends Service {
	public static String appid;
	public static String gameid;
	/** The channel: WANCMS_AGENT, replaced by the APK's or HumeSDK's channel name. */
	public static String agent;
	public static String rangersAppid;
	public static UserInfo userInfo;
	public static DeviceMsg deviceInfo;
	public static boolean isLogin = false;
	public static boolean isLogout = false;
	public static boolean isSwitchAccount = false;
	/** The user's own choice to show the float ball (user center switch). */
	public static boolean floatOpen = true;
	/** Platform-coin balance. */
	public static double balance;
	/** Voucher balance. */
	public static double voucherBalance;
	/** Set once the device was shaken (RotationListener). */
	public static boolean shaken;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The extra's value must equal its key, and ReStartServer puts exactly that, only while
		// isLogin is true. Calling equals on the literal also copes with an absent extra.
		if ("login_success".equals(intent.getStringExtra("login_success"))) {
			refreshBalances();
		}
		// If the process is killed, the system does not recreate the service until it is started
		// again.
		return START_NOT_STICKY;
	}

	private void refreshBalances() {
		new AsyncTask<Void, Void, ResultCode[]>() {
			@Override
			protected ResultCode[] doInBackground(Void... voids) {
				JSONObject coin = new JSONObject();
				JSONObject voucher = new JSONObject();
				try {
					// The keys z, b and c are sent as they stand. The coin query puts gameid under
					// z, while the voucher query puts appid under z and gameid under c.
					coin.put("z", gameid);
					coin.put("b", userInfo.username);
					voucher.put("z", appid);
					voucher.put("c", gameid);
					voucher.put("b", userInfo.username);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ApiClient client = ApiClient.getInstance(WancmsSDKAppService.this);
				return new ResultCode[]{client.queryBalance(coin.toString()), client.queryVoucherBalance(voucher.toString())};
			}

			@Override
			protected void onPostExecute(ResultCode[] results) {
				// Each balance changes only on a non-null result with code 1; otherwise the old
				// value stays.
				if (results[0] != null && results[0].code == 1) {
					balance = parseAmount(results[0].data, balance);
				}
				if (results[1] != null && results[1].code == 1) {
					voucherBalance = parseAmount(results[1].data, voucherBalance);
				}
				Logger.msg("balance:" + balance + " voucher:" + voucherBalance);
			}
		}.execute();
	}

	/**
	 * Falls back to old on any parse failure: "12.50" gives 12.5, while "abc" or null keeps the
	 * previous balance.
	 */
	private static double parseAmount(String amount, double old) {
		try {
			return Double.parseDouble(amount);
		} catch (Exception e) {
			return old;
		}
	}
}
