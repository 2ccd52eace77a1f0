/*
 * Looks up a resource id in the host app's package by resource type and name.
 */
package com.wancms.sdk.util;

import android.content.Context;

/**
 * Finds resources by name, so the SDK needs no R class of its own.
 */
public class MResource {
	public static int getIdByName(Context context, String className, String name) {
		// getIdentifier gives 0 when no such resource exists.
		return context.getResources().getIdentifier(name, className, context.getPackageName());
	}
}
