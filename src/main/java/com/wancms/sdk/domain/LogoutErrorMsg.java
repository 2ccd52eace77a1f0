package com.wancms.sdk.domain;

public class LogoutErrorMsg {
	public int code;
	public String msg;
}
