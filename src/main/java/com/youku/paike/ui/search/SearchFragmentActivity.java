/*
 * Hosts the search screen. The top search fragment is declared in the layout, and the content area
 * is swapped by that fragment, starting with hot videos. The activity owns the static hot keyword
 * cache that HotVideoFragment reads and writes, and clears it when destroyed. The finish receiver
 * is unregistered only if it was created.
 */
package com.youku.paike.ui.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.youku.paike.R;

import java.util.ArrayList;

public class SearchFragmentActivity extends FragmentActivity {

	public static ArrayList<String> listHotVideos = new ArrayList<String>();
	private BroadcastReceiver finishReceiver;
	public static final String search_finish_receiver = "com.youku.paike.search_finish_receiver";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search__activity_fragment_layout);
		// findFragmentById works here only because setContentView has just inflated the layout
		// that declares this fragment.
		SearchTopFragment searchTopFragment = (SearchTopFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_tab);
		searchTopFragment.goToRecommentVideo();
	}
	
	private void registerFinishReceiver() {

		finishReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		registerReceiver(finishReceiver, new IntentFilter(search_finish_receiver));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the static list makes the next search screen fetch fresh keywords.
		listHotVideos.clear();
		if (finishReceiver != null)
			unregisterReceiver(finishReceiver);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
