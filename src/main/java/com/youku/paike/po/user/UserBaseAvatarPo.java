/*
 * Response object carrying four avatar strings, one for each size name.
 */
package com.youku.paike.po.user;

import com.youku.framework.BaseResponse;

public class UserBaseAvatarPo extends BaseResponse{

	public String small;
	public String middle;
	public String large;
	public String big;
	
}
