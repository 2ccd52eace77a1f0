package com.wancms.sdk.domain;

/** Answer to a gift claim: a "1" on success, b the message, c the gift code. */
public class GiftReceiveResult {
	private String a;
	private String b;
	private String c;

	public String getA() {
		return a;
	}

	public String getB() {
		return b;
	}

	public String getC() {
		return c;
	}
}
