/*
 * Opens the login screen from the application Context, so it starts in a new task.
 */
package com.youku.paike.users.login;

import com.youku.paike.Youku;

/**
 * 在手边没有界面（Activity）时打开登录界面，例如需要登录的列表刷新时。
 */
public class LoginLauncher {

	/** 从应用的 Context 打开登录界面（新任务） */
	public static void launch() {
		LoginHelper.startLogin(Youku.context);
	}
}
