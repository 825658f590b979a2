/*
 * Summary of private messages: a content text, a uid and the count num.
 */
package com.youku.paike.po;

public class PullPrivateMsgPo {
	
	public static final int LINK_TYPE_PRIVATE_SESSION=999;

	private String content;

	/**
	 * Read by PullInfoPo.get_tab_private_count as the private-message badge count.
	 */
	private int num;

	private String uid;

	public String getContent() {
		return content;
	}

	public int getNum() {
		return num;
	}

	public String getUid() {
		return uid;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
