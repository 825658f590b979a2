/*
 * Search bar fragment that swaps list panels into R.id.tabcontent and turns input into searches.
 * Each text change updates lastQueryTime and schedules a DelayedSearchTask on one shared Timer; if
 * no typing happened in the last 500 ms when it fires, showKeywordTab shows KeywordFragment
 * suggestions on the main thread. Submitting by button or Enter saves a SearchRecord under the
 * static currentTab (0 video, 1 people) and opens VideoSearchedActivity or PeopleSearchedActivity.
 * The panels are RecordListFragment subclasses that refill the host's static lists from the
 * database on each resume and search a tapped row through the host's SearchPanel.
 */
package com.youku.paike.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.framework.BaseFragment;
import com.youku.paike.R;
import com.youku.paike.Youku;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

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
	/**
	 * Taken from the host in onActivityCreated; saveHistory needs it, so searches only work after
	 * that point.
	 */
	private SearchHistoryDb historyHelper;
	
	/*---------------------标签------------------------*/
	public static int currentTab = 0;//标签为视频
	
	private int currentTabIndex = -1;
	
	// single click
	/*-----------------------------------------------------------------*/
	final View.OnClickListener clickListener = new SearchClickListener(this);
	
	// key down on edit text
	/*-----------------------------------------------------------------*/
	final View.OnKeyListener keyListener = new SearchKeyListener(this);
	
	/**
	 * Holds the current input keyword for the keyword panel: showKeywordTab sets it and showTab
	 * passes it as the key argument.
	 */
	String uid;
	/*-----------------------------------------------------------------*/
	final TextWatcher textWatcher = new SearchTextWatcher(this);
	
	/*-----------------------------------------------------------------*/
	volatile long lastQueryTime;
	
	/**
	 * Created lazily by scheduleSearch, then cancelled and cleared in onDestroy.
	 */
	private Timer searchTimer;
	
	
	public final void showSuggestions() {
		// The suggestions panel also resets currentTab to 0.
		showTab(TAB_SUGGESTIONS);
	}
	
	public final void showResults() {
		// Video results leave currentTab unchanged.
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
		// Whitespace-only input counts as empty, but non-empty input is saved and searched
		// untrimmed, e.g. "  cat " stays "  cat ".
		if (input != null && input.trim().length() != 0) {
			// History is saved before searching, so the keyword is recorded even when startSearch
			// only shows the no-network toast.
			saveHistory(input);
			startSearch(input);
		} else {
			Youku.showToastRes(R.string.search_input_empty);
		}
	}
	
	void clearInput() {
		searchInput.setText("");
	}
	
	private void showTab(int index) {

		// getFragmentManager returns null before the fragment is attached; then the panel is not
		// changed.
		FragmentManager fm = getFragmentManager();
		if (fm == null)
			return;

		final FragmentTransaction ft = fm.beginTransaction();

		// Create the new tab and display it
		switch (index) {
		// Suggestions and people panels also set the static currentTab and refresh the tab
		// highlight; video and keyword panels leave both alone.
		case TAB_SUGGESTIONS:
			ft.replace(R.id.tabcontent, new SuggestFragment());
			currentTab = 0;
			updateTabSelection();
			break;
		case TAB_VIDEO_RESULTS:
			ft.replace(R.id.tabcontent, new VideoResultFragment());
			break;
		case TAB_KEYWORD_RESULTS:
			// uid holds the keyword set by showKeywordTab.
			String keyword = this.uid;
			Fragment fragment = new KeywordFragment();
			Bundle bundle = new Bundle();
			bundle.putString("key", keyword);
			fragment.setArguments(bundle);
			ft.replace(R.id.tabcontent, fragment);
			break;
		case TAB_PEOPLE_RESULTS:
			ft.replace(R.id.tabcontent, new PeopleFragment());
			currentTab = 1;
			updateTabSelection();
			break;
		}
		// commit is asynchronous; the new panel appears once the main thread runs the transaction.
		ft.commit();

		currentTabIndex = index;
	}
	
	@Override
	protected final int getLayoutId() {
		return 0;
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_top,
				container, false);

		cancelButton = (TextView) view.findViewById(R.id.cancel);
		searchButton = (TextView) view.findViewById(R.id.search_right_text);
		historyButton = (TextView) view
				.findViewById(R.id.title_history_record_tab);
		videoTab = (RelativeLayout) view
				.findViewById(R.id.title_video_record_tab);
		peopleTab = (RelativeLayout) view
				.findViewById(R.id.title_people_record_tab);
		historyPanel = (RelativeLayout) view
				.findViewById(R.id.record_title_layout);

		voiceButton = (ImageView) view.findViewById(R.id.voice_input);
		clearButton = (ImageView) view.findViewById(R.id.search_empty);
		searchInput = (EditText) view.findViewById(R.id.search_input);
		// The search IME action is shown, while Enter itself is handled by SearchKeyListener.
		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		// Highlights a tab from the static currentTab before any listener is attached.
		updateTabSelection();

		cancelButton.setOnClickListener(clickListener);
		searchButton.setOnClickListener(clickListener);
		historyButton.setOnClickListener(clickListener);
		clearButton.setOnClickListener(clickListener);
		searchInput.setOnClickListener(clickListener);
		voiceButton.setOnClickListener(clickListener);
		searchInput.setOnKeyListener(keyListener);
		searchInput.addTextChangedListener(textWatcher);

		return view;
	}
	
	@Override
	public void initView() {

	}
	
	@Override
	public final void onResume() {
		super.onResume();
		// With text already present the keyword panel is refreshed after 500 ms; with no text, or
		// no input view, the keyboard is hidden.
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
		// Any value other than 1 highlights the video tab.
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
		// With no focused view there is no window token, so nothing is hidden.
		View focus = getActivity().getCurrentFocus();
		if (focus == null) {
			return;
		}
		((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0/* 隐藏方式 hide not force */);
	}
	
	
	/**
	 * 延时500毫秒后执行任务
	 */
	private void scheduleSearch() {
		// All calls share one Timer, and each task runs once on that Timer's background thread,
		// 500 ms later.
		if (searchTimer == null) {
			searchTimer = new Timer();
		}
		// Every call queues another task; DelayedSearchTask itself drops the ones that fire while
		// typing continues.
		searchTimer.schedule(new DelayedSearchTask(this), 500);
	}
	
	@Override
	public void onDestroy() {
		if (searchTimer != null) {
			// cancel stops the Timer thread and discards queued tasks; clearing the field lets a
			// later scheduleSearch create a fresh Timer.
			searchTimer.cancel();
			searchTimer = null;
		}
		super.onDestroy();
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
		// A new formatter per call, with pattern yyyy-MM-dd HH:mm:ss in the default locale and
		// time zone.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());

		record.setTime(time);
		record.setKeyword(keyword);
		// The record's type is the tab at save time, and the same value picks the table below: 0
		// goes to video records, anything else to people records.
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
		// Without network only a toast is shown and no screen opens.
		if (Youku.networkAvailable) {
			Intent intent = new Intent();
			if (currentTab == 0) {
				intent.setClass(activity, VideoSearchedActivity.class);
				// Copies the host's extras, such as isFromWeixin, into the video results intent;
				// the people search intent gets only the keyword.
				intent.putExtras(activity.getIntent());
				intent.putExtra("HOT_VIDEO_KEY_WORD", input);
			} else {
				intent.setClass(activity, PeopleSearchedActivity.class);
				intent.putExtra("HOT_PEOPLE_KEY_WORD", input);
			}
			activity.startActivity(intent);
		}else{
			Youku.showToast(getString(R.string.network_is_poor));
		}
	}

	@Override
	public final void search(String input) {
		// Used when a history row is tapped: the search starts first, then the keyword goes to
		// saveHistory again with the current time.
		startSearch(input);
		saveHistory(input);
	}


	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// activity is set here, after onCreateView, so click handlers that use it need this step
		// to have run.
		activity = ((SearchFragmentActivity) getActivity());
		if (activity != null) {
			
			historyHelper = activity.getDbHelper();
			
			if( activity.getIntent() != null && activity.getIntent().getExtras() != null){
				// The hint depends on the isFromWeixin extra; with no extras the layout's own hint
				// stays.
				boolean isFromWeixin = activity.getIntent().getExtras().getBoolean("isFromWeixin");
				if (!isFromWeixin) {
					this.searchInput.setHint(getResources().getString(R.string.search_hint_text));
				} else {
					this.searchInput.setHint(getResources().getString(R.string.search_hint_weixin));
				}
			}
		}
	}
	
	/**
	 * Panel ids for showTab; they are separate from currentTab, which only tracks video versus
	 * people.
	 */
	private static final int TAB_SUGGESTIONS = 0;
	private static final int TAB_VIDEO_RESULTS = 1;
	private static final int TAB_KEYWORD_RESULTS = 2;
	private static final int TAB_PEOPLE_RESULTS = 3;

	@Override
	public final void fillKeyword(String keyword) {
		// setText also runs SearchTextWatcher, which schedules a task for non-empty text, so two
		// delayed tasks are queued.
		this.searchInput.setText(keyword);
		Editable text = this.searchInput.getText();
	    // Puts the cursor at the end of the filled keyword.
	    Selection.setSelection(text, text.length());
	    scheduleSearch();
	}
	

	/** 在界面线程上显示输入框里的词的提示（KeywordFragment）；输入为空时显示历史 */
	final void showKeywordTab() {
		// Uses the trimmed input; empty input, or no input view yet, falls back to suggestions.
		String keyword = searchInput == null ? "" : searchInput.getText().toString().trim();
		if (keyword.length() == 0) {
			showSuggestions();
		} else {
			uid = keyword;
			showTab(TAB_KEYWORD_RESULTS);
		}
	}

	/** 弹出输入法（输入法自带语音输入） */
	final void showKeyboard() {
		// Focus is requested first so showSoftInput has a focused view to target.
		searchInput.requestFocus();
		((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchInput,
				InputMethodManager.SHOW_IMPLICIT);
	}

	/** 一条搜索历史：关键词、搜索时间和类型（0 视频，1 用户） */
	public static class SearchRecord {
		private String mKeyword;
		private String mTime;
		private int mType;

		public String getKeyword() {
			return mKeyword;
		}

		public void setKeyword(String keyword) {
			mKeyword = keyword;
		}

		public String getTime() {
			return mTime;
		}

		public void setTime(String time) {
			mTime = time;
		}

		public int getType() {
			return mType;
		}

		public void setType(int type) {
			mType = type;
		}

		/** 列表里显示的是关键词 */
		@Override
		public String toString() {
			// ArrayAdapter shows each row through toString, and a tapped row is searched with the
			// same text.
			return mKeyword;
		}
	}

	/**
	 * 搜索栏的点击：取消关闭搜索页，搜索按钮开始搜索，历史标签在视频和用户历史之间切换，
	 * 清除按钮清空输入，点输入框显示提示，语音按钮弹出输入法
	 */
	static class SearchClickListener implements View.OnClickListener {
		private final TopFragment mFragment;

		SearchClickListener(TopFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel:
				// The host's onBackPressed closes the search screen with its exit animation.
				mFragment.activity.onBackPressed();
				break;
			case R.id.search_right_text:
				mFragment.submitSearch();
				break;
			case R.id.title_history_record_tab:
				// The history tab toggles: from video (0) it shows people history and sets
				// currentTab to 1; from people it returns to video suggestions and sets it to 0.
				if (currentTab == 0) {
					mFragment.showTab(TAB_PEOPLE_RESULTS);
				} else {
					mFragment.showSuggestions();
				}
				break;
			case R.id.search_empty:
				mFragment.clearInput();
				break;
			case R.id.search_input:
				mFragment.showKeywordTab();
				break;
			case R.id.voice_input:
				mFragment.showKeyboard();
				break;
			default:
				break;
			}
		}
	}

	/** 输入框里按回车（搜索键）时搜索 */
	static class SearchKeyListener implements View.OnKeyListener {
		private final TopFragment mFragment;

		SearchKeyListener(TopFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Both key-down and key-up are consumed so Enter inserts nothing, but only key-down
			// submits, so one press searches once.
			if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					mFragment.submitSearch();
				}
				return true;
			}
			return false;
		}
	}

	/** 输入变化：清除按钮只在有字时显示；清空时回到历史，否则停顿 500 毫秒后给出提示 */
	static class SearchTextWatcher implements TextWatcher {
		private final TopFragment mFragment;

		SearchTextWatcher(TopFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Updated on every change, including clearing, so pending delayed tasks see the newest
			// time.
			mFragment.lastQueryTime = System.currentTimeMillis();
			// INVISIBLE, not GONE, so the clear button keeps its space.
			mFragment.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
			if (s.toString().trim().length() == 0) {
				// Empty input shows suggestions at once without waiting.
				mFragment.showSuggestions();
			} else {
				mFragment.scheduleSearch();
			}
		}
	}

	/**
	 * 计时器线程上运行：最后一次输入已过 500 毫秒（没有再输入）时，回到界面线程显示提示
	 */
	static class DelayedSearchTask extends TimerTask {
		private static final long QUIET_TIME = 500;
		private final TopFragment mFragment;

		DelayedSearchTask(TopFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void run() {
			// Example: input at t=0 and t=300 ms; the first task fires at 500, sees 200 ms since
			// the last input and quits; the second fires at 800, sees 500 ms and goes on.
			if (System.currentTimeMillis() - mFragment.lastQueryTime < QUIET_TIME) {
				return;
			}
			// Runs on the Timer thread, so the view work is posted to the main looper.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Skipped if the fragment is no longer resumed by the time the post runs.
					if (mFragment.isResumed()) {
						mFragment.showKeywordTab();
					}
				}
			});
		}
	}

	/**
	 * 搜索历史或提示的列表：行是 records() 给出的 SearchRecord（显示关键词），点一行按它搜索。
	 * 行放在宿主的静态列表里（historyList 或 recentList），宿主关闭时清空。
	 */
	abstract static class RecordListFragment extends Fragment {
		/**
		 * Wraps the rows() list, so refilling that list and calling notifyDataSetChanged updates
		 * the view.
		 */
		private ArrayAdapter<Object> mAdapter;

		/** 放行的列表 */
		abstract List<Object> rows();

		/** 这一页要列出的历史 */
		abstract List<SearchRecord> records(SearchHistoryDb db);

		final SearchFragmentActivity host() {
			return (SearchFragmentActivity) getActivity();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The empty text is set as the list's empty view, so it shows whenever the adapter has
			// no rows.
			FrameLayout root = new FrameLayout(getActivity());
			ListView list = new ListView(getActivity());
			TextView empty = new TextView(getActivity());
			empty.setText(R.string.search_history_empty);
			empty.setGravity(android.view.Gravity.CENTER);
			root.addView(list);
			root.addView(empty);
			list.setEmptyView(empty);
			mAdapter = new ArrayAdapter<Object>(getActivity(), android.R.layout.simple_list_item_1, rows());
			list.setAdapter(mAdapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The list has no header rows, so position indexes the adapter directly.
					Object row = mAdapter.getItem(position);
					// Searches through the host's top panel, which starts the results screen and
					// saves history.
					SearchPanel panel = host().getTopFragment();
					if (row != null && panel != null) {
						panel.search(row.toString());
					}
				}
			});
			return root;
		}

		@Override
		public void onResume() {
			super.onResume();
			// Clears and refills on every resume so rows match the database; an absent database
			// leaves the list empty.
			rows().clear();
			SearchHistoryDb db = host().getDbHelper();
			if (db != null) {
				rows().addAll(records(db));
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	/** 搜过的视频关键词 */
	public static class SuggestFragment extends RecordListFragment {
		@Override
		List<Object> rows() {
			return SearchFragmentActivity.historyList;
		}

		@Override
		List<SearchRecord> records(SearchHistoryDb db) {
			return db.getRecords(SearchHistoryDb.TYPE_VIDEO);
		}
	}

	/** 从微信打开时直接显示的视频搜索页：同样列出搜过的视频关键词，点一行即搜索视频 */
	public static class VideoResultFragment extends SuggestFragment {
	}

	/** 搜过的用户昵称 */
	public static class PeopleFragment extends RecordListFragment {
		@Override
		List<Object> rows() {
			// Shares historyList with SuggestFragment; each panel refills it on resume, so the
			// list holds whichever type was loaded last.
			return SearchFragmentActivity.historyList;
		}

		@Override
		List<SearchRecord> records(SearchHistoryDb db) {
			return db.getRecords(SearchHistoryDb.TYPE_PEOPLE);
		}
	}

	/** 输入时的提示：输入的词本身，再加上当前标签的历史里包含它的词（参数 key） */
	public static class KeywordFragment extends RecordListFragment {
		@Override
		List<Object> rows() {
			// Suggestion rows use recentList, separate from the history panels' list.
			return SearchFragmentActivity.recentList;
		}

		@Override
		List<SearchRecord> records(SearchHistoryDb db) {
			// The key argument comes from showTab; without arguments an empty key is used.
			String key = getArguments() == null ? "" : getArguments().getString("key", "");
			// The record type follows currentTab at resume time.
			int type = currentTab == 1 ? SearchHistoryDb.TYPE_PEOPLE : SearchHistoryDb.TYPE_VIDEO;
			List<SearchRecord> records = db.findRecords(type, key);
			// Walks backwards so remove(i) doesn't skip the element shifted into slot i; exact
			// matches go so the typed word appears once, at the top. Example: key cat with matches
			// [cat, cats] gives [cat (typed), cats].
			for (int i = records.size() - 1; i >= 0; i--) {
				if (key.equals(records.get(i).getKeyword())) {
					records.remove(i);
				}
			}
			SearchRecord typed = new SearchRecord();
			typed.setKeyword(key);
			typed.setType(type);
			// The typed word is always the first row, even when no history entry matches.
			records.add(0, typed);
			return records;
		}
	}
}
