/*
 * Stand-in for ByteDance's HumeSDK (reads the channel a packaging tool wrote into the APK), which
 * is not served here. An APK built here carries no such channel, so getChannel answers the value
 * of the channel field, empty unless a run sets it.
 */
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {
	public static String channel = "";

	/**
	 * Ignores context, unlike the library, which reads the APK through it.
	 */
	public static String getChannel(Context context) {
		return channel;
	}
}
