package com.wancms.sdk.domain;

public class PaymentCallbackInfo {
	public double money;
	public String msg;
}
