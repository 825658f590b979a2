/*
 * Screen for uploading one local video: onCreate builds an UploadVideo from the LocalVideo in the
 * intent and fills the title, size and cover views. The privacy buttons and the password dialog
 * change that object's privacy, password and meta-update flag through doPrivacy. On submit, after
 * network and title checks, doSubmit queries the account, adds the object to the UploadTask
 * singleton, and, if that task id is the one uploading, copies the edited metadata onto the
 * uploading task; it then confirms and closes with a result. mUploadInfo is the state every
 * handler reads and writes, so it is set before bindEvents attaches them.
 */
package com.youku.paike.ui.upload;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.androidlib.utils.Logger;
import com.youku.androidlib.utils.NetWorkUtils;
import com.youku.paike.PaiKeActivity;
import com.youku.paike.R;
import com.youku.paike.domain.account.Account;
import com.youku.paike.domain.account.AccountManager;
import com.youku.paike.ui.local.LocalVideo;
import com.youku.paike.utils.PKUtils;
import com.youku.paike.utils.VideoInfoUtils;
import com.youku.upload.UploadTask;
import com.youku.upload.UploadUtil;
import com.youku.upload.UploadVideo;
import com.youku.upload.User;
import com.youku.upload.utils.UIUtils;
import com.youku.upload.utils.YoukuUtil;

import java.io.File;

public class VideoUploadActivity extends FragmentActivity {

    /**
     * Privacy codes stored on the UploadVideo; in doPrivacy's switch any other value falls into
     * the public branch.
     */
    public static final int PRIVACY_PUBLIC = 0;
    public static final int PRIVACY_FRIEND = 1;
    public static final int PRIVACY_PWD = 4;

    /**
     * Position passed to UploadUtil.getVideoThumbnail for the cover frame; nothing here changes
     * it.
     */
    private int start_time = 0;

    /**
     * Upload description shared by all handlers; after a submit it may be replaced by the object
     * UploadTask reports as uploading.
     */
    private UploadVideo mUploadInfo;
    private TextView privacyPublic, privacyFriend, privacyPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload__fragment_activity_layout);
        LocalVideo video = (LocalVideo) getIntent().getParcelableExtra("LOCAL_VIDEO_INFO");
        // Without the extra there is nothing to upload, so the activity closes before any view or
        // listener is set up.
        if (video == null) {
            finish();
        } else {
            mUploadInfo = new UploadVideo(video.title, video.getFilePath());
            // The task id is the current millisecond time as a decimal string with its first five
            // digits dropped, e.g. 1234567890123 becomes 67890123; doSubmit passes it to
            // UploadTask.isUploading.
            mUploadInfo.setTaskId(("" + System.currentTimeMillis()).substring(5));
            mUploadInfo.setNewVideo(getIntent().getBooleanExtra("key_new_video", false));
            // An empty string rather than null, so the password dialog starts with an empty field
            // and doSubmit's non-null check passes.
            mUploadInfo.setVideoPassword("");
            VideoInfoUtils.appendHePlusVideoInfo(mUploadInfo);

            EditText videoTitleView = (EditText) findViewById(R.id.title);
            TextView videoSizeView = (TextView) findViewById(R.id.videoSize);
            ImageView videoCoverView = (ImageView) findViewById(R.id.cover);

            videoTitleView.setText(video.title);
            // Puts the cursor after the last character of the title.
            videoTitleView.setSelection(videoTitleView.getText().toString().length());
            videoCoverView.setImageBitmap(UploadUtil.getVideoThumbnail(video.getFilePath(), start_time));
            videoSizeView.setText(getResources().getText(R.string.videosize) + ": " + getFileSize(video.getFilePath()));

            privacyPublic = (TextView) findViewById(R.id.privacy_public);
            privacyFriend = (TextView) findViewById(R.id.privacy_friend);
            privacyPwd = (TextView) findViewById(R.id.privacy_pwd);
            doPrivacy(mUploadInfo.getPrivacy(), true);
            bindEvents();
        }
    }

    private void bindEvents() {

        findViewById(R.id.submit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!NetWorkUtils.isNetworkConnected(VideoUploadActivity.this)) {
                    PKUtils.showTips(R.string.general__none_network);
                    return;
                }
                final String title = ((EditText) findViewById(R.id.title)).getText().toString().trim();

                if (TextUtils.isEmpty(title)) {
                    PKUtils.showTips(R.string.video_upload_title_empty_error);
                    return;
                }

                // The button stays disabled until doSubmit runs the callback, which it does on the
                // account error path, on a rejected title and after a confirm, so a second tap
                // cannot start another submit meanwhile.
                v.setEnabled(false);
                mUploadInfo.setTitle(title);
                doSubmit(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                });

            }
        });
        privacyPublic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPrivacy(PRIVACY_PUBLIC, true);
            }
        });
        privacyFriend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPrivacy(PRIVACY_FRIEND, true);
            }
        });
        // Password privacy is never selected directly; only a valid password entered in the dialog
        // switches to it.
        privacyPwd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPwdDialog(PRIVACY_PWD);
            }
        });
    }

    /**
     * Hands the info to the UploadTask singleton and returns the result of its add call.
     */
    private boolean excuteUploadProcessor(UploadVideo info) {
        return UploadTask.getInstance().add(info);
    }

    /**
     * Sets one button's icon and text colour to blue when checked or grey when not, and marks
     * metadata for update. When checked, it stores the new privacy and then calls itself with the
     * previous value and checked false to grey the old button; that inner call skips the store and
     * stops there. Example: stored public, friend tapped: friend turns blue, privacy becomes 1,
     * then public turns grey.
     */
    private void doPrivacy(int privacy, boolean checked) {
        int pre_privacy = mUploadInfo.getPrivacy();
        // Selecting the option already stored changes nothing, not even the meta flag.
        if (pre_privacy == privacy && checked) {
            return;
        }
        mUploadInfo.setNeedUpdateMeta(true);
        switch (privacy) {
            case PRIVACY_FRIEND:
                privacyFriend.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(checked ? R.drawable.upload__icon_globle_friend_blue
                                : R.drawable.upload__icon_globle_friend_grey), null, null);
                privacyFriend.setTextColor(getResources().getColor(checked ? R.color.color_0fb3f9 : R.color.color_8f8f8f));
                break;
            case PRIVACY_PWD:
                privacyPwd.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(checked ? R.drawable.upload__icon_globle_lock_blue
                                : R.drawable.upload__icon_globle_lock_grey), null, null);
                privacyPwd.setTextColor(getResources().getColor(checked ? R.color.color_0fb3f9 : R.color.color_8f8f8f));
                break;
            case PRIVACY_PUBLIC:
            default:
                privacyPublic.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(checked ? R.drawable.upload__icon_globle_blue
                                : R.drawable.upload__icon_globle_grey), null, null);
                privacyPublic.setTextColor(getResources().getColor(checked ? R.color.color_0fb3f9 : R.color.color_8f8f8f));
                break;
        }
        if (checked) {
            mUploadInfo.setPrivacy(privacy);
            // uncheck the previously selected option
            doPrivacy(pre_privacy, false);
        }
    }

    /**
     * Each path runs onFinish so the caller can re-enable the submit button; the activity closes
     * only after confirm.
     */
    private void doSubmit(final Runnable onFinish) {
        AccountManager.get().queryAccount(this, new AccountManager.QueryAccountListener() {
            @Override
            public void onQueryAccountOk(Account account) {
                UploadTask.getInstance();
                // A rejected title ends the submit with nothing queued.
                if (!titleProcessor()) {
                    onFinish.run();
                    return;
                }

                excuteUploadProcessor(mUploadInfo);
                mUploadInfo.setUserId(User.getUserId());
                // When UploadTask reports this task id as uploading, the edited fields are copied
                // onto its running object, which then replaces mUploadInfo, so confirm receives
                // the object UploadTask already holds.
                if (UploadTask.getInstance().isUploading(mUploadInfo.getTaskId())) {
                    UploadVideo syncInfo = UploadTask.getInstance().getUploadingTask();
                    syncInfo.setThumbPosition(mUploadInfo.getThumbPosition()).setLocationName(mUploadInfo.getLocationName())
                            .setLocationAddress(mUploadInfo.getLocationAddress()).setTitle(mUploadInfo.getTitle()).setTags(mUploadInfo.getTags())
                            .setPrivacy(mUploadInfo.getPrivacy()).setLatitude(mUploadInfo.getLatitude()).setLongitude(mUploadInfo.getLongitude())
                            .setNeedUpdateMeta(mUploadInfo.isNeedUpdateMeta());
                    if (mUploadInfo.getVideoPassword() != null) {
                        syncInfo.setVideoPassword(mUploadInfo.getVideoPassword());
                    }
                    mUploadInfo = syncInfo;
                }
                UploadTask.getInstance().confirm(mUploadInfo);
                onFinish.run();
                finishActivity();
            }

            @Override
            public void onQueryAccountError(Account account, String desc) {
                onFinish.run();
            }
        });
    }

    /**
     * Reads the title again from the view; a title for which YoukuUtil.isNumberWhitespace holds is
     * rejected with a toast and a log entry. A title that differs from the stored one sets the
     * meta flag.
     */
    private boolean titleProcessor() {
        String title = ((EditText) findViewById(R.id.title)).getText().toString().trim();
        if (YoukuUtil.isNumberWhitespace(title)) {
            Toast.makeText(this, String.format(getString(R.string.upload_title_not_availability), 30), Toast.LENGTH_SHORT).show();
            Logger.e("ZSVideoUploadActivity", String.format(getString(R.string.upload_title_not_availability), 30));
            return false;
        }
        if (!title.equals(mUploadInfo.getTitle())) {
            mUploadInfo.setNeedUpdateMeta(true);
        }
        return true;
    }

    /**
     * Returns the size formatted by UploadUtil.parseSize, or an empty string when the file is
     * missing, so the label then ends with the separator.
     */
    private String getFileSize(String filepath) {
        File file = new File(filepath);

        if (file.exists()) {
            return UploadUtil.parseSize(file.length());
        }

        return "";
    }

    /**
     * Returns "result" = true and passes PaiKeActivity.REQUEST_CODE_UPLOAD as the result code to
     * setResult.
     */
    private void finishActivity() {
        Intent intent = new Intent();
        intent.putExtra("result", true);
        setResult(PaiKeActivity.REQUEST_CODE_UPLOAD, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Prompts for a password of at most 32 characters, prefilled with the current one. Empty text
     * or a password rejected by YoukuUtil.checkPassword shows a tip and leaves privacy unchanged;
     * a valid one is stored, marks metadata for update and switches privacy to the given value.
     */
    private void showPwdDialog(final int privacy) {

        final EditText text = UIUtils.getHoloEditText(this);
        text.setTextColor(getResources().getColor(R.color.color_242424));
        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        text.setText(mUploadInfo.getVideoPassword());
        UIUtils.getHoloAlertDialog(this).setMessage(R.string.upload_set_psd).setView(text)
                .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String textPsd = text.getText().toString().trim();
                        if (!textPsd.equals("")) {
                            if (!YoukuUtil.checkPassword(textPsd)) {
                                PKUtils.showTips(R.string.space_video_modify_videodeprivacy_error);
                            } else {
                                mUploadInfo.setVideoPassword(textPsd);
                                mUploadInfo.setNeedUpdateMeta(true);
                                // Greys the previous option; the lines after it set the lock icon
                                // and privacy again, which also covers an already selected
                                // password privacy, where doPrivacy returns without drawing.
                                doPrivacy(privacy, true);
                                privacyPwd.setCompoundDrawablesWithIntrinsicBounds(null,
                                        getResources().getDrawable(R.drawable.upload__icon_globle_lock_blue), null, null);
                                privacyPwd.setTextColor(getResources().getColor(R.color.color_0fb3f9));
                                mUploadInfo.setPrivacy(privacy);
                                dialog.dismiss();
                            }
                        } else {
                            PKUtils.showTips(R.string.space_video_modify_videodeprivacy_empty);
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).setCancelable(true).create().show();
    }
}
