/*
 * Fetches the logged-in user's data from the syndata endpoint on the worker thread, but only when
 * an access token exists and the logged-in flag is set. After a successful request it drops queued
 * starts. If ResponseParser.isResponseOk accepts the body, it also sends a local
 * "receiver_sync_userinfo_success_tag" broadcast; failures send nothing.
 */
package com.youku.paike.users.login;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.youku.framework.HttpRequestTask;
import com.youku.paike.Youku;
import com.youku.paike.config.ApiConfig;
import com.youku.paike.users.UserSession;

/**
 * 同步用户信息
 *
 */
public class SyncUserInfoService extends SingleTaskIntentService {

    public SyncUserInfoService() {
        super(null);
    }

    public SyncUserInfoService(String name) {
        super(name);
    }

    @Override
    protected final void onHandleIntent() {
        if (!TextUtils.isEmpty(UserSession.getAccessToken()) && Youku.isLoggedIn) {
            // 只请求1次
            int requestRetry = 0;
            // requestRetry is 0 and the test is <=, so the loop runs exactly once.
            for (int i = 0; i <= requestRetry; i++) {
                final String uid = UserSession.getUserId();
                final String accessToken = UserSession.getAccessToken();
                // The uid and access token go into the query string unencoded.
                final HttpRequestTask mTask = HttpRequestTask.get(ApiConfig.baseUrl + "v1/users/syndata?uid=" + uid
                        + "&access_token=" + accessToken + "&showconn=1");
                if (mTask.isSuccess()) {
                    cancelPendingTasks();
                    if (ResponseParser.isResponseOk(mTask.getResponse())) {
                        Intent intent = new Intent("receiver_sync_userinfo_success_tag");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    }
                    break;
                }
            }
        } else {
            return;
        }
    }

}
