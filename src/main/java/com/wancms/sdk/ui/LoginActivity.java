package com.wancms.sdk.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wancms.sdk.WancmsSDKAppService;
import com.wancms.sdk.domain.LogincallBack;
import com.wancms.sdk.domain.OnLoginListener;
import com.wancms.sdk.domain.ResultCode;
import com.wancms.sdk.domain.UserInfo;
import com.wancms.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.ApiClient;
import app.device.LoadingDialog;
import app.dialog.AnnouncementDialogFragment;
import app.dialog.StopDialog;
import app.dialog.UpdateVersionDialog;
import app.login.BoxLoginView;
import app.login.PhoneLoginView;
import app.login.QuickRegisterView;

/**
 * 登录界面: quick register, phone register and box login pages. Every page hands its account to
 * LoginListener, which logs it in on the platform server. The box app answers request 9629 with
 * the extras "username" and "password". On opening it shows the server's notices.
 */
public class LoginActivity extends FragmentActivity implements View.OnClickListener {

    /** Set by WancmsSDKManager.showLogin; told of a successful login. */
    public static OnLoginListener loginListener;

    public QuickRegisterView quickRegisterView;
    public PhoneLoginView phoneLoginView;
    public BoxLoginView boxLoginView;
    public FrameLayout contentLayout;
    public TextView quickTab;
    public TextView phoneTab;
    public TextView boxTab;

    /** Pages hand the account to log in here. */
    public interface LoginListener {
        void login(String username, String password);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginListener listener = new LoginListener() {
            @Override
            public void login(String username, String password) {
                new LoginTask(username, password).execute();
            }
        };
        quickRegisterView = new QuickRegisterView(this, listener);
        phoneLoginView = new PhoneLoginView(this, listener);
        boxLoginView = new BoxLoginView(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        LinearLayout tabs = new LinearLayout(this);
        tabs.setBackgroundColor(0xFFFFFFFF);
        quickTab = addTab(tabs, "快速注册");
        phoneTab = addTab(tabs, "手机注册");
        boxTab = addTab(tabs, "盒子登录");
        root.addView(tabs);
        contentLayout = new FrameLayout(this);
        root.addView(contentLayout);
        setContentView(root);
        // flag true: the quick register page first; false: the phone page.
        showPage(getIntent().getBooleanExtra("flag", true) ? quickRegisterView.getRootView() : phoneLoginView.getRootView());
        new NoticeTask().execute();
    }

    public TextView addTab(LinearLayout tabs, String text) {
        TextView tab = new TextView(this);
        tab.setText(text);
        tab.setTextColor(0xFF333333);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(0, 24, 0, 24);
        tab.setOnClickListener(this);
        tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return tab;
    }

    /** Shows the page; its tab is marked by its text colour. */
    public void showPage(View page) {
        quickTab.setTextColor(page == quickRegisterView.getRootView() ? 0xFF1E88E5 : 0xFF333333);
        phoneTab.setTextColor(page == phoneLoginView.getRootView() ? 0xFF1E88E5 : 0xFF333333);
        boxTab.setTextColor(page == boxLoginView.getRootView() ? 0xFF1E88E5 : 0xFF333333);
        contentLayout.removeAllViews();
        contentLayout.addView(page);
    }

    @Override
    public void onClick(View v) {
        if (v == quickTab) {
            showPage(quickRegisterView.getRootView());
        }
        if (v == phoneTab) {
            showPage(phoneLoginView.getRootView());
        }
        if (v == boxTab) {
            showPage(boxLoginView.getRootView());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The box app's QuickLoginActivity returns the account to log in.
        if (requestCode == 9629 && resultCode == RESULT_OK && data != null) {
            new LoginTask(data.getStringExtra("username"), data.getStringExtra("password")).execute();
        }
    }

    /**
     * Logs in; on success keeps the user, starts the service with "login_success", reports to
     * loginListener and closes. A refusal shows the server's message and the screen stays.
     */
    public class LoginTask extends AsyncTask<Void, Void, ResultCode> {
        public String username;
        public String password;

        public LoginTask(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            LoadingDialog.show(LoginActivity.this, "正在登录...");
        }

        @Override
        protected ResultCode doInBackground(Void... voids) {
            return ApiClient.getInstance(LoginActivity.this).login(username, password);
        }

        @Override
        protected void onPostExecute(ResultCode resultCode) {
            super.onPostExecute(resultCode);
            try {
                LoadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (resultCode == null) {
                Toast.makeText(LoginActivity.this, getString(MResource.getIdByName(LoginActivity.this, "string", "net_error")), Toast.LENGTH_SHORT).show();
                return;
            }
            if (resultCode.code != 1) {
                Toast.makeText(LoginActivity.this, resultCode.msg, Toast.LENGTH_SHORT).show();
                return;
            }
            LogincallBack callBack = new LogincallBack();
            UserInfo userInfo = new UserInfo();
            try {
                JSONObject data = new JSONObject(resultCode.data);
                userInfo.username = data.getString("username");
                userInfo.trumpetusername = data.optString("trumpetusername", null);
                callBack.username = userInfo.username;
                callBack.logintime = data.optLong("logintime");
                callBack.RealNameType = data.optInt("RealNameType");
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(LoginActivity.this, resultCode.msg, Toast.LENGTH_SHORT).show();
                return;
            }
            WancmsSDKAppService.userInfo = userInfo;
            WancmsSDKAppService.isLogin = true;
            Intent serviceIntent = new Intent(LoginActivity.this, WancmsSDKAppService.class);
            serviceIntent.putExtra("login_success", "login_success");
            startService(serviceIntent);
            if (loginListener != null) {
                loginListener.loginSuccess(callBack);
            }
            finish();
        }
    }

    /** Asks for the login-screen notices and shows each one the server sends. */
    public class NoticeTask extends AsyncTask<Void, Void, ResultCode> {
        @Override
        protected ResultCode doInBackground(Void... voids) {
            return ApiClient.getInstance(LoginActivity.this).getLoginNotice();
        }

        @Override
        protected void onPostExecute(ResultCode resultCode) {
            super.onPostExecute(resultCode);
            if (resultCode == null || resultCode.code != 1 || resultCode.data == null) {
                return;
            }
            try {
                JSONObject data = new JSONObject(resultCode.data);
                if (data.has("stop")) {
                    // The service is stopped: nobody logs in. Cancelling the notice closes the screen.
                    StopDialog stop = new StopDialog(LoginActivity.this);
                    stop.setCanceledOnTouchOutside(false);
                    stop.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });
                    stop.show();
                }
                if (data.has("version")) {
                    new UpdateVersionDialog(LoginActivity.this, data.getJSONObject("version").getString("url")).show();
                }
                if (data.has("announcement")) {
                    final AnnouncementDialogFragment announcement = new AnnouncementDialogFragment();
                    Bundle args = new Bundle();
                    args.putString("content", data.getJSONObject("announcement").optString("content"));
                    announcement.setArguments(args);
                    announcement.setListener(new AnnouncementDialogFragment.CloseListener() {
                        @Override
                        public void onClose() {
                            announcement.dismiss();
                        }
                    });
                    announcement.show(getSupportFragmentManager(), "announcement");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
