/*
 * Serializable record of one video. The image Bitmap is transient, so it is dropped when the
 * object is serialized and is null in a restored copy. The five String constants hold the status
 * labels, and the getters format stored values for display.
 */
package com.youku.paike.po;

import android.graphics.Bitmap;

import com.youku.paike.Youku;

import java.io.Serializable;

public class VideoInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String type; // 视频类型
	public String title;
	public String imageURL;
	public transient Bitmap image;
	public String vid; // 视频id
	public String duration;
	public String publishTime;
	public String user;
	public float starNum;
	public int status;
	public int playTime;
	public String time; // 发表时间	
	public String showid;
	public String uid;
	public int total_up;
	public int total_comment;
	public String username;
	public String authorhead;
	public String authorname;
	public String stripe_top;
	public String img_hd; // 高清封面
	public int total_liked; // 喜欢次数
	public int total_pv; // 播放次数
	public int total_reshared; // 转发次数
	public boolean has_loc; // 是否带位置

	public static final String NORMAL_STATE = "已发布";
	public static final String PENDING_STATE = "待审核";
	public static final String SHIELDED_STATE = "已屏蔽";
	public static final String CODING_STATE = "转码中";
	public static final String CODE_FAIL_STATE = "转码失败";
	
	/**
	 * Returns time after it passes through Youku.convertTime, not the raw stored value.
	 */
	public String getTime() {
		return Youku.convertTime(time);
	}

	public VideoInfo() {
		// Only user starts as an empty string; the other String fields start as null.
		user = "";
	}
	
	/**
	 * Returns the counters as decimal text, e.g. a total_up of 12 gives "12".
	 */
	public String getTotal_up() {
		return String.valueOf(total_up);
	}
	public String getTotal_comment() {
		return String.valueOf(total_comment);
	}
}
