package com.wancms.sdk.domain;

/** The logged-in user (WancmsSDKAppService.userInfo). */
public class UserInfo {
	public String username;
	/** The game's sub-account of this user, sent with orders. */
	public String trumpetusername;
}
