/*
 * PayCreateEvent.payCallBack calls payResult, including when order creation fails.
 */
package com.bririnix.baselibrary.event;

import com.bririnix.baselibrary.entity.SdkPayResult;

/**
 * 支付结果回调（游戏实现）
 */
public interface ISdkPayListener {
    void payResult(SdkPayResult payResult);
}
