/*
 * Gives each test a freshly set-up example game activity that talks to a local server. start stops
 * any earlier server, starts a new one, writes its two URLs into the app's manifest meta-data,
 * grants the phone-state and storage permissions, clears the SDK's singletons and then builds the
 * activity. install registers other packages so that lookups for launchable apps find them. await
 * runs the main looper while it polls a condition. The server and controller are kept in static
 * fields, so only one host is live at a time and start must run before anything reads them.
 */
package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.example.game.GameActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stand-in servers on a free port, points the host's meta-data at them, runs the example host. */
public final class Host {
    public static StubServer server;
    public static ActivityController<GameActivity> controller;

    private Host() {}

    /** A fresh example host (its onCreate calls XGApi.init), on a fresh stub and fresh SDK singletons. */
    public static GameActivity start() {
        try {
            // A server left over from an earlier start is stopped before the new one replaces it
            // in the static field.
            if (server != null) server.stop();
            server = StubServer.start(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        // The URLs are written into the package info that the shadow package manager serves, so
        // they are in place before the activity's onCreate reads them below.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData.putString("WANCMS_SERVER_URL", server.platformUrl());
        info.applicationInfo.metaData.putString("XG_SERVER_URL", server.aggregatorUrl());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Runs before the activity is built, so its onCreate makes new singletons instead of
        // reusing those left by an earlier test in the same sandbox.
        resetStatics();
        // setup takes the activity through its create, start and resume stages before it is
        // returned.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        return controller.get();
    }

    /** Registers another program (box app, Alipay, WeChat, QQ) with a launcher activity. */
    public static void install(String pkg) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        pm.installPackage(info);
        // The launcher component is the package name plus ".Main", so "com.x" gives
        // com.x/com.x.Main.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** Idles the main looper with short sleeps until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        // The deadline uses wall-clock time because the condition may depend on server replies
        // that arrive on other threads; the 20 ms sleeps give those threads time between looper
        // idles.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met in 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The SDK's singletons outlive a test inside one Robolectric sandbox: drop them. */
    static void resetStatics() {
        for (String name : new String[] {"com.wancms.sdk.WancmsSDKManager", "app.floatwindow.FloatWindow",
                "app.device.ApiClient", "app.device.PrefsHelper", "app.device.DeviceIdProvider"}) {
            try {
                Class<?> type = Class.forName(name);
                // Only static, non-final fields whose type is the class itself are cleared, which
                // are the singleton instances; other static fields keep their values.
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                            && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (ClassNotFoundException | IllegalAccessException e) {
                // A listed class that is missing from the classpath fails the test instead of
                // being skipped.
                throw new AssertionError(e);
            }
        }
    }
}
