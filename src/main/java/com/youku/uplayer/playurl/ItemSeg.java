/*
 * Holds one segment's duration text and address for building a playlist; both are kept as given
 * and returned unchanged.
 */
package com.youku.uplayer.playurl;

/**
 * 播放地址的一个分段：PlayData.getUrl 用它的时长和地址拼出播放列表
 */
public class ItemSeg {
	private final String mSeconds;
	private final String mUrl;

	/**
	 * id 和大小是服务器给分段的编号与字节数，拼播放列表用不到，不保存
	 */
	public ItemSeg(String id, String size, String seconds, String url) {
		mSeconds = seconds;
		mUrl = url;
	}

	/** 分段时长（秒），服务器给的原样文本 */
	public String get_Seconds() {
		return mSeconds;
	}

	public String get_Url() {
		return mUrl;
	}
}
