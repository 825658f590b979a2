/*
 * Search bar at the top of the search screen, and it drives the content area below it. Emptying
 * the text switches back to the hot video list. Non-empty text, at most once per second, shows a
 * RealtimeSearchFragment for that text. Submitting non-blank text with the search icon, the search
 * label or Enter opens VideoSearchedActivity with the keyword under HOT_VIDEO_KEY_WORD. The static
 * searchState is shared across instances, and only its value 0 enables suggestions and sets up
 * that search intent.
 */
package com.youku.paike.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.paike.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

public class SearchTopFragment extends Fragment {

	private final static int SEARCH_PEOPLE_BEGIN = 3;
	private final static int SEARCH_PEOPLE_FAILER = 4;
	private final static int SEARCH_PEOPLE_SUCCESS = 5;
	private final static int SEARCH_VIDEO_BEGIN = 0;
	private final static int SEARCH_VIDEO_FAILER = 1;
	private final static int SEARCH_VIDEO_SUCCESS = 2;

	/*
	 * 搜索人的状态 0 表示搜索视频 1 表示搜索人
	 */
	public final static int SEARCH_VIDEO_STATE = 0;
	public final static int SEARCH_PEOPLE_STATE = 1;

	private final static int HOT_VIDEO_FRAME = 0;
	private final static int REALTIME_SEARCH_FRAME = 2;

	/**
	 * This starts at 0, so the first non-empty edit always passes the one-second throttle.
	 */
	private long lastTime;
	private EditText editTextContent;

	/*
	 * 实时搜索的key
	 */
	private String realSearchKey;

	private static final long SEARCH_DEFAULT_TIME = 1000;

	public static final String HOT_VIDEO_KEY_WORD = "HOT_VIDEO_KEY_WORD";

	private SearchFragmentActivity activity;
	private ImageView iamgeDelete, imageSearch;
	private TextView searchTextView;

	public static int searchState = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search__topbar_fragment,
				container, false);
		initViews(view);
		setListener();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// With text present, the field is made focusable and the keyboard is shown after a delay;
		// otherwise the keyboard is hidden.
		if (editTextContent == null) {
			hideInputMethod();
		} else {
			String s = editTextContent.getText().toString();
			if (s != null && s.length() > 0) {
				editTextContent.setFocusable(true);
				displayInputMethod();
			} else {
				hideInputMethod();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (SearchFragmentActivity) getActivity();
	}

	private void initViews(View view) {
		searchTextView = (TextView) view.findViewById(R.id.search);
		iamgeDelete = (ImageView) view.findViewById(R.id.image_delete);
		imageSearch = (ImageView) view.findViewById(R.id.image_search);
		editTextContent = (EditText) view.findViewById(R.id.editext_content);
		editTextContent.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
	}

	private void setListener() {
		searchTextView.setOnClickListener(onClickListener);
		imageSearch.setOnClickListener(onClickListener);
		editTextContent.setOnClickListener(onClickListener);
		iamgeDelete.setOnClickListener(onClickListener);
		editTextContent.setOnKeyListener(onKeyListener);
		editTextContent.addTextChangedListener(textWacther);
	}

	final View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.image_search:
			case R.id.search:
				search();
				break;
			// Tapping a field that holds non-blank text reopens the suggestions for that text
			// without the throttle.
			case R.id.editext_content:
				String nowSearch = editTextContent.getText().toString();
				if (nowSearch.trim().length() > 0) {
					realSearchKey = nowSearch.toString();
					if (searchState == 0) {
						searchSuggestKeyState();
					}
				}				
				break;
			case R.id.image_delete:
				clearEditContent();
				break;
			}
		}

	};

	private void clearEditContent() {
		editTextContent.setText("");
	}

	final View.OnKeyListener onKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the key-down of Enter triggers a search, so one press searches once; returning
			// true consumes the event.
			if ((KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN)) {
				search();
				return true;
			}
			return false;
		}
	};

	private void search() {
		String  nowSearch = editTextContent.getText().toString();
		// Blank or whitespace-only text is ignored.
		if (nowSearch != null
				&& nowSearch.trim().length() != 0) {
				searchKeyState(nowSearch);
		}
	}

	private String getSysNowTime() {

		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:MM:ss");
		String formatTime = format.format(System.currentTimeMillis());
		return formatTime;
	}

	final TextWatcher textWacther = new TextWatcher() {
		// These record the length before each edit, so a field that was cleared can be told from
		// one that was already empty. Deleting "a" gives 1 then 0, which shows the hot video list.
		// Calling setText("") on an empty field gives 0 then 0, which does nothing.
		int beforeChangeLength = 0;
		int onTextChangeLength = 0;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() == 0) {
				if (beforeChangeLength != 0) {
					if (SearchTopFragment.searchState == SEARCH_VIDEO_STATE) {
						changeFrame(HOT_VIDEO_FRAME);
					}
				}
			} else {
				long time = System.currentTimeMillis();
				// Edits at t=0, 400 and 1100 ms update suggestions at 0 and 1100 only; text typed
				// in between shows up only when a later edit passes this check.
				if (time - lastTime >= SEARCH_DEFAULT_TIME) {
					lastTime = time;
					realSearchKey = s.toString();
					if (searchState == 0) {
						searchSuggestKeyState();
					}
				}				
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			beforeChangeLength = s.length();
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}
	};

	/*
	 * 切换到实时搜索页面
	 */
	private void searchSuggestKeyState() {
		
		changeFrame(REALTIME_SEARCH_FRAME);
	}
	
	

	private void searchKeyState(String nowSearch) {
		Intent intent = new Intent();
		if (searchState == 0) {
			intent.setClass(activity, VideoSearchedActivity.class);
			// The hosting activity's extras are forwarded, and the typed keyword is added under
			// the same key HotVideoFragment uses.
			intent.putExtras(activity.getIntent());
			intent.putExtra(HOT_VIDEO_KEY_WORD, nowSearch);
		}
		activity.startActivity(intent);
	}

	private void changeFrame(int frameClass) {
		FragmentManager fm = getFragmentManager();
		// getFragmentManager returns null while the fragment is not attached, and the switch is
		// then skipped.
		if (fm != null) {
			FragmentTransaction ft = fm.beginTransaction();
			switch (frameClass) {
			case HOT_VIDEO_FRAME:
				ft.replace(R.id.fragment_content, new HotVideoFragment());
				break;

			case REALTIME_SEARCH_FRAME:
				// A new fragment is created for each switch, carrying the realSearchKey of that
				// moment, and it replaces the content area.
				Fragment realtimeSearchFragment = RealtimeSearchFragment.newInstance(realSearchKey);
				ft.replace(R.id.fragment_content, realtimeSearchFragment);
			default:
				break;
			}
			ft.commit();

		}

	}

	/**
	 * SearchFragmentActivity calls this from onCreate to show the hot video list first.
	 */
	public void goToRecommentVideo() {
		changeFrame(HOT_VIDEO_FRAME);
	}

	private void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getActivity().getCurrentFocus();
		// Hiding the keyboard needs the window token of a focused view; with no focus, nothing is
		// done.
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	// 唤醒输入法
	private void displayInputMethod() {
		// The keyboard is requested 500 ms later on the Timer's thread. Flag 1 is
		// InputMethodManager.SHOW_IMPLICIT. The timer cancels itself after its single run so its
		// thread ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) editTextContent
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editTextContent, 1);
				timer.cancel();
			}
		}, 500);
	}
}
