package com.wancms.sdk.domain;

/** One payment channel of the pay screen. */
public class ChannelMessage {
	public int channelId;
	public String channelDes;
}
