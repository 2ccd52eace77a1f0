package com.wancms.sdk.domain;

import java.util.List;

/**
 * A platform-server answer: code ("a"), msg ("b") and data ("c", as text; JSON text when it is
 * an object). username and password come with a registration, deductions with the coupon list.
 */
public class ResultCode {
	public int code;
	public String msg;
	public String data;
	public String username;
	public String password;
	public List<DeductionInfo> deductions;
}
