/*
 * Gives a game one entry point to the SDK: a lazily created singleton that keeps result listeners,
 * checks login and payment input, and passes everything else to the MCHSdkProxy singleton. Each
 * listener setter also hands its listener to the matching event singleton, which delivers results
 * later. The copies kept here are read by init, and by login and pay for errors caught before the
 * proxy is reached. The expected order is to set listeners, call init with an Activity, then call
 * login, pay and role submission, and to forward each Activity lifecycle callback to the method of
 * the same name.
 */
package com.bririnix.baselibrary;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.bririnix.baselibrary.constant.LoginContants;
import com.bririnix.baselibrary.entity.GamePropsInfo;
import com.bririnix.baselibrary.entity.RolesInfo;
import com.bririnix.baselibrary.entity.SdkLoginResult;
import com.bririnix.baselibrary.entity.SdkPayResult;
import com.bririnix.baselibrary.event.ISdkExitListener;
import com.bririnix.baselibrary.event.ISdkInitListener;
import com.bririnix.baselibrary.event.ISdkLoginListener;
import com.bririnix.baselibrary.event.ISdkLogoutListener;
import com.bririnix.baselibrary.event.ISdkPayListener;
import com.bririnix.baselibrary.event.ISdkRoleListener;
import com.bririnix.baselibrary.interfaceevent.ExitEvent;
import com.bririnix.baselibrary.interfaceevent.InitEvent;
import com.bririnix.baselibrary.interfaceevent.PayCreateEvent;
import com.bririnix.baselibrary.interfaceevent.SubmitRoleEvent;
import com.bririnix.baselibrary.interfaceevent.UserLoginEvent;
import com.bririnix.baselibrary.interfaceevent.UserLogoutEvent;
import com.bririnix.baselibrary.reflection.MCHSdkProxy;
import com.bririnix.baselibrary.util.GetMetaData;
import com.bririnix.baselibrary.util.MyLog;
import com.bririnix.baselibrary.util.OnPermission;
import com.bririnix.baselibrary.util.PermissionsUtils;
import com.wancms.sdk.WancmsSDKManager;

import java.util.List;

public class XGApi {

    /**
     * Set by init. The permission callback reads this field when it fires, not init's parameter.
     */
    private Activity mActivity;

    private ISdkInitListener sdkInitListener;
    private ISdkLoginListener sdkLoginListener;
    private ISdkPayListener sdkPayListener;
    private ISdkRoleListener sdkRoleListener;

    private static final String TAG = "dyna_XGApi";

    private XGApi() {}

    /**
     * The holder class creates the instance on the first getInstance call, and JVM class
     * initialization runs that creation once even across threads.
     */
    private static class SingletonHolder {
        private static final XGApi INSTANCE = new XGApi();
    }

    /**
     * 单例
     * @return
     */
    public static final XGApi getInstance() {
        return XGApi.SingletonHolder.INSTANCE;
    }


    /**
     * SDK版本号
     */
    public String sdkVerision(){
        // A fixed string; it is not read from configuration.
        return "V1.1.2";
    }

    /**
     * The four application-level hooks only pass through, and the proxy's versions only write a
     * log line.
     */
    public void  initApplication(Context con){
        MCHSdkProxy.getInstance().mChApplication(con);
    }
    public void  attachBaseContext(Application application, Context con){
        MCHSdkProxy.getInstance().mChAttachBaseContext(application,con);
    }
    public void  onTerminate(){
        MCHSdkProxy.getInstance().mChOnTerminate();
    }
    public void  onConfigurationChanged(Configuration newConfig){
        MCHSdkProxy.getInstance().mChOnConfigurationChanged(newConfig);
    }

    /**
     * sdk初始化结果回调。使用初始化之前，必须设置该监听
     */
    public void setSdkInitListener(ISdkInitListener sdkInitListener) {
        // Must be set before init, because init passes this field to InitEvent.startInit. Setting
        // it later still updates InitEvent's own copy.
        this.sdkInitListener = sdkInitListener;
        InitEvent.getInstance().setInitListener(sdkInitListener);
    }

    /**
     * sdk 登录结果回调.使用登录之前，必须设置该监听
     * <p>登录结果在该方法进行回调。通过{@link SdkLoginResult}的{@link SdkLoginResult#getErrorCode()}判断结果<p/>
     */
    public void setSdkLoginListener(ISdkLoginListener sdkLoginListener) {
        // The field is read only by login when the activity is null. Every other login result goes
        // through UserLoginEvent's copy.
        this.sdkLoginListener = sdkLoginListener;
        UserLoginEvent.getInstance().setLoginListener(sdkLoginListener);
    }

    /**
     * 游戏支付回调。使用pay之前，必须先设置该监听
     * <p>支付结果在该方法进行回调。通过{@link SdkPayResult}的{@link SdkPayResult#getErrorCode()}判断结果<p/>
     */
    public void setSdkPayListener(ISdkPayListener sdkPayListener) {
        // The field serves pay's pre-checks only. Channel payment results go through
        // PayCreateEvent's singleton.
        this.sdkPayListener = sdkPayListener;
        PayCreateEvent.getInstance().setSdkPayListener(sdkPayListener);
    }

    /**
     * 设置角色提交监听
     * 应用游戏角色信息提交后的回调
     */
    public void setSdkRoleListener(ISdkRoleListener sdkRoleListener) {
        this.sdkRoleListener = sdkRoleListener;
        SubmitRoleEvent.getInstance().setSdkRoleListener(sdkRoleListener);
    }


    /**
     * 设置注销登陆监听
     * 游戏注销登任后，回调给接入方
     *
     * @param sdkLogoutListener
     */
    public void setSdkLogoutListener(ISdkLogoutListener sdkLogoutListener) {
        // Unlike the setters above, no copy is kept here, so logout results arrive only through
        // UserLogoutEvent.
        UserLogoutEvent.getInstance().setLogoutListener(sdkLogoutListener);
    }

    /**
     * 退出游戏回调
     *
     */
    public void setSdkExitListener(ISdkExitListener sdkExitListener) {
        ExitEvent.getInstance().setExitListener(sdkExitListener);
    }


    /**
     *  初始化方法
     * @param activity
     * @param isDebug 是否输出调试日志
     */
    public void init(Activity activity, boolean isDebug) {
        MyLog.i(TAG, "-------- init start --------");
        mActivity = activity;
        GetMetaData.getInstance().readConfig(activity);
        // Asks for phone-state and storage permissions. The channel manager is fetched from
        // mActivity only in hasPermission, and noPermission does nothing.
        PermissionsUtils.with(activity)
                .permission(Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        WancmsSDKManager.getInstance(mActivity);
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {

                    }
                });
        // The debug flag is set only after the config read and the permission request, so it
        // governs logging from startInit onward.
        MyLog.isDebug = isDebug;
        // startInit is called whether or not permissions were granted, with whatever
        // sdkInitListener holds, which is null if setSdkInitListener was never called.
        InitEvent.getInstance().startInit(activity, sdkInitListener,null);
    }

    /**
     * 启动登录流程
     * @param activity
     */
    public void login(Activity activity) {
        MyLog.e(TAG, "------ login start ------");
        SdkLoginResult result = new SdkLoginResult();
        // With a null activity the proxy is never called: the game gets code 4.
        if (activity == null) {
            MyLog.e(TAG, "\u4e0a\u4e0b\u6587\u4e0d\u80fd\u4e3a\u7a7a");
            result.setErrorCode(4);
            result.setErrorMesage("\u4e0a\u4e0b\u6587\u662f\u5fc5\u987b\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a,\u8bf7\u6b63\u786e\u914d\u7f6e");
            // Without a login listener this error only reaches the log.
            if (this.sdkLoginListener != null) {
                this.sdkLoginListener.loginResult(result);
            }
        } else {
            MCHSdkProxy.getInstance().login(activity);
        }
    }

    /**
     * 注销登陆
     * 清除本地记录的账号信息后交由渠道处理
     * @param activity
     */
    public void logout(Activity activity) {
        // Account and user id are cleared before the channel is asked to log out, so they stay
        // cleared even if the channel then reports a logout error.
        LoginContants.getInstance().setAccount("");
        LoginContants.getInstance().setUserId("");
        MCHSdkProxy.getInstance().logout(activity);
    }

    /**
     * 退出SDK
     *
     * @param activity
     */
    public void exit(Activity activity) {
        // Only shows the channel's exit dialog; nothing here reports a result.
        MCHSdkProxy.getInstance().exit(activity);
    }

    /**
     * 提交角色信息
     * @param activity
     * @param gameRole
     */
    public void submitRoleInfo(Activity activity,RolesInfo gameRole) {
        // Whether the role goes straight to the channel or to the server first is decided in the
        // proxy.
        MCHSdkProxy.getInstance().submitRoleInfo(activity, gameRole);
    }


    /**
     * 支付
     * @param activity 上下文(禁止传ApplicationContext)
     * @param propsInfo
     * <p>游戏的道具信息<p/>
     * <p><b>在调用此方法前请先设置setSdkPayListener，否则支付结果不能回调给接入方<b/><p/>
     */
    public void pay(Activity activity, GamePropsInfo propsInfo) {
        // propsInfo must be non-null; it is used here before any check.
        MyLog.w(TAG, "fun#pay propsInfo:" + propsInfo.toString());
        // Checks run in a fixed order and all fail with code 8: zero price, then empty order id,
        // then null activity. Only the first failure is reported, so price 0 with no order id
        // reports the price message.
        if (propsInfo.getPropsPrice() == 0) {
            SdkPayResult payResult = new SdkPayResult();
            payResult.setErrorCode(8);
            payResult.setErrorMesage("\u652f\u4ed8\u91d1\u989d\u5fc5\u987b\u5927\u4e8e0\u5143!");
            if (this.sdkPayListener != null) {
                this.sdkPayListener.payResult(payResult);
            }
        } else if (TextUtils.isEmpty(propsInfo.getGameOrderId())) {
            SdkPayResult payResult = new SdkPayResult();
            payResult.setErrorCode(8);
            payResult.setErrorMesage("\u8bf7\u8bbe\u7f6e\u652f\u4ed8\u8ba2\u5355\u53f7!");
            if (this.sdkPayListener != null) {
                this.sdkPayListener.payResult(payResult);
            }
        } else {
            if (activity == null) {
                MyLog.e(TAG, "\u4e0a\u4e0b\u6587\u4e0d\u80fd\u4e3a\u7a7a");
                SdkPayResult payResult = new SdkPayResult();
                payResult.setErrorCode(8);
                payResult.setErrorMesage("\u4e0a\u4e0b\u6587\u662f\u5fc5\u987b\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a,\u8bf7\u6b63\u786e\u914d\u7f6e");
                if (this.sdkPayListener != null) {
                    this.sdkPayListener.payResult(payResult);
                }
            } else {
                // Only a request that passes all three checks reaches order creation. A new
                // PayCreateEvent is built for this activity, while the proxy reports the channel's
                // result through PayCreateEvent.getInstance().
                new PayCreateEvent(activity).startPayCreate(propsInfo);
            }
        }
    }



    /**
     * 在游戏调用Activity的onResume时调用
     *
     * @param activity
     */
    public void onResume(Activity activity) {
        // onResume and onStop show the channel float view again, onDestroy recycles the channel
        // manager, and onRestart calls ReStartServer. The other lifecycle forwards only write a
        // log line in the proxy.
        MCHSdkProxy.getInstance().onResume(activity);
    }

    /**
     * 在游戏调用Activity的onPause时调用.
     *
     * @param activity
     */
    public void onPause(Activity activity) {
        MCHSdkProxy.getInstance().onPause(activity);
    }

    /**
     * 在游戏调用Activity的onStop时调用
     *
     * @param activity
     */
    public void onStop(Activity activity) {
        MCHSdkProxy.getInstance().onStop(activity);
    }

    /**
     * 在游戏调用Activity的onDestroy时调用
     *
     * @param activity
     */
    public void onDestroy(Activity activity) {
        MCHSdkProxy.getInstance().onDestroy(activity);
    }

    public void onStart(Activity activity) {
        MCHSdkProxy.getInstance().onStart(activity);
    }

    /**
     * 在游戏调用Activity的onRestart时调用
     *
     * @param activity
     */
    public void onRestart(Activity activity) {
        MCHSdkProxy.getInstance().onRestart(activity);
    }

    /**
     * 在游戏调用Activity的 handleIntent(Intent intent)接口时调用
     *
     * @param activity
     * @param intent
     */
    public void handleIntent(Activity activity, Intent intent) {
        MCHSdkProxy.getInstance().handleIntent(activity, intent);
    }

    /**
     * 在游戏调用Activity的onActivityResult(int requestCode, int resultCode, Intent data)接口时调用
     *
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        MCHSdkProxy.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * 在游戏调用Activity的onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)接口时调用
     *
     * @param activity
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        MCHSdkProxy.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }


}
