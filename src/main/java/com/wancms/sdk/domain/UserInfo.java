package com.wancms.sdk.domain;

/** The logged-in user (WancmsSDKAppService.userInfo). */
public class UserInfo {
	public String username;
	public String password;
	/** The game's sub-account of this user, sent with orders. */
	public String trumpetusername;
}
