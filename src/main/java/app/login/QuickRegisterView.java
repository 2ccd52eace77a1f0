/*
 * Builds the quick registration panel where a user picks a username and password. The eye icon
 * toggles whether the password field shows its text, the agreement icon toggles a static flag, and
 * the agreement link opens the agreement page in a web activity. Submit checks the flag and both
 * fields, then RegisterTask sends the username and password through ApiClient off the main thread.
 * On success it reports the event and passes the server-returned credentials to the login
 * listener; fillAccount lets callers prefill both fields.
 */
package app.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.GameReportHelper;
import com.wancms.sdk.domain.ResultCode;
import com.wancms.sdk.floatwindow.FloatWebActivity;
import com.wancms.sdk.ui.LoginActivity;
import com.wancms.sdk.util.MResource;

import app.device.ApiClient;
import app.device.LoadingDialog;

public class QuickRegisterView {

    public View rootView;
    public ImageView eyeIcon;
    /**
     * Starts false to match a hidden password; it is per instance and changed only through
     * setPasswordVisible.
     */
    public boolean passwordVisible = false;
    public EditText passwordInput;
    public EditText usernameInput;
    public TextView submitButton;
    public ImageView agreeIcon;
    public TextView agreementText;
    public static boolean agreed = true;
    public Activity activity;
    public LoginActivity.LoginListener listener;

    public QuickRegisterView(final Activity activity, LoginActivity.LoginListener listener) {
        this.activity = activity;
        this.listener = listener;
        rootView = activity.getLayoutInflater().inflate(MResource.getIdByName(activity, "layout", "login_quick_register"), null);
        // This listener is registered before passwordInput is assigned, but it reaches the field
        // through getPasswordInput() at click time, so it sees the assigned view.
        eyeIcon = (ImageView) rootView.findViewById(MResource.getIdByName(activity, "id", "iv_pwdishow"));
        eyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPasswordVisible()) {
                    setPasswordVisible(false);
                    eyeIcon.setImageResource(MResource.getIdByName(activity, "drawable", "wancms_eye_close"));
                    // Hiding combines the text class with the password variation, while showing
                    // sets only the visible-password variation. After either change the selection
                    // is moved to the end, so the cursor stays after the last character.
                    getPasswordInput().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable password = getPasswordInput().getText();
                    Selection.setSelection(password, password.length());
                } else {
                    eyeIcon.setImageResource(MResource.getIdByName(activity, "drawable", "wancms_eye_open"));
                    setPasswordVisible(true);
                    getPasswordInput().setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable password = getPasswordInput().getText();
                    Selection.setSelection(password, password.length());
                }
            }
        });
        passwordInput = (EditText) rootView.findViewById(MResource.getIdByName(activity, "id", "et_password"));
        usernameInput = (EditText) rootView.findViewById(MResource.getIdByName(activity, "id", "et_username"));
        submitButton = (TextView) rootView.findViewById(MResource.getIdByName(activity, "id", "sumbit"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order (agreement, password, username); the first failure shows a
                // toast and returns, and untrimmed whitespace-only values pass.
                if (!isAgreed()) {
                    Toast.makeText(activity, "请先同意用户隐私协议", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (getPasswordInput().getText().toString().equals("")) {
                    Toast.makeText(activity, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (getUsernameInput().getText().toString().equals("")) {
                    Toast.makeText(activity, "请输入用户名", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A new task is created per tap, since an AsyncTask instance can be executed only
                // once; the task reads both fields itself when it runs.
                new RegisterTask().execute();

            }
        });

        agreeIcon = (ImageView) rootView.findViewById(MResource.getIdByName(activity, "id", "iv_agree"));
        agreeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as in PhoneLoginView, but on this class's own static flag, so the
                // two panels keep separate agreement states.
                if (isAgreed()) {
                    setAgreed(false);
                    agreeIcon.setImageResource(MResource.getIdByName(activity, "drawable", "wancms_corner_square"));
                } else {
                    setAgreed(true);
                    agreeIcon.setImageResource(MResource.getIdByName(activity, "drawable", "wancms_crossout"));
                }
            }
        });
        agreementText = (TextView) rootView.findViewById(MResource.getIdByName(activity, "id", "tv_user_aggrement"));
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //协议地址
                String UrlPath = "http://sdk.example/sdkapicoupon/Agreement/xieyi";
                Intent i = new Intent(activity, FloatWebActivity.class);
                i.putExtra("title", "用户隐私协议");
                i.putExtra("url", UrlPath);
                activity.startActivity(i);
            }
        });
    }

    public static boolean isAgreed() {
        return agreed;
    }

    public static boolean setAgreed(boolean agreed) {
        QuickRegisterView.agreed = agreed;
        return agreed;
    }

    public boolean isPasswordVisible() {
        return passwordVisible;
    }

    public boolean setPasswordVisible(boolean passwordVisible) {
        this.passwordVisible = passwordVisible;
        return this.passwordVisible;
    }

    public EditText getPasswordInput() {
        return passwordInput;
    }

    public EditText getUsernameInput() {
        return usernameInput;
    }

    /**
     * Overwrites whatever the user has typed in both fields.
     */
    public void fillAccount(String username, String password) {
        usernameInput.setText(username);
        passwordInput.setText(password);
    }

    public View getRootView() {
        return rootView;
    }

    public Activity getActivity() {
        return activity;
    }

    public LoginActivity.LoginListener getListener() {
        return listener;
    }

    /**
     * Inner (non-static) class, so it reaches the enclosing view's fields, activity and listener
     * through the getters.
     */
    public class RegisterTask extends AsyncTask<Void, Void, ResultCode> {

        @Override
        public ResultCode doInBackground(Void... voids) {
            return ApiClient.getInstance(getActivity()).quickRegister(getUsernameInput().getText().toString(), getPasswordInput().getText().toString());

        }

        @Override
        public void onPostExecute(ResultCode resultCode) {
            super.onPostExecute(resultCode);
            // Any exception from dismissing the loading dialog is printed and ignored so the
            // result is still handled.
            try {
                LoadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (resultCode != null) {
                // Code 1 is success: the event is reported as "quick" and the server-returned
                // credentials go to the listener; any other code shows the server message, or a
                // fixed fallback when msg is null.
                if (resultCode.code == 1) {
                    GameReportHelper.onEventRegister("quick", true);
                    getListener().login(resultCode.username, resultCode.password);
                } else {
                    Toast.makeText(getActivity(), resultCode.msg == null ? "参数错误" : resultCode.msg, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Only reached when resultCode is null, so content is always the fallback text.
                String content = resultCode != null ? resultCode.msg : "服务器内部错误，请您联系客服";
                Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
