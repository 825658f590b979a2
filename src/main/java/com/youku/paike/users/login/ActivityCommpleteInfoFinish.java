/*
 * Second step of account completion: it sends a verification code to the email or phone from the
 * first step, then posts code and password to v1/users/complete. On success it sends the share
 * type and returns result 56. initView fills the hints with a masked form of the account and
 * clicks the resend button itself, so one code request goes out as soon as the screen opens. A
 * CountDownTimerImpl of COUNTDOWN_MILLIS keeps that button disabled between requests. The nested
 * listeners share the activity's fields through their stored activity reference.
 */
package com.youku.paike.users.login;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.youku.framework.BaseActivity;
import com.youku.framework.HttpRequestTask;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.api.ApiConfig;
import com.youku.paike.api.ApiUrls;
import com.youku.paike.users.UserSession;
import com.youku.paike.utils.DialogUtils;

/**
 * 补全账号的界面2
 * 
 */
public class ActivityCommpleteInfoFinish extends BaseActivity {
	EditText codeInput, passwordInput, confirmInput;
	String inputTag;
	private int commpleteType;
	int shareType = -1;
	Button submitButton;
	private TextView phoneHintView;
	TextView hintView;
	private String phoneHintTemplate;
	private String phoneHintSuffix;
	private String emailHintSuffix;
	private String hintSuffix;
	String submitText;
	ProgressDialog progressDialog;
	/**
	 * Resend wait in milliseconds; onTick shows it rounded up to whole seconds.
	 */
	static int COUNTDOWN_MILLIS = 60000;
	CountDownTimerBase countDown;

	/**
	 * 将选中的类型文字对应为类型值并发送请求，未选中时直接回调失败
	 */
	static void sendTypeRequest(ActivityCommpleteInfoFinish activity,
			int typeRes, TypeRequestListener listener) {
		// Stays -1 when typeRes matches none of the cases below, and the request is then still
		// sent with type=-1.
		int type = -1;
		if (typeRes == -1) {
			if (listener != null) {
				listener.onResult(false, typeRes);
			}
		} else {
			// Maps each share string resource id to the number the share-type request carries,
			// e.g. the Renren resource becomes type=16.
			switch (typeRes) {
			case R.string.share_type_sina_weibo:
				type = 1;
				break;
			case R.string.share_type_tencent_weibo:
				type = 4;
				break;
			case R.string.share_type_qq:
				type = 2;
				break;
			case R.string.share_type_renren:
				type = 16;
				break;
			case R.string.share_type_kaixin:
				type = 8;
				break;
			default:
				break;
			}
			String url = new String(ApiUrls.getShareTypeUrl());
			StringBuffer params = new StringBuffer().append("type=" + type);
			// The callback passes the server result and the original typeRes back to listener
			// unless the activity is already finishing.
			new HttpRequestTask(url, params.toString(),
					new TypeRequestCallback(activity, listener, typeRes))
					.execute();
		}
	}

	static boolean isPasswordLongEnough(String password) {
		return password.length() >= 6;
	}

	/**
	 * Accepts 6 to 16 characters inclusive: 5 or 17 characters fail.
	 */
	static boolean isPasswordValidLength(String password) {
		int length = password.length();
		return length <= 16 && length >= 6;
	}

	@Override
	public void initView() {
		submitText = getResources().getString(R.string.commplete_refetch_code);
		hintSuffix = getResources().getString(R.string.commplete_code_hint_suffix);
		phoneHintTemplate = getResources().getString(R.string.commplete_code_sent);
		phoneHintSuffix = getResources().getString(R.string.commplete_code_email);
		emailHintSuffix = getResources().getString(R.string.commplete_code_sms);
		setContentView(R.layout.activity_commplete_info_finish);
		((TextView) this.findTextViewById(R.id.nav_middle_text))
				.setText(getResources().getString(R.string.commplete_title));
		hintView = findTextViewById(R.id.nav_right_text);
		hintView.setText(getResources().getString(R.string.commplete_finish_done));
		hintView.setVisibility(View.VISIBLE);
		phoneHintView = findTextViewById(R.id.tv_register_code_hint);
		submitButton = findButtonById(R.id.btn_commplete_submit);
		codeInput = findEditTextById(R.id.edt_code);
		passwordInput = findEditTextById(R.id.edt_password);
		confirmInput = findEditTextById(R.id.edt_confirm_password);

		// Must exist before performClick at the end of initView, because the submit listener
		// starts this timer.
		countDown = new CountDownTimerImpl(this, COUNTDOWN_MILLIS);

		submitButton.setOnClickListener(new FinishSubmitClickListener(this));
		if (getIntent() == null) {
			finish();
		} else {
			inputTag = this.getIntent().getStringExtra("input_tag");
			commpleteType = this.getIntent()
					.getIntExtra("commplete_type", -1);
			// Phone input (35) keeps the first three characters and everything from index 7, e.g.
			// 13812345678 becomes 138****5678; input shorter than 7 characters makes substring
			// throw.
			if (commpleteType == 35) {
				String email = inputTag.substring(0, 3) + "****"
						+ inputTag.substring(7, inputTag.length());
				// In the template, # is replaced by the masked account and $ by the channel
				// suffix.
				phoneHintView.setText(phoneHintTemplate.replace("#", email)
						.replace("$", emailHintSuffix));
				codeInput.setHint(emailHintSuffix + hintSuffix);
			} else if (commpleteType == 36) {

				String phone;
				try {
					String email = inputTag.substring(3,
							inputTag.indexOf("@"));
					StringBuilder sb = new StringBuilder("");
					for (int i = 0; i < email.length(); ++i) {
						sb.append("*");
					}
					phone = inputTag.replace(email, sb);
				} catch (Exception e) {
					e.printStackTrace();
					phone = inputTag;
				}
				phoneHintView.setText(phoneHintTemplate.replace("#", phone)
						.replace("$", phoneHintSuffix));
				codeInput.setHint(phoneHintSuffix + hintSuffix);
			}

			submitButton.setText(submitText);

			hintView.setOnClickListener(new FinishSkipClickListener(this));

			progressDialog = DialogUtils.createProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.commplete_submitting));
			progressDialog.setCancelable(false);// 是否点返回键消失
			progressDialog.setIndeterminate(true);

			// Runs FinishSubmitClickListener now, so opening the screen sends the first code and
			// starts the countdown without a tap.
			submitButton.performClick();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() does not end onCreate, so the share type is still read below; the screen closes
		// after this method returns.
		if (!Youku.networkAvailable) {
			this.finish();
			Youku.showToast(R.string.login_no_network);
		}
		shareType = getIntent().getIntExtra("key_share_type", -1);
		// Without key_share_type the screen closes, since the flow ends by sending that type.
		if (shareType == -1)
			this.finish();
	}

	@Override
	protected void onDestroy() {
		// Stops pending ticks so they cannot touch this activity's button after it is destroyed.
		if (countDown != null) {
			countDown.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 每秒回调一次的倒计时，到时回调onFinish；可取消
	 */
	abstract static class CountDownTimerBase {
		private static final long INTERVAL = 1000;
		private final long mMillisInFuture;
		private final Handler mHandler = new Handler();
		private long mStopTime;
		private final Runnable mTick = new Runnable() {
			@Override
			public void run() {
				// Remaining time is measured against elapsedRealtime, so a late tick does not
				// stretch the total; the countdown still ends at the stop time fixed by start.
				long left = mStopTime - SystemClock.elapsedRealtime();
				if (left <= 0) {
					onFinish();
				} else {
					onTick(left);
					// Waits one second, or less when under a second remains, so the last tick
					// lands on the stop time.
					mHandler.postDelayed(this, Math.min(left, INTERVAL));
				}
			}
		};

		CountDownTimerBase(long millisInFuture) {
			mMillisInFuture = millisInFuture;
		}

		final void start() {
			// Dropping any queued tick first keeps a restart from running two tick chains at once.
			mHandler.removeCallbacks(mTick);
			mStopTime = SystemClock.elapsedRealtime() + mMillisInFuture;
			// The first tick runs synchronously, so onTick disables the button before start
			// returns.
			mTick.run();
		}

		/**
		 * Only removes queued ticks; onFinish is not called, so callers that need the finished
		 * state call it themselves.
		 */
		final void cancel() {
			mHandler.removeCallbacks(mTick);
		}

		abstract void onTick(long millisUntilFinished);

		abstract void onFinish();
	}

	/**
	 * 重新获取验证码的倒计时：计时中按钮不可点并显示剩余秒数
	 */
	static final class CountDownTimerImpl extends CountDownTimerBase {
		private final ActivityCommpleteInfoFinish mActivity;

		CountDownTimerImpl(ActivityCommpleteInfoFinish activity, int millis) {
			super(millis);
			mActivity = activity;
		}

		@Override
		void onTick(long millisUntilFinished) {
			mActivity.submitButton.setEnabled(false);
			// Adding 999 rounds up to whole seconds: 60000 ms shows 60, 59001 ms shows 60, 1 ms
			// shows 1.
			mActivity.submitButton.setText(mActivity.submitText + "(" + (millisUntilFinished + 999) / 1000 + ")");
		}

		@Override
		void onFinish() {
			mActivity.submitButton.setEnabled(true);
			mActivity.submitButton.setText(mActivity.submitText);
		}
	}

	/**
	 * 右上角“完成”：检查验证码和两次密码，提交补全的账号，成功后设置分享方式并关闭界面
	 */
	static final class FinishSkipClickListener implements View.OnClickListener {
		private final ActivityCommpleteInfoFinish mActivity;

		FinishSkipClickListener(ActivityCommpleteInfoFinish activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			final ActivityCommpleteInfoFinish activity = mActivity;
			// The code is trimmed but the password is not, so spaces count toward its 6 to 16
			// characters.
			String code = activity.codeInput.getText().toString().trim();
			String password = activity.passwordInput.getText().toString();
			if (TextUtils.isEmpty(code)) {
				Youku.showToast(R.string.commplete_code_empty);
			} else if (TextUtils.isEmpty(password)) {
				Youku.showToast(R.string.register_password_empty);
			} else if (!isPasswordLongEnough(password)) {
				Youku.showToast(R.string.register_password_too_short);
			} else if (!isPasswordValidLength(password)) {
				Youku.showToast(R.string.register_password_too_long);
			} else if (!password.equals(activity.confirmInput.getText().toString())) {
				Youku.showToast(R.string.register_password_mismatch);
				// Only the confirmation field is cleared; the first password stays.
				activity.confirmInput.setText("");
			} else if (!Youku.networkAvailable) {
				Youku.showToast(R.string.login_no_network);
			} else {
				activity.progressDialog.show();
				// User-entered values are passed through Uri.encode so an & or = inside them
				// cannot split the parameter string.
				String params = "account=" + Uri.encode(activity.inputTag) + "&code=" + Uri.encode(code)
						+ "&password=" + Uri.encode(password) + "&access_token=" + UserSession.getAccessToken();
				new HttpRequestTask(ApiConfig.BASE_URL + "v1/users/complete", params,
						new HttpRequestTask.RequestListener() {
							@Override
							public void onResponse(String response, Exception exception) {
								// On failure the dialog goes away and the user can retry; the
								// countdown keeps running.
								if (!ResponseParser.isResponseOk(response)) {
									activity.progressDialog.dismiss();
									Youku.showToast(R.string.commplete_failed);
									return;
								}
								// The share-type result is not checked: either way the screen
								// returns 56 and closes, which also closes ActivityCommpleteInfo.
								sendTypeRequest(activity, activity.shareType, new TypeRequestListener() {
									@Override
									public void onResult(boolean success, int typeRes) {
										activity.progressDialog.dismiss();
										activity.countDown.cancel();
										activity.setResult(56);
										activity.finish();
									}
								});
							}
						}).execute();
			}
		}
	}

	/**
	 * 获取验证码：向填写的邮箱或手机发送验证码，并开始倒计时
	 */
	static final class FinishSubmitClickListener implements View.OnClickListener {
		private final ActivityCommpleteInfoFinish mActivity;

		FinishSubmitClickListener(ActivityCommpleteInfoFinish activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			// Without an account nothing is sent and the countdown is not started.
			if (TextUtils.isEmpty(mActivity.inputTag)) {
				return;
			}
			// Started before the request so the button is disabled while it is in flight and
			// repeated taps cannot send again.
			mActivity.countDown.start();
			String params = "account=" + Uri.encode(mActivity.inputTag) + "&type=" + mActivity.commpleteType;
			new HttpRequestTask(ApiConfig.BASE_URL + "v1/users/verify_code", params,
					new HttpRequestTask.RequestListener() {
						@Override
						public void onResponse(String response, Exception exception) {
							if (!ResponseParser.isResponseOk(response)) {
								// 没有发出去时可以立即重新获取
								mActivity.countDown.cancel();
								// cancel alone would leave the button disabled; onFinish
								// re-enables it and restores its text.
								mActivity.countDown.onFinish();
							}
						}
					}).execute();
		}
	}

	/**
	 * 设置分享方式请求的回调，把结果交给TypeRequestListener
	 */
	static final class TypeRequestCallback extends HttpRequestTask.RequestListener {
		private final ActivityCommpleteInfoFinish mActivity;
		private final TypeRequestListener mListener;
		private final int mTypeRes;

		TypeRequestCallback(ActivityCommpleteInfoFinish activity, TypeRequestListener listener, int typeRes) {
			mActivity = activity;
			mListener = listener;
			mTypeRes = typeRes;
		}
		@Override
		public void onResponse(String response, Exception exception) {
			// Also skipped when no listener was given.
			if (mListener != null && !mActivity.isFinishing()) {
				mListener.onResult(ResponseParser.isResponseOk(response), mTypeRes);
			}
		}
	}

	/**
	 * 设置分享方式的结果
	 */
	interface TypeRequestListener {
		void onResult(boolean success, int typeRes);
	}
}
