package com.youku.paike.users.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.youku.framework.BaseActivity;
import com.youku.framework.HttpRequestTask;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.api.ApiUrls;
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
	static int COUNTDOWN_MILLIS = 60000;
	CountDownTimerBase countDown;

	/**
	 * 将选中的类型文字对应为类型值并发送请求，未选中时直接回调失败
	 */
	static void sendTypeRequest(ActivityCommpleteInfoFinish activity,
			int typeRes, TypeRequestListener listener) {
		// A typeRes of -1 reports failure to the listener, if there is one, and sends no request.
		// Any other value is mapped to a type code. An unmatched value still sends the request,
		// with type=-1.
		int type = -1;
		if (typeRes == -1) {
			if (listener != null) {
				listener.onResult(false, typeRes);
			}
		} else {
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
			new HttpRequestTask(url, params.toString(),
					new TypeRequestCallback(activity, listener, typeRes))
					.execute();
		}
	}

	static boolean isPasswordLongEnough(String password) {
		return password.length() >= 6;
	}

	/**
	 * Both limits are inclusive: 6 and 16 characters pass, 5 and 17 fail.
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

		countDown = new CountDownTimerImpl(this, COUNTDOWN_MILLIS);

		submitButton.setOnClickListener(new FinishSubmitClickListener(this));
		if (getIntent() == null) {
			finish();
		} else {
			inputTag = this.getIntent().getStringExtra("input_tag");
			commpleteType = this.getIntent()
					.getIntExtra("commplete_type", -1);
			if (commpleteType == 35) {
				// inputTag needs at least 7 characters, or substring throws. Example: 13812345678
				// becomes 138****5678.
				String email = inputTag.substring(0, 3) + "****"
						+ inputTag.substring(7, inputTag.length());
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

			// Fires the submit listener once as soon as the screen is set up, so its action starts
			// without a tap.
			submitButton.performClick();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Youku.networkAvailable) {
			// finish() does not return, so the share type below is still read.
			this.finish();
			Youku.showToast(R.string.login_no_network);
		}
		shareType = getIntent().getIntExtra("key_share_type", -1);
		if (shareType == -1)
			this.finish();
	}

}
