package com.youku.paike.users.login;

/**
 * 第三方账号授权的结果，由各第三方登录界面通过LoginCallback报告
 */
public enum AuthState {
	/** 取得了第三方的token */
	FETCH_TOKEN_SUCCESS,
	/** 没有取得token（授权被拒绝、取消或出错） */
	FETCH_TOKEN_FAIL,
	/** 授权页面的地址无法生成或打开 */
	FETCH_TOKEN_FAIL_AUTHOIZE_URL_FAIL
}
