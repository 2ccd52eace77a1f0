/*
 * Static settings shared across the SDK, and setServerUrl keeps the server URL and the
 * customer-service URL in step.
 */
package com.wancms.sdk.util;

/**
 * SDK settings; WancmsSDKManager and DeviceUtil.initSdkConfig fill them from the meta-data.
 */
public class UConstants {
	public static boolean isdebug = false;
	public static String QQ_APP_ID;
	public static String WX_APP_ID;
	public static String WX_APP_SECRET;
	/** Platform server base URL (meta-data WANCMS_SERVER_URL, ends in "/"). */
	public static String URL_SERVER = "";
	/** Customer-service page, on the platform server. */
	public static String WEBVIEW_KEFU = "";

	public static void setServerUrl(String url) {
		// A null url becomes "", which leaves WEBVIEW_KEFU as just "kefu". A base ending in "/"
		// simply gains "kefu", so "api/" gives "api/kefu".
		URL_SERVER = url == null ? "" : url;
		WEBVIEW_KEFU = URL_SERVER + "kefu";
	}
}
