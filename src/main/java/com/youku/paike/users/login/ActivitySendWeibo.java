package com.youku.paike.users.login;

import android.view.View;
import android.widget.Button;

import com.youku.framework.BaseActivity;
import com.youku.framework.HttpRequestTask;
import com.youku.paike.R;

/**
 * 发送新浪微博、腾讯微博分享
 */
public class ActivitySendWeibo extends BaseActivity {
    private Button sendButton;
    private View cancelView;
    Button weiboTypeButton;
    HttpRequestTask loadingView;
    AccountType accountType;

    @Override
    public void initView() {
        setContentView(R.layout.activity_send_weibo);
        // 没有附加参数时关闭页面
        if (!(this.getIntent() != null && this.getIntent().getExtras() != null)) {
            // finish() does not return from initView, so the views below are still looked up and
            // bound.
            this.finish();
        } else {
            // Flag 18 selects Sina and 19 selects Tencent. Any other value leaves accountType
            // null.
            if (this.getIntent().getIntExtra("account_send_flag", 0) == 18) {
                accountType = AccountType.ACCOUNT_SINA_WEIBO;
            } else if (this.getIntent().getIntExtra("account_send_flag", 0) == 19) {
                accountType = AccountType.ACCOUNT_TENCENT_WEIBO;
            }
        }

        sendButton = (Button) findViewById(R.id.btn_send);
        cancelView = (View) findViewById(R.id.btn_cancel);
        weiboTypeButton = (Button) findViewById(R.id.btn_send_weibo_type);
        weiboTypeButton.setSelected(true);
        cancelView.setOnClickListener(new CancelClickListener(this));
        sendButton.setOnClickListener(new SendClickListener(this));
    }
    
    /**
     * Back is ignored. With no super call, this page only closes through its own buttons.
     */
    @Override
    public void onBackPressed() {
        
    }
}
