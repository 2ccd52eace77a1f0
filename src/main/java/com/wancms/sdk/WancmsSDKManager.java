/*
 * One lazily created instance holds the channel SDK's context and sensor state, and the
 * constructor reads device data and the server URL once. The show methods hand listeners to UI
 * classes through their static fields and then start the screens. Role reports run on a background
 * thread, and showFloatView and recycle pair the accelerometer registration with its removal.
 */
package com.wancms.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.wancms.sdk.domain.OnLoginListener;
import com.wancms.sdk.domain.OnLogoutListener;
import com.wancms.sdk.domain.OnPaymentListener;
import com.wancms.sdk.ui.ChargeActivity;
import com.wancms.sdk.ui.FloatDetailed;
import com.wancms.sdk.ui.LoginActivity;
import com.wancms.sdk.util.Logger;
import com.wancms.sdk.util.UConstants;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.ApiClient;
import app.device.DeviceUtil;
import app.device.RotationListener;
import app.dialog.SignOutDialog;
import app.floatwindow.FloatWindow;

/**
 * The channel SDK's entry: login, float ball, exit dialog, payment and role report.
 */
public class WancmsSDKManager {
	/**
	 * getInstance fills this once, so the first context passed in is kept for good.
	 */
	public static WancmsSDKManager instance;
	public Context context;
	public SensorManager sensorManager;
	public RotationListener rotationListener;

	public WancmsSDKManager(Context context) {
		this.context = context;
		DeviceUtil.initSdkConfig(context);
		// The device message is gathered in mode 1 when READ_PHONE_STATE is already granted, else
		// in mode 2. No permission is requested here.
		boolean phoneState = context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
				== PackageManager.PERMISSION_GRANTED;
		WancmsSDKAppService.deviceInfo = DeviceUtil.getDeviceMsg(context, phoneState ? 1 : 2);
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle bundle = info.metaData;
			// A manifest without meta-data leaves UConstants' server URL as it was.
			if (bundle != null) {
				UConstants.setServerUrl(bundle.getString("WANCMS_SERVER_URL"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// appid, gameid and agent are only read here from WancmsSDKAppService; this constructor
		// does not set them.
		Logger.msg("appid:" + WancmsSDKAppService.appid + " gameid:" + WancmsSDKAppService.gameid
				+ " agent:" + WancmsSDKAppService.agent + " server:" + UConstants.URL_SERVER);
	}

	/**
	 * synchronized, so only one thread can create the instance; later calls ignore their context
	 * argument.
	 */
	public static synchronized WancmsSDKManager getInstance(Context context) {
		if (instance == null) {
			instance = new WancmsSDKManager(context);
		}
		return instance;
	}

	/**
	 * Opens the login screen: quickRegisterFirst true shows the quick-register page first, false the phone page.
	 */
	public void showLogin(Activity activity, boolean quickRegisterFirst, OnLoginListener listener) {
		// The listener travels through a static field, not the intent, so a later showLogin
		// replaces it.
		LoginActivity.loginListener = listener;
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("flag", quickRegisterFirst);
		activity.startActivity(intent);
	}

	/**
	 * Hands the logout listener to the float ball and the user center; while logged in and the
	 * user keeps the ball on, shows it. Shaking the device hides and shows it.
	 */
	public void showFloatView(OnLogoutListener listener) {
		FloatWindow.logoutListener = listener;
		FloatDetailed.logoutListener = listener;
		// The ball shows only when isLogin and floatOpen are both true, while the listeners above
		// are set either way.
		if (WancmsSDKAppService.isLogin && WancmsSDKAppService.floatOpen) {
			FloatWindow.getInstance(context);
			FloatWindow.showFloat();
		}
		// The sensor listener is registered once, and repeated calls add no second one until
		// recycle clears it.
		if (rotationListener == null) {
			sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			rotationListener = new RotationListener();
			sensorManager.registerListener(rotationListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/** The exit dialog. */
	public void showdialog() {
		// The dialog is built on the manager's stored context, not on an activity passed in.
		new SignOutDialog(context).show();
	}

	/** Opens the payment screen for money yuan. */
	public void showPay(Activity activity, String roleId, String money, String serverId, String productName,
						String productDesc, String attach, OnPaymentListener listener) {
		ChargeActivity.paymentListener = listener;
		Intent intent = new Intent(activity, ChargeActivity.class);
		intent.putExtra("roleid", roleId);
		// money is parsed here, so "6.48" becomes 6.48, and a non-numeric string throws
		// NumberFormatException before the screen opens.
		intent.putExtra("money", Double.parseDouble(money));
		intent.putExtra("serverid", serverId);
		intent.putExtra("productname", productName);
		intent.putExtra("productdesc", productDesc);
		intent.putExtra("attach", attach);
		// fcallbackurl is always sent empty.
		intent.putExtra("fcallbackurl", "");
		activity.startActivity(intent);
	}

	/** Reports the role to the platform server, off the main thread. */
	public void setRoleDate(Context context, final String roleId, final String roleName, final String level,
							final String serverId, final String serverName, final String extra) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				JSONObject object = new JSONObject();
				try {
					// Before login userInfo is null, and JSONObject.put with a null value removes
					// the key, so username is then left out.
					object.put("username", WancmsSDKAppService.userInfo == null ? null : WancmsSDKAppService.userInfo.username);
					object.put("gameid", WancmsSDKAppService.gameid);
					object.put("appid", WancmsSDKAppService.appid);
					object.put("roleid", roleId);
					object.put("rolename", roleName);
					object.put("level", level);
					object.put("serverid", serverId);
					object.put("servername", serverName);
					object.put("extra", extra);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// ApiClient gets the manager's context, not the context parameter, and the call's
				// reply is not used.
				ApiClient.getInstance(WancmsSDKManager.this.context).reportRole(object.toString());
				return null;
			}
		}.execute();
	}

	/** Removes the float ball and stops listening to the sensor. */
	public void recycle() {
		FloatWindow.removeFloat();
		if (rotationListener != null) {
			sensorManager.unregisterListener(rotationListener);
			// Clearing the field lets a later showFloatView register the listener again.
			rotationListener = null;
		}
	}

	/** Restarts the service; while logged in it refreshes the balances. */
	public void ReStartServer() {
		Intent intent = new Intent(context, WancmsSDKAppService.class);
		// The service is stopped and then started again. Only the login_success extra, added while
		// isLogin is true, makes the new start refresh the balances.
		context.stopService(intent);
		if (WancmsSDKAppService.isLogin) {
			intent.putExtra("login_success", "login_success");
		}
		context.startService(intent);
	}
}
