/*
 * Runs the user settings screen: profile summary, capture and upload modes, Sina binding,
 * feedback, about and logout. The user profile is cached in UC_Store.mMyUserInfo. Cached data is
 * shown directly; otherwise LoadUserInfosTask fetches it over HTTP on a background thread, parses
 * it into that cache and posts success or failure to the handler, which binds the views on the
 * handler's thread. Static flags in UC_Store and a few local flags coordinate onCreate, onResume
 * and logout, so a resume after a profile change reloads while a resume right after logout does
 * not. Mode screens return their choice through onActivityResult.
 */
package com.youku.paike;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UC_Setting_Activity extends Activity {
	public static final int LoadUserInfosSuccess = 0;
	public static final int LoadUserInfosFailure = 1;

	/**
	 * Dialog ids for showDialog/onCreateDialog and request codes that onActivityResult uses to
	 * tell which mode screen returned.
	 */
	public final int LOGOUT_DIALOG_ID = 0;
	public final int SINA_BIND_DIALOG_ID = 1;
	public final int REQUEST_MODE_CODE = 100;
	public final int REQUEST_UPLOAD_CODE = 200;

	private View infoItem;
	private ImageView avatar;
	private TextView name;
	private ImageView gender;
	private TextView province;

	private View mModeBar;
	private TextView mCurrentModeTextView;
	private int current_mode;
	private View mUploadBar;
	private TextView mCurrentUploadModeTextView;
	private int current_upload_mode;
	private View mLogoutBar;
	private View mSinaBar;
	private TextView mCurrentSinaLinkTextView;
	private View mFeedBackBar;
	private ImageButton mAboutButton;

	private AsyncImageLoader asyncImageLoader;
	/**
	 * Set in onCreate so the onResume that immediately follows creation skips reloading work that
	 * onCreate already started.
	 */
	private boolean isFirstCreated;
	/**
	 * Set by logout so the next onResume skips the profile reset and reload.
	 */
	private boolean isLogoutToResume;

	/**
	 * Reads the stored mode indexes at construction, before onCreate; initViews uses them to index
	 * UC_Store.mode_R and upload_R.
	 */
	public UC_Setting_Activity() {
		current_mode = Youku.getModeState();
		current_upload_mode = Youku.getUploadModeState();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uc_setting_home);
		isFirstCreated = true;
		initViews();
		// Cached profile data wins. Without it, a fetch starts only when online and logged in.
		// When offline, only a tip is shown and the placeholders from the layout stay.
		if (UC_Store.isLoadUserInfoSuccess) {
			loadLocaleInfos();
		} else if (Youku.isConnectInternet()) {
			if (Youku.isLogined && !UC_Store.isLoadUserInfoSuccess) {
				new LoadUserInfosTask(UC_Setting_Activity.this).execute();
			}
		} else if (!Youku.isConnectInternet()) {
			Youku.showTips(R.string.none_network);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 获得是否绑定新浪微博帐号
		if (Youku.isBind) {
			mCurrentSinaLinkTextView
					.setText(getString(R.string.uc_setting_link));
		} else {
			mCurrentSinaLinkTextView.setText(getString(R.string.uc_setting_unlink));
		}
		// Later resumes handle three cases: right after logout nothing reloads; after a profile
		// change the views are reset to placeholders and refreshed from the cache or the network;
		// otherwise the cached profile is redrawn if present.
		if (!isFirstCreated) {
			if (this.isLogoutToResume) {
				this.isLogoutToResume = false;
			} else if (UC_Store.isUserSettingNeedChanged) {
				// Index 0 of gender_R and provinces serves as the "unknown" default, matching the
				// fallback areaCode in parseJson.
				avatar.setImageResource(R.drawable.uc_no_userphoto);
				name.setText(R.string.uc_home_unknow);
				gender.setImageDrawable(getResources().getDrawable(
						UC_Store.gender_R[0]));
				province.setText(UC_Store.provinces[0]);
				UC_Store.isUserSettingNeedChanged = false;

				if (UC_Store.isLoadUserInfoSuccess) {
					loadLocaleInfos();
				} else {
					new LoadUserInfosTask(UC_Setting_Activity.this).execute();
				}
			} else if (UC_Store.isLoadUserInfoSuccess) {
				loadLocaleInfos();
			}
		} else {
			isFirstCreated = false;
		}
	}

	/**
	 * Fills the profile views from the cache, using the no-photo image and the unknown-name text
	 * when those fields are null. genderCode and areaCode must be valid indexes into gender_R and
	 * provinces.
	 */
	private void loadLocaleInfos() {
		if (UC_Store.mMyUserInfo.avatar != null) {
			avatar.setImageDrawable(UC_Store.mMyUserInfo.avatar);
		} else {
			avatar.setImageResource(R.drawable.uc_no_userphoto);
		}
		if (UC_Store.mMyUserInfo.name != null) {
			name.setText(UC_Store.mMyUserInfo.name);
		} else {
			name.setText(R.string.uc_home_unknow);
		}
		gender.setImageDrawable(getResources().getDrawable(
				UC_Store.gender_R[UC_Store.mMyUserInfo.genderCode]));
		province.setText(UC_Store.provinces[UC_Store.mMyUserInfo.areaCode]);
	}

	private void initViews() {
		infoItem = findViewById(R.id.infoItem);
		avatar = (ImageView) findViewById(R.id.avatar);
		name = (TextView) findViewById(R.id.name);
		gender = (ImageView) findViewById(R.id.gender);
		province = (TextView) findViewById(R.id.province);
		mModeBar = findViewById(R.id.mModeBar);
		mCurrentModeTextView = (TextView) findViewById(R.id.mCurrentModeTextView);
		mCurrentModeTextView.setText(getString(UC_Store.mode_R[current_mode]));
		mUploadBar = findViewById(R.id.mUploadBar);
		mCurrentUploadModeTextView = (TextView) findViewById(R.id.mCurrentUploadModeTextView);
		mCurrentUploadModeTextView
				.setText(getString(UC_Store.upload_R[current_upload_mode]));
		mLogoutBar = findViewById(R.id.mLogoutBar);
		mSinaBar = findViewById(R.id.mSinaBar);
		mCurrentSinaLinkTextView = (TextView) findViewById(R.id.mCurrentSinaLinkTextView);
		if (Youku.isBind) {
			mCurrentSinaLinkTextView
					.setText(getString(R.string.uc_setting_link));
		} else {
			mCurrentSinaLinkTextView.setText(getString(R.string.uc_setting_unlink));
		}
		mFeedBackBar = findViewById(R.id.mFeedBackBar);
		mAboutButton = (ImageButton) findViewById(R.id.mAboutButton);

		ClickListener listener = new ClickListener();
		infoItem.setOnClickListener(listener);
		mModeBar.setOnClickListener(listener);
		mUploadBar.setOnClickListener(listener);
		mFeedBackBar.setOnClickListener(listener);
		mSinaBar.setOnClickListener(listener);
		mLogoutBar.setOnClickListener(listener);
		mAboutButton.setOnClickListener(listener);

		if (asyncImageLoader == null) {
			asyncImageLoader = new AsyncImageLoader();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case LOGOUT_DIALOG_ID:
			// Builds the dialog on the parent activity, so this screen is expected to run embedded
			// in one.
			dialog = new AlertDialog.Builder(this.getParent())
					.setTitle(R.string.tips)
					.setMessage(R.string.uc_setting_logout_msg)
					.setPositiveButton(R.string.uc_setting_sure,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									logout();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		case SINA_BIND_DIALOG_ID:
			dialog = new AlertDialog.Builder(this.getParent())
					.setTitle(R.string.tips)
					.setMessage(R.string.uc_setting_bind_sina)
					.setPositiveButton(R.string.uc_setting_bind,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent intent = new Intent(
											UC_Setting_Activity.this,
											Activity_Login_Sina.class);
									intent.putExtra("isFromSetting", true);
									startActivity(intent);
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each mode screen is expected to return an Intent whose extras hold "modeCode", an index
		// into mode_R or upload_R.
		if (requestCode == REQUEST_MODE_CODE) {
			int modeCode = data.getExtras().getInt("modeCode");
			mCurrentModeTextView.setText(getString(UC_Store.mode_R[modeCode]));
		}
		if (requestCode == REQUEST_UPLOAD_CODE) {
			int modeCode = data.getExtras().getInt("modeCode");
			mCurrentUploadModeTextView.setText(getString(UC_Store.upload_R[modeCode]));
		}
	}

	/**
	 * Clears the cached tab activities and marks the user space, the attention list and this
	 * screen for refresh before logging out. It then returns to TabMain on tab 0.
	 */
	private void logout() {
		for (int i = 0; i < UC_Home_Activity.tabActivity.length; i++) {
			UC_Home_Activity.tabActivity[i] = null;
		}
		this.isLogoutToResume = true;
		if (UC_Home_Activity.isAlreadyBuild) {
			UC_Store.isUserSpaceNeedChanged = true;
		}
		if (Activity_AttentionVideo.alreadyBuild) {
			Activity_AttentionVideo.needRefreshAfterLogout = true;
		}
		UC_Store.isUserSettingNeedChanged = true;
		UC_Store.isLoadUserInfoSuccess = false;
		Youku.logout();
		Youku.clearLocaleUserInfo();
		TabMain.setJumpToTab(0);
		startActivity(new Intent(this, TabMain.class));
	}

	private void bindData() {
		// Tagging the ImageView with the URL lets the async callback find it by tag later. A
		// callback for a URL no longer on the view finds nothing and is ignored.
		avatar.setTag(UC_Store.mMyUserInfo.avatarUrl);
		avatar.setImageResource(R.drawable.uc_no_userphoto);
		Drawable avatarDrawable = asyncImageLoader.loadDrawable(
				UC_Store.mMyUserInfo.avatarUrl,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) infoItem
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							UC_Store.mMyUserInfo.avatar = imageDrawable;
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}

				});
		// A non-null return means the loader already had the image, so it is applied at once
		// instead of waiting for the callback.
		if (avatarDrawable != null) {
			UC_Store.mMyUserInfo.avatar = avatarDrawable;
			avatar.setImageDrawable(avatarDrawable);
		}
		if (UC_Store.mMyUserInfo.name != null) {
			name.setText(UC_Store.mMyUserInfo.name);
		}
		gender.setImageDrawable(getResources().getDrawable(
				UC_Store.gender_R[UC_Store.mMyUserInfo.genderCode]));
		province.setText(UC_Store.provinces[UC_Store.mMyUserInfo.areaCode]);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	final class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == infoItem.getId()) {
				startActivity(new Intent(UC_Setting_Activity.this,
						UC_Setting_EditInfo_Activity.class));
			} else if (viewId == mModeBar.getId()) {
				startActivityForResult(new Intent(UC_Setting_Activity.this,
						UC_Setting_Mode_Activity.class), REQUEST_MODE_CODE);
			} else if (viewId == mFeedBackBar.getId()) {
				startActivity(new Intent(UC_Setting_Activity.this,
						UC_Setting_FeedBack_Activity.class));
			} else if (viewId == mSinaBar.getId()) {
				if (Youku.isBind) {
					startActivity(new Intent(UC_Setting_Activity.this,
							UC_Setting_Sina_Activity.class));
				} else {
					showDialog(SINA_BIND_DIALOG_ID);
				}
			} else if (viewId == mLogoutBar.getId()) {
				showDialog(LOGOUT_DIALOG_ID);
			} else if (viewId == mAboutButton.getId()) {
				startActivity(new Intent(UC_Setting_Activity.this,
						UC_Setting_About_Activity.class));
			} else if (viewId == mUploadBar.getId()) {
				startActivityForResult(new Intent(UC_Setting_Activity.this,
						UC_Setting_Upload_Activity.class), REQUEST_UPLOAD_CODE);
			}
		}
	}

	/**
	 * Created on the activity's thread, so the background task's messages are handled there and
	 * bindData can touch views safely.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LoadUserInfosSuccess:
				UC_Store.isLoadUserInfoSuccess = true;
				bindData();
				break;
			case LoadUserInfosFailure:
				UC_Store.isLoadUserInfoSuccess = false;
				Youku.showTips(R.string.uc_error_loaduserinfo);
				break;
			default:
				break;
			}
		};
	};

	class LoadUserInfosTask extends AsyncTask<Void, Void, Void> {
		private Context context;

		public LoadUserInfosTask(Context context) {
			this.context = context;
		}

		@Override
		protected Void doInBackground(Void... params) {
			startLoadUserInfoTask();
			return null;
		}

		private void startLoadUserInfoTask() {
			connectAPI();
		}

		/**
		 * Every outcome posts exactly one message to the handler: success only when the HTTP
		 * status is 200 and the JSON "status" is "success"; any other status, response or
		 * exception posts failure.
		 */
		private void connectAPI() {
			HttpURLConnection conn;
			try {
				String strUrl = Youku.getUrlUserInfo();
				URL url = new URL(strUrl);
				conn = (HttpURLConnection) url.openConnection();
				// 20-second connect and read timeouts bound how long the background thread can
				// block.
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				conn.setAllowUserInteraction(false);
				conn.setInstanceFollowRedirects(true);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("User-agent", Youku.User_Agent);
				// The stored session cookie is sent so the server returns the logged-in user's
				// info.
				conn.setRequestProperty("Cookie", Youku.cookieString);
				conn.connect();
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					String jsonString = F.convertStreamToString(conn
							.getInputStream());
					JSONObject jsonObject = new JSONObject(jsonString);
					if (F.getJsonValue(jsonObject, "status").equals("success")) {
						JSONObject tempObject = jsonObject
								.getJSONObject("results");
						parseJson(tempObject);
						handler.sendEmptyMessage(LoadUserInfosSuccess);
					} else {
						handler.sendEmptyMessage(LoadUserInfosFailure);
					}
				} else {
					handler.sendEmptyMessage(LoadUserInfosFailure);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(LoadUserInfosFailure);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(LoadUserInfosFailure);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(LoadUserInfosFailure);
			}
		}

		private void parseJson(JSONObject tempObjects) throws JSONException {
			UC_Store.mMyUserInfo.uid = F.getJsonValue(tempObjects, "userid");
			UC_Store.mMyUserInfo.name = F.getJsonValue(tempObjects, "username");
			UC_Store.mMyUserInfo.genderCode = F.getJsonInt(tempObjects,
					"gender");
			UC_Store.mMyUserInfo.fansCount = F.getJsonInt(tempObjects,
					"followers_count");
			UC_Store.mMyUserInfo.foucsCount = F.getJsonInt(tempObjects,
					"friends_count");
			UC_Store.mMyUserInfo.avatarUrl = F.getJsonValue(tempObjects,
					"avatar");
			// areaCode indexes UC_Store.provinces, so only 0–35 is accepted. For example, a
			// province value of 40 or -1 stores 0, the unknown default.
			if (F.getJsonInt(tempObjects, "province") >= 0
					&& F.getJsonInt(tempObjects, "province") <= 35) {
				UC_Store.mMyUserInfo.areaCode = F.getJsonInt(tempObjects,
						"province");
			} else {
				UC_Store.mMyUserInfo.areaCode = 0;
			}
		}
	}

}
