/*
 * UserLoginEvent.returnLoginResult calls loginResult for both successful and failed logins.
 */
package com.bririnix.baselibrary.event;

import com.bririnix.baselibrary.entity.SdkLoginResult;

/**
 * 登录结果回调（游戏实现）
 */
public interface ISdkLoginListener {
    void loginResult(SdkLoginResult loginResult);
}
