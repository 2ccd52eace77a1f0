package com.wancms.sdk.domain;

/** Device data filled by DeviceUtil.getDeviceMsg. */
public class DeviceMsg {
	public String deviceinfo;
	public String devicename;
	public String userua;
	public String net_type;
	public String dpi;
	public String imei;
	public String ProvidersName;
	public int networkType;
}
