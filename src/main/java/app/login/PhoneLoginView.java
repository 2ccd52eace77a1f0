/*
 * Builds the phone-number registration panel: it inflates a layout found by resource name, wires
 * its buttons, and runs two background requests through ApiClient. Tapping the code button sends
 * the phone number and, on success, starts a sixty-second countdown bound to that button. Tapping
 * submit checks the agreement flag and the three fields, then sends phone, password, code and
 * device details. A successful registration reports the event and hands the server-returned
 * username and password to the login listener. The agreement flag is static, so every instance
 * reads and writes the same value.
 */
package app.login;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.GameReportHelper;
import com.wancms.sdk.WancmsSDKAppService;
import com.wancms.sdk.domain.ResultCode;
import com.wancms.sdk.floatwindow.FloatWebActivity;
import com.wancms.sdk.ui.LoginActivity;
import com.wancms.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.ApiClient;
import app.device.LoadingDialog;
import app.device.SmsCountDownTimer;

public class PhoneLoginView {

    /**
     * Inflated with a null parent and exposed through getRootView, so the caller must attach it to
     * a container.
     */
    public View rootView;
    public Button getCodeButton;
    public TextView submitButton;
    public EditText phoneInput;
    public EditText passwordInput;
    public EditText codeInput;
    public FragmentActivity activity;
    public ImageView agreeIcon;
    public TextView agreementText;
    /**
     * Starts true, is changed only by the agree icon (or setAgreed) and is read before submit;
     * being static, it persists across instances of this class.
     */
    public static boolean agreed = true;
    public LoginActivity.LoginListener listener;

    public PhoneLoginView(final FragmentActivity activity, LoginActivity.LoginListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Every layout and view id is resolved by name through MResource, so these names must
        // match the resource names packaged with the app.
        rootView = activity.getLayoutInflater().inflate(MResource.getIdByName(activity, "layout", "login_phone"), null);
        getCodeButton = (Button) rootView.findViewById(MResource.getIdByName(activity, "id", "btn_get_identifycode"));
        codeInput = (EditText) rootView.findViewById(MResource.getIdByName(activity, "id", "et_yzm"));
        phoneInput = (EditText) rootView.findViewById(MResource.getIdByName(activity, "id", "et_phone"));
        passwordInput = (EditText) rootView.findViewById(MResource.getIdByName(activity, "id", "et_password"));
        submitButton = (TextView) rootView.findViewById(MResource.getIdByName(activity, "id", "sumbit"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order (agreement, code, phone, password); the first
                // failure shows a toast and returns, so one tap gives at most one message.
                if (!isAgreed()) {
                    Toast.makeText(activity, "请先同意用户隐私协议", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (codeInput.getText().toString().equals("")) {
                    Toast.makeText(activity, "请输入手机的验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (phoneInput.getText().toString().equals("")) {
                    Toast.makeText(activity, "请填写手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (passwordInput.getText().toString().equals("")) {
                    Toast.makeText(activity, "请填写密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Values are not trimmed, so a field holding only spaces passes the empty checks
                // above.
                registerAccount(phoneInput.getText().toString(), passwordInput.getText().toString(), codeInput.getText().toString());
            }
        });
        agreeIcon = (ImageView) rootView.findViewById(MResource.getIdByName(activity, "id", "iv_agree"));
        agreeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the shared flag and swaps the icon: false shows the corner-square
                // drawable, true shows the crossout drawable.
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
                // The agreement page opens in FloatWebActivity, which receives its title and
                // address through the extras.
                Intent i = new Intent(activity, FloatWebActivity.class);
                i.putExtra("title", "用户隐私协议");
                i.putExtra("url", UrlPath);
                activity.startActivity(i);
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked; the number's format is left to the server.
                if (phoneInput.getText().toString().equals("")) {
                    Toast.makeText(activity, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                sendSmsCode(phoneInput.getText().toString());
            }
        });
    }

    /**
     * Builds the request JSON and calls ApiClient on a background thread, then handles the result
     * on the main thread. Each tap starts a new task; nothing here stops repeated requests.
     */
    public final void sendSmsCode(final String phone) {
        new AsyncTask<Void, Void, ResultCode>() {

            @Override
            public ResultCode doInBackground(Void... params) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject = new JSONObject();
                    // If a put throws, the exception is printed and the object is still sent with
                    // whatever keys were added before it.
                    jsonObject.put("b", phone);
                    jsonObject.put("z", WancmsSDKAppService.appid);
                    jsonObject.put("c", "4");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                return ApiClient.getInstance(activity).requestSmsCode( jsonObject.toString());
            }

            @Override
            public void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                // Code 1 is treated as success: 60000 ms with 1000 ms ticks gives a sixty-second
                // countdown on getCodeButton. Any other code shows the server message, or a fixed
                // fallback when msg is null.
                if (resultCode.code == 1) {
                    SmsCountDownTimer countDownTimer = new SmsCountDownTimer(activity, getCodeButton, 60000l, 1000l);
                    countDownTimer.start();
                    Toast.makeText(activity, "获取验证码成功,请查看手机!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, resultCode.msg == null ? "参数错误" : resultCode.msg, Toast.LENGTH_SHORT).show();

                }
            }
        }.execute();
    }

    /**
     * Sends the registration on a background thread and handles the outcome on the main thread;
     * phone, password and code are passed in already validated as non-empty by the submit
     * listener.
     */
    public final void registerAccount(final String phone, final String password, final String code) {
        new AsyncTask<Void, Void, ResultCode>() {

            @Override
            public ResultCode doInBackground(Void... voids) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject = new JSONObject();
                    // Device name, agent, IMEI, game id, app id and device info are read from
                    // static fields of the SDK service at the moment the request is built.
                    jsonObject.put("z", phone);
                    jsonObject.put("b", password);
                    jsonObject.put("c", WancmsSDKAppService.deviceInfo.devicename);
                    jsonObject.put("d", WancmsSDKAppService.agent);
                    jsonObject.put("e", WancmsSDKAppService.deviceInfo.imei);
                    jsonObject.put("f", WancmsSDKAppService.gameid);
                    jsonObject.put("x", WancmsSDKAppService.appid);
                    jsonObject.put("h", WancmsSDKAppService.deviceInfo.deviceinfo);
                    jsonObject.put("i", code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return ApiClient.getInstance(activity).registerByPhone( jsonObject.toString());
            }

            @Override
            public void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                // The loading dialog is dismissed first, and any exception from that is printed
                // and swallowed so the result handling below still runs.
                try {
                    LoadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (resultCode != null) {
                    // A code of -7 shows the already-registered toast; since -7 is not 1, the else
                    // branch below then also shows the server message.
                    if (resultCode.code == -7) {
                        Toast.makeText(activity, "此手机号已经注册过!", Toast.LENGTH_SHORT).show();
                    }
                    if (resultCode.code == 1) {
                        // On success the event is reported as "phone", and the credentials
                        // returned by the server, not the typed ones, go to listener.login.
                        GameReportHelper.onEventRegister("phone", true);
                        listener.login(resultCode.username, resultCode.password);
                    } else {
                        Toast.makeText(activity, resultCode.msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Only reached when resultCode is null, so content is always the fallback
                    // text.
                    String content = resultCode != null ? resultCode.msg : "服务器内部错误，请您联系客服";
                    Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    public View getRootView() {
        return rootView;
    }

    public static boolean isAgreed() {
        return agreed;
    }

    /**
     * Returns the value it just stored, so callers can set and test in one expression.
     */
    public static boolean setAgreed(boolean agreed) {
        PhoneLoginView.agreed = agreed;
        return agreed;
    }
}
