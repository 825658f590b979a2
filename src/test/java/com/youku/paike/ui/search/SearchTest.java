/*
 * Tests search in Robolectric against the seeded server: hot words, typed suggestions, the results
 * list with its sort and time filters, and opening details. Activities are not started
 * automatically, so each step takes the intent a tap produced from the activity shadow and builds
 * the next activity from it with buildActivity and setup. awaitTitles polls until both the list's
 * titles and the result-count line match the expected videos, since results arrive after server
 * calls.
 */
package com.youku.paike.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.paike.Await;
import com.youku.paike.R;
import com.youku.paike.Screens;
import com.youku.paike.TestServer;
import com.youku.paike.domain.details.Constant;
import com.youku.paike.ui.common.VideoDetailsActivity;
import com.youku.paike.ui.home.HomeView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 搜索：热词、输入联想、搜索结果、排序和时间筛选、打开详情。"骑行" 在种子数据里正好对应两个视频：
 * 西湖骑行一圈（标题含关键词）和山地车速降（只有标签含关键词，但播放更多）。
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@BeforeClass
	public static void startServer() {
		// Starts the shared server once, before any activity is built.
		TestServer.get();
	}

	@Test
	public void hotWordsSuggestionsSearchSortAndDetails() {
		// 首页顶栏的搜索图标打开搜索页
		Activity paiKe = Screens.launch();
		// The search page is opened from the right icon in the home header.
		Screens.find(paiKe.getWindow().getDecorView(), HomeView.class)
				.findViewById(R.id.general__header_view__right_icon).performClick();
		Intent opened = shadowOf(paiKe).getNextStartedActivity();
		assertEquals(SearchFragmentActivity.class.getName(), opened.getComponent().getClassName());
		// The activity is built from the intent that was started, so any extras it carries reach
		// the search page.
		final SearchFragmentActivity search = Robolectric.buildActivity(SearchFragmentActivity.class, opened)
				.setup().get();
		Await.until("the hot words show", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Hot words take fixed slots in seeded order: 滑雪 is in the first slot and 骑行 in
				// the fifth; the recommendation frame must also be visible.
				return "滑雪".equals(text(search.findViewById(R.id.text1)))
						&& search.findViewById(R.id.video_recommend_frame).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("骑行", text(search.findViewById(R.id.text5)));

		EditText box = (EditText) search.findViewById(R.id.editext_content);
		box.setText("骑行");
		// Only the title match 西湖骑行一圈 is suggested; the video whose keyword appears only in its
		// tags is left out of the suggestions.
		Await.until("the suggestions show", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView list = (ListView) search.findViewById(R.id.realtime_search_list);
				return list != null && list.getAdapter().getCount() == 1
						&& "西湖骑行一圈".equals(list.getAdapter().getItem(0));
			}
		});

		// Enter starts the results page with the typed keyword as an extra.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Intent searched = shadowOf(search).getNextStartedActivity();
		assertEquals("骑行", searched.getStringExtra(SearchTopFragment.HOT_VIDEO_KEY_WORD));

		final VideoSearchedActivity results = Robolectric.buildActivity(VideoSearchedActivity.class, searched)
				.setup().get();
		final SearchedVideoListView list = (SearchedVideoListView) results.findViewById(R.id.searched_video_list);
		// By default the title match comes first.
		awaitTitles(results, list, "西湖骑行一圈", "山地车速降");
		assertEquals("共找到2个视频", text(results.findViewById(R.id.search_result_text)));

		// The top-right entry opens the filter panel; sorting by plays moves 山地车速降 first.
		results.findViewById(R.id.right_top_layout).performClick();
		assertEquals(View.VISIBLE, results.findViewById(R.id.search_filter_layout).getVisibility());
		results.findViewById(R.id.text_play).performClick();
		awaitTitles(results, list, "山地车速降", "西湖骑行一圈");

		((View) list.getItemView(1).getParent()).performClick();
		Intent details = shadowOf(results).getNextStartedActivity();
		assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("v1003", details.getStringExtra(Constant.VIDEOINFO_VID));
	}

	@Test
	public void blankTextStartsNoSearchAndTheSearchIconSearches() {
		SearchFragmentActivity search = Robolectric.buildActivity(SearchFragmentActivity.class).setup().get();
		EditText box = (EditText) search.findViewById(R.id.editext_content);
		// Text made only of spaces is treated as blank: neither the search button nor Enter starts
		// anything.
		box.setText("  ");
		search.findViewById(R.id.search).performClick();
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertNull(shadowOf(search).getNextStartedActivity());

		box.setText("猫");
		// The magnifier icon searches with the typed text as well.
		search.findViewById(R.id.image_search).performClick();
		Intent searched = shadowOf(search).getNextStartedActivity();
		assertEquals(VideoSearchedActivity.class.getName(), searched.getComponent().getClassName());
		assertEquals("猫", searched.getStringExtra(SearchTopFragment.HOT_VIDEO_KEY_WORD));
	}

	@Test
	public void theTimeFilterNarrowsTheResultsAndThePanelCloses() {
		// 点热词"猫"：三个视频，只有橘猫拆家记录是一天内发布的
		final SearchFragmentActivity search = Robolectric.buildActivity(SearchFragmentActivity.class).setup().get();
		Await.until("the hot words show", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "猫".equals(text(search.findViewById(R.id.text4)));
			}
		});
		// The fourth hot word, 猫, is tapped directly, and its results page is built from the
		// started intent.
		search.findViewById(R.id.text4).performClick();
		final VideoSearchedActivity results = Robolectric
				.buildActivity(VideoSearchedActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
		SearchedVideoListView list = (SearchedVideoListView) results.findViewById(R.id.searched_video_list);
		awaitTitles(results, list, "橘猫拆家记录", "两只猫抢一个窝", "猫咪第一次见雪");

		results.findViewById(R.id.right_top_layout).performClick();
		// The one-day filter leaves only the video published within a day.
		results.findViewById(R.id.text_one_day).performClick();
		awaitTitles(results, list, "橘猫拆家记录");

		results.findViewById(R.id.right_top_layout).performClick();
		// Tapping the top-right entry again closes the panel; the wait is for it to become GONE.
		Await.until("the filter panel closes", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return results.findViewById(R.id.search_filter_layout).getVisibility() == View.GONE;
			}
		});
	}

	private static void awaitTitles(final VideoSearchedActivity results, final SearchedVideoListView list,
			String... expected) {
		// The expected titles are kept in order, so the sort order is checked too.
		final List<String> want = Arrays.asList(expected);
		Await.until("the results are " + want, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The titles are rebuilt on each poll because the list's items change as results
				// arrive.
				List<String> titles = new ArrayList<String>();
				for (int i = 0; i < list.getItemCount(); i++) {
					titles.add(text(list.getItemView(i).findViewById(R.id.text_title)));
				}
				return titles.equals(want) && text(results.findViewById(R.id.search_result_text))
						.equals("共找到" + want.size() + "个视频");
			}
		});
	}

	private static String text(View view) {
		// Casts without checking, so a view that is not a TextView throws ClassCastException.
		return ((TextView) view).getText().toString();
	}
}
