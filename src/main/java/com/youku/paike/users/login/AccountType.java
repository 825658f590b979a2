/*
 * The account kinds used to pick a login screen and a binding slot.
 */
package com.youku.paike.users.login;

/**
 * 登录用的帐号类型：自己的帐号和各第三方平台。
 */
public enum AccountType {
	ACCOUNT_TUDOU, ACCOUNT_SINA_WEIBO, ACCOUNT_QQ, ACCOUNT_TENCENT_WEIBO, ACCOUNT_RENREN, ACCOUNT_KAIXIN
}
