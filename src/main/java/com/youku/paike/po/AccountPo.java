/*
 * A saved login account holding a login name, display name, user id, user hash and login time,
 * plus two public flags that a list screen sets directly when several accounts are deleted at
 * once.
 */
package com.youku.paike.po;

/**
 * 登录账号实体类
 * 
 */
public class AccountPo {

	/**
	 * 用户登陆账号
	 */
	private String userLoginAccount;
	/**
	 * 用户名称
	 */
	private String userName;
	/**
	 * 用户ID
	 */
	private String userId;
	/**
	 * 用户hash
	 */
	private String userHash;
	/**
	 * 登陆时间
	 */
	private long time = 0;
	/**
	 * 是否处于删除状态
	 */
	public boolean isDeleteState;

	/**
	 * 是否选中，用户删除多账户
	 */
	public boolean isAccountSelected;

	/**
	 * Returns 0 until setTime is called.
	 */
	public long getTime() {
		return time;
	}

	public String getUserHash() {
		return userHash;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserLoginAccount() {
		return userLoginAccount;
	}

	public String getUserName() {
		return userName;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setUserHash(String userHash) {
		this.userHash = userHash;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserLoginAccount(String userLoginAccount) {
		this.userLoginAccount = userLoginAccount;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
