/*
 * Detail fields of one video. getUpdatetime returns updatetime after it passes through
 * Youku.convertTime.
 */
package com.youku.paike.po;

import com.youku.paike.Youku;

public class InfoDetail {
	
	public String uid;
	public String videoid;
	public String title;
	public String head;
	public String authorname;
	public String updatetime;
	public String img_hd;
	public String duration;
	public int total_comment;
	public int publicType = -1;
	public boolean isFetching;

	/**
	 * Nulls the identity and display strings and sets publicType back to -1, but leaves
	 * total_comment and isFetching unchanged.
	 */
	public void clear() {
		title = null;
		img_hd = null;
		duration = null;
		videoid = null;
		head = null;
		authorname = null;
		updatetime = null;
		uid = null;
        publicType = -1;
	}
	
	public String getUpdatetime() {
		return Youku.convertTime(updatetime);
	}
}
