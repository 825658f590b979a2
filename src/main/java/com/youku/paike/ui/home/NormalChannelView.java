/*
 * Shows a two-column list of one non-homepage channel's videos. The base CustomWebListView calls
 * fetchMoreData, which asks YKWebStore for the channel's category data and passes its items and
 * more-flag back through onFetchMoreDataDone. getItemView binds each CoverData to a recycled row
 * through ViewHolder. A tap on a row opens the player with that video's vid.
 */
package com.youku.paike.ui.home;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.ui.utils.UiUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.youku.androidlib.net.ApiWebQueryHandler;
import com.youku.androidlib.utils.Logger;
import com.youku.androidlib.utils.NetWorkUtils;
import com.youku.paike.R;
import com.youku.paike.domain.home.CategoryData;
import com.youku.paike.domain.home.CoverData;
import com.youku.paike.ui.core.CustomWebListView;
import com.youku.paike.ui.core.WebListView;
import com.youku.paike.utils.PKUtils;
import com.youku.paike.web.YKWebStore;

public class NormalChannelView extends CustomWebListView<CoverData> {

	private CategoryData mCategoryData;
	private int mChannelId;
	/**
	 * Set by a tap on the empty view so the next request is forced. It is cleared when that
	 * request answers, whether it succeeds or fails.
	 */
	private boolean needForceRefresh = false;

	LayoutInflater mInflater;

	/**
	 * Holds only the holder bound most recently by getItemView; each row keeps its own holder in
	 * its tag.
	 */
	ViewHolder holder;

	public NormalChannelView(Context context, int channelId) {
		super(context);
		mChannelId = channelId;

		mInflater = LayoutInflater.from(getContext());
		setNumColumns(2);
		// Adds 10dp of padding on the left, top and right, and none at the bottom.
		setListPadding(UiUtils.dip2px(context, 10.0f), UiUtils.dip2px(context, 10.0f),
				UiUtils.dip2px(context, 10.0f), 0);
	}

	@Override
	protected void onListItemClick(CoverData itemData) {
		Logger.d("NormalChannelView onListItemClick");
		PKUtils.go2Player(getContext(), itemData.getVid());

	}

	@Override
	protected void onClearAllItems() {
		super.onClearAllItems();
		// Drops the last category response together with the list's items.
		mCategoryData = null;
	}

	@Override
	protected View getEmptyView() {
		View emptyView = LayoutInflater.from(getContext()).inflate(
				R.layout.general__web_empty_view, this, false);

		emptyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				needForceRefresh = true;
				refresh();
			}
		});
		return emptyView;
	}

	@Override
	protected void fetchMoreData(int suggestedCount) {
		YKWebStore.get().FetchCategoryData(mChannelId,
				new ApiWebQueryHandler<CategoryData>() {

					@Override
					public void onWebQueryOk(CategoryData rc, boolean hasmore) {

						mCategoryData = rc;
						needForceRefresh = false;
						onFetchMoreDataDone(mCategoryData.getData(),
								mCategoryData.hasMore());
					}

					@Override
					public void onWebQueryError(String errorMessage) {
						needForceRefresh = false;
						// A failure still ends the fetch, reporting no items and no more data.
						onFetchMoreDataDone(null, false);
					}

					@Override
					public boolean isCacheEnable() {
						return true;
					}

					@Override
					public boolean forceRefresh() {
						// The request is forced after an empty-view tap, or during a pull refresh
						// while the network is connected; in every other case the cache is
						// allowed.
						return needForceRefresh
								|| (NetWorkUtils
										.isNetworkConnected(getContext()) && (getPullRefreshState() == WebListView.PullRefreshState.REFRESHING));
					}
				});

	}

	@Override
	protected View getItemView(View convertView, ViewGroup parent,
			CoverData itemData, int position) {
		// A new row is inflated and its holder stored in the tag; a recycled row reuses the holder
		// from its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.home__normal_channel_item_view, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.update(itemData);
		return convertView;
	}

	public class ViewHolder {
		private SimpleDraweeView videoCover;
		private ImageView deviceUploadView;
		private TextView videoSubTitle;
		private TextView videoDuration;
		private TextView videoTitle;
		private TextView videoPlayCount;

		public ViewHolder(View convertView) {
			this.videoCover = (SimpleDraweeView) convertView
					.findViewById(R.id.video_cover);
			this.deviceUploadView = (ImageView) convertView
					.findViewById(R.id.device_upload_indicator);
			this.videoSubTitle = (TextView) convertView
					.findViewById(R.id.video_desc);
			this.videoDuration = (TextView) convertView
					.findViewById(R.id.video_duration);
			this.videoTitle = (TextView) convertView
					.findViewById(R.id.video_title);
			this.videoPlayCount = (TextView) convertView
					.findViewById(R.id.video_playcount);
		}

		public void update(CoverData cd) {
			this.videoTitle.setText(cd.getTitle());
			String subtitle = cd.getSubtitle();
			// A null subtitle or the literal text "null" hides the subtitle as INVISIBLE, which
			// keeps its space in the layout.
			if (subtitle == null || subtitle.equals("null")) {
				this.videoSubTitle.setVisibility(View.INVISIBLE);
			} else {
				this.videoSubTitle.setVisibility(View.VISIBLE);
				this.videoSubTitle.setText(subtitle);
			}
			this.videoPlayCount.setText("播放: "+PKUtils.convertCount(cd.getPlayCount()));
			this.videoDuration.setText(PKUtils.formatDurationToString(cd
					.getDuration()));
			this.videoCover.setImageURI(Uri.parse(cd.getCoverURL()));
			// Only a deviceUpload value of 1 shows the indicator; any other value removes it with
			// GONE.
			if (cd.getDeviceUpload() == 1) {
				this.deviceUploadView.setVisibility(View.VISIBLE);
			} else {
				this.deviceUploadView.setVisibility(View.GONE);
			}
		}
	}

}
