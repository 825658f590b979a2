/*
 * Carries one video's details as public fields, with list fields starting empty and several
 * numeric fields starting at -1, 0, 3 or 4, plus a getter that turns pubdate into a Chinese date
 * and time string.
 */
package com.youku.paike.videoinfo.po;

import android.text.TextUtils;

import com.youku.framework.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class InfoDetailPo extends BaseResponse {
	public String videoid;
	public String vod_id;
	public String title;
	public String desc;
	public int source = 0;
	public String img;
	public String img_hd;
	public int duration;
	public int height = 3;
	public int width = 4;
	public String username;
	public String userid;
	public String avatar;
	public int total_admired;// int 赞人数
	public int total_liked;// int 喜欢次数
	public int total_comment;// int 评论次数
	public int state = -1;
	public int is_admired;// int 是否赞
	public int is_liked;// int 是否喜欢
	public int publicType = -1;
	public List<String> tags = new ArrayList<String>();
	public List<Integer> format = new ArrayList<Integer>();
	public String longitude;
	public String latitude;
	public String play_type = "vod";
	public int live_state = -1;
	public long begin_time;
	public long end_time;
	public String preview_vid;
	public int total_pv;//int 该视频总播放次数(vv)
	public int total_reshared;//int 转发次数
	public List<String> topic_names = new ArrayList<String>();
	public String loc_address;
	public String loc_name;
	public String pubdate;

	public String getUpdatetime() {
		if (TextUtils.isEmpty(pubdate)) {
			return "";
		} else {
			// Reads fixed character positions, so pubdate needs at least 16 characters laid out as
			// yyyy?MM?dd?HH?mm. Shorter text throws StringIndexOutOfBoundsException and non-digits
			// throw NumberFormatException. parseInt drops leading zeros, so a month written 03
			// becomes 3 and a minute written 05 becomes 5.
			return Integer.parseInt(pubdate.substring(0, 4)) + "年"
					+ Integer.parseInt(pubdate.substring(5, 7)) + "月"
					+ Integer.parseInt(pubdate.substring(8, 10)) + "日 "
					+ Integer.parseInt(pubdate.substring(11, 13)) + ":"
					+ Integer.parseInt(pubdate.substring(14, 16));
		}
	}
}
