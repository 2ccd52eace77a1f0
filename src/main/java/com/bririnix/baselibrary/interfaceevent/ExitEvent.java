/*
 * Lazily created singleton that keeps the game's exit listener; each setExitListener call replaces
 * the previous one.
 */
package com.bririnix.baselibrary.interfaceevent;

import com.bririnix.baselibrary.event.ISdkExitListener;

/**
 * 保存游戏的退出监听
 */
public class ExitEvent {

    private ISdkExitListener mExitListener;

    private ExitEvent() {}

    /**
     * The JVM initializes the holder class on the first getInstance, so one instance is created
     * without locking.
     */
    private static class SingletonHolder {
        private static final ExitEvent INSTANCE = new ExitEvent();
    }

    public static final ExitEvent getInstance() {
        return ExitEvent.SingletonHolder.INSTANCE;
    }

    public void setExitListener(ISdkExitListener mExitListener) {
        this.mExitListener = mExitListener;
    }
}
