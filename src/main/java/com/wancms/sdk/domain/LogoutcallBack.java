package com.wancms.sdk.domain;

public class LogoutcallBack {
	public String username;
}
