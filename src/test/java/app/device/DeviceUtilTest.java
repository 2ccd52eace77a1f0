/*
 * Checks DeviceUtil under Robolectric: first getDeviceMsg with faked telephony values and a forced
 * SDK level, then package and process lookups through shadowed system services. The SDK level is a
 * static field changed by reflection, so it is restored in a finally block to leave other tests
 * unaffected.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.wancms.sdk.domain.DeviceMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** DeviceUtil's branches: the device id below Android 10, installed packages, running processes. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {

    @Test
    public void deviceIdBelowAndroid10DependsOnKeynum() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted so that DeviceUtil may read the telephony values.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        tm.setDeviceId("865000000000001");
        tm.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        int sdk = Build.VERSION.SDK_INT;
        // Forces Android 9 so that the below-Android-10 branch runs.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            tm.setSubscriberId("460011234567890");
            // Key 1 returns the telephony device id and the network type set above.
            DeviceMsg unicom = DeviceUtil.getDeviceMsg(app, 1);
            assertEquals("865000000000001", unicom.imei);
            // The operator name follows the subscriber id: these three ids give 中国联通, 中国电信 and
            // null, and an empty id gives the no-SIM text.
            assertEquals("中国联通", unicom.ProvidersName);
            assertEquals(TelephonyManager.NETWORK_TYPE_LTE, unicom.networkType);
            tm.setSubscriberId("460039999999999");
            assertEquals("中国电信", DeviceUtil.getDeviceMsg(app, 4).ProvidersName);
            tm.setSubscriberId("310260000000000");
            assertNull(DeviceUtil.getDeviceMsg(app, 4).ProvidersName);
            tm.setSubscriberId("");
            assertEquals("设备无sim卡", DeviceUtil.getDeviceMsg(app, 1).ProvidersName);

            // Key 2 yields an id equal to the value stored under "imei" in PrefsHelper, and leaves
            // networkType at 0.
            DeviceMsg androidId = DeviceUtil.getDeviceMsg(app, 2);
            assertEquals(androidId.imei, PrefsHelper.getInstance(app).getValue("imei"));
            assertEquals(0, androidId.networkType);
            // Key 3 gives "0", and key 5 gives no imei at all.
            assertEquals("0", DeviceUtil.getDeviceMsg(app, 3).imei);
            assertNull(DeviceUtil.getDeviceMsg(app, 5).imei);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void packagesAndProcesses() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        // isPackageInstalled matches here despite the different letter case, while isAppInstalled
        // is checked with the exact name.
        assertTrue(DeviceUtil.isPackageInstalled(app, "COM.Tencent.MM"));
        assertTrue(DeviceUtil.isAppInstalled(app, "com.tencent.mm"));
        assertFalse(DeviceUtil.isPackageInstalled(app, "com.eg.android.AlipayGphone"));
        assertFalse(DeviceUtil.isAppInstalled(app, "com.eg.android.AlipayGphone"));

        ActivityManager.RunningAppProcessInfo box = new ActivityManager.RunningAppProcessInfo();
        box.processName = "com.yswl999.gamebox";
        // The shadowed ActivityManager reports only this one running process.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(box));
        assertTrue(DeviceUtil.isProcessRunning(app, "com.yswl999.gamebox"));
        // A prefix of a running process name does not count as running.
        assertFalse(DeviceUtil.isProcessRunning(app, "com.yswl999"));
    }
}
