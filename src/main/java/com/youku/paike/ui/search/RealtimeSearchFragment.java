/*
 * Shows live search suggestions for a key. newInstance stores the key in the fragment arguments.
 * onCreateView builds a list over mWords and starts a suggestion request; when the reply arrives
 * it replaces mWords and refreshes the adapter. Tapping a word checks the network, then opens
 * VideoSearchedActivity with the host activity's extras plus that word.
 */
package com.youku.paike.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.youku.androidlib.net.ApiWebQueryHandler;
import com.youku.androidlib.utils.NetWorkUtils;
import com.youku.paike.R;
import com.youku.paike.utils.PKUtils;
import com.youku.paike.web.YKWebStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the server's suggestions for the key typed so far; tapping one searches that word, as a
 * hot word does.
 */
public class RealtimeSearchFragment extends Fragment {
	private static final String REALTIME_SEARCH_KEY = "realtime_search_key";

	/**
	 * The adapter wraps this very list, so any change to it must be followed by
	 * notifyDataSetChanged before the list view shows it.
	 */
	private final List<String> mWords = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;

	public static RealtimeSearchFragment newInstance(String key) {
		RealtimeSearchFragment fragment = new RealtimeSearchFragment();
		Bundle args = new Bundle();
		args.putString(REALTIME_SEARCH_KEY, key);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search__realtime_fragment, container, false);
		ListView listView = (ListView) view.findViewById(R.id.realtime_search_list);
		mAdapter = new ArrayAdapter<String>(getActivity(), R.layout.search__realtime_layout, mWords);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// With no connection, only a tip is shown and no activity starts.
				if (!NetWorkUtils.isNetworkConnected(getActivity())) {
					PKUtils.showTips(getString(R.string.general__none_network));
				} else {
					Intent intent = new Intent(getActivity(), VideoSearchedActivity.class);
					// Copies the host activity's extras first so the search screen gets the same
					// context. The word is then added under the same key that hot words use.
					intent.putExtras(getActivity().getIntent());
					intent.putExtra(SearchTopFragment.HOT_VIDEO_KEY_WORD, mWords.get(position));
					startActivity(intent);
				}
			}
		});
		// The request runs every time the view is created, so recreating the view fetches the
		// suggestions again.
		fetchSuggestions(getArguments().getString(REALTIME_SEARCH_KEY));
		return view;
	}

	private void fetchSuggestions(String key) {
		YKWebStore.get().SearchSuggest(key, new ApiWebQueryHandler<List<String>>() {
			// Errors leave the list as it was, which is empty on the first load.
			@Override
			public void onWebQueryError(String reason) {
			}

			@Override
			public void onWebQueryOk(List<String> words, boolean hasMore) {
				// Each reply replaces the previous words instead of adding to them.
				mWords.clear();
				mWords.addAll(words);
				mAdapter.notifyDataSetChanged();
			}
		});
	}
}
