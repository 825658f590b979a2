/*
 * Extends BaseResponse with public fields for one contact: external id, name, avatar and gender, a
 * second set of uid, nickname, avatar and gender fields, is_friend and is_follower flags, and
 * isLoading and haveInvite flags.
 */
package com.youku.paike.po;

import com.youku.framework.BaseResponse;

public class ThirdPartyContactPo extends BaseResponse {
	public int band_type;

	public String external_id;

	public String external_name;

	public String external_avatar;

	public int external_gender;
	
	public String avatar;

	public int gender;

	public boolean is_friend;

	public String uid;

	public boolean is_follower;
	
	public String nickname;
	
	public boolean isLoading;
	public boolean haveInvite;
}
