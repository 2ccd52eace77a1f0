/*
 * InitEvent.returnInitResult passes this to ISdkInitListener.initResult. An errorCode that was
 * never set keeps the int default 0, which reads as success, and errorMesage then stays null.
 */
package com.bririnix.baselibrary.entity;

/**
 * 初始化结果：errorCode 0 为成功
 */
public class SdkInitResult {

    private int errorCode;
    private String errorMesage;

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
}
