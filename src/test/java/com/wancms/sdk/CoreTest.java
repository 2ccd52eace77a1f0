/*
 * Robolectric tests that start the example game host against a stub server (Host) and check the
 * SDK's shared static state. The tests cover startup settings read from metadata and the device,
 * the agent chosen from an APK entry or HumeSDK, and the floating ball's show, drag, tap, logout
 * and shake behaviour. They also check the service's balance refresh on restart, cleanup on
 * destroy, and PrefsHelper's encoded storage. The SDK keeps this state in static fields of
 * WancmsSDKAppService, RotationListener, FloatWindow and HumeSDK, so reset() puts them back before
 * every test and stop() shuts the stub after it. loggedIn stands in for the login screen by
 * registering on the stub and setting the login fields directly.
 */
package com.wancms.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;

import com.bytedance.hume.readapk.HumeSDK;
import com.example.game.GameActivity;
import com.wancms.sdk.domain.UserInfo;
import com.wancms.sdk.ui.FloatDetailed;
import com.wancms.sdk.util.MResource;
import com.wancms.sdk.util.UConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import app.device.ApiClient;
import app.device.DeviceIdProvider;
import app.device.DeviceUtil;
import app.device.PrefsHelper;
import app.device.RotationListener;
import app.device.StringCodec;
import app.floatwindow.FloatWindow;
import testsupport.Host;

/** The channel core's jobs (issue 4), run from the example host. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /**
     * Static fields live on from one test to the next in the same run, so each test begins from
     * this known state instead of what the previous test left.
     */
    @Before
    public void reset() {
        WancmsSDKAppService.isLogin = false;
        WancmsSDKAppService.userInfo = null;
        WancmsSDKAppService.floatOpen = true;
        WancmsSDKAppService.balance = 0;
        WancmsSDKAppService.voucherBalance = 0;
        // Clearing the shake flag and its last toggle time makes the first shake in a test hide
        // the ball instead of falling inside a cool-down left by an earlier test.
        RotationListener.hiddenByShake = false;
        RotationListener.lastToggleTime = 0;
        HumeSDK.channel = "";
        FloatWindow.floatLayout = null;
    }

    @After
    public void stop() {
        // A test that never calls Host.start, such as the channel test, leaves the server null.
        if (Host.server != null) Host.server.stop();
    }

    /** An account on the stub, logged in as the login screen leaves it. */
    private static String loggedIn(Context context, String name) {
        // The account must exist on the stub so that later server calls for balances or logout
        // find this user.
        ApiClient.getInstance(context).quickRegister(name, "secret1");
        UserInfo user = new UserInfo();
        user.username = name;
        WancmsSDKAppService.userInfo = user;
        WancmsSDKAppService.isLogin = true;
        return name;
    }

    @Test
    public void startUpReadsMetaDataAndDevice() {
        GameActivity game = Host.start();
        assertEquals("1001", WancmsSDKAppService.appid);
        assertEquals("2002", WancmsSDKAppService.gameid);
        assertEquals("default", WancmsSDKAppService.agent);
        assertEquals("3003", WancmsSDKAppService.rangersAppid);
        assertTrue(UConstants.isdebug);
        assertEquals("qq1001", UConstants.QQ_APP_ID);
        assertEquals("wx1001", UConstants.WX_APP_ID);
        assertEquals("wxsecret", UConstants.WX_APP_SECRET);
        assertEquals(Host.server.platformUrl(), UConstants.URL_SERVER);
        // Android 10 and later: the per-install UUID, the same on every read
        String uuid = DeviceIdProvider.getInstance(game).getDeviceUuid().toString();
        assertEquals(uuid, WancmsSDKAppService.deviceInfo.imei);
        // The imei from getDeviceMsg with argument 3 must equal the stored UUID, which shows a
        // second read reuses it instead of minting a new one.
        assertEquals(uuid, DeviceUtil.getDeviceMsg(game, 3).imei);
        assertNotNull(WancmsSDKAppService.deviceInfo.devicename);
    }

    @Test
    public void channelNameFromApkEntryOrHumeWinsOverAgent() throws Exception {
        // The application object and its ApplicationInfo are shared, so sourceDir is pointed at
        // throwaway archives and restored in finally.
        Context app = RuntimeEnvironment.getApplication();
        String apk = app.getApplicationInfo().sourceDir;
        try {
            // The entry name "gamechannel_abc_1" yields "abc", the part between the first and
            // second underscore.
            app.getApplicationInfo().sourceDir = apk("META-INF/gamechannel_abc_1").getPath();
            assertEquals("abc", DeviceUtil.getChannelName(app));
            DeviceUtil.initSdkConfig(app);
            assertEquals("abc", WancmsSDKAppService.agent);
            // A non-empty HumeSDK channel takes precedence over the APK entry when initSdkConfig
            // picks the agent.
            HumeSDK.channel = "hume";
            DeviceUtil.initSdkConfig(app);
            assertEquals("hume", WancmsSDKAppService.agent);
            HumeSDK.channel = "";
            // An entry with no underscore part yields an empty name, and initSdkConfig then keeps
            // the agent "default".
            app.getApplicationInfo().sourceDir = apk("META-INF/gamechannel").getPath();
            assertEquals("", DeviceUtil.getChannelName(app));
            DeviceUtil.initSdkConfig(app);
            assertEquals("default", WancmsSDKAppService.agent);
            // A path with no file behind it also gives an empty name instead of an exception.
            app.getApplicationInfo().sourceDir = "/no/such.apk";
            assertEquals("", DeviceUtil.getChannelName(app));
        } finally {
            app.getApplicationInfo().sourceDir = apk;
        }
    }

    /**
     * Builds a minimal zip holding an empty manifest entry and the named entry. Only the entry
     * names matter to getChannelName here, so no data is written.
     */
    private static java.io.File apk(String entry) throws Exception {
        java.io.File file = java.io.File.createTempFile("game", ".apk");
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(file))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
            zip.putNextEntry(new java.util.zip.ZipEntry(entry));
        }
        return file;
    }

    @Test
    public void floatBallShowsDragsOpensLogsOutAndShakes() {
        GameActivity game = Host.start();
        loggedIn(game, "floatuser");
        game.logoutResult = null;
        org.robolectric.Shadows.shadowOf(game).clearNextStartedActivities();
        // With a user logged in, this logout call shows the ball and registers the shake listener.
        com.bririnix.baselibrary.XGApi.getInstance().logout(game); // showFloatView(listener)
        View ball = FloatWindow.floatLayout;
        assertNotNull(ball);
        assertEquals(View.VISIBLE, ball.getVisibility());

        View icon = ball.findViewById(MResource.getIdByName(game, "id", "iv_float"));
        int width = app.device.DisplayUtils.getScreenWidth(game);
        // Releasing the ball 10 px from the left edge snaps its window x to -25, so the window
        // sits partly off screen.
        drag(icon, 10, 100);
        assertEquals(-25, FloatWindow.layoutParams.x);
        // Releasing the ball near the right edge snaps x to the full screen width.
        drag(icon, width - 10, 100);
        assertEquals(width, FloatWindow.layoutParams.x);

        // Host.await lets queued main-thread work finish first, so the list of started activities
        // is cleared only after nothing more is pending.
        Host.await(() -> true);
        shadowOf(game).clearNextStartedActivities();
        // A move of 60 px on each axis between down and up counts as a drag, so no activity may
        // open.
        touch(icon, MotionEvent.ACTION_DOWN, 0, 100, 200); // a quick drag opens nothing
        touch(icon, MotionEvent.ACTION_MOVE, 50, 160, 260);
        touch(icon, MotionEvent.ACTION_UP, 100, 160, 260);
        Host.await(() -> true);
        assertNull(shadowOf(game).getNextStartedActivity());
        // Down and up at the same point 50 ms apart count as a tap.
        touch(icon, MotionEvent.ACTION_DOWN, 200, 160, 260); // a tap does
        touch(icon, MotionEvent.ACTION_UP, 250, 160, 260);
        Host.await(() -> true);
        assertEquals(FloatDetailed.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        icon.performClick();
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(FloatDetailed.class.getName(), opened.getComponent().getClassName());

        // Logout reports 0 to the game's listener and clears isLogin.
        View logout = ball.findViewById(MResource.getIdByName(game, "id", "float_item_logout_lay"));
        logout.performClick();
        assertEquals(Integer.valueOf(0), game.logoutResult);
        assertFalse(WancmsSDKAppService.isLogin);
        game.logoutResult = null;
        logout.performClick();
        assertNull(game.logoutResult); // the listener is called once

        // shaking: the manager's RotationListener hides, then (2 s later) shows the ball
        ShadowSensorManager sensors = shadowOf((SensorManager) game.getSystemService(Context.SENSOR_SERVICE));
        // Exactly one sensor listener is registered while the ball is shown.
        assertEquals(1, sensors.getListeners().size());
        // A single accelerometer reading of -12 on z is enough to count as a shake.
        SensorEvent shake = SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {0f, 0f, -12f}).build();
        sensors.sendSensorEventToListeners(shake);
        assertEquals(View.GONE, ball.getVisibility());
        // Moving the last toggle time 2500 ms back passes the 2 s cool-down without sleeping, so
        // the next shake shows the ball again.
        RotationListener.lastToggleTime -= 2500;
        sensors.sendSensorEventToListeners(shake);
        assertEquals(View.VISIBLE, ball.getVisibility());

        // not logged in (or the ball switched off): nothing shows
        FloatWindow.removeFloat();
        com.bririnix.baselibrary.XGApi.getInstance().logout(game);
        assertNull(FloatWindow.floatLayout);
    }

    /** A touch on the ball at a screen point; the ball's window moves with the finger, so the point in the view stays. */
    private static void touch(View icon, int action, long time, float x, float y) {
        // obtain gives the raw screen point that drives the window move, and setLocation then pins
        // the view-local point at (1, 1).
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        event.setLocation(1, 1);
        icon.dispatchTouchEvent(event);
    }

    /**
     * Down and up at the same screen point 10 ms apart; the release position alone decides which
     * edge the ball snaps to.
     */
    private static void drag(View icon, float x, float y) {
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void serviceRefreshesBalancesRestartAndRecycle() {
        GameActivity game = Host.start();
        String user = loggedIn(game, "payuser");
        // The stub holds 30 coins and 12.5 in vouchers for this user, and the refreshed static
        // balances are compared against these amounts.
        Host.server.platform.credit(user, 30);
        Host.server.platform.creditVoucher(user, 12.5);
        com.bririnix.baselibrary.XGApi.getInstance().onResume(game); // float ball on
        assertNotNull(FloatWindow.floatLayout);

        // The activity restart makes the SDK stop WancmsSDKAppService and start it again with the
        // login_success extra.
        Host.controller.pause().stop().restart(); // onRestart: ReStartServer
        org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertEquals(WancmsSDKAppService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        Intent started = app.getNextStartedService();
        assertEquals("login_success", started.getStringExtra("login_success"));
        // Robolectric only records the start request, so the service is built from that intent and
        // run by hand to fetch the balances.
        Robolectric.buildService(WancmsSDKAppService.class, started).create().startCommand(0, 1);
        Host.await(() -> WancmsSDKAppService.balance == 30 && WancmsSDKAppService.voucherBalance == 12.5);

        // Destroying the host activity must remove the ball and unregister the shake listener.
        Host.controller.resume().pause().stop().destroy(); // onDestroy: recycle
        assertNull(FloatWindow.floatLayout);
        SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void prefsHelperKeepsValuesEncoded() {
        GameActivity game = Host.start();
        PrefsHelper prefs = PrefsHelper.getInstance(game);
        // The value goes in under an encoded key with an encoded value.
        prefs.putValue("imei", "865123456789012");
        assertEquals("865123456789012", PrefsHelper.getInstance(game).getValue("imei"));
        SharedPreferences raw = PrefsHelper.prefs;
        // Neither the plain key nor the plain value appears in the raw preferences, yet decoding
        // the entry under the encoded key returns the original.
        assertFalse(raw.contains("imei"));
        assertEquals("865123456789012", StringCodec.decode(raw.getString(StringCodec.encode("imei"), null)));
        assertFalse(raw.getAll().containsValue("865123456789012"));
        prefs.removeValue("imei");
        // After removal, getValue returns an empty string instead of null.
        assertEquals("", prefs.getValue("imei"));

        // Clearing the cached preferences and editor makes getInstance build them again from a
        // wrapped Application, and storing and reading must still work that way.
        PrefsHelper.prefs = null; // a fresh process whose context wraps another wrapper: no field to redirect
        PrefsHelper.editor = null;
        PrefsHelper wrapped = PrefsHelper.getInstance(new ContextWrapper(game.getApplication()));
        wrapped.putValue("imei", "865123456789013");
        assertEquals("865123456789013", wrapped.getValue("imei"));
    }
}
