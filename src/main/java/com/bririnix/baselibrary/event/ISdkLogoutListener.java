/*
 * UserLogoutEvent.returnLogoutResult passes its code straight through to logoutResult.
 */
package com.bririnix.baselibrary.event;

/**
 * 注销结果回调（游戏实现），0 成功，1 失败
 */
public interface ISdkLogoutListener {
    void logoutResult(int code);
}
