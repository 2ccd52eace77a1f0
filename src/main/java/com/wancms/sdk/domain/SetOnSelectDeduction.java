package com.wancms.sdk.domain;

public interface SetOnSelectDeduction {
	void getDeduction(DeductionInfo deductionInfo);
}
