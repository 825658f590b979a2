/*
 * Lets the user edit the gender and province held in UC_Store.mMyUserInfo, keeping pending edits
 * in gender_temp and province_temp until a save succeeds. checkLocaleInfo seeds the views and both
 * temps from the stored info, the checkbox listeners keep male and female exclusive, and the
 * province dialog updates province_temp. Saving with no change just finishes; otherwise
 * UploadUserInfo posts the values on a background thread and reports through handler messages. On
 * success the temps are copied into UC_Store and the screen closes; on failure an alert is shown
 * whose OK button closes it.
 */
package com.youku.paike;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class UC_Setting_EditInfo_Activity extends Activity {
	private TextView province;
	private View provinceItem;
	private CheckBox male, female;
	private Button save;
	private int province_temp, gender_temp;
	private ProgressDialog progressDialog;
	public final int UPLOAD_SUCCESS = 0;
	public final int UPLOAD_FAILURE = 1;
	public final int REQ_CODE_PICTURE = 101;
	public final int REQ_CODE_CAMERA = 102;
	public final int MALE = 1;
	public final int FEMALE = 2;
	private boolean isUploading;

	/**
	 * Builds a non-cancelable dialog, so the only way out is OK, which finishes the activity
	 * whatever the outcome; within this class it is only called with false.
	 */
	public void showAlertDialog(boolean isSuccess) {
		int msg = isSuccess ? R.string.uc_setting_save_success
				: R.string.uc_setting_save_failure;
		AlertDialog.Builder dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.uc_setting_save_title)
				.setMessage(msg)
				.setPositiveButton(R.string.uc_setting_sure,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).setCancelable(false);
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uc_setting_edit);
		initViews();
	}

	private void initViews() {
		male = (CheckBox) findViewById(R.id.male);
		female = (CheckBox) findViewById(R.id.female);

		province = (TextView) findViewById(R.id.province);
		provinceItem = findViewById(R.id.provinceItem);
		save = (Button) findViewById(R.id.save);

		// Runs before the checkbox listeners are registered, so its setChecked calls do not
		// cascade; a stored gender of 0 therefore stays as neither box checked instead of being
		// forced to one gender.
		checkLocaleInfo();

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isUploading) {
					saveToNet();
				}
			}
		});
		// Unchecking one box checks the other, so once a choice is made exactly one stays checked.
		// For example, unchecking male sets female, whose listener then sets gender_temp to
		// FEMALE.
		male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					female.setChecked(false);
					gender_temp = MALE;
				} else {
					female.setChecked(true);
					gender_temp = FEMALE;
				}
			}
		});
		female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					male.setChecked(false);
					gender_temp = FEMALE;
				} else {
					male.setChecked(true);
					gender_temp = MALE;
				}
			}
		});
		provinceItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProvinceChoiceDialog(province_temp);
			}
		});
	}

	/**
	 * Called only after the server reports success, so the stored info never runs ahead of what
	 * was uploaded.
	 */
	private void saveToLocal() {
		UC_Store.mMyUserInfo.genderCode = gender_temp;
		UC_Store.mMyUserInfo.areaCode = province_temp;
	}

	private void saveToNet() {
		// nothing changed: no upload needed
		if ((gender_temp == UC_Store.mMyUserInfo.genderCode)
				&& (province_temp == UC_Store.mMyUserInfo.areaCode)) {
			finish();
		} else {
			// The flag is set before the task starts so that further taps on save are ignored
			// while an upload runs.
			isUploading = true;
			new UploadUserInfo(this).execute();
			// The dialog is assigned after execute, but the handler's messages are handled on this
			// same main thread after this method returns, so progressDialog is always set before
			// handleMessage dismisses it.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.uc_setting_saving));
			progressDialog.show();
		}
	}

	/**
	 * Gender code 0 means none chosen, while 1 and 2 match MALE and FEMALE; any other code leaves
	 * the boxes as the layout set them.
	 */
	private void checkLocaleInfo() {
		switch (UC_Store.mMyUserInfo.genderCode) {
		case 0:
			male.setChecked(false);
			female.setChecked(false);
			break;
		case 1:
			male.setChecked(true);
			break;
		case 2:
			female.setChecked(true);
			break;
		}
		// areaCode is used directly as an index into UC_Store.provinces, so it must lie within
		// that array's bounds.
		province.setText(UC_Store.provinces[UC_Store.mMyUserInfo.areaCode]);
		province_temp = UC_Store.mMyUserInfo.areaCode;
		gender_temp = UC_Store.mMyUserInfo.genderCode;
	}

	/**
	 * The checked row is itemId, and the chosen row index is also used to index
	 * UC_Store.provinces, so that array and R.array.provinces_array must list the provinces in the
	 * same order.
	 */
	private void showProvinceChoiceDialog(int itemId) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.uc_setting_select)
				.setSingleChoiceItems(R.array.provinces_array, itemId,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								province_temp = which;
								province.setText(UC_Store.provinces[province_temp]);
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Created with the activity on the main thread, so upload results posted from the background
	 * task are handled there, where the views and dialogs may be touched.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPLOAD_SUCCESS:
				progressDialog.dismiss();
				Youku.showTips(R.string.uc_setting_save_success);
				saveToLocal();
				finish();
				break;
			case UPLOAD_FAILURE:
				progressDialog.dismiss();
				// Skips the alert if the activity is already closing, because a dialog cannot be
				// shown on a finishing window.
				if (!isFinishing())
					showAlertDialog(false);
				break;
			}
		}
	};

	class UploadUserInfo extends AsyncTask<Void, Void, Void> {
		private Context context;

		public UploadUserInfo(Context context) {
			this.context = context;
		}

		@Override
		protected Void doInBackground(Void... params) {
			connectAPI();
			return null;
		}

		/**
		 * Sends gender, province and guid as a form body in a POST, with the user's cookie and
		 * user agent, and treats only a JSON reply whose status is "success" as success. Any
		 * exception, including an unparsable reply, is reported as UPLOAD_FAILURE, so the handler
		 * always receives exactly one message.
		 */
		private void connectAPI() {
			try {
				String strUrl = Youku.getUrlUpdateUserInfo();
				String data = "pid=YOUR_PID&gender=" + gender_temp
						+ "&province=" + province_temp + "&guid=" + Youku.GUID
						+ Youku.StatisticsParameter;
				URL url = new URL(strUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setRequestProperty("User-agent", Youku.User_Agent);
				conn.setRequestProperty("Cookie", Youku.cookieString);
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				conn.setAllowUserInteraction(false);
				conn.setInstanceFollowRedirects(true);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				DataOutputStream out = new DataOutputStream(
						conn.getOutputStream());
				out.writeBytes(data);
				out.flush();
				out.close();
				String jsonString = F.convertStreamToString(conn
						.getInputStream());
				JSONObject json = new JSONObject(jsonString);
				if (!F.getJsonValue(json, "status").equals("success")) {
					handler.sendEmptyMessage(UPLOAD_FAILURE);
				} else {
					handler.sendEmptyMessage(UPLOAD_SUCCESS);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(UPLOAD_FAILURE);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(UPLOAD_FAILURE);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(UPLOAD_FAILURE);
			}
		}
	}
}
