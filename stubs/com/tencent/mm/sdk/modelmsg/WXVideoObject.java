package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's video object (the real SDK can't be had here): a link to a video
 * page.
 */
public class WXVideoObject implements WXMediaMessage.IMediaObject {
	public String videoUrl;
}
