/*
 * A plain data holder for one user in a response: identity, profile texts, avatar, gender, video
 * count and two follow flags.
 */
package com.youku.paike.activity;

import com.youku.framework.BaseResponse;
import com.youku.paike.po.user.UserBaseAvatarPo;

public class JoinUserPo extends BaseResponse {
	public String uid;

	public String nickname;

	public String desc;

	public UserBaseAvatarPo avatar;

	public int gender;

	public int videos_count;

	public boolean is_follower;

	public boolean is_following;
}
