/*
 * Lays out the home screen as a header bar above a frame that stacks a loading overlay, an
 * empty/retry view and the channel pager. The constructor builds these views and calls initData.
 * initData fetches the channel list, adds one page per channel and records each channel's page
 * index in mChannelPageMap for showChannelPage. The three on...Ui methods choose which child of
 * the frame is shown as the request starts, succeeds or fails.
 */
package com.youku.paike.ui.home;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.youku.androidlib.net.ApiWebQueryHandler;
import com.youku.androidlib.utils.NetWorkUtils;
import com.youku.paike.R;
import com.youku.paike.domain.home.ChannelInfo;
import com.youku.paike.ui.core.CustomPagesView;
import com.youku.paike.ui.core.HeaderView;
import com.youku.paike.ui.core.WebListView;
import com.youku.paike.ui.search.SearchFragmentActivity;
import com.youku.paike.web.YKWebStore;

import java.util.HashMap;
import java.util.List;

public class HomeView extends LinearLayout {

	private FrameLayout mCenterView;
	private View mEmptyView;
	private View mLoadingView;
	/**
	 * Maps channel id to page index, for every channel tab.
	 */
	private HashMap<Integer, Integer> mChannelPageMap;
	private CustomPagesView mPagesView;

	public HomeView(final Context context) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(getResources().getColor(
				R.color.general__color__eeeeee));

		mChannelPageMap = new HashMap<Integer, Integer>();

		HeaderView headerView = new HeaderView(getContext());
		headerView.setCenterTitle(getResources().getString(
				R.string.general__share__home));
		headerView.setOnBackRes(R.drawable.general__header_view__logo);
		headerView.setOnBackListener(new HeaderView.OnBackListener() {
			@Override
			public boolean onBack() {
				return true;
			}
		});
		headerView.setRightIcon(R.drawable.general__home_topbar_search_icon);
		headerView.setRightIconOnclickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context,
						SearchFragmentActivity.class));
			}
		});

		addView(headerView, new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

		// On every tab switch, a newly selected page that is a WebListView gets refreshOnlyByEmpty
		// called on it.
		mPagesView = new CustomPagesView(getContext()) {
			@Override
			public void onSelectedTabChanged(int newIndex, int oldIndex) {
				super.onSelectedTabChanged(newIndex, oldIndex);

				View view = mPagesView.getPageView(newIndex);
				if (view != null && view instanceof WebListView) {
					((WebListView) view).refreshOnlyByEmpty();
				}
			}
		};

		mCenterView = new FrameLayout(getContext());

		mEmptyView = LayoutInflater.from(context).inflate(
				R.layout.general__web_empty_view, mCenterView, false);
		mLoadingView = LayoutInflater.from(context).inflate(
				R.layout.general__loading_overlay, mCenterView, false);

		// Sets the starting visibility: loading overlay visible, empty view gone.
		onLoadingdUi();

		// Tapping the empty text retries: initData sends the channel request again, and the
		// loading overlay stays up until it answers.
		mEmptyView.findViewById(R.id.empty_text).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						initData();
						onLoadingdUi();
					}
				});

		mCenterView.addView(mEmptyView, new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		mCenterView.addView(mLoadingView, new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		mCenterView.addView(mPagesView, new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		// Height 0 with weight 1 lets the frame take all the vertical space left below the header.
		addView(mCenterView, new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

		initData();
	}

	/**
	 * channelId must belong to a channel added by a successful initData, because the page index
	 * comes from mChannelPageMap.
	 */
	public void showChannelPage(int channelId) {
		mPagesView.setSelectedPage(mChannelPageMap.get(channelId));
	}

	/**
	 * All three children fill the frame, so the one brought to front is what the user sees;
	 * visibility also hides the other overlay.
	 */
	private void onLoadingdUi() {
		mLoadingView.setVisibility(View.VISIBLE);
		mEmptyView.setVisibility(View.GONE);
		mCenterView.bringChildToFront(mLoadingView);
	}

	private void onLoadSuccessUi() {
		mLoadingView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);
		mCenterView.bringChildToFront(mPagesView);
	}

	private void onLoadFailedUi() {
		mLoadingView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.VISIBLE);
		mCenterView.bringChildToFront(mEmptyView);
	}

	/**
	 * Cache is enabled, and a connected network forces a refresh. On success, pages are added in
	 * two passes: channels with homepage 1 first, as PrimaryChannelView, then all others as
	 * NormalChannelView, each pass in list order.
	 */
	private void initData() {
		YKWebStore.get().FetchRootCategories(
				new ApiWebQueryHandler<List<ChannelInfo>>() {

					@Override
					public boolean isCacheEnable() {
						return true;
					}

					@Override
					public boolean forceRefresh() {
						return NetWorkUtils.isNetworkConnected(getContext());
					}

					@Override
					public void onWebQueryOk(List<ChannelInfo> rc,
							boolean hasmore) {
						for (ChannelInfo ci : rc) {
							if (ci.getHomepage() == 1) {
								mPagesView.addPageView(
										new PrimaryChannelView(getContext(),
												ci.getId()), ci.getName());
								// The new page's index is the page count minus one. For example,
								// channels A (homepage 0), B (1) and C (0) give B index 0, A index
								// 1 and C index 2.
								mChannelPageMap.put(ci.getId(), mPagesView.getPageCount() - 1);
							}
						}

						ChannelInfo tempChannelInfo = null;
						for (int i = 0; i < rc.size(); i++) {
							tempChannelInfo = rc.get(i);
							if (tempChannelInfo.getHomepage() != 1) {
								mPagesView
										.addPageView(
												new NormalChannelView(
														getContext(),
														tempChannelInfo.getId()),
												tempChannelInfo.getName());
								mChannelPageMap.put(tempChannelInfo.getId(),
										mPagesView.getPageCount() - 1);
							}
						}

						onLoadSuccessUi();
					}

					@Override
					public void onWebQueryError(String errorMessage) {
						onLoadFailedUi();
					}
				});
	}

}
