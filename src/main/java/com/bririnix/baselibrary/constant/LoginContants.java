/*
 * Holds one process-wide set of login ids through a lazy holder-class singleton. The JVM creates
 * INSTANCE on the first getInstance and makes that creation thread-safe. The fields are plain and
 * unsynchronized, stay null until set, and keep their last values until overwritten.
 */
package com.bririnix.baselibrary.constant;

/**
 * 当前登录用户：聚合服务器的账号和用户id，以及渠道的用户id
 */
public class LoginContants {

    private String account;
    private String userId;
    private String channelUserId;

    private LoginContants() {}

    private static class SingletonHolder {
        /**
         * Class initialization of SingletonHolder happens only on first use, so no instance exists
         * before getInstance is called.
         */
        private static final LoginContants INSTANCE = new LoginContants();
    }

    public static final LoginContants getInstance() {
        return LoginContants.SingletonHolder.INSTANCE;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getChannelUserId() {
        return channelUserId;
    }

    public void setChannelUserId(String channelUserId) {
        this.channelUserId = channelUserId;
    }
}
