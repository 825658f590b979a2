/*
 * One broadcast message pulled from the server. t selects its kind from the constants 1 to 8, vid,
 * uid, url and mid hold ids and a link, and bc_num is its count.
 */
package com.youku.paike.po;

public class PullBroadcastPo {

	private long c_time;
	private String content;
	private int t_msg;

	/**
	 * Possible values for the public field t.
	 */
	public static final int PUSH_USER=1;
	public static final int PUSH_VIDEO=2;
	public static final int PUSH_WEB=3;
	public static final int WEB_ACTIVITY=4;
	
	public static final int OFFLINE_ACTIVITY=5;
	
	public static final int XM_LIVE=6;
	public static final int WEB_LIVE=7;
	public static final int PUSH_TAG=8;
	/**
	 * 广播消息类型，取值见上方常量
	 */
	public int t;
	/**
	 * 视频ID
	 */
	public String vid;	
	/**
	 * 用户ID
	 */
	public String uid;
	
	public String url;
	
	public String mid;
	/**
	 * Added into PullInfoPo.get_tab_count whenever a broadcast is present.
	 */
	private int bc_num;

	public int getBc_num() {
		return bc_num;
	}

	public long getC_time() {
		return c_time;
	}

	public String getContent() {
		return content;
	}

	public int getT_msg() {
		return t_msg;
	}

	public void setBc_num(int bc_num) {
		this.bc_num = bc_num;
	}

	public void setC_time(long c_time) {
		this.c_time = c_time;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setT_msg(int t_msg) {
		this.t_msg = t_msg;
	}

}
