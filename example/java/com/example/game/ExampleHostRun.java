/*
 * Runs GameActivity under Robolectric against a StubServer started on the port taken from the
 * app's manifest meta-data, so the SDK's requests reach it. The test pumps the main looper after
 * each step, then reads the Intent the login call recorded and builds that Activity by reflection.
 * Finally it draws that Activity's window to a bitmap and writes it as a PNG. The server is
 * stopped on every path, including failures.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * Starts the example host under Robolectric (README: mvn -q test -Dtest=ExampleHostRun) with the
 * stand-in servers on the port its meta-data names: init, then login, and a PNG of the screen the
 * login opens (target/example-login.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleHostRun {
    @Test
    public void run() throws Exception {
        // GET_META_DATA is required; without it metaData stays null and the getString on the next
        // line throws.
        ApplicationInfo info = RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_META_DATA);
        // Only the port of the configured URL is used. The server listens on it, so the URL the
        // SDK calls must point to this machine.
        StubServer server = StubServer.start(Uri.parse(info.metaData.getString("WANCMS_SERVER_URL")).getPort());
        try {
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            // Init answers through the main looper, so initResult is only set after idling.
            idle();
            System.out.println("init result: " + game.initResult.getErrorCode() + " " + game.initResult.getErrorMesage());
            game.login();
            idle();
            // The shadow records started Intents instead of launching them. If login starts no
            // Activity this is null, and the next line throws.
            Intent started = shadowOf(game).getNextStartedActivity();
            System.out.println("login opened: " + started.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
            // Building with the started Intent passes its extras to the login Activity, as a real
            // launch would.
            Activity login = Robolectric.buildActivity(type, started).setup().get();
            idle();
            View decor = login.getWindow().getDecorView();
            // The decor view has a size only after setup() has laid it out under NATIVE graphics.
            // createBitmap throws if the width or height is 0.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/example-login.png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + png.getAbsolutePath());
        } finally {
            // Runs even when an assertion or exception ends the test, so the port is freed for the
            // next run.
            server.stop();
        }
    }

    /**
     * Runs every task queued on the main looper, 50 times with a 20 ms sleep between rounds, about
     * one second in all. This gives other threads time to post their results back, and the next
     * round runs them.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
