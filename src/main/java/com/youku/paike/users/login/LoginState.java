package com.youku.paike.users.login;

/**
 * 登录状态的标记：passwordErrorShown 为 true 时已经提示过“密码错误，请重新登录”，不再重复提示。
 */
public class LoginState {

	public static boolean passwordErrorShown = false;
}
