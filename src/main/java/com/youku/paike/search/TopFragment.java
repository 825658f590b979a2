package com.youku.paike.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.framework.BaseFragment;
import com.youku.paike.R;
import com.youku.paike.Youku;

import java.text.SimpleDateFormat;
import java.util.Timer;

public class TopFragment extends BaseFragment implements SearchPanel {
	
	/*-----------------------------------------------------------------*/
	EditText searchInput;
	private TextView cancelButton;
	private TextView searchButton;
	private TextView historyButton;
	private View videoTab;
	private View peopleTab;
	private View historyPanel;
	private ImageView voiceButton;
	private ImageView clearButton;
	
	/*-----------------------------------------------------------------*/
	SearchFragmentActivity activity;
	private SearchHistoryDb historyHelper;
	
	/*---------------------标签------------------------*/
	public static int currentTab = 0;//标签为视频
	
	/**
	 * Records the last index passed to showTab, even an unknown one.
	 */
	private int currentTabIndex = -1;
	
	// single click
	/*-----------------------------------------------------------------*/
	final View.OnClickListener clickListener = new SearchClickListener(this);
	
	// key down on edit text
	/*-----------------------------------------------------------------*/
	final View.OnKeyListener keyListener = new SearchKeyListener(this);
	
	String uid;
	/*-----------------------------------------------------------------*/
	final TextWatcher textWatcher = new SearchTextWatcher(this);
	
	/*-----------------------------------------------------------------*/
	long lastQueryTime;
	
	
	public final void showSuggestions() {
		showTab(TAB_SUGGESTIONS);
	}
	
	public final void showResults() {
		showTab(TAB_VIDEO_RESULTS);
	}
	
	public final void hideHistoryPanel() {
		if (historyPanel != null) {
			historyPanel.setVisibility(View.GONE);
		}
	}
	
	
	public final void showResultsTab() {
		showTab(TAB_VIDEO_RESULTS);
	}
	
	/**
	 * 输入不为空时保存历史并搜索，否则给出提示
	 */
	void submitSearch() {
		String input = searchInput.getText().toString();
		// Whitespace-only input counts as empty. History is saved before the search starts.
		if (input != null && input.trim().length() != 0) {
			saveHistory(input);
			startSearch(input);
		} else {
			Youku.showToastRes(2131493006);
		}
	}
	
	void clearInput() {
		searchInput.setText("");
	}
	
	private void showTab(int index) {

		FragmentManager fm = f();
		// With no fragment manager, nothing changes, including currentTabIndex.
		if (fm == null)
			return;

		final FragmentTransaction ft = fm.a();

		// Create the new tab and display it
		switch (index) {
		case TAB_SUGGESTIONS:
			ft.b(R.id.tabcontent, new SuggestFragment());
			// Only the suggestions and people cases set currentTab. The video and keyword cases
			// keep the previous value, which saveHistory and startSearch then read.
			currentTab = 0;
			updateTabSelection();
			break;
		case TAB_VIDEO_RESULTS:
			ft.b(R.id.tabcontent, new VideoResultFragment());
			break;
		case TAB_KEYWORD_RESULTS:
			String keyword = this.uid;
			Fragment fragment = new KeywordFragment();
			Bundle bundle = new Bundle();
			bundle.putString("key", keyword);
			fragment.a(bundle);
			ft.b(R.id.tabcontent, fragment);
			break;
		case TAB_PEOPLE_RESULTS:
			ft.b(R.id.tabcontent, new PeopleFragment());
			currentTab = 1;
			updateTabSelection();
			break;
		}
		// One commit after the switch. An unknown index commits an empty transaction.
		ft.a();

		currentTabIndex = index;
	}
	
	@Override
	protected final int I() {
		return 0;
	}
	
	@Override
	public final View a(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup, Bundle paramBundle) {
		View localView = paramLayoutInflater.inflate(R.layout.fragment_top,
				paramViewGroup, false);

		cancelButton = (TextView) localView.findViewById(R.id.cancel);
		searchButton = (TextView) localView.findViewById(R.id.search_right_text);
		historyButton = (TextView) localView
				.findViewById(R.id.title_history_record_tab);
		videoTab = (RelativeLayout) localView
				.findViewById(R.id.title_video_record_tab);
		peopleTab = (RelativeLayout) localView
				.findViewById(R.id.title_people_record_tab);
		historyPanel = (RelativeLayout) localView
				.findViewById(R.id.record_title_layout);

		voiceButton = (ImageView) localView.findViewById(R.id.voice_input);
		clearButton = (ImageView) localView.findViewById(R.id.search_empty);
		searchInput = (EditText) localView.findViewById(R.id.search_input);
		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		// This reads static currentTab, so it must run after both tab views are found above.
		updateTabSelection();

		cancelButton.setOnClickListener(clickListener);
		searchButton.setOnClickListener(clickListener);
		historyButton.setOnClickListener(clickListener);
		clearButton.setOnClickListener(clickListener);
		searchInput.setOnClickListener(clickListener);
		voiceButton.setOnClickListener(clickListener);
		searchInput.setOnKeyListener(keyListener);
		searchInput.addTextChangedListener(textWatcher);

		return localView;
	}
	
	@Override
	public void initView() {

	}
	
	@Override
	public final void s() {
		super.s();
		// No view or empty text hides the keyboard. Existing text re-runs the search after 500 ms.
		if (this.searchInput == null) {
			hideKeyboard();
		} else {
			String str = this.searchInput.getText().toString();
			if ((str == null) || (str.length() <= 0)) {
				hideKeyboard();
			} else {
				this.searchInput.setFocusable(true);
				scheduleSearch();
			}
		}
	}
	
	/**
	 * 
	 * 更新选项卡选择状态
	 */
	private void updateTabSelection() {
		if (currentTab == 1) {
			peopleTab.setSelected(true);
			videoTab.setSelected(false);
		} else {
			videoTab.setSelected(true);
			peopleTab.setSelected(false);
		}
	}
	
	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		// Without a focused view there is no window token to hide the keyboard from.
		View focus = d().getCurrentFocus();
		if (focus == null) {
			return;
		}
		((InputMethodManager) d().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0/* 隐藏方式 hide not force */);
	}
	
	
	/**
	 * 延时500毫秒后执行任务
	 */
	private void scheduleSearch() {
		// Each call starts a new Timer, and the task runs once on that Timer's background thread,
		// 500 ms later.
		new Timer().schedule(new DelayedSearchTask(this), 500);
	}
	
	@Override
	public final void saveKeyword(String keyword) {
		saveHistory(keyword);
	}

	/**
	 * 保存历史
	 * 
	 * @param keyword
	 *            搜索关键字
	 */
	private void saveHistory(String keyword) {
		SearchRecord record = new SearchRecord();
		// Local time to the second on a 24-hour clock.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());

		record.setTime(time);
		record.setKeyword(keyword);
		record.setType(currentTab);

		// 搜索视频
		if (currentTab == 0) {
			historyHelper.saveVideoRecord(record);
		} else {
			historyHelper.savePeopleRecord(record);
		}
	}

	/**
	 * 
	 * 启动搜索
	 * 
	 * @param input
	 *            搜索的关键字
	 */
	private void startSearch(String input) {
		if (Youku.networkAvailable) {
			Intent intent = new Intent();
			if (currentTab == 0) {
				intent.setClass(activity, VideoSearchedActivity.class);
				// The video search copies the host's extras, so isFromWeixin travels along. The
				// people search passes only the keyword.
				intent.putExtras(activity.getIntent());
				intent.putExtra("HOT_VIDEO_KEY_WORD", input);
			} else {
				intent.setClass(activity, PeopleSearchedActivity.class);
				intent.putExtra("HOT_PEOPLE_KEY_WORD", input);
			}
			activity.startActivity(intent);
		}else{
			Youku.showToast(a(R.string.network_is_poor));
		}
	}

	@Override
	public final void search(String input) {
		// Unlike submitSearch, the search starts before history is saved. History is saved even
		// when there is no network.
		startSearch(input);
		saveHistory(input);
	}


	@Override
	public final void c(Bundle paramBundle)
	{
		super.c(paramBundle);
		// The host must be SearchFragmentActivity, or the cast throws.
		activity = ((SearchFragmentActivity) d());
		if (activity != null) {
			
			historyHelper = activity.getDbHelper();
			
			// searchInput must already be inflated by a(). Without extras, the hint keeps its
			// layout default.
			if( activity.getIntent() != null && activity.getIntent().getExtras() != null){
				boolean isFromWeixin = activity.getIntent().getExtras().getBoolean("isFromWeixin");
				if (!isFromWeixin) {
					this.searchInput.setHint(f_().getString(R.string.search_hint_text));
				} else {
					this.searchInput.setHint(f_().getString(R.string.search_hint_weixin));
				}
			}
		}
	}
	
	/**
	 * Tab indices for showTab. Only SUGGESTIONS and PEOPLE_RESULTS map to currentTab, as 0 and 1.
	 */
	private static final int TAB_SUGGESTIONS = 0;
	private static final int TAB_VIDEO_RESULTS = 1;
	private static final int TAB_KEYWORD_RESULTS = 2;
	private static final int TAB_PEOPLE_RESULTS = 3;

	@Override
	public final void fillKeyword(String paramString) {
		this.searchInput.setText(paramString);
		Editable text = this.searchInput.getText();
	    // The cursor moves to the end of the filled text before the delayed search.
	    Selection.setSelection(text, text.length());
	    scheduleSearch();
	}
	
}
