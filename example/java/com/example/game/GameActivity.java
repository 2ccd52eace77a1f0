/*
 * Builds its UI in code as a column of buttons over a result TextView. In onCreate it registers
 * listeners on the XGApi singleton and then calls init. Every callback stores its result in a
 * public field, so a test can read it, and appends one line to the TextView. Each lifecycle,
 * intent, activity-result and permission callback calls super first and then the XGApi method of
 * the same name.
 */
package com.example.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririnix.baselibrary.XGApi;
import com.bririnix.baselibrary.entity.GamePropsInfo;
import com.bririnix.baselibrary.entity.RolesInfo;
import com.bririnix.baselibrary.entity.SdkInitResult;
import com.bririnix.baselibrary.entity.SdkLoginResult;
import com.bririnix.baselibrary.entity.SdkPayResult;
import com.bririnix.baselibrary.event.ISdkExitListener;
import com.bririnix.baselibrary.event.ISdkInitListener;
import com.bririnix.baselibrary.event.ISdkLoginListener;
import com.bririnix.baselibrary.event.ISdkLogoutListener;
import com.bririnix.baselibrary.event.ISdkPayListener;
import com.bririnix.baselibrary.event.ISdkRoleListener;

/**
 * The example host: one game Activity doing the game's part. It sets the SDK's listeners, calls
 * init, and has a button for login, pay, role submission, logout and exit; it forwards its
 * lifecycle to XGApi and shows each result in a line of text.
 */
public class GameActivity extends Activity {
    /**
     * These result fields stay null until the matching listener fires; the boxed Integers make "no
     * callback yet" distinguishable from code 0.
     */
    public SdkInitResult initResult;
    public SdkLoginResult loginResult;
    public SdkPayResult payResult;
    public Integer roleResult;
    public Integer logoutResult;
    private TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Each button calls the same public method or XGApi call that a test can invoke directly.
        addButton(layout, "Login", v -> login());
        // The order id takes the current milliseconds, so each tap sends a new id. 600 fen is
        // 6.00.
        addButton(layout, "Pay 6.00", v -> pay("order-" + System.currentTimeMillis(), 600));
        addButton(layout, "Submit role", v -> submitRole());
        addButton(layout, "Logout", v -> XGApi.getInstance().logout(this));
        addButton(layout, "Exit", v -> XGApi.getInstance().exit(this));
        resultView = new TextView(this);
        layout.addView(resultView);
        setContentView(layout);

        // All listeners are set before init is called, so a result that arrives during init
        // already has a receiver.
        XGApi api = XGApi.getInstance();
        api.setSdkInitListener(new ISdkInitListener() {
            @Override
            public void initResult(SdkInitResult result) {
                initResult = result;
                show("init: " + result.getErrorCode() + " " + result.getErrorMesage());
            }
        });
        api.setSdkLoginListener(new ISdkLoginListener() {
            @Override
            public void loginResult(SdkLoginResult result) {
                loginResult = result;
                show("login: " + result.getErrorCode() + " " + result.getErrorMesage()
                        + " user " + result.getUserId() + " " + result.getAccount());
            }
        });
        api.setSdkPayListener(new ISdkPayListener() {
            @Override
            public void payResult(SdkPayResult result) {
                payResult = result;
                show("pay: " + result.getErrorCode() + " " + result.getErrorMesage());
            }
        });
        api.setSdkRoleListener(new ISdkRoleListener() {
            @Override
            public void roleResult(int code) {
                roleResult = code;
                show("role: " + code);
            }
        });
        api.setSdkLogoutListener(new ISdkLogoutListener() {
            @Override
            public void logoutResult(int code) {
                logoutResult = code;
                show("logout: " + code);
            }
        });
        api.setSdkExitListener(new ISdkExitListener() {
        });
        api.init(this, true);
    }

    /**
     * Public so a test can start login without a click; the result comes back through the login
     * listener set in onCreate.
     */
    public void login() {
        XGApi.getInstance().login(this);
    }

    /** Buys one item of the given price in fen under the game's order id. */
    public void pay(String gameOrderId, int priceFen) {
        // Apart from the order id and price, every field is fixed. The role and server ids match
        // those that submitRole reports.
        GamePropsInfo props = new GamePropsInfo();
        props.setGameOrderId(gameOrderId);
        props.setPropsPrice(priceFen);
        props.setPropsName("60 gems");
        props.setPropsDesc("A pouch of 60 gems");
        props.setRoleId("role-1");
        props.setServerId("s1");
        XGApi.getInstance().pay(this, props);
    }

    public void submitRole() {
        // Sends the same role-1 and s1 ids that pay uses, so both calls refer to the same role on
        // the same server.
        RolesInfo role = new RolesInfo();
        role.setRoleId("role-1");
        role.setRoleName("Hero");
        role.setLeval("12");
        role.setZoneId("s1");
        role.setZoneName("Server 1");
        XGApi.getInstance().submitRoleInfo(this, role);
    }

    private void addButton(LinearLayout layout, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
    }

    /**
     * Appends rather than replaces, so the TextView keeps a running log of every callback since
     * the Activity was created.
     */
    private void show(String line) {
        resultView.append(line + "\n");
    }

    @Override
    protected void onStart() {
        super.onStart();
        XGApi.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        XGApi.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        XGApi.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        XGApi.getInstance().onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        XGApi.getInstance().onRestart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XGApi.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwards Intents delivered to this already-running Activity, so the SDK sees data that
        // arrives after onCreate.
        XGApi.getInstance().handleIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results of Activities started from this one, so the SDK receives replies to
        // screens it opened with this Activity.
        XGApi.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        XGApi.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
