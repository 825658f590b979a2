package com.youku.paike.setting;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.framework.BaseActivity;
import com.youku.paike.R;
import com.youku.paike.users.UserSession;

/**
 * Picks the private message level for the current user. The setting is loaded and saved through
 * tasks.
 */
public class Activity_More_Private_Message extends BaseActivity {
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
	 * Starts at -1, which matches no level.
	 */
	int selectedLevel = -1;

	private final int levelZero = 0;
	private final int levelOne = 1;

	Handler handler = new PrivateMessageHandler(this);

	/**
	 * Levels map to check marks out of order: 3 selects the first mark, 1 the second and 2 the
	 * third. Any other value changes nothing.
	 */
	final void selectOption(int level) {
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

	/**
	 * Each call starts a new save task.
	 */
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

		// The second option, level 1, is shown until the loading task reports the stored level.
		selectOption(levelFirst);
		new LoadPrivateMessageSettingTask(this).execute();
	}
}
