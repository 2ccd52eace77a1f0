/*
 * Singleton that keeps the game's role listener and relays a code to it through returnRoleResult.
 * With no listener set the code is dropped, and a new set replaces the old listener.
 */
package com.bririnix.baselibrary.interfaceevent;

import com.bririnix.baselibrary.event.ISdkRoleListener;

/**
 * 角色提交结果回调给游戏：1 为提交成功
 */
public class SubmitRoleEvent {

    private ISdkRoleListener sdkRoleListener;

    private SubmitRoleEvent() {}

    private static class SingletonHolder {
        private static final SubmitRoleEvent INSTANCE = new SubmitRoleEvent();
    }

    public static final SubmitRoleEvent getInstance() {
        return SubmitRoleEvent.SingletonHolder.INSTANCE;
    }

    public void setSdkRoleListener(ISdkRoleListener sdkRoleListener) {
        this.sdkRoleListener = sdkRoleListener;
    }

    public void returnRoleResult(int code) {
        if (sdkRoleListener != null) {
            sdkRoleListener.roleResult(code);
        }
    }
}
