/*
 * Holds one comment's fields as public values, with a getter that passes create_at through
 * DimenUtils.formatTime for display.
 */
package com.youku.paike.videoinfo.po;

import com.youku.framework.BaseResponse;
import com.youku.paike.utils.DimenUtils;

public class CommentPo extends BaseResponse{
	public String username;
	public String create_at;
	public String avatar;
	public String userid;
	public String content;
	public String id;
	public String videoid;
	public int post_source;
	public String getCreate_time(){
		return DimenUtils.formatTime(create_at);
	}
}
