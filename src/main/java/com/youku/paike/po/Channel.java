/*
 * Holds one channel's video list and its paging state. nextPage increments nowPage before
 * appending it to url, so the first call returns url followed by 1, and rollBackPage steps the
 * counter back by one.
 */
package com.youku.paike.po;

import java.util.ArrayList;

public class Channel {
	public String channelType;
	public String channelName;
	public String channelCid;
	public ArrayList<VideoInfo> videoList;
	public boolean isFetching;

	public final static int MAX_ITEM = 1000;
	public int totalVideo = -1;
	public String url;
	public int nowPage = 0;
	public int nowSize = 0;

	public Channel() {
		videoList = new ArrayList<VideoInfo>();
	}
	
	public Channel(String name) {
		this.channelName = name;
		videoList = new ArrayList<VideoInfo>();
	}

	public String nextPage() {
		return url + (++nowPage);
	}

	public void rollBackPage() {
		nowPage--;
	}

}
