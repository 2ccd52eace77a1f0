package com.wancms.sdk.domain;

/**
 * A coupon of the user. av is "1" when it can be used on the current amount.
 */
public class DeductionInfo {
	private String id;
	private String name;
	private String coupon_money;
	/** Smallest order amount (yuan) the coupon applies to. */
	private String min_money;
	private String av;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCoupon_money() {
		return coupon_money;
	}

	public String getMin_money() {
		return min_money;
	}

	public String getAv() {
		return av;
	}
}
