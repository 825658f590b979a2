/*
 * Holds one comment. getCreate_time returns create_time after it passes through
 * Youku.convertTime_comment, not the stored text.
 */
package com.youku.paike.po;

import com.youku.paike.Youku;

public class Comment {

	public String uid;
	public String create_time;
	public String content;
	public String user_name;
	public String user_head_url;
	public int total;
	public boolean notverify = true;

	public String getCreate_time() {
		return Youku.convertTime_comment(create_time);
	}
}
