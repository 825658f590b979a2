package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's media message (the real SDK can't be had here): what a share
 * shows in WeChat.
 */
public class WXMediaMessage {

	/** The shared object: here only WXVideoObject. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject object) {
		mediaObject = object;
	}
}
