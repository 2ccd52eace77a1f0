package com.wancms.sdk.domain;

public interface OnLogoutListener {
	void logoutSuccess(LogoutcallBack logoutcallBack);

	void logoutError(LogoutErrorMsg logoutErrorMsg);
}
