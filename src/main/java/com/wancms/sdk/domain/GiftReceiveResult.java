package com.wancms.sdk.domain;

/** Answer to a gift claim: a "1" on success, b the message. */
public class GiftReceiveResult {
	private String a;
	private String b;

	public String getA() {
		return a;
	}

	public String getB() {
		return b;
	}
}
