package com.wancms.sdk.domain;

public class LogincallBack {
	public String username;
	public long logintime;
	/** Real-name state from the server: 0 not verified, 1 verified under 18, 2 verified adult. */
	public int RealNameType;
}
