/*
 * Initialization runs in two steps. startInit stores the game's listener and then hands the
 * activity to MCHSdkProxy.init. When the result comes back, returnInitResult delivers it to the
 * stored listener.
 */
package com.bririnix.baselibrary.interfaceevent;

import android.app.Activity;

import com.bririnix.baselibrary.entity.SdkInitResult;
import com.bririnix.baselibrary.event.ISdkInitListener;
import com.bririnix.baselibrary.reflection.MCHSdkProxy;

import java.util.Map;

/**
 * 初始化：保存监听，交给渠道初始化，回调结果
 */
public class InitEvent {

    private ISdkInitListener mInitListener;

    private InitEvent() {}

    private static class SingletonHolder {
        private static final InitEvent INSTANCE = new InitEvent();
    }

    public static final InitEvent getInstance() {
        return InitEvent.SingletonHolder.INSTANCE;
    }

    public void setInitListener(ISdkInitListener mInitListener) {
        this.mInitListener = mInitListener;
    }

    public void startInit(Activity activity, ISdkInitListener initListener, Map<String, String> extra) {
        // A null listener keeps the one set earlier through setInitListener, so a game may
        // register first and pass null here.
        if (initListener != null) {
            mInitListener = initListener;
        }
        MCHSdkProxy.getInstance().init(activity);
    }

    public void returnInitResult(SdkInitResult initResult) {
        // With no listener stored, the result is dropped without notice.
        if (mInitListener != null) {
            mInitListener.initResult(initResult);
        }
    }
}
