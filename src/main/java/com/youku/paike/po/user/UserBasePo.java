/*
 * Response object holding a user's uid, nickname, avatar string and Gender value as public fields.
 */
package com.youku.paike.po.user;

import com.youku.framework.BaseResponse;
import com.youku.paike.types.Gender;

public class UserBasePo extends BaseResponse {

	public String uid;
	public String nickname;
	public String avatar;
	public Gender gender;

}
