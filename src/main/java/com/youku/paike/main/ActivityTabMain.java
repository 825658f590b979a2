/*
 * Hosts the main screen's three tabs and swaps their pages inside one content container. onCreate
 * and onNewIntent turn the Intent extras into a tab through tabFrom and pass it to switchTab. Tab
 * button clicks and SpaceSwitchEvent posts from EventBus reach the same switchTab. switchTab adds
 * each page the first time its tab is chosen, tagged with its TabType name, and afterwards only
 * shows or hides it. The button array, TAB_FRAGMENTS and TabType are all indexed by enum ordinal,
 * so the three must keep the same order. The static flags live for the whole process, so the
 * upload hint appears at most once per run.
 */
package com.youku.paike.main;

import com.youku.paike.main.home.FragmentHome;
import com.youku.paike.main.social.FragmentComment;
import com.youku.paike.main.space.FragmentSpaceLocale;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.youku.paike.R;

import de.greenrobot.event.EventBus;

/**
 * 主界面：底部三个标签（首页、消息、我的），上面显示所选标签的页面。
 * 启动它的 Intent 可以用 EXTRA_TAB 指定标签：TabType、它的名字，或设置页用的整数序号（0 首页、1 广场；
 * 这一版没有广场页，广场也打开首页）。
 */
public class ActivityTabMain extends FragmentActivity implements View.OnClickListener {

	private static final String TAG = "ActivityTabMain";

	/**
	 * The value may be a TabType or a tab name in any letter case; anything else falls back to
	 * HOME in tabFrom.
	 */
	public static final String EXTRA_TAB = "key_tab";

	/** 主界面是否在运行（onCreate 到 onDestroy 之间） */
	public static boolean isAlive = false;
	/** 本次运行里是否已显示过上传提示 */
	public static boolean hasShownHint = false;

	// 各标签的页面
	private static final String[] TAB_FRAGMENTS = { FragmentHome.class.getName(), FragmentComment.class.getName(),
			FragmentSpaceLocale.class.getName() };

	private TextView[] mTabViews;
	private View mNewVideoBadge;
	private View mHintView;
	private TabType mCurrentTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_main);
		isAlive = true;
		// Registering is what lets onEventMainThread receive SpaceSwitchEvent; onDestroy
		// unregisters so the bus drops its reference to this activity.
		EventBus.getDefault().register(this);
		// The order here must match the TabType ordinals (0 HOME, 1 MESSAGE, 2 PERSONAL), because
		// onClick and switchTab index this array by ordinal.
		mTabViews = new TextView[] { (TextView) findViewById(R.id.tab_main_home),
				(TextView) findViewById(R.id.tab_main_message), (TextView) findViewById(R.id.tab_main_personal) };
		for (TextView tab : mTabViews) {
			tab.setOnClickListener(this);
		}
		mNewVideoBadge = findViewById(R.id.tab_main_badge);
		mHintView = findViewById(R.id.tab_main_hint);
		mHintView.setOnClickListener(this);
		// The flag is static, so an activity recreated in the same process, for example after
		// rotation, does not show the hint again.
		if (!hasShownHint) {
			mHintView.setVisibility(View.VISIBLE);
			hasShownHint = true;
		}
		// getExtras is null when the Intent carries no extras; tabFrom treats that as HOME.
		switchTab(tabFrom(getIntent().getExtras()));
	}

	@Override
	protected void onNewIntent(android.content.Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current for later reads. The tab changes only when the key is
		// present, so a plain relaunch leaves the current tab as it is.
		setIntent(intent);
		if (intent.getExtras() != null && intent.getExtras().containsKey(EXTRA_TAB)) {
			switchTab(tabFrom(intent.getExtras()));
		}
	}

	@Override
	protected void onDestroy() {
		isAlive = false;
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	// Intent 里指定的标签；没有、不认识或是整数序号（首页、广场）时为首页
	private static TabType tabFrom(Bundle extras) {
		// Example: "personal" matches PERSONAL through equalsIgnoreCase. An Integer 1 becomes "1",
		// matches no name and falls through to HOME.
		Object value = extras == null ? null : extras.get(EXTRA_TAB);
		if (value instanceof TabType) {
			return (TabType) value;
		}
		if (value != null) {
			for (TabType tab : TabType.values()) {
				if (tab.name().equalsIgnoreCase(value.toString())) {
					return tab;
				}
			}
		}
		return TabType.HOME;
	}

	@Override
	public void onClick(View v) {
		if (v == mHintView) {
			mHintView.setVisibility(View.GONE);
			return;
		}
		// Button i maps to TabType.values()[i]. The loop matches at most one button, and a click
		// on any other view does nothing.
		for (int i = 0; i < mTabViews.length; i++) {
			if (v == mTabViews[i]) {
				switchTab(TabType.values()[i]);
			}
		}
	}

	/** 切换到一个标签：选中它的按钮，显示它的页面（第一次时创建），隐藏其它页面 */
	public void switchTab(TabType tab) {
		mCurrentTab = tab;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Each pass sets the selected state on every button and hides every other existing page,
		// so after the commit only the chosen page can be visible.
		for (TabType each : TabType.values()) {
			int index = each.ordinal();
			mTabViews[index].setSelected(each == tab);
			// The tag is the enum name, so pages that the FragmentManager restores after
			// recreation are found here and shown, not added a second time.
			Fragment fragment = fm.findFragmentByTag(each.name());
			if (each == tab) {
				if (fragment == null) {
					// If createPage returns null, the tab button is still selected but nothing is
					// added, and the content area stays empty.
					fragment = createPage(index);
					if (fragment != null) {
						transaction.add(R.id.tab_main_content, fragment, each.name());
					}
				} else {
					transaction.show(fragment);
				}
			} else if (fragment != null) {
				transaction.hide(fragment);
			}
		}
		// commitAllowingStateLoss lets a switch that arrives after state saving, from onNewIntent
		// or an event, go through without throwing. The switch may then be lost if the activity is
		// later restored.
		transaction.commitAllowingStateLoss();
	}

	// 创建标签页；页面的类不在时这个标签没有内容
	private Fragment createPage(int index) {
		try {
			// instantiate builds the page by reflection from the class name, which needs a public
			// no-argument constructor; index is the tab's ordinal.
			return Fragment.instantiate(this, TAB_FRAGMENTS[index]);
		} catch (Fragment.InstantiationException e) {
			Log.w(TAG, "no page for tab " + index, e);
			return null;
		}
	}

	public TabType getCurrentTab() {
		return mCurrentTab;
	}

	/** 首页的内容已看过：隐藏首页标签上的新视频标记 */
	public void hideNewVideoBadge() {
		mNewVideoBadge.setVisibility(View.GONE);
	}

	/** 上传交给上传队列后（快速上传、上传页发出）：切换到个人空间标签 */
	public void onEventMainThread(SpaceSwitchEvent event) {
		// The onEventMainThread name makes EventBus deliver on the main thread, which switchTab
		// needs because it touches views and fragments.
		switchTab(event.tab);
	}
}
