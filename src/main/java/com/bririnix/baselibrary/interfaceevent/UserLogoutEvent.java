/*
 * Singleton that keeps the game's logout listener. returnLogoutResult passes the code through
 * unchanged and does nothing when no listener is set, and setting a new listener replaces the old
 * one.
 */
package com.bririnix.baselibrary.interfaceevent;

import com.bririnix.baselibrary.event.ISdkLogoutListener;

/**
 * 注销结果回调给游戏：0 成功，1 失败
 */
public class UserLogoutEvent {

    private ISdkLogoutListener mLogoutListener;

    private UserLogoutEvent() {}

    private static class SingletonHolder {
        private static final UserLogoutEvent INSTANCE = new UserLogoutEvent();
    }

    public static final UserLogoutEvent getInstance() {
        return UserLogoutEvent.SingletonHolder.INSTANCE;
    }

    public void setLogoutListener(ISdkLogoutListener logoutListener) {
        this.mLogoutListener = logoutListener;
    }

    public void returnLogoutResult(int code) {
        if (mLogoutListener != null) {
            mLogoutListener.logoutResult(code);
        }
    }
}
