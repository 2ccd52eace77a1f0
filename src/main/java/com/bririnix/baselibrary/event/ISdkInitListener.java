/*
 * InitEvent.returnInitResult calls initResult on the listener it currently holds.
 */
package com.bririnix.baselibrary.event;

import com.bririnix.baselibrary.entity.SdkInitResult;

/**
 * 初始化结果回调（游戏实现）
 */
public interface ISdkInitListener {
    void initResult(SdkInitResult initResult);
}
