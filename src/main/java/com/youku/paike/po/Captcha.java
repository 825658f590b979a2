package com.youku.paike.po;

/**
 * 从服务器返回的验证码图片编码字符串，以及session id
 * 
 */
public class Captcha {

	/**
	 * 验证码图片base64编码字串
	 */
	public String img_base64;
	/**
	 * 获取验证码的session id
	 */
	public String sessionid;

}
