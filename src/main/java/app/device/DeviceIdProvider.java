/*
 * Gives a per-install device id: a random UUID generated the first time and kept in a private
 * SharedPreferences file, so later runs read the same one back. getInstance holds one provider per
 * process, so the file is read once.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device id from Android 10 on, where the IMEI cannot be read: a random UUID made on first
 * use and kept in the app's preferences, so it stays the same for the install.
 */
public class DeviceIdProvider {
	public static final String PREFS_FILE = "wancms_device_id";
	public static final String PREFS_DEVICE_ID = "device_id";
	public static DeviceIdProvider instance;
	public UUID uuid;

	public DeviceIdProvider(Context context) {
		// The application context is used, so the provider holds no reference to a short-lived
		// Activity.
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit() writes synchronously, so the id is on disk before it is used.
			prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
		}
		// Throws IllegalArgumentException if the stored string is not a valid UUID.
		uuid = UUID.fromString(id);
	}

	/**
	 * Synchronized, so concurrent first calls still create only one provider.
	 */
	public static synchronized DeviceIdProvider getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceIdProvider(context);
		}
		return instance;
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
