/*
 * Shared base for registration screens: initView finds the form views, and onCreate prepares the
 * progress dialog and lets the subclass bind its submit listener. onCreate then wires the focus
 * checks and fetches a captcha. CaptchaCallback decodes the base64 image into the static
 * captchaBitmap and this instance's captchaDrawable, then messages RegisterBaseHandler. The
 * handler hides the progress bar and shows the image or the retry text. validateInput checks the
 * fields in a fixed order and toasts the first problem; subclasses call it before submitting.
 */
package com.youku.paike.users.login;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youku.framework.HttpRequestTask;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.api.ApiConfig;
import com.youku.paike.po.Captcha;
import com.youku.paike.utils.DialogUtils;
import com.youku.paike.utils.DimenUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ActivityRegisterBase extends BaseAccountActivity {
	/**
	 * Static, so the last decoded captcha is shared by all instances; updateCaptchaViews tests it
	 * but draws the per-instance drawable.
	 */
	protected static Bitmap captchaBitmap;
	protected ProgressDialog progressDialog;
	protected AutoCompleteTextView accountInput;
	protected EditText passwordInput, confirmPasswordInput, repeatPasswordInput,
			captchaInput;
	protected ImageView captchaImage;
	protected TextView refreshCaptchaText;
	protected ProgressBar captchaProgress;
	protected Button submitButton;
	/**
	 * Replaced only when a captcha image decodes, so a failed reload keeps the previous captcha
	 * and its sessionid.
	 */
	protected Captcha captcha;
	protected Drawable captchaDrawable;
	protected HttpRequestTask captchaRequest;
	protected AccountSuggestAdapter accountAdapter;

	public static boolean isPasswordLongEnough(String password) {
		return password.length() >= 6;
	}

	/**
	 * 有验证码图片时显示图片，否则显示重新加载的文字
	 */
	static void updateCaptchaViews(ActivityRegisterBase activity) {
		if (captchaBitmap != null) {
			activity.refreshCaptchaText.setVisibility(View.INVISIBLE);
			activity.captchaImage.setVisibility(View.VISIBLE);
			activity.captchaImage.setBackgroundDrawable(activity.captchaDrawable);
		} else {
			activity.captchaImage.setVisibility(View.INVISIBLE);
			activity.refreshCaptchaText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * validateInput checks the short case first, so there this fails only above 16 characters.
	 */
	public static boolean isPasswordValidLength(String password) {
		int length = password.length();
		return length <= 16 && length >= 6;
	}

	protected abstract void bindListeners();

	/**
	 * Built at construction on the constructing thread's looper; CaptchaCallback sends
	 * MSG_CAPTCHA_LOADED to it.
	 */
	Handler handler = new RegisterBaseHandler(this);

	protected final boolean validateInput() {
		// passwordInput holds the nickname, as its toasts show, while confirmPasswordInput and
		// repeatPasswordInput hold the password twice.
		String accountText = accountInput.getText().toString();
		String confirmPassword = confirmPasswordInput.getText().toString();
		String repeatPassword = repeatPasswordInput.getText().toString();

		// The first failing check shows its toast and the method returns false. The nickname must
		// pass isValidFormat, isMixedFormat and isAllowedFormat in that order.
		if (accountText.equals(""))
			Youku.showToast(R.string.register_email_empty);
		else if (!DimenUtils.isEmail(accountInput.getText().toString()))
			Youku.showToast(R.string.register_email_invalid);
		else if (passwordInput.getText().toString().equals(""))
			Youku.showToast(R.string.register_nickname_empty);
		else if (!DimenUtils.isValidFormat(passwordInput.getText().toString()))
			Youku.showToast(R.string.register_nickname_invalid);
		else if (!DimenUtils.isMixedFormat(passwordInput.getText().toString())
				&& !passwordInput.getText().toString().equals(""))
			Youku.showToast(R.string.register_nickname_not_mixed);
		else if (!DimenUtils.isAllowedFormat(passwordInput.getText().toString())
				&& !passwordInput.getText().toString().equals(""))
			Youku.showToast(R.string.register_nickname_invalid);
		else if (confirmPasswordInput.getText().toString().equals(""))
			Youku.showToast(R.string.register_password_empty);
		else if (repeatPasswordInput.getText().toString().equals(""))
			Youku.showToast(R.string.register_password_repeat_empty);
		else if (!isPasswordLongEnough(confirmPassword))
			Youku.showToast(R.string.register_password_too_short);
		else if (!isPasswordValidLength(confirmPassword))
			Youku.showToast(R.string.register_password_too_long);
		else if (!confirmPassword.equals(repeatPassword)) {
			Youku.showToast(R.string.register_password_mismatch);
			// Both password fields are cleared on mismatch so they are retyped together.
			confirmPasswordInput.setText("");
			repeatPasswordInput.setText("");
		} else if (captcha == null) {
			// Blocks submit until a captcha has decoded, since submit reads captcha.sessionid.
			Youku.showToastMessage(getString(R.string.register_captcha_not_ready));
		} else if (captchaInput.getText().toString().equals(""))
			Youku.showToast(R.string.register_captcha_empty);
		else if (!Youku.networkAvailable) {
			Youku.showToastMessage(getString(R.string.login_no_network));
		} else
			return true;
		return false;
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_register);
		((TextView) findViewById(R.id.nav_middle_text))
				.setText(R.string.register_title);
		((View) findViewById(R.id.nav_left_button)).setVisibility(View.GONE);
		((View) findViewById(R.id.nav_right_container))
				.setVisibility(View.GONE);
		submitButton = findButtonById(R.id.btn_register_submit);
		accountInput = (AutoCompleteTextView) findViewById(R.id.edt_register_phone);
		accountInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		accountAdapter = new AccountSuggestAdapter(this, accountInput);

		accountInput.setAdapter(accountAdapter);

		accountInput.setDropDownVerticalOffset(0);
		accountInput.setDropDownBackgroundDrawable(null);
		passwordInput = (EditText) findViewById(R.id.edt_register_password);
		confirmPasswordInput = (EditText) findViewById(R.id.edt_register_confirm_password);
		confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		repeatPasswordInput = (EditText) findViewById(R.id.edt_register_password_repeat);
		repeatPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		captchaInput = (EditText) findViewById(R.id.edt_cursor);
		captchaImage = (ImageView) findViewById(R.id.iv_captcha);
		captchaProgress = (ProgressBar) findViewById(R.id.pb_register_load_captcha);
		refreshCaptchaText = (TextView) findViewById(R.id.tv_integraljie6);
		// The image and the retry text both call loadCaptcha.
		captchaImage.setOnClickListener(new CaptchaImageClickListener(this));
		refreshCaptchaText
				.setOnClickListener(new CaptchaRetryClickListener(this));
	}

	final void loadCaptcha() {
		// Built once and executed again for every refresh.
		if (captchaRequest == null) {
			String url = ApiConfig.BASE_URL
					+ "user/captcha?width=500&height=200";
			CaptchaCallback callback = new CaptchaCallback(
					this);
			captchaRequest = new HttpRequestTask(url, callback);
		}
		captchaRequest.execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		progressDialog = DialogUtils.createProgressDialog(this);
		progressDialog.setMessage(getString(R.string.register_submitting));
		// Cancelable, so back can dismiss the dialog while the request runs.
		progressDialog.setCancelable(true);

		// bindListeners and the focus wiring below need submitButton and the inputs already found
		// by initView.
		bindListeners();

		InputFocusListener listener = new InputFocusListener(this);

		accountInput.setOnFocusChangeListener(listener);
		passwordInput.setOnFocusChangeListener(listener);
		confirmPasswordInput.setOnFocusChangeListener(listener);
		repeatPasswordInput.setOnFocusChangeListener(listener);
		captchaInput.setOnFocusChangeListener(listener);
		// CaptchaCallback.onStart shows the progress bar while this first fetch runs.
		loadCaptcha();
	}

	static Bitmap decodeBase64Bitmap(String imageBase64) {
		Bitmap bitmap = null;
		try {
			// Invalid base64 throws IllegalArgumentException, caught below, and bytes that are not
			// an image make decodeByteArray return null, so both cases give null.
			byte[] buffer = Base64.decode(imageBase64, Base64.NO_WRAP);
			bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 验证码请求的回调：取得验证码和它的session id，解码图片后通知界面
	 */
	static final class CaptchaCallback extends HttpRequestTask.RequestListener {
		private final ActivityRegisterBase mActivity;

		CaptchaCallback(ActivityRegisterBase activity) {
			mActivity = activity;
		}

		@Override
		public void onStart() {
			// Hides image and retry text while loading; RegisterBaseHandler shows one of them
			// afterwards.
			mActivity.captchaProgress.setVisibility(View.VISIBLE);
			mActivity.captchaImage.setVisibility(View.INVISIBLE);
			mActivity.refreshCaptchaText.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onResponse(String response, Exception exception) {
			Bitmap bitmap = null;
			if (ResponseParser.isResponseOk(response)) {
				try {
					JSONObject json = new JSONObject(response);
					Captcha captcha = new Captcha();
					captcha.img_base64 = json.optString("img_base64");
					captcha.sessionid = json.optString("sessionid");
					// mActivity.captcha is replaced only when this decode succeeds, so its
					// sessionid belongs to an image that decoded.
					bitmap = decodeBase64Bitmap(captcha.img_base64);
					if (bitmap != null) {
						mActivity.captcha = captcha;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Written on every response, so a failed load clears the static bitmap and the retry
			// text shows.
			captchaBitmap = bitmap;
			mActivity.captchaDrawable = bitmap == null ? null
					: new BitmapDrawable(mActivity.getResources(), bitmap);
			// Sent on failure as well, so the progress bar goes away either way.
			mActivity.handler.sendEmptyMessage(RegisterBaseHandler.MSG_CAPTCHA_LOADED);
		}
	}

	/**
	 * 点验证码图片换一张
	 */
	static final class CaptchaImageClickListener implements View.OnClickListener {
		private final ActivityRegisterBase mActivity;

		CaptchaImageClickListener(ActivityRegisterBase activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			mActivity.loadCaptcha();
		}
	}

	/**
	 * 验证码没取到时，点“点击刷新”重新取
	 */
	static final class CaptchaRetryClickListener implements View.OnClickListener {
		private final ActivityRegisterBase mActivity;

		CaptchaRetryClickListener(ActivityRegisterBase activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			mActivity.loadCaptcha();
		}
	}

	/**
	 * 输入框的焦点：离开邮箱框时检查格式，进入其他输入框时收起邮箱的提示列表
	 */
	static final class InputFocusListener implements View.OnFocusChangeListener {
		private final ActivityRegisterBase mActivity;

		InputFocusListener(ActivityRegisterBase activity) {
			mActivity = activity;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (v == mActivity.accountInput) {
				String account = mActivity.accountInput.getText().toString();
				// Leaving a non-empty account field with a non-email value toasts; an empty field
				// is not flagged here.
				if (!hasFocus && account.length() > 0 && !DimenUtils.isEmail(account)) {
					Youku.showToast(R.string.register_email_invalid);
				}
			} else if (hasFocus) {
				// Focusing any other field hides the account suggestion drop-down.
				mActivity.accountInput.dismissDropDown();
			}
		}
	}

	/**
	 * 界面消息：验证码取完后收起进度条并显示图片或“点击刷新”
	 */
	static final class RegisterBaseHandler extends Handler {
		/** 验证码取到了（或没取到） */
		static final int MSG_CAPTCHA_LOADED = 1;

		private final ActivityRegisterBase mActivity;

		RegisterBaseHandler(ActivityRegisterBase activity) {
			mActivity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Skips view updates for responses that arrive after the screen started finishing.
			if (msg.what == MSG_CAPTCHA_LOADED && !mActivity.isFinishing()) {
				mActivity.captchaProgress.setVisibility(View.GONE);
				updateCaptchaViews(mActivity);
			}
		}
	}
}
