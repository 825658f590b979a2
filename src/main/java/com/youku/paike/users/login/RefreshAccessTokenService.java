/*
 * Runs on the single worker thread: up to three POST attempts, stopping at the first success,
 * which also drops queued starts through cancelPendingTasks.
 */
package com.youku.paike.users.login;

import com.youku.framework.HttpRequestTask;

public class RefreshAccessTokenService extends SingleTaskIntentService{

    public RefreshAccessTokenService() {
        super(null);
    }

    @Override
    protected final void onHandleIntent() {
        int requestRetry = 3;
        for (int i = 0; i < requestRetry; i++) {
            if(HttpRequestTask.post("url", "postParams").isSuccess()){
                cancelPendingTasks();
                break;
            }
        }
    }

}
