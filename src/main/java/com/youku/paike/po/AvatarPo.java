package com.youku.paike.po;

import com.youku.framework.BaseResponse;

/**
 * 如果上传头像成功，返回上传后的头像Url
 * 
 */
public class AvatarPo extends BaseResponse {

	/**
	 * 返回的头像的最大链接地址
	 */
	public String big;
	/**
	 * 返回的头像的大链接地址
	 */
	public String large;
	/**
	 * 返回的头像的中链接地址
	 */
	public String middle;
	/**
	 * 返回的头像的最小链接地址
	 */
	public String small;

}
