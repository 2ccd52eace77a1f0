package com.wancms.sdk.domain;

public class LoginErrorMsg {
}
