package com.youku.paike.users;

/**
 * 当前用户（UserSession 的简写）。
 */
public class UserManager {

	/** 当前登录用户的编号，没有登录时为 null */
	public static String getUserId() {
		return UserSession.getUserId();
	}
}
