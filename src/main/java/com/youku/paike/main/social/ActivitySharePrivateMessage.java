/*
 * Screen for writing a private message to one user, optionally tied to a video whose poster and
 * title sit above the text box. onCreate reads the receiver, the video, the no-video flag and any
 * earlier draft from the launching intent. initView then wires the views, and ContentTextWatcher
 * keeps the remaining-count footer and the send button's enabled state in step with the text. A
 * send tap has sendMessage build an HttpRequestTask, which SendButtonListener starts;
 * SendMessageCallback then either closes the screen with RESULT_OK or turns the button back on.
 * Backing out with text asks whether to keep the draft, and a kept draft goes back to the caller
 * in the result intent.
 */
package com.youku.paike.main.social;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.youku.framework.BaseActivity;
import com.youku.framework.HttpRequestTask;
import com.youku.framework.ImageOptions;
import com.youku.framework.ResponseCallback;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.api.ApiConfig;
import com.youku.paike.po.VideoInfo;
import com.youku.paike.users.UserSession;
import com.youku.paike.utils.DialogUtils;

import org.json.JSONObject;

import java.net.URLEncoder;

public class ActivitySharePrivateMessage extends BaseActivity {

    /**
     * Read from the intent in onCreate. Unless withoutVideo is set, its vid goes into the request
     * and its imageURL and title into the preview.
     */
    VideoInfo videoInfo;

    String receiverUid;

    String receiverName;

    private ImageView videoThumbnail;

    private TextView videoTitle;

    private View videoPreviewContainer;

    private TextView hintText;

    /**
     * Draft text from the intent, put into the box at the end of initView; a null draft leaves the
     * box empty.
     */
    private String resharedText;

    EditText contentEditText;

    View contextMenuView;
    TextView footerText;
    /**
     * When true, the video preview is hidden, a different hint is shown and no vid is sent.
     */
    boolean withoutVideo;
    ProgressBar progressBar;
    TextView sendButton;

    /**
     * Replaced by each sendMessage call, so every send runs a new task.
     */
    HttpRequestTask sendTask;
    ResponseCallback sendCallback;

    /**
     * Menu ids for the footer's context menu. They stay final with constant initializers so
     * onContextItemSelected can use them as case labels.
     */
    private final int menuClearId = 0xa0;
    private final int menuCancelId = 0xa1;
    /**
     * Limit checked by ContentTextWatcher. With 305 characters, left is -5, the footer turns red
     * and sending is disabled.
     */
    int maxTextLength = 300;

    TextWatcher textWatcher = new ContentTextWatcher(this);

    // Builds the send request; the video id is only added when a video is shared.
    static void sendMessage(ActivitySharePrivateMessage activity) {
        // Example: receiver 42, text "hi there" and video vid v1 give
        // ruid=42&content=hi+there&vid=v1, since URLEncoder form-encodes a space as a plus.
        String params = new StringBuilder("ruid=").append(activity.receiverUid).append("&content=")
                .append(URLEncoder.encode(activity.contentEditText.getText().toString()))
                .append(!activity.withoutVideo ? "&vid=" + activity.videoInfo.vid : "").toString();
        String uid = UserSession.getUid();
        // The sender's uid from UserSession goes into the path, and the receiver's uid goes into
        // the body.
        String url = ApiConfig.baseUrl + "v1/users/" + uid + "/message/@send";
        ResponseCallback callback = activity.sendCallback;
        // The task is only created here; SendButtonListener starts it. sendCallback must already
        // have been set by initView.
        activity.sendTask = new HttpRequestTask(url, params, callback);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_share_private_message);
        videoPreviewContainer = findViewById(R.id.video_frame);
        hintText = (TextView) findViewById(R.id.activity_share_private_message_hint_tv);
        if (withoutVideo) {
            videoPreviewContainer.setVisibility(View.GONE);
            hintText.setText(R.string.private_message_send_title_hint);
        } else {
            videoThumbnail = (ImageView) findViewById(R.id.video_poster);
            // Only in video mode; the image loader fetches the poster asynchronously with the
            // given options.
            ImageLoader.getInstance().displayImage(videoInfo.imageURL, videoThumbnail, ImageOptions.displayOptions(),
                    ImageOptions.loadingOptions());
            videoTitle = (TextView) findViewById(R.id.video_name);
            videoTitle.setText(videoInfo.title);
        }
        contentEditText = (EditText) findViewById(R.id.activity_share_private_message_content);
        // Attached before the draft is set at the end of initView, so that setText already runs
        // the watcher and sets the footer and the send button.
        contentEditText.addTextChangedListener(textWatcher);
        contextMenuView = findViewById(R.id.footer);
        // A long press on the footer opens the menu built in onCreateContextMenu; the click
        // listener below opens the same menu on a plain tap.
        this.registerForContextMenu(contextMenuView);
        contextMenuView.setOnClickListener(new ContextMenuClickListener(this));
        footerText = (TextView) findViewById(R.id.footer_text);
        progressBar = (ProgressBar) findViewById(R.id.header_progress);
        sendButton = (TextView) findViewById(R.id.snap_text);
        sendButton.setOnClickListener(new SendButtonListener(this));
        // Must exist before any send, because sendMessage reads this field when it builds the
        // task.
        sendCallback = new SendMessageCallback(this);
        contentEditText.setText(resharedText);
        // Puts the cursor after the draft so that typing continues it.
        contentEditText.setSelection(contentEditText.getText().toString().length());
    }

    @Override
    public void onBackPressed() {
        // Counts every character, spaces included, so a box holding only spaces still asks. The
        // send tap, by contrast, ignores such text.
        if (contentEditText.getText().toString().length() != 0) {
            DialogUtils.builder((Context) this).setTitle(getString(R.string.private_message_exit_confirm))
                    .setPositiveButton(R.string.exit_and_save, new ExitConfirmListener(this))
                    .setNegativeButton(R.string.exit_without_save, new ExitCancelListener(this)).setCancelable(true)
                    .create().show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case menuClearId:
                // Clearing the text runs the watcher: the footer shows 300 left and the send
                // button turns off.
                contentEditText.setText("");
                break;
            case menuCancelId:
                this.closeContextMenu();
                break;
            default:
                break;
        }
        // Both ids still go on to the base handler after their own work.
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All extras are read before super.onCreate, so the fields are set by the time the base
        // class's setup runs.
        receiverUid = getIntent().getStringExtra("cuid");
        receiverName = getIntent().getStringExtra("username");
        withoutVideo = getIntent().getBooleanExtra("Activity_Share_Private_Message_Without_Video_Message", false);
        videoInfo = (VideoInfo) getIntent().getSerializableExtra("Activity_Share_Private_Message_Video_Object");
        resharedText = getIntent().getStringExtra("Activity_Share_Private_Message_Reshare_Text");
        super.onCreate(savedInstanceState);
        // This check ignores withoutVideo, so a video object must be passed in both modes. finish
        // is called after super.onCreate has already returned.
        if (videoInfo == null) {
            finish();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        menu.clear();
        switch (view.getId()) {
            case R.id.footer:
                // Only the footer view gets these two entries; any other registered view gets an
                // empty menu.
                menu.add(0, menuClearId, 0, R.string.menu_clear);
                menu.add(0, menuCancelId, 0, R.string.menu_cancel);
                break;
            default:
                break;
        }
    }

    /** Shows how many characters are left and enables sending for 1 to maxTextLength characters. */
    static class ContentTextWatcher implements TextWatcher {
        private final ActivitySharePrivateMessage mActivity;

        ContentTextWatcher(ActivitySharePrivateMessage activity) {
            mActivity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: 12 characters leave 288, shown in gray, and enable the button. 0 characters
            // leave 300 but disable it.
            int length = s.toString().length();
            int left = mActivity.maxTextLength - length;
            // Guards against a text change that arrives before initView has looked up these views.
            if (mActivity.footerText != null) {
                mActivity.footerText.setText(mActivity.getString(R.string.share_private_message_remaining, left));
                mActivity.footerText.setTextColor(left < 0 ? Color.RED : Color.GRAY);
            }
            if (mActivity.sendButton != null) {
                mActivity.sendButton.setEnabled(length > 0 && left >= 0);
            }
        }
    }

    /** A tap on the footer opens its context menu (clear the text, cancel). */
    static class ContextMenuClickListener implements View.OnClickListener {
        private final ActivitySharePrivateMessage mActivity;

        ContextMenuClickListener(ActivitySharePrivateMessage activity) {
            mActivity = activity;
        }

        @Override
        public void onClick(View v) {
            // Opens the footer's registered menu on a plain tap, not only on a long press.
            mActivity.openContextMenu(v);
        }
    }

    /** Leaves the screen and hands the typed text back to the caller as the result. */
    static class ExitConfirmListener implements DialogInterface.OnClickListener {
        private final ActivitySharePrivateMessage mActivity;

        ExitConfirmListener(ActivitySharePrivateMessage activity) {
            mActivity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            Intent data = new Intent();
            // Uses the same key that onCreate reads the draft from, so a caller that passes it
            // back reopens the screen with the text restored.
            data.putExtra("Activity_Share_Private_Message_Reshare_Text",
                    mActivity.contentEditText.getText().toString());
            mActivity.setResult(Activity.RESULT_OK, data);
            mActivity.finish();
        }
    }

    /** Leaves the screen and drops the typed text. */
    static class ExitCancelListener implements DialogInterface.OnClickListener {
        private final ActivitySharePrivateMessage mActivity;

        ExitCancelListener(ActivitySharePrivateMessage activity) {
            mActivity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // No data is attached, so the caller gets no draft back.
            mActivity.setResult(Activity.RESULT_CANCELED);
            mActivity.finish();
        }
    }

    /** Builds the send request and starts it; the button stays off until the answer comes. */
    static class SendButtonListener implements View.OnClickListener {
        private final ActivitySharePrivateMessage mActivity;

        SendButtonListener(ActivitySharePrivateMessage activity) {
            mActivity = activity;
        }

        @Override
        public void onClick(View v) {
            // Whitespace-only text stops here, even though the watcher enabled the button for it.
            if (mActivity.contentEditText.getText().toString().trim().length() == 0) {
                return;
            }
            ActivitySharePrivateMessage.sendMessage(mActivity);
            // The spinner stays on and the button stays off until SendMessageCallback answers. The
            // task was built just above and is started last.
            mActivity.progressBar.setVisibility(View.VISIBLE);
            mActivity.sendButton.setEnabled(false);
            mActivity.sendTask.start();
        }
    }

    /** The answer to the send request: an error of 0 closes the screen, anything else lets the user retry. */
    static class SendMessageCallback extends ResponseCallback {
        private final ActivitySharePrivateMessage mActivity;

        SendMessageCallback(ActivitySharePrivateMessage activity) {
            mActivity = activity;
        }

        @Override
        public void onSuccess(JSONObject json) {
            mActivity.progressBar.setVisibility(View.GONE);
            // A missing error field counts as 0, so a reply without one is treated as sent.
            if (json.optInt("error", 0) == 0) {
                Youku.showToast(R.string.private_message_sent);
                // Tells the caller that the message went out; no data is returned with it.
                mActivity.setResult(Activity.RESULT_OK);
                mActivity.finish();
            } else {
                Youku.showToast(R.string.private_message_send_failed);
                mActivity.sendButton.setEnabled(true);
            }
        }

        @Override
        public void onFailure(int responseCode, String response) {
            // A failed request takes the same path as an error reply: spinner off, a toast, and
            // the button back on for a retry.
            mActivity.progressBar.setVisibility(View.GONE);
            Youku.showToast(R.string.private_message_send_failed);
            mActivity.sendButton.setEnabled(true);
        }
    }
}
