/*
 * Chooses the title for a new upload task. It uses the logged-in user's name, or the timestamp
 * title from UploadPathUtils.defaultTitle when that name is null or empty.
 */
package com.youku.paike.upload;

import android.content.Context;
import android.text.TextUtils;

import com.youku.paike.users.UserSession;

/**
 * 编辑完成后新建上传任务用的帮手。
 */
public class UploadHelper {

	/**
	 * 新上传任务的标题：当前帐号的用户名（音乐拍摄也这样起标题），没有登录时用默认标题。
	 */
	public static String getAccount(Context context) {
		String userName = UserSession.getUserName();
		if (TextUtils.isEmpty(userName)) {
			return UploadPathUtils.defaultTitle(context);
		}
		return userName;
	}
}
