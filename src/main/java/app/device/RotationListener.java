/*
 * Toggles the floating window from sensor readings. A strong reading on the third axis hides the
 * window, and the next one shows it again. The static lastToggleTime enforces the gap between
 * toggles, and hiddenByShake records whether the last toggle hid the window. The service's
 * floatOpen flag must be set for the window to return, and every toggle sets the service's shaken
 * flag.
 */
package app.device;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import app.floatwindow.FloatWindow;

import com.wancms.sdk.WancmsSDKAppService;

public class RotationListener implements SensorEventListener {
    public static double currentTime;
    /**
     * Starting at 0 means the first qualifying reading always passes the gap check.
     */
    public static double lastToggleTime = 0.0D;
    public static boolean hiddenByShake = false;

    public RotationListener() {
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        float x = -values[0];
        float y = -values[1];
        float z = -values[2];
        float magnitude = x * x + y * y;
        if (4.0F * magnitude >= z * z) {
            int i = 90 - Math.round((float)Math.atan2(-y, x) * 57.29578F);

            while(i >= 360) {
                i -= 360;
            }

            while(i < 0) {
                i += 360;
            }
        }

        // toggles the float window when z exceeds 9, at most once every 2 seconds
        currentTime = System.currentTimeMillis();
        double diff = currentTime - lastToggleTime;
        // z is the negated third value, so the raw reading must be below -9. For example, a raw
        // -9.8 gives z = 9.8, which passes once more than 2000 ms have gone by.
        if (z > 9.0D && diff > 2000.0D) {
            WancmsSDKAppService.shaken = true;
            // When floatOpen is false, the window stays hidden and hiddenByShake stays true, yet
            // lastToggleTime still moves forward, so the next attempt must wait another two
            // seconds.
            if (hiddenByShake) {
                if (WancmsSDKAppService.floatOpen) {
                    FloatWindow.showFloat();
                    hiddenByShake = false;
                }
            } else {
                FloatWindow.hideFloat();
                hiddenByShake = true;
            }

            lastToggleTime = currentTime;
        }

    }
}
