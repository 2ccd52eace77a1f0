/*
 * SubmitRoleEvent.returnRoleResult passes its code unchanged to roleResult.
 */
package com.bririnix.baselibrary.event;

/**
 * 角色提交结果回调（游戏实现），1 为提交成功
 */
public interface ISdkRoleListener {
    void roleResult(int code);
}
