package com.wancms.sdk.ui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;

import com.example.game.GameActivity;
import com.wancms.sdk.WancmsSDKAppService;
import com.wancms.sdk.util.MResource;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import app.login.QuickRegisterView;
import app.floatwindow.FloatWindow;
import testsupport.Host;

/** The example host with a user logged in on the stub, and the user center opened from its float ball. */
final class FloatDetailedHost {
    static final String USER = "player01";
    static GameActivity game;

    private FloatDetailedHost() {}

    /** A fresh host, logged in with a new account through its login screen (quick register). */
    static GameActivity login() {
        WancmsSDKAppService.isLogin = false;
        WancmsSDKAppService.isLogout = false;
        WancmsSDKAppService.floatOpen = true;
        QuickRegisterView.agreed = true;
        game = Host.start();
        game.login();
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, next()).setup().get();
        screen.quickRegisterView.usernameInput.setText(USER);
        screen.quickRegisterView.passwordInput.setText("secret1");
        screen.quickRegisterView.submitButton.performClick();
        Host.await(() -> game.loginResult != null && FloatWindow.instance != null);
        drain();
        return game;
    }

    /** Taps the float ball and runs the user center it starts. */
    static FloatDetailed open() {
        FloatWindow.instance.floatIcon.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(FloatDetailed.class, intent).setup().get();
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void drain() {
        while (next() != null) {
        }
    }

    static <T extends View> T view(View root, String id) {
        return root.findViewById(MResource.getIdByName(root.getContext(), "id", id));
    }

    static <T extends View> T view(Activity activity, String id) {
        return view(activity.getWindow().getDecorView(), id);
    }

    /** Installs another app (the box, QQ) with a launcher activity. */
    static void install(String pkg) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }
}
