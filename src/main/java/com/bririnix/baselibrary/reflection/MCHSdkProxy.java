/*
 * Adapts the facade's calls to the WancmsSDKManager channel SDK and turns the channel's callbacks
 * into results for the event singletons. The manager and the Activity used for role reports are
 * set only in init, so init must run before login, logout, exit, pay, role reporting, onStop,
 * onDestroy and onRestart. Login stores the channel user id for submitRole to send. submitRole
 * keeps the role in a field so the handler can report it to the channel after the server answers.
 * Payment and logout outcomes flow through the listener fields into PayCreateEvent and
 * UserLogoutEvent.
 */
package com.bririnix.baselibrary.reflection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;

import com.bririnix.baselibrary.constant.LoginContants;
import com.bririnix.baselibrary.entity.GamePropsInfo;
import com.bririnix.baselibrary.entity.RolesInfo;
import com.bririnix.baselibrary.entity.SdkInitResult;
import com.bririnix.baselibrary.entity.SdkLoginResult;
import com.bririnix.baselibrary.entity.SdkPayResult;
import com.bririnix.baselibrary.http.entity.PayCreateEntity;
import com.bririnix.baselibrary.http.request.SubmitRoleRequest;
import com.bririnix.baselibrary.interfaceevent.InitEvent;
import com.bririnix.baselibrary.interfaceevent.PayCreateEvent;
import com.bririnix.baselibrary.interfaceevent.SubmitRoleEvent;
import com.bririnix.baselibrary.interfaceevent.UserLoginEvent;
import com.bririnix.baselibrary.interfaceevent.UserLogoutEvent;
import com.bririnix.baselibrary.util.GetMetaData;
import com.bririnix.baselibrary.util.MyLog;
import com.bririnix.baselibrary.util.XGAssetsUtils;
import com.wancms.sdk.WancmsSDKManager;
import com.wancms.sdk.domain.LoginErrorMsg;
import com.wancms.sdk.domain.LogincallBack;
import com.wancms.sdk.domain.LogoutErrorMsg;
import com.wancms.sdk.domain.LogoutcallBack;
import com.wancms.sdk.domain.OnLoginListener;
import com.wancms.sdk.domain.OnLogoutListener;
import com.wancms.sdk.domain.OnPaymentListener;
import com.wancms.sdk.domain.PaymentCallbackInfo;
import com.wancms.sdk.domain.PaymentErrorMsg;

import java.util.HashMap;
import java.util.Map;

public class MCHSdkProxy {
    private static final String TAG = "dyna_MCHSdkProxy";
    private Activity mActivity;
    private WancmsSDKManager wancmsSDKManager;
    private RolesInfo roleInfo ;

    private MCHSdkProxy() {}

    public static final MCHSdkProxy getInstance() {
        return MCHSdkProxy.SingletonHolder.INSTANCE;
    }

    /**
     * The instance is created on first use, and roleHandler with it, so the handler is bound to
     * the Looper of the thread that first calls getInstance.
     */
    private static class SingletonHolder {
        private static final MCHSdkProxy INSTANCE = new MCHSdkProxy();
    }

    /**
     * These application-level hooks only log.
     */
    public void mChApplication(Context context){
        MyLog.i(TAG,"mCHApplication");
    }

    public void mChAttachBaseContext(Application application, Context con){
        MyLog.i(TAG,"mChAttachBaseContext");
    }
    public void mChOnTerminate(){
        MyLog.i(TAG,"mChOnTerminate");
    }
    public void mChOnConfigurationChanged(Configuration newConfig){
        MyLog.i(TAG,"mChOnConfigurationChanged");
    }


    public void init(Activity activity) {
        wancmsSDKManager = WancmsSDKManager.getInstance(activity);
        MyLog.i(TAG, "init");
        // mActivity is the context that reportRoleToChannel uses for every later role report.
        mActivity = activity;
        // Success with code 0 is reported as soon as the manager is fetched, without waiting on
        // any channel callback.
        SdkInitResult initResult = new SdkInitResult();
        initResult.setErrorCode(0);
        initResult.setErrorMesage("\u521d\u59cb\u5316\u6210\u529f");
        InitEvent.getInstance().returnInitResult(initResult);
    }



    public void login(Activity activity) {
        MyLog.e(TAG,"login");
        wancmsSDKManager.showLogin(activity, true, new OnLoginListener() {
            @Override
            public void loginSuccess(LogincallBack logincallBack) {
                // The float view is shown with the internal logoutListener, so logouts started
                // from it report through UserLogoutEvent.
                wancmsSDKManager.showFloatView(logoutListener);
                // The channel username fills both username and channel_uid, and the game app id
                // fills both appid and gameid. RealNameType and logintime become strings by
                // concatenation.
                Map<String, String> params = new HashMap<>();
                params.put("username", logincallBack.username);
                params.put("appid", XGAssetsUtils.getInstance().getGameAppID(activity));
                params.put("gameid", XGAssetsUtils.getInstance().getGameAppID(activity));
                params.put("age_status", logincallBack.RealNameType + "");
                params.put("channel_uid", logincallBack.username);
                params.put("logintime", logincallBack.logintime + "");
                // Stored before startLogin so submitRole can later send it as channel_uid.
                LoginContants.getInstance().setChannelUserId(logincallBack.username);
                UserLoginEvent.getInstance().startLogin(activity, 1,params);
            }

            @Override
            public void loginError(LoginErrorMsg loginErrorMsg) {
                // The channel's failure reaches the game as code 1, as a failed payment does.
                SdkLoginResult loginResult = new SdkLoginResult();
                loginResult.setErrorCode(1);
                loginResult.setErrorMesage("登录失败");
                UserLoginEvent.getInstance().returnLoginResult(loginResult);
            }
        });


    }

    /**
     * 注销登陆SDK，通过悬浮窗注销并回调注销结果
     * @param activity
     */
    public void logout(Activity activity) {
        MyLog.i(TAG, "logout");
        // This path uses externalLogoutListener. Both logout listeners report 0 on success and 1 on
        // error.
        wancmsSDKManager.showFloatView(externalLogoutListener);
    }

    public void exit(Activity activity) {
        MyLog.i(TAG, "exit");
        wancmsSDKManager.showdialog();
    }

    public void pay(Activity activity, PayCreateEntity payCreateEntity, GamePropsInfo propsInfo) {
        MyLog.e(TAG, propsInfo.toString());
        // The price is passed as a yuan string, and the order field joins order number and extra
        // param with an underscore: order A1 with extra 7 gives A1_7. The outcome returns on
        // paymentListener.
        wancmsSDKManager.showPay(activity,
                propsInfo.getRoleId(),
                propsInfo.getPropsPriceAtYuan() + "",
                propsInfo.getServerId(),
                propsInfo.getPropsName(),
                propsInfo.getPropsDesc(),
                payCreateEntity.getOrderNo() + "_" + payCreateEntity.getExtraParam(),
                paymentListener);
    }

    public void submitRoleInfo(Activity activity, RolesInfo rolesInfo) {
        MyLog.i(TAG, "submitRoleInfo");
        // In a test packet the role goes straight to the channel using mActivity from init, not
        // the activity passed here. Otherwise it goes to the server first.
        if (GetMetaData.getInstance().isTestPacket()) {
            this.reportRoleToChannel(rolesInfo);
        } else {
            this.submitRole(activity, rolesInfo);
        }

    }

    private void reportRoleToChannel(RolesInfo rolesInfo) {
        wancmsSDKManager.setRoleDate(
                mActivity,
                rolesInfo.getRoleId(),
                rolesInfo.getRoleName(),
                rolesInfo.getLeval(),
                rolesInfo.getZoneId(),
                rolesInfo.getZoneName(),
                null);
    }

    private void submitRole(Activity activity, RolesInfo rolesInfo) {
        // Kept in a field because the handler reports it later. A second submission before the
        // reply replaces it, so the handler reports the newest role.
        roleInfo = rolesInfo;
        Map<String, String> params = new HashMap<>();
        // Comes from a successful login. A role submitted before any login sends whatever
        // LoginContants holds then.
        params.put("channel_uid", LoginContants.getInstance().getChannelUserId());
        params.put("server_id", rolesInfo.getZoneId());
        params.put("server_name", rolesInfo.getZoneName());
        params.put("role_id", rolesInfo.getRoleId());
        params.put("role_name", rolesInfo.getRoleName());
        params.put("level", rolesInfo.getLeval());
        // The server response arrives as messages on roleHandler.
        new SubmitRoleRequest(roleHandler).post(activity, params);
    }

    public void onResume(Activity activity) {
        MyLog.i(TAG, "onResume");
        // The only lifecycle hook that checks for a missing manager, so onResume before init does
        // nothing beyond logging.
        if(wancmsSDKManager!=null){
            wancmsSDKManager.showFloatView(logoutListener);
        }
    }

    public void onPause(Activity activity) {
        MyLog.i(TAG, "onPause");
    }

    public void onStop(Activity activity) {
        MyLog.i(TAG, "onStop");
        // Shows the float view again with the internal logoutListener, as onResume does.
        wancmsSDKManager.showFloatView(logoutListener);
    }

    public void onDestroy(Activity activity) {
        // Releases the channel manager's resources through recycle before logging.
        wancmsSDKManager.recycle();
        MyLog.i(TAG, "onDestroy");
    }

    public void onStart(Activity activity) {
        MyLog.i(TAG, "onStart");
    }

    public void onRestart(Activity activity) {
        MyLog.i(TAG, "onRestart");
        // Calls ReStartServer on the channel manager on every Activity restart.
        wancmsSDKManager.ReStartServer();

    }

    public void handleIntent(Activity activity, Intent intent) {
        MyLog.i(TAG, "handleIntent");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        MyLog.i(TAG, "onActivityResult");
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        MyLog.i(TAG, "onRequestPermissionsResult");
    }

    // 9: report role to channel, 16: role submitted successfully
    @SuppressLint("HandlerLeak")
    Handler roleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any msg.what other than the two handled values is ignored.
            switch (msg.what) {

                case 9:
                    // Reads the roleInfo field saved by submitRole, so it reports the latest
                    // submitted role with the Activity from init.
                    reportRoleToChannel(roleInfo);
                    break;

                case 16:
                    // Reports 1 to SubmitRoleEvent on success, while the pay and logout listeners
                    // use 0 for success.
                    SubmitRoleEvent.getInstance().returnRoleResult(1);
                    break;

                default:
                    break;
            }
        }
    };

    //支付结果回调
    private OnPaymentListener paymentListener = new OnPaymentListener() {
        @Override
        public void paymentSuccess(PaymentCallbackInfo paymentCallbackInfo) {
            // Payment results go to PayCreateEvent's singleton with code 0 on success and 1 on
            // error. Nothing from the channel's callback objects is passed on.
            SdkPayResult payResult = new SdkPayResult();
            payResult.setErrorCode(0);
            payResult.setErrorMesage("\u652f\u4ed8\u6210\u529f");

            PayCreateEvent.getInstance().payCallBack(payResult);
        }

        @Override
        public void paymentError(PaymentErrorMsg paymentErrorMsg) {
            SdkPayResult payResult = new SdkPayResult();
            payResult.setErrorCode(1);
            payResult.setErrorMesage("\u652f\u4ed8\u5931\u8d25");

            PayCreateEvent.getInstance().payCallBack(payResult);
        }
    };


    //sdk注销（内部）
    private OnLogoutListener logoutListener = new OnLogoutListener() {
        // Installed by login success, onResume and onStop.
        @Override
        public void logoutSuccess(LogoutcallBack logoutcallBack) {

            UserLogoutEvent.getInstance().returnLogoutResult(0);

        }

        @Override
        public void logoutError(LogoutErrorMsg logoutErrorMsg) {

            UserLogoutEvent.getInstance().returnLogoutResult(1);

        }
    };

    //登出游戏（外部）
    private OnLogoutListener externalLogoutListener = new OnLogoutListener() {
        // Installed only by logout.
        @Override
        public void logoutSuccess(LogoutcallBack logoutcallBack) {
            UserLogoutEvent.getInstance().returnLogoutResult(0);
        }

        @Override
        public void logoutError(LogoutErrorMsg errorMsg) {

            UserLogoutEvent.getInstance().returnLogoutResult(1);

        }
    };

}
