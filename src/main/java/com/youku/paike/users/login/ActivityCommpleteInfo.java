/*
 * First step of completing a third-party-bound account: the user types an email or phone number,
 * and the top-right button classifies it with getCompleteType. If it is valid, the button opens
 * ActivityCommpleteInfoFinish for result with request code 55. It passes the trimmed input, its
 * type and the key_share_type extra this screen was started with. When that screen returns 56 for
 * request 55, onActivityResult closes this one too, so both steps leave together.
 */
package com.youku.paike.users.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.youku.framework.BaseActivity;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.utils.DialogUtils;
import com.youku.paike.utils.DimenUtils;

/**
 * 绑定第三方，补全手机或者邮箱的界面
 * 
 */
public class ActivityCommpleteInfo extends BaseActivity {

	AutoCompleteTextView accountInput;
	AccountSuggestAdapter adapter;
	private TextView skipView;
	ProgressDialog progressDialog;

	/**
	 * 根据输入判断补全类型：邮箱为36，手机号为35，其他为-1
	 */
	static int getCompleteType(String input) {
		// Email is tested before phone, so input matching both returns 36; null or empty input
		// goes straight to -1.
		if (!TextUtils.isEmpty(input)) {
			if (DimenUtils.isEmail(input)) {
				return 36;
			}
			if (DimenUtils.isPhoneNumber(input)) {
				return 35;
			}
		}
		return -1;
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_commplete_info);

		((TextView) this.findTextViewById(R.id.nav_middle_text))
				.setText(getResources().getString(R.string.commplete_title));
		accountInput = (AutoCompleteTextView) findViewById(R.id.account_edit);
		adapter = new AccountSuggestAdapter(this, accountInput);
		accountInput.setAdapter(adapter);
		accountInput.setDropDownBackgroundDrawable(null);
		skipView = findTextViewById(R.id.nav_right_text);
		skipView.setText(getResources().getString(R.string.commplete_next));
		skipView.setVisibility(View.VISIBLE);
		skipView.setOnClickListener(new SkipClickListener(
				ActivityCommpleteInfo.this));

		progressDialog = DialogUtils.createProgressDialog(this);
		progressDialog
				.setMessage(getResources().getString(R.string.commplete_checking));
		progressDialog.setCancelable(false);// 是否点返回键消失
		progressDialog.setIndeterminate(true);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as the user backing out of the second screen, leaves this screen
		// open so the input can be edited and resent.
		if (requestCode == 55
				&& resultCode == 56) {
			finish();
		}

	}

	/**
	 * 右上角“下一步”：输入是邮箱或手机号时，打开第二步界面（发验证码、设密码），否则提示
	 */
	static final class SkipClickListener implements View.OnClickListener {
		private final ActivityCommpleteInfo mActivity;

		SkipClickListener(ActivityCommpleteInfo activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			// Trimmed so surrounding spaces neither fail the email and phone checks nor reach the
			// next screen.
			String input = mActivity.accountInput.getText().toString().trim();
			int type = getCompleteType(input);
			if (type == -1) {
				Youku.showToast(R.string.commplete_account_invalid);
				return;
			}
			Intent intent = new Intent(mActivity, ActivityCommpleteInfoFinish.class);
			intent.putExtra("input_tag", input);
			intent.putExtra("commplete_type", type);
			// Forwarded unchanged; the next screen finishes itself at once when this is -1, so
			// this screen must be launched with key_share_type set.
			intent.putExtra("key_share_type", mActivity.getIntent().getIntExtra("key_share_type", -1));
			mActivity.startActivityForResult(intent, 55);
		}
	}
}
