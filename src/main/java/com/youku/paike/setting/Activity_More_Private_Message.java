/*
 * Lets the current user choose who may send them private messages, a setting kept on the server.
 * The three rows map to server levels 3, 1 and 2, in that order. onCreate checks the second row
 * (level 1) as a placeholder, then starts a load. The load and save tasks report through
 * PrivateMessageHandler messages, which run on the main thread and update selectedLevel and the
 * checks. A save moves the check at once, and a failed save moves it back.
 */
package com.youku.paike.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.framework.BaseActivity;
import com.youku.framework.HttpPostTask;
import com.youku.framework.HttpRequestTask;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.settings.ApiConfig;
import com.youku.paike.users.UserSession;

public class Activity_More_Private_Message extends BaseActivity {
	/**
	 * Server level values; selectOption maps 3 to the first row, 1 to the second and 2 to the
	 * third.
	 */
	private final int levelThird = 3;
	private final int levelFirst = 1;
	private final int levelSecond = 2;

	View optionFirst;
	View optionSecond;
	View optionThird;

	private ImageView checkFirst;
	private ImageView checkSecond;
	private ImageView checkThird;

	String currentUserId;

	/**
	 * -1 until a load or save succeeds, and then the level the server holds. Taps are compared
	 * against it.
	 */
	int selectedLevel = -1;

	private final int levelZero = 0;
	private final int levelOne = 1;

	Handler handler = new PrivateMessageHandler(this);

	final void selectOption(int level) {
		// Any level other than 3, 1 or 2 leaves the checks as they are.
		switch (level) {
		case levelThird:
			checkFirst.setSelected(true);
			checkSecond.setSelected(false);
			checkThird.setSelected(false);
			break;
		case levelFirst:
			checkFirst.setSelected(false);
			checkSecond.setSelected(true);
			checkThird.setSelected(false);
			break;
		case levelSecond:
			checkFirst.setSelected(false);
			checkSecond.setSelected(false);
			checkThird.setSelected(true);
			break;
		}
	}

	static void saveLevel(Activity_More_Private_Message message, int level) {
		new SavePrivateMessageSettingTask(message, level).execute();
	}

	@Override
	public void initView() {

	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more_private_message);
		currentUserId = UserSession.getCurrentUserId();

		TextView titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText(R.string.title_private_message);

		View rightView = findViewById(R.id.right_image);
		rightView.setVisibility(View.GONE);

		View editView = findViewById(R.id.title_right);
		editView.setVisibility(View.GONE);

		optionFirst = findViewById(R.id.private_option_first);
		optionSecond = findViewById(R.id.private_option_second);
		optionThird = findViewById(R.id.private_option_third);

		checkFirst = (ImageView) findViewById(R.id.private_check_first);
		checkSecond = (ImageView) findViewById(R.id.private_check_second);
		checkThird = (ImageView) findViewById(R.id.private_check_third);

		PrivateOptionClickListener optionClickListener = new PrivateOptionClickListener(
				this);
		optionFirst.setOnClickListener(optionClickListener);
		optionSecond.setOnClickListener(optionClickListener);
		optionThird.setOnClickListener(optionClickListener);

		// Level 1 is shown until the server answers; if the load fails, it simply stays.
		selectOption(levelFirst);
		new LoadPrivateMessageSettingTask(this).execute();
	}

	static final int MSG_LEVEL_LOADED = 1;
	static final int MSG_LEVEL_SAVED = 2;
	static final int MSG_SAVE_FAILED = 3;

	/** The current user's private message setting: GET reads {"level":n}, POST level=n stores it. */
	static String settingUrl(String userId) {
		return ApiConfig.BASE_URL + "v1/users/" + userId + "/settings/private_message";
	}

	/** Results of the two tasks, on the main thread. */
	static class PrivateMessageHandler extends Handler {
		private final Activity_More_Private_Message mActivity;

		PrivateMessageHandler(Activity_More_Private_Message activity) {
			mActivity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LEVEL_LOADED:
			case MSG_LEVEL_SAVED:
				// A load and a save both end the same way: the level becomes the stored one and
				// its row is checked.
				mActivity.selectedLevel = msg.arg1;
				mActivity.selectOption(msg.arg1);
				break;
			case MSG_SAVE_FAILED:
				// the check goes back to the level the server still has, or to the level shown before loading
				mActivity.selectOption(mActivity.selectedLevel != -1 ? mActivity.selectedLevel : mActivity.levelFirst);
				Youku.showToast(R.string.more_setting_failed);
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	/** Reads the stored level; nothing changes when the server does not answer. */
	static class LoadPrivateMessageSettingTask {
		private final Activity_More_Private_Message mActivity;

		LoadPrivateMessageSettingTask(Activity_More_Private_Message activity) {
			mActivity = activity;
		}

		void execute() {
			final Handler handler = mActivity.handler;
			new HttpRequestTask(settingUrl(mActivity.currentUserId), new HttpRequestTask.RequestListener() {
				@Override
				public void onResponse(String response, Exception exception) {
					HttpRequestTask task = getTask();
					if (exception == null && task.isSuccess() && task.hasJson()) {
						// A missing "level" key reads as -1, and no message is sent, so the
						// placeholder stays.
						int level = task.getJson().optInt("level", -1);
						if (level != -1) {
							handler.obtainMessage(MSG_LEVEL_LOADED, level, 0).sendToTarget();
						}
					}
				}
			}).start();
		}
	}

	/** Stores a new level. */
	static class SavePrivateMessageSettingTask {
		private final Activity_More_Private_Message mActivity;
		private final int mLevel;

		SavePrivateMessageSettingTask(Activity_More_Private_Message activity, int level) {
			mActivity = activity;
			mLevel = level;
		}

		void execute() {
			final Handler handler = mActivity.handler;
			new HttpPostTask(settingUrl(mActivity.currentUserId), "level=" + mLevel,
					new HttpRequestTask.RequestListener() {
						@Override
						public void onResponse(String response, Exception exception) {
							if (exception == null && getTask().isSuccess()) {
								// On success the sent level is echoed back as arg1, since the
								// response body is not read.
								handler.obtainMessage(MSG_LEVEL_SAVED, mLevel, 0).sendToTarget();
							} else {
								handler.sendEmptyMessage(MSG_SAVE_FAILED);
							}
						}
					}).start();
		}
	}

	/** Rows in order: everyone (3), people I follow (1), mutual follows (2). */
	static class PrivateOptionClickListener implements View.OnClickListener {
		private final Activity_More_Private_Message mActivity;

		PrivateOptionClickListener(Activity_More_Private_Message activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			Activity_More_Private_Message message = mActivity;
			int level;
			if (v == message.optionFirst) {
				level = message.levelThird;
			} else if (v == message.optionSecond) {
				level = message.levelFirst;
			} else {
				level = message.levelSecond;
			}
			// A tap on the level already stored does nothing. While selectedLevel is still -1, any
			// tap saves.
			if (level != message.selectedLevel) {
				message.selectOption(level);
				saveLevel(message, level);
			}
		}
	}
}
