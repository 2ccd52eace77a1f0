package com.wancms.sdk.domain;

public interface OnChargerListener {
}
