/*
 * Shows a share screen after a Sina or Tencent Weibo login. initView picks the account from the
 * "account_send_flag" extra. Send posts a fixed share message to the share endpoint in the
 * background and then closes the page, and Cancel only closes it. The back key is ignored, so the
 * page is left through these buttons.
 */
package com.youku.paike.users.login;

import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.youku.framework.BaseActivity;
import com.youku.framework.HttpRequestTask;
import com.youku.paike.R;
import com.youku.paike.api.ApiConfig;
import com.youku.paike.users.UserSession;

/**
 * 发送新浪微博、腾讯微博分享
 */
public class ActivitySendWeibo extends BaseActivity {
    private Button sendButton;
    private View cancelView;
    Button weiboTypeButton;
    HttpRequestTask loadingView;
    /**
     * Stays null when the flag is neither 18 nor 19, and then Send shares nothing.
     */
    AccountType accountType;

    @Override
    public void initView() {
        setContentView(R.layout.activity_send_weibo);
        // 没有附加参数时关闭页面
        if (!(this.getIntent() != null && this.getIntent().getExtras() != null)) {
            // finish() does not return from initView, so the views below are still looked up and
            // wired.
            this.finish();
        } else {
            // 18 selects Sina and 19 selects Tencent. A missing extra reads as 0, which leaves
            // accountType null.
            if (this.getIntent().getIntExtra("account_send_flag", 0) == 18) {
                accountType = AccountType.ACCOUNT_SINA_WEIBO;
            } else if (this.getIntent().getIntExtra("account_send_flag", 0) == 19) {
                accountType = AccountType.ACCOUNT_TENCENT_WEIBO;
            }
        }

        sendButton = (Button) findViewById(R.id.btn_send);
        cancelView = (View) findViewById(R.id.btn_cancel);
        weiboTypeButton = (Button) findViewById(R.id.btn_send_weibo_type);
        // Starts selected, which Send requires before it shares anything.
        weiboTypeButton.setSelected(true);
        cancelView.setOnClickListener(new CancelClickListener(this));
        sendButton.setOnClickListener(new SendClickListener(this));
    }
    
    /**
     * The empty body swallows the back key.
     */
    @Override
    public void onBackPressed() {
        
    }

    /**
     * 取消：不发送，关闭页面
     */
    static final class CancelClickListener implements View.OnClickListener {
        private final ActivitySendWeibo mActivity;

        CancelClickListener(ActivitySendWeibo activity) {
            mActivity = activity;
        }

        @Override
        public void onClick(View v) {
            mActivity.finish();
        }
    }

    /**
     * 发送：选中了微博时把分享的话发到刚登录的新浪或腾讯微博，然后关闭页面
     */
    static final class SendClickListener implements View.OnClickListener {
        private final ActivitySendWeibo mActivity;

        SendClickListener(ActivitySendWeibo activity) {
            mActivity = activity;
        }

        @Override
        public void onClick(View v) {
            if (mActivity.weiboTypeButton.isSelected() && mActivity.accountType != null) {
                // Any account other than Sina maps to "qq".
                String type = mActivity.accountType == AccountType.ACCOUNT_SINA_WEIBO ? "sina" : "qq";
                // Only the message is URL-encoded; the access token is appended as it is.
                String params = "type=" + type + "&msg=" + Uri.encode(mActivity.getString(R.string.send_weibo_text))
                        + "&access_token=" + UserSession.getAccessToken();
                mActivity.loadingView = new HttpRequestTask(ApiConfig.BASE_URL + "user/connection/share", params,
                        new HttpRequestTask.RequestListener() {
                            @Override
                            public void onResponse(String response, Exception exception) {
                                // The response and any exception are ignored; only the reference
                                // is dropped.
                                mActivity.loadingView = null;
                            }
                        });
                mActivity.loadingView.execute();
            }
            // Closes right away on every click, without waiting for the request and also when
            // nothing was sent.
            mActivity.finish();
        }
    }
}
