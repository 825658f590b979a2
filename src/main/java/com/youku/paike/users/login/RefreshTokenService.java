/*
 * Refreshes the user's token with the stored refresh token on the worker thread and ends by
 * sending a local "receiver_refresh_token_finish" broadcast whose boolean extra tells whether it
 * worked. With no refresh token it reports false at once. Otherwise it tries the refresh endpoint
 * up to three times, and an attempt counts only when the request succeeds and
 * ResponseParser.isValid accepts the body; then it drops queued starts.
 */
package com.youku.paike.users.login;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.youku.framework.HttpRequestTask;
import com.youku.paike.config.ApiConfig;
import com.youku.paike.users.UserSession;

/**
 * 刷新token
 *
 */
public class RefreshTokenService extends SingleTaskIntentService {

	public RefreshTokenService() {
		super(null);
	}

	public RefreshTokenService(String name) {
		super(name);
	}

	@Override
	protected final void onHandleIntent() {
		Intent refreshFinishIntent = new Intent("receiver_refresh_token_finish");
		if (TextUtils.isEmpty(UserSession.getRefreshToken())) {
			refreshFinishIntent.putExtra("receiver_refresh_token_finish_success_tag", false);
			LocalBroadcastManager.getInstance(this).sendBroadcast(refreshFinishIntent);
			return;
		}
		// 最多请求3次
		int requestRetry = 3;
		boolean success = false;
		for (int i = 0; i < requestRetry; i++) {
			// The refresh token is read again on each attempt.
			String postParams = "refresh_token=" + UserSession.getRefreshToken();
			final HttpRequestTask mTask = HttpRequestTask.post(ApiConfig.baseUrl + "v1/users/refresh_token", postParams);
			if (mTask.isSuccess() && ResponseParser.isValid(mTask.getResponse())) {
				cancelPendingTasks();
				success = true;
				refreshFinishIntent.putExtra("receiver_refresh_token_finish_success_tag", true);
				break;
			}
		}
		if (!success) {
			refreshFinishIntent.putExtra("receiver_refresh_token_finish_success_tag", false);
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(refreshFinishIntent);
	}
}
