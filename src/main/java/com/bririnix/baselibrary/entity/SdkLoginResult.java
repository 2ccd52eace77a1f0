/*
 * UserLoginEvent builds this after the aggregation-server login and passes it to
 * ISdkLoginListener.loginResult. A network failure gives errorCode -1, and a server error carries
 * the server's code and msg. userId and account are filled from the response data only on code 0,
 * and otherwise stay null.
 */
package com.bririnix.baselibrary.entity;

/**
 * 登录结果：errorCode 0 为成功，成功时带用户id和账号
 */
public class SdkLoginResult {

    private int errorCode;
    private String errorMesage;
    private String userId;
    private String account;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMesage() {
        return errorMesage;
    }

    public void setErrorMesage(String errorMesage) {
        this.errorMesage = errorMesage;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
