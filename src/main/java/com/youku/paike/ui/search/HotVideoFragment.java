/*
 * Shows up to seven hot search keywords in fixed text views, and tapping one opens
 * VideoSearchedActivity with that keyword. The keywords are cached in the static
 * SearchFragmentActivity.listHotVideos. When the cache already holds keywords, the views are
 * filled at once. Otherwise they are fetched through YKWebStore.SearchRecommend, with a progress
 * bar shown until the reply arrives. The activity field is set in onActivityCreated, which comes
 * after onCreateView, and it is used only when a keyword is tapped.
 */
package com.youku.paike.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youku.androidlib.net.ApiWebQueryHandler;
import com.youku.androidlib.utils.NetWorkUtils;
import com.youku.paike.R;
import com.youku.paike.utils.PKUtils;
import com.youku.paike.web.YKWebStore;

import java.util.ArrayList;
import java.util.List;

public class HotVideoFragment extends Fragment {

	private SearchFragmentActivity activity;
	private static final int SEARCH_HOT_VIDEO_BEGIN = 0;
	private static final int SEARCH_HOT_VIDEO_SUCCESS = 1;
	private static final int SEARCH_HOT_VIDEO_FAIL = 2;

	private View hotWordFrame;
	private ProgressBar progressBar;

	private AnimationSet animationInSet;
	private AnimationSet animationInSet2;
	/**
	 * The order of this list matches text1 to text7, and the click listener uses that position to
	 * read the tapped keyword.
	 */
	private ArrayList<TextView> textLists = new ArrayList<TextView>();
	private static final int RTP = 2;
	private static final int RTS = 1;

	private static final int SCALE_DURATION_TIME = 3000;
	private static final int SCALE2_DURATION_TIME = 2000;
	private static final int TI = 1000;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search__hot_video_fragment,
				container, false);
		initViews(view);

		// The cache is emptied in SearchFragmentActivity.onDestroy, so a fragment recreated within
		// the same activity reuses the keywords without fetching them again.
		if (SearchFragmentActivity.listHotVideos.size() > 0) {
			upDateView();
		} else {
			initData();
		}
		setListener();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (SearchFragmentActivity) getActivity();
	}

	private void upDateView() {
		// The loop stops at the shorter list, so 10 keywords fill all seven views, while 3
		// keywords fill only text1 to text3 and leave the rest with their layout text.
		for (int i = 0; i < SearchFragmentActivity.listHotVideos.size() && i < textLists.size(); i++) {
			textLists.get(i).setText(SearchFragmentActivity.listHotVideos.get(i));
		}
	}

	private int getRandomNum() {
		int min = 0;
		int max = SearchFragmentActivity.listHotVideos.size() - 1;
		int temp = (int) Math.round(Math.random() * (max - min) + min);
		return temp;
	}

	private void startAnimation() {
		int temp = getRandomNum();
		int temp2 = getRandomNum();
		while (temp2 == temp) {
			temp2 = getRandomNum();
		}
		final int temp3 = temp2;
		textLists.get(temp3).startAnimation(animationInSet2);
		textLists.get(temp).startAnimation(animationInSet);
	}
	
	private void initViews(View view) {
		textLists.add((TextView) view.findViewById(R.id.text1));
		textLists.add((TextView) view.findViewById(R.id.text2));
		textLists.add((TextView) view.findViewById(R.id.text3));
		textLists.add((TextView) view.findViewById(R.id.text4));
		textLists.add((TextView) view.findViewById(R.id.text5));
		textLists.add((TextView) view.findViewById(R.id.text6));
		textLists.add((TextView) view.findViewById(R.id.text7));
		progressBar = (ProgressBar) view.findViewById(R.id.progress_load);
		hotWordFrame = view.findViewById(R.id.video_recommend_frame);

		// Both sets are built once and reused, one at 3000 ms and one at 2000 ms.
		animationInSet = getScaleIn(SCALE_DURATION_TIME);
		animationInSet2 = getScaleIn(SCALE2_DURATION_TIME);
	}

	private void setListener() {
		for (int i = 0; i < textLists.size(); i++) {
			textLists.get(i).setOnClickListener(onClickListener);
		}
	}

	private AnimationSet getRotateIn() {
		AnimationSet set = new AnimationSet(true);
		RotateAnimation ra = new RotateAnimation(0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
		set.addAnimation(ra);
		set.addAnimation(aa);
		set.setDuration(TI);
		return set;
	}

	/**
	 * The view scales both axes from 0 to full size around its centre (pivot 0.5 of itself) while
	 * fading in from transparent. The duration is applied to the whole set, and AnimationSet(true)
	 * makes both parts share one interpolator.
	 */
	private AnimationSet getScaleIn(int duration) {
		AnimationSet set = new AnimationSet(true);
		ScaleAnimation sa = new ScaleAnimation(0.0f, 1.0f, 0f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
		set.addAnimation(sa);
		set.addAnimation(aa);
		set.setDuration(duration);
		return set;
	}

	private AnimationSet getScaleOut(int duration) {
		AnimationSet set = new AnimationSet(true);
		ScaleAnimation sa = new ScaleAnimation(1.0f, 0f, 1.0f, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		AlphaAnimation aa = new AlphaAnimation(1.0f, 0f);
		set.addAnimation(sa);
		set.addAnimation(aa);
		set.setDuration(duration);
		return set;
	}
	
	/**
	 * Each view id maps to the same position in textLists; an id not listed leaves keyWord null,
	 * and that null is still passed as the extra.
	 */
	final View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			String keyWord = null;
			switch (v.getId()) {
			case R.id.text1:
				keyWord = textLists.get(0).getText().toString();
				break;
			case R.id.text2:
				keyWord = textLists.get(1).getText().toString();
				break;
			case R.id.text3:
				keyWord = textLists.get(2).getText().toString();
				break;
			case R.id.text4:
				keyWord = textLists.get(3).getText().toString();
				break;
			case R.id.text5:
				keyWord = textLists.get(4).getText().toString();
				break;
			case R.id.text6:
				keyWord = textLists.get(5).getText().toString();
				break;
			case R.id.text7:
				keyWord = textLists.get(6).getText().toString();
				break;
			}
			
			// The network is checked when the keyword is tapped; when offline, only a tip is shown
			// and nothing is opened.
			if (!NetWorkUtils.isNetworkConnected(getActivity())) {
				PKUtils.showTips(getString(R.string.general__none_network));
			} else{
				intent.setClass(activity, VideoSearchedActivity.class);
				// The hosting activity's extras are copied first, so the keyword extra added next
				// is set last and takes precedence.
				intent.putExtras(activity.getIntent());
				intent.putExtra(SearchTopFragment.HOT_VIDEO_KEY_WORD, keyWord);
				activity.startActivity(intent);
			}
		}
	};

	private void initData() {
		progressBar.setVisibility(View.VISIBLE);
		hotWordFrame.setVisibility(View.GONE);
		YKWebStore.get().SearchRecommend(
				new ApiWebQueryHandler<List<String>>() {

					@Override
					public void onWebQueryError(String reason) {
						// On error the frame is shown with whatever text the views already hold;
						// the cache stays empty, so the next fragment creation fetches again.
						progressBar.setVisibility(View.GONE);
						hotWordFrame.setVisibility(View.VISIBLE);
					}

					@Override
					public void onWebQueryOk(List<String> json, boolean hasMore) {
						progressBar.setVisibility(View.GONE);
						hotWordFrame.setVisibility(View.VISIBLE);
						// The cast assumes the handler delivers an ArrayList; the static cache is
						// replaced by this reference rather than filled.
						SearchFragmentActivity.listHotVideos = (ArrayList<String>) json;
						upDateView();
					}
				});
	}
}
