package com.bririnix.baselibrary.event;

/**
 * 退出游戏回调（游戏实现）
 */
public interface ISdkExitListener {
}
