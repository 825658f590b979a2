/*
 * Shows one bound share service, chosen by the ShareType in the key_share_type extra, and lets the
 * user change its options, sign in again or unbind it. The upload and comment toggles post the
 * inverted checkbox state through updateConnectionConfig and move their checkbox only when the
 * response reports success; the third toggle makes no request and stores its value in UserSession.
 * Unbinding runs ActionClickListener, then the confirm dialog, then sendConnectionRequest, and on
 * success marks the service unbound in UserSession and closes. For QZONE and TUDOU the options and
 * the title action are hidden, so only the bottom re-bind button is reachable.
 */
package com.youku.paike.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.youku.framework.BaseActivity;
import com.youku.framework.HttpPostTask;
import com.youku.framework.HttpRequestTask;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.settings.ServerConfig;
import com.youku.paike.settings.UrlConfig;
import com.youku.paike.users.UserSession;
import com.youku.paike.users.login.AccountType;
import com.youku.paike.users.login.LoginHelper;
import com.youku.paike.utils.DialogUtils;

public class Activity_More_Share_Detail extends BaseActivity {

	/**
	 * Id of the unbind confirmation; a constant expression, so onCreateDialog can use it as a case
	 * label.
	 */
	private final int dialogConfirmId = 0;

	private TextView titleText;
	private TextView headerText;
	private TextView descriptionText;
	private View topSeparator;
	private View actionButton;
	private View bottomButton;
	private View optionsSection;

	/**
	 * Option rows, wired to their click listeners in onCreate; hidden for QZONE and TUDOU.
	 */
	View uploadOption, commentOption,thirdOption;

	CheckBox uploadCheck, commentCheck,thirdCheck;

	/**
	 * Null means the option is hidden or was never loaded; otherwise each mirrors its checkbox
	 * after a successful change.
	 */
	Boolean uploadEnabled, commentEnabled,thirdEnabled;

	/**
	 * Set when a request reports its start and cleared with its result; a click while set is
	 * ignored, so only one upload and one comment request run at a time. Volatile makes a write
	 * from one thread visible to the others.
	 */
	volatile boolean uploadRunning, commentRunning;

	/**
	 * Built once in onCreate and shown or dismissed by the ConfigCallback of the matching toggle.
	 */
	ProgressDialog uploadProgress, commentProgress;

	ShareType shareType;

	// Sends the share service type as a request and passes the result to the callback.
	static void sendConnectionRequest(Activity_More_Share_Detail activity,
			ShareType type, ConnectionCallback callback) {
		if (type != null) {
			// Server code per service: SINA_WEIBO 1, QZONE 2, QQ_WEIBO 4, TUDOU 8, RENREN 16. All
			// five constants are listed, so -1 is left only for a constant not in the switch.
			int typeCode = -1;
			switch (type) {
			case SINA_WEIBO:
				typeCode = 1;
				break;
			case QQ_WEIBO:
				typeCode = 4;
				break;
			case QZONE:
				typeCode = 2;
				break;
			case RENREN:
				typeCode = 16;
				break;
			case TUDOU:
				typeCode = 8;
				break;
			default:
				break;
			}
			// The body carries only the type code; for RENREN it is "type=16".
			String url = new String(UrlConfig.getConnectionUrl());
			StringBuffer params = new StringBuffer().append("type=" + typeCode);
			// The handler forwards the task's start and result to the callback; the request runs
			// off the caller and reports later.
			new HttpPostTask(url, params.toString(),
					new ConnectionResponseHandler(activity, callback, type)).start();
		}
	}

	// Stores the upload and comment options on the server; when only the third
	// option is given, the callback is told of success without a request.
	static void updateConnectionConfig(Activity_More_Share_Detail activity,
			ShareType type, Boolean onUpload, Boolean onComment,
			Boolean third, ConfigCallback callback) {
		if (type != null) {
			// Third-only case: no request is made, and the callback gets onStart and then
			// onResult(true) straight away, before this method returns.
			if (third != null && onUpload == null && onComment == null) {
				if (callback != null) {
					callback.onStart();
				}
				if (callback != null) {
					callback.onResult(true, type, onUpload, onComment, third);
				}
			} else {
				// Same service codes as in sendConnectionRequest; the two switches must agree.
				int typeCode = -1;
				switch (type) {
				case SINA_WEIBO:
					typeCode = 1;
					break;
				case QQ_WEIBO:
					typeCode = 4;
					break;
				case QZONE:
					typeCode = 2;
					break;
				case RENREN:
					typeCode = 16;
					break;
				case TUDOU:
					typeCode = 8;
					break;
				default:
					break;
				}
				// Options go to user/connection/config under the server base URL, not to the
				// connection URL used for unbinding.
				String url = new String(ServerConfig.baseUrl + "user/connection/config");
				StringBuffer params = new StringBuffer();
				params.append("type=" + typeCode);
				// Only options that are non-null are sent. Example: SINA_WEIBO with onUpload true
				// and onComment null gives "type=1&onupload=1".
				if (onUpload != null) {
					params.append(new StringBuilder("&onupload=").append(
							onUpload.booleanValue() ? 1 : 0).toString());
				}
				if (onComment != null) {
					params.append(new StringBuilder("&oncomment=").append(
							onComment.booleanValue() ? 1 : 0).toString());
				}
				// third is not part of the body but is handed back to the callback with the other
				// values as asked.
				new HttpPostTask(url, params.toString(),
						new ConfigResponseHandler(activity, callback, type,
								onUpload, onComment, third)).start();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_share_detail);

		// Set to true only when the intent carries a share type; without one the screen has
		// nothing to show.
		boolean left = false;
		if (getIntent() != null) {
			shareType = (ShareType) getIntent().getSerializableExtra(
					"key_share_type");
			if (shareType != null) {
				left = true;
			}
		}

		// Finishing before any findViewById keeps the later code, which dereferences shareType,
		// from running without a type.
		if (!left) {
			finish();
			return;
		}

		titleText = (TextView) findViewById(R.id.title_text);
		headerText = (TextView) findViewById(R.id.service);
		descriptionText = (TextView) findViewById(R.id.description);
		topSeparator = findViewById(R.id.title_corner_l);
		actionButton = findViewById(R.id.action_button);
		bottomButton = findViewById(R.id.add_list);
		optionsSection = findViewById(R.id.share_options);
		
		uploadOption = findViewById(R.id.upload_option);
		commentOption = findViewById(R.id.comment_option);
		thirdOption = findViewById(R.id.synchronize);
		uploadCheck = (CheckBox) findViewById(R.id.upload_check);
		commentCheck = (CheckBox) findViewById(R.id.comment_check);
		thirdCheck = (CheckBox) findViewById(R.id.synchronize_option);
		
		headerText.setText(R.string.share_service_info);

		titleText.setText(shareType.getTitleResId());
		// The description embeds the service's title string, e.g. the Renren title for RENREN.
		descriptionText.setText(getString(R.string.share_service_description,
				getString(shareType.getTitleResId())));

		// QZONE and TUDOU hide the unbind action and every option; the other three keep the
		// layout's own visibility.
		switch (shareType) {
		case QZONE: {// QZone

			actionButton.setVisibility(View.GONE);
			topSeparator.setVisibility(View.GONE);

			optionsSection.setVisibility(View.GONE);
			uploadOption.setVisibility(View.GONE);
			commentOption.setVisibility(View.GONE);
			thirdOption.setVisibility(View.GONE);
			break;
		}

		case TUDOU: {// tudou
			actionButton.setVisibility(View.GONE);
			topSeparator.setVisibility(View.GONE);

			optionsSection.setVisibility(View.GONE);
			uploadOption.setVisibility(View.GONE);
			commentOption.setVisibility(View.GONE);
			thirdOption.setVisibility(View.GONE);
			break;
		}


		default:
			break;
		}

		// Listeners are attached even to hidden views; a view that is GONE receives no taps.
		uploadOption.setOnClickListener(new UploadClickListener(this));
		commentOption.setOnClickListener(new CommentClickListener(this));
		thirdOption.setOnClickListener(new ThirdClickListener(this));

		actionButton.setOnClickListener(new ActionClickListener(this));
		bottomButton.setOnClickListener(new BottomClickListener(this));

		uploadProgress = DialogUtils.newProgressDialog(this);
		uploadProgress.setMessage(getString(R.string.share_upload_progress));
		commentProgress = DialogUtils.newProgressDialog(this);
		commentProgress.setMessage(getString(R.string.share_comment_progress));

		// Stored values are read only for options still visible, so for QZONE and TUDOU all three
		// Boolean fields stay null.
		switch (shareType) {
		case SINA_WEIBO: {
			if (uploadOption.getVisibility() == View.VISIBLE) {
				uploadEnabled = UserSession.getSinaUploadEnabled();
			}
			if (commentOption.getVisibility() == View.VISIBLE) {
				commentEnabled = UserSession.getSinaCommentEnabled();
			}
			if (thirdOption.getVisibility() == View.VISIBLE) {
				thirdEnabled = UserSession.getSinaThirdEnabled();
			}
			break;
		}
		case QQ_WEIBO: {
			if (uploadOption.getVisibility() == View.VISIBLE) {
				uploadEnabled = UserSession.getQqUploadEnabled();
			}
			if (commentOption.getVisibility() == View.VISIBLE) {
				commentEnabled = UserSession.getQqCommentEnabled();
			}
			if (thirdOption.getVisibility() == View.VISIBLE) {
				thirdEnabled = UserSession.getQqThirdEnabled();
			}
			break;
		}
		case RENREN: {
			if (uploadOption.getVisibility() == View.VISIBLE) {
				uploadEnabled = UserSession.getRenrenUploadEnabled();
			}
			if (commentOption.getVisibility() == View.VISIBLE) {
				commentEnabled = UserSession.getRenrenCommentEnabled();
			}
			if (thirdOption.getVisibility() == View.VISIBLE) {
				thirdEnabled = UserSession.getRenrenThirdEnabled();
			}
			break;
		}
		default:
			break;
		}

		// The null checks avoid unboxing a null Boolean, which would throw, and leave the layout's
		// default check state.
		if (uploadEnabled != null) {
			uploadCheck.setChecked(uploadEnabled);
		}
		if (commentEnabled != null) {
			commentCheck.setChecked(commentEnabled);
		}
		if (thirdEnabled != null) {
			thirdCheck.setChecked(thirdEnabled);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids other than dialogConfirmId return null.
		AlertDialog dialog = null;
		switch (id) {
		case dialogConfirmId: {
			dialog = DialogUtils
					.newBuilder(this)
					.setTitle(R.string.dialog_notice)
					.setMessage(
							getString(R.string.dialog_share_confirm,
									getString(shareType.getTitleResId())))
					.setPositiveButton(R.string.dialog_share_confirm_yes,
							new ConfirmPositiveListener(this))
					.setNegativeButton(R.string.dialog_share_confirm_no,
							new ConfirmNegativeListener(this)).create();
			break;
		}
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void initView() {

	}

	/** The share services, each with its title and the account that signs in to bind it. */
	public enum ShareType {
		QQ_WEIBO(R.string.setting_share_type_qq_weibo, UserSession.BIND_QQ, AccountType.ACCOUNT_TENCENT_WEIBO),
		QZONE(R.string.setting_share_type_qzone, UserSession.BIND_QZONE, AccountType.ACCOUNT_QQ),
		RENREN(R.string.setting_share_type_renren, UserSession.BIND_RENREN, AccountType.ACCOUNT_RENREN),
		SINA_WEIBO(R.string.setting_share_type_sina_weibo, UserSession.BIND_SINA, AccountType.ACCOUNT_SINA_WEIBO),
		TUDOU(R.string.setting_share_type_tudou, UserSession.BIND_TUDOU, AccountType.ACCOUNT_TUDOU);

		private final int mTitleResId;
		/**
		 * Passed to UserSession.setBound when the service is unbound.
		 */
		private final int mBindIndex;
		private final AccountType mAccountType;

		ShareType(int titleResId, int bindIndex, AccountType accountType) {
			mTitleResId = titleResId;
			mBindIndex = bindIndex;
			mAccountType = accountType;
		}

		public int getTitleResId() {
			return mTitleResId;
		}

		/** UserSession's index of this service (UserSession.BIND_*) */
		int getBindIndex() {
			return mBindIndex;
		}

		/** opens the sign-in screen that binds this service */
		void bind(Activity activity) {
			LoginHelper.startLogin(activity, mAccountType);
		}
	}

	/** Result of sendConnectionRequest. */
	static abstract class ConnectionCallback {
		/**
		 * No-op by default, so a caller with nothing to show on start overrides only onResult.
		 */
		void onStart() {
		}

		abstract void onResult(boolean success, ShareType type);
	}

	/** Result of updateConnectionConfig, with the values that were asked for. */
	static abstract class ConfigCallback {
		void onStart() {
		}

		abstract void onResult(boolean success, ShareType type, Boolean onUpload, Boolean onComment,
				Boolean third);
	}

	static class ConnectionResponseHandler extends HttpRequestTask.RequestListener {
		private final ConnectionCallback mCallback;
		private final ShareType mType;

		ConnectionResponseHandler(Activity_More_Share_Detail activity, ConnectionCallback callback,
				ShareType type) {
			mCallback = callback;
			mType = type;
		}

		@Override
		public void onStart() {
			if (mCallback != null) {
				mCallback.onStart();
			}
		}

		@Override
		public void onResponse(String response, Exception exception) {
			if (mCallback != null) {
				// Success needs both no exception and the task's own success flag; any failure
				// reaches the callback as false.
				mCallback.onResult(exception == null && getTask().isSuccess(), mType);
			}
		}
	}

	static class ConfigResponseHandler extends HttpRequestTask.RequestListener {
		private final ConfigCallback mCallback;
		private final ShareType mType;
		private final Boolean mOnUpload;
		private final Boolean mOnComment;
		private final Boolean mThird;

		ConfigResponseHandler(Activity_More_Share_Detail activity, ConfigCallback callback, ShareType type,
				Boolean onUpload, Boolean onComment, Boolean third) {
			mCallback = callback;
			mType = type;
			mOnUpload = onUpload;
			mOnComment = onComment;
			mThird = third;
		}

		@Override
		public void onStart() {
			if (mCallback != null) {
				mCallback.onStart();
			}
		}

		@Override
		public void onResponse(String response, Exception exception) {
			if (mCallback != null) {
				// The callback gets the values that were requested, not values read back from the
				// server response.
				mCallback.onResult(exception == null && getTask().isSuccess(), mType, mOnUpload, mOnComment,
						mThird);
			}
		}
	}

	/** Turns sharing on upload on or off; the box follows once the server agrees. */
	static class UploadClickListener implements View.OnClickListener {
		private final Activity_More_Share_Detail mActivity;

		UploadClickListener(Activity_More_Share_Detail activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			final Activity_More_Share_Detail detail = mActivity;
			if (detail.uploadRunning) {
				return;
			}
			// Sends the inverse of the current check state. Example: a checked box sends onUpload
			// false, "&onupload=0"; the box stays checked until the server agrees.
			updateConnectionConfig(detail, detail.shareType, !detail.uploadCheck.isChecked(), null, null,
					new ConfigCallback() {
						@Override
						void onStart() {
							detail.uploadRunning = true;
							detail.uploadProgress.show();
						}

						@Override
						void onResult(boolean success, ShareType type, Boolean onUpload, Boolean onComment,
								Boolean third) {
							detail.uploadRunning = false;
							if (detail.uploadProgress.isShowing()) {
								detail.uploadProgress.dismiss();
							}
							if (success) {
								// On failure the box and uploadEnabled keep the old state and a
								// toast reports the error.
								detail.uploadEnabled = onUpload;
								detail.uploadCheck.setChecked(onUpload);
							} else {
								Youku.showToast(R.string.more_setting_failed);
							}
						}
					});
		}
	}

	/** Turns sharing on comment on or off; the box follows once the server agrees. */
	static class CommentClickListener implements View.OnClickListener {
		private final Activity_More_Share_Detail mActivity;

		CommentClickListener(Activity_More_Share_Detail activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			final Activity_More_Share_Detail detail = mActivity;
			if (detail.commentRunning) {
				return;
			}
			// Same flow as the upload toggle, with onComment carrying the inverted state and
			// "&oncomment=" in the body.
			updateConnectionConfig(detail, detail.shareType, null, !detail.commentCheck.isChecked(), null,
					new ConfigCallback() {
						@Override
						void onStart() {
							detail.commentRunning = true;
							detail.commentProgress.show();
						}

						@Override
						void onResult(boolean success, ShareType type, Boolean onUpload, Boolean onComment,
								Boolean third) {
							detail.commentRunning = false;
							if (detail.commentProgress.isShowing()) {
								detail.commentProgress.dismiss();
							}
							if (success) {
								// On failure commentEnabled and the box keep the old state.
								detail.commentEnabled = onComment;
								detail.commentCheck.setChecked(onComment);
							} else {
								Youku.showToast(R.string.more_setting_failed);
							}
						}
					});
		}
	}

	/** The third option is kept on this device only: no request is made for it. */
	static class ThirdClickListener implements View.OnClickListener {
		private final Activity_More_Share_Detail mActivity;

		ThirdClickListener(Activity_More_Share_Detail activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			final Activity_More_Share_Detail detail = mActivity;
			// No busy flag is needed: the third-only call returns its result before
			// updateConnectionConfig returns.
			updateConnectionConfig(detail, detail.shareType, null, null, !detail.thirdCheck.isChecked(),
					new ConfigCallback() {
						@Override
						void onResult(boolean success, ShareType type, Boolean onUpload, Boolean onComment,
								Boolean third) {
							// third here is the inverted value passed in, since the third-only
							// path reports success without asking anyone.
							detail.thirdEnabled = third;
							detail.thirdCheck.setChecked(third);
							// Stored for the next visit, which reads it in onCreate.
							switch (type) {
							case SINA_WEIBO:
								UserSession.setSinaThirdEnabled(third);
								break;
							case QQ_WEIBO:
								UserSession.setQqThirdEnabled(third);
								break;
							case RENREN:
								UserSession.setRenrenThirdEnabled(third);
								break;
							// QZONE and TUDOU have no stored third option; their third row is
							// hidden.
							default:
								break;
							}
						}
					});
		}
	}

	/** The title bar's button asks before unbinding the service. */
	static class ActionClickListener implements View.OnClickListener {
		private final Activity_More_Share_Detail mActivity;

		ActionClickListener(Activity_More_Share_Detail activity) {
			mActivity = activity;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			// onCreateDialog builds the confirmation for this id; its yes button sends the unbind
			// request.
			mActivity.showDialog(mActivity.dialogConfirmId);
		}
	}

	/** The bottom button signs in to the service again to renew the binding. */
	static class BottomClickListener implements View.OnClickListener {
		private final Activity_More_Share_Detail mActivity;

		BottomClickListener(Activity_More_Share_Detail activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			// Signs in again with the account type mapped to this service, through LoginHelper.
			mActivity.shareType.bind(mActivity);
		}
	}

	/** Unbinds the service; once the server agrees it is marked unbound here and the screen closes. */
	static class ConfirmPositiveListener implements DialogInterface.OnClickListener {
		private final Activity_More_Share_Detail mActivity;

		ConfirmPositiveListener(Activity_More_Share_Detail activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			final Activity_More_Share_Detail detail = mActivity;
			// Example: RENREN posts "type=16"; on success its bind index is cleared and this
			// screen closes, on failure it stays open with a toast.
			sendConnectionRequest(detail, detail.shareType, new ConnectionCallback() {
				@Override
				void onResult(boolean success, ShareType type) {
					if (success) {
						// Clearing the flag makes Activity_More_Share's onResume draw the row as
						// unbound and route its next tap to the bind dialog.
						UserSession.setBound(type.getBindIndex(), false, 0);
						detail.finish();
					} else {
						Youku.showToast(R.string.more_setting_failed);
					}
				}
			});
		}
	}

	/**
	 * Only dismisses; the binding is left as it was.
	 */
	static class ConfirmNegativeListener implements DialogInterface.OnClickListener {
		ConfirmNegativeListener(Activity_More_Share_Detail activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
}
