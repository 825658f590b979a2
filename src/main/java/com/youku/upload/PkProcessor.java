/*
 * Upload processor that, while a user is logged in, uses the User's stored tokens in place of the
 * parent's password login. addTask copies the User's access token into the shared access_token
 * before the parent queues the task. refresh_token trades the stored refresh token for a new pair,
 * saves both back to User and dispatches again. With nobody logged in, refresh_token defers to
 * DefaultProcessor.
 */
package com.youku.upload;

import com.youku.upload.core.Api;
import com.youku.upload.core.DefaultProcessor;
import com.youku.upload.core.IListener;
import com.youku.upload.core.VideoInfo;

import org.json.JSONObject;

/**
 * 本应用的上传处理：已登录时用账号（User）的 token 上传，不像 DefaultProcessor 那样用用户名密码登录
 */
public class PkProcessor extends DefaultProcessor {

	/**
	 * 已登录时取 User 的 access_token，新任务从 STEP_CREATE 开始
	 */
	@Override
	public void addTask(VideoInfo info, IListener listener) {
		if (User.isUserLogin()) {
			access_token = User.getUserAccessToken();
			// The step is only ever raised, so a task already past STEP_CREATE keeps its later
			// step.
			if (info.getStep() < STEP_CREATE)
				info.setStep(STEP_CREATE);
		}
		super.addTask(info, listener);
	}

	/**
	 * 已登录时用 User 的 refresh_token 换新 token，存回 User 后继续出错的步骤
	 */
	@Override
	public void refresh_token() {
		if (!User.isUserLogin()) {
			super.refresh_token();
			return;
		}
		JSONObject jsonObject = Api.refresh_token(User.getUserRefreshToken());
		try {
			access_token = jsonObject.getString("access_token");
			User.setUserAccessToken(access_token);
			User.setUserRefreshToken(jsonObject.getString("refresh_token"));
			if (EXCEPTION_STEP != -0x01)
				info.setStep(EXCEPTION_STEP);
			dispatch();
		} catch (Exception e) {
			handlerException(e, jsonObject);
		}
	}
}
