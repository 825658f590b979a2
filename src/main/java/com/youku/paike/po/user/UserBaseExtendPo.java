/*
 * Response object for a user with avatar and follow flags; getRelationShip folds the two flags
 * into one relation code, and isLoading is a plain flag with no logic here.
 */
package com.youku.paike.po.user;

import com.youku.framework.BaseResponse;

public class UserBaseExtendPo extends BaseResponse{
	public String uid;
	public String nickname;
	public int gender;
	public UserBaseAvatarPo avatar;
	public boolean is_following;
	public boolean is_follower;
	
	public boolean isLoading;
	
	/**
	 * 0：未关注
	 * 1：已关注
	 * 2：相互关注
	 */
	public  int getRelationShip()
	{
		int relation = 0;
		
		// is_follower counts only when is_following is also set: following false and follower true
		// still returns 0, not 2.
		if(is_following)
		{
			//关注了
			relation = 1;
			//被关注
			if(is_follower)
				relation = 2;
		}
		return relation;
	}
}
