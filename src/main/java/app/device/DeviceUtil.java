/*
 * Collects device and install details for the SDK. getDeviceMsg fills a DeviceMsg with the OS
 * version, model, WebView user agent, network type, screen density and an identifier with carrier
 * data. Which identifier it reads depends on the Android version and the keynum argument.
 * initSdkConfig loads app ids and flags from the manifest metadata into static fields of
 * WancmsSDKAppService and UConstants. Its channel name comes from HumeSDK, or else from
 * getChannelName, which scans the installed APK. The other methods are independent checks for
 * installed packages, running processes and a screen size of at least 6 inches.
 */
package app.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bytedance.hume.readapk.HumeSDK;
import com.wancms.sdk.WancmsSDKAppService;
import com.wancms.sdk.domain.DeviceMsg;
import com.wancms.sdk.util.Logger;
import com.wancms.sdk.util.UConstants;

import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 设备相关的
 */
public class DeviceUtil {
	/**
	 * Fills a DeviceMsg from system services. keynum matters only below Android 10, where it picks
	 * how imei and the carrier fields are read; any value outside 1 to 4 leaves them unset.
	 */
	public static DeviceMsg getDeviceMsg(Context context,int keynum) {
		DeviceMsg deviceMsg = new DeviceMsg();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		deviceMsg.deviceinfo = "android" + Build.VERSION.RELEASE;// 1 设备信息，如版本号，Android 4.4.2

		deviceMsg.devicename = android.os.Build.MODEL;// 2 设备名

		deviceMsg.userua = getUserAgent(context);// 3 UA(userAgent)

		deviceMsg.net_type = NetworkUtil.getNetType(context);// 4 网络情况

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		// Vertical density comes first, then horizontal; ydpi 440.0 and xdpi 440.0 give
		// "440.0*440.0".
		deviceMsg.dpi = dm.ydpi + "*" + dm.xdpi + "";// 像素纵向*横向
		// Android 10 执行逻辑
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
			// From Android 10 on, imei is the UUID from DeviceIdProvider, whatever keynum is.
			deviceMsg.imei = DeviceIdProvider.getInstance(context).getDeviceUuid().toString();
			Log.i("Tobin", "获取UUID：" + DeviceIdProvider.getInstance(context).getDeviceUuid());
			Logger.msg("获取UUID："+deviceMsg.imei);
		} else {
			// Android 10 以下执行逻辑
			switch (keynum){
				case 1:
						deviceMsg.imei = tm.getDeviceId();// 5 通过TM获取IMEI号
						// Null or empty here means no SIM, which leads to the no-SIM branch. A
						// non-empty id is only compared by prefix to choose the carrier name.
						String subId = tm.getSubscriberId();
						if (subId != null && !subId.equals("")) {
							if (subId.startsWith("46000") || subId.startsWith("46002")) {
								deviceMsg.ProvidersName = "中国移动";
								deviceMsg.networkType = tm.getNetworkType();
							} else if (subId.startsWith("46001")) {
								deviceMsg.ProvidersName = "中国联通";
								deviceMsg.networkType = tm.getNetworkType();
							} else if (subId.startsWith("46003")) {
								deviceMsg.ProvidersName = "中国电信";
							}
							// With a SIM present, networkType is always set, whatever the prefix.
							// ProvidersName stays unset for a prefix not listed above.
							deviceMsg.networkType = tm.getNetworkType();
						} else {// 没有sim卡
							deviceMsg.ProvidersName = "设备无sim卡";
							deviceMsg.networkType = tm.getNetworkType();
						}
					break;
				case 2:
					// The id is read through Settings.System rather than Settings.Secure, and a
					// null result becomes "0".
					String androidId = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
					if (androidId == null) {
						androidId = "0";
					}
					deviceMsg.imei = androidId;
					// Only this branch saves the value, under the "imei" key, so later reads from
					// PrefsHelper see the id chosen here.
					PrefsHelper.getInstance(context).putValue("imei", androidId);
					deviceMsg.ProvidersName = "用户拒绝提供运营商信息";
					deviceMsg.networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
					break;
				case 3:
					// No identifiers at all: imei is "0" and networkType is 0.
					deviceMsg.imei = "0";
					deviceMsg.ProvidersName = "用户拒绝提供运营商信息";
					deviceMsg.networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
					break;
				case 4:
					deviceMsg.imei = tm.getDeviceId();// 5 通过TM获取IMEI号
					String subscriberId = tm.getSubscriberId();
					if (subscriberId != null && !subscriberId.equals("")) {// 有sim卡
						if (subscriberId.startsWith("46000") || subscriberId.startsWith("46002")) {
							deviceMsg.ProvidersName = "中国移动";
							deviceMsg.networkType = tm.getNetworkType();
						} else if (subscriberId.startsWith("46001")) {
							deviceMsg.ProvidersName = "中国联通";
							deviceMsg.networkType = tm.getNetworkType();
						} else if (subscriberId.startsWith("46003")) {
							deviceMsg.ProvidersName = "中国电信";
						}
						deviceMsg.networkType = tm.getNetworkType();
					} else {// 没有sim卡
						deviceMsg.ProvidersName = "设备无sim卡";
						deviceMsg.networkType = tm.getNetworkType();
					}
					break;
				default:
					break;
			}
			// Logged for every keynum below Android 10, including the default case, where imei is
			// still unset.
			Logger.msg("获取UUID33："+deviceMsg.imei);
		}
		return deviceMsg;
	}

	/**
	 *
	 * 渠道获取
	 * @param context
	 * @return 渠道名，未找到时为空串
	 */
	public static String getChannelName(Context context)
	{
		// sourceDir is the path of the installed APK, which is opened below as a zip archive.
		String sourceDir = context.getApplicationInfo().sourceDir;
		ZipFile zipFile = null;
		String channelEntry = "";
		try
		{
			zipFile = new ZipFile(sourceDir);
			Enumeration<? extends ZipEntry> zipEntryEnumeration = zipFile.entries();
			while (zipEntryEnumeration.hasMoreElements()) {
				ZipEntry zipEntry = zipEntryEnumeration.nextElement();
				String entryName = zipEntry.getName();
				// The first entry in archive order whose name starts with this prefix is used; any
				// later matching entries are ignored.
				if (entryName.startsWith("META-INF/gamechannel")){
					channelEntry = entryName;
					break;
					}
			}
		} catch (IOException e)
		{
			e.printStackTrace();
			if (zipFile != null){
				try
				{
					zipFile.close();
				}
				catch (IOException closeException)
				{
					closeException.printStackTrace();
					return "";
				}
			}

		}finally{
			if (zipFile != null){
				try
				{
					zipFile.close();
				}
				catch (IOException closeException)
				{
					closeException.printStackTrace();
				}
			}
		}
		// "META-INF/gamechannel_abc" splits into ["META-INF/gamechannel", "abc"] and returns
		// "abc". "META-INF/gamechannel_a_b" returns "a". A name with no underscore, or no matching
		// entry, returns "".
		String[] parts = channelEntry.split("_");
		if ((parts != null) && (parts.length >= 2)){
			return parts[1];
		}
		return "";
	}
	/**
	 * 判断应用是否安装（按包名取应用信息）
	 * @param context
	 * @param packageName
	 * @return true 为已安装，false 为未安装
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		boolean isInstalled;
		try {
			PackageManager packageManager = context.getPackageManager();
			// Only the exception tells whether the package exists; the returned info is not used.
			// The log text does not depend on packageName.
			packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			Logger.msg("微信支付已安装");
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.msg("微信支付插件未安装");
			isInstalled = false;
		}
		return isInstalled;
	}
	public static void initSdkConfig(Context context){
		PackageManager packageManager = context.getPackageManager();
		try {
			// A non-empty channel from HumeSDK wins. Only an empty or null one falls back to
			// scanning the APK.
			String name = HumeSDK.getChannel(context);
			Logger.msg("douyin:"+name);
			if (TextUtils.isEmpty(name)) {
				name = DeviceUtil.getChannelName(context);
			}
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = applicationInfo.metaData;
			if (bundle != null) {
				//client appId 初始化
				WancmsSDKAppService.appid = bundle.getInt("WANCMS_APPID") + "";
				WancmsSDKAppService.gameid = bundle.getInt("WANCMS_GAMEID")+"";
				WancmsSDKAppService.agent = bundle.getString("WANCMS_AGENT");
				WancmsSDKAppService.rangersAppid = bundle.getInt("RANGERS_APPID")+"";
				// Only a value of exactly 1 turns debug on; a missing key or any other number
				// turns it off.
				int debug = bundle.getInt("WANCMS_DEBUG", 0);
				if(debug==1)
					UConstants.isdebug=true;
				else
					UConstants.isdebug=false;
				// Unlike the WX keys, this concatenation turns a missing key into the text "null"
				// instead of a null field.
				UConstants.QQ_APP_ID= bundle.getString("QQ_APP_ID")+"";
				UConstants.WX_APP_ID=bundle.getString("WX_APP_ID");
				UConstants.WX_APP_SECRET=bundle.getString("WX_APP_SECRET");
				// A non-empty channel name replaces the WANCMS_AGENT value read above. When there
				// is no metadata bundle, nothing is assigned at all, channel included.
				if(!TextUtils.isEmpty(name))
					WancmsSDKAppService.agent = name;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	public static boolean isPackageInstalled(Context context,String packageName){
		// Flag 0 asks for basic package info only.
		List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
		if(null != pinfo){
			for (int i = 0;i < pinfo.size();i++){
				// Case is ignored, so "Com.Example" matches "com.example".
				if (pinfo.get(i).packageName.equalsIgnoreCase(packageName))
					return true;
			}
		}
		return false;
	}
	public static String getUserAgent(Context c) {
		// A throwaway WebView is created just to read the default user agent, and destroyed once it
		// is read, so this has to run on the main thread.
		WebView mWebView = new WebView(c);
		mWebView.layout(0, 0, 0, 0);
		WebSettings ws = mWebView.getSettings();
		String userAgent = ws.getUserAgentString();
		mWebView.destroy();
		return userAgent;
	}
	public static boolean isProcessRunning(Context context, String processName) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> lists = activityManager.getRunningAppProcesses();
		// Only the current list of running app processes is checked, and the name must match
		// exactly.
		for (ActivityManager.RunningAppProcessInfo appProcess : lists) {
			if (appProcess.processName.equals(processName)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
	public static boolean isTablet(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// xdpi and ydpi are floats, so the division keeps fractions. For 1080x2340 px at 440 dpi:
		// 2.45² + 5.32² ≈ 34.3, whose square root is about 5.86 inches, so the result is false.
		double d1 = Math.pow(metrics.widthPixels / metrics.xdpi, 2.0);
		double d2 = Math.pow(metrics.heightPixels / metrics.ydpi, 2.0);
		// Android屏幕尺寸
		double screenSize = Math.sqrt(d1 + d2);
		// 大于等于6英寸 就平板
		return screenSize >= 6.0;

	}
}
