/*
 * Shows one brand's videos in a two-column list whose header carries the brand name. The list base
 * class calls fetchMoreData with the number of items it already holds; this asks YKWebStore for
 * more videos of that brand and returns the result through onFetchMoreDataDone. Each cell is bound
 * through a ViewHolder stored in the cell's tag, and tapping a cell opens the player with that
 * item's video id.
 */
package com.youku.paike.ui.store;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.ui.utils.UiUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.youku.androidlib.net.ApiWebQueryHandler;
import com.youku.paike.R;
import com.youku.paike.domain.home.CoverData;
import com.youku.paike.ui.core.CustomWebListView;
import com.youku.paike.ui.core.HeaderView;
import com.youku.paike.utils.PKUtils;
import com.youku.paike.web.YKWebStore;

import java.util.List;

/**
 * 拍客->商店 品牌视频列表界面</br> 平铺展示某品牌下的所有视频
 */
public class StoreBrandVideosView extends CustomWebListView<CoverData> {

	private String mBrandName = "";
	/**
	 * Holds the holder of the cell bound most recently; getItemView reassigns it on every call, so
	 * it only refers to the right cell during that call.
	 */
	private ViewHolder holder = null;

	public StoreBrandVideosView(Context context, String brandName) {
		super(context, null);
		mBrandName = brandName;
		HeaderView headerView = new HeaderView(getContext());
		headerView.setCenterTitle(mBrandName);
		setNumColumns(2);
		setTitleView(headerView);
		setListPadding(0, UiUtils.dip2px(getContext(), 15), 0, 0);
		setBackgroundColor(Color.WHITE);
	}

	@Override
	protected CoverData getItem(int position) {
		return super.getItem(position);
	}

	@Override
	protected void onListItemClick(CoverData item) {
		PKUtils.go2Player(getContext(), item.getVid());
	}

	@Override
	protected void fetchMoreData(int baseTotal) {
		// baseTotal is passed along with the brand name, so the request can continue after the
		// items already shown.
		YKWebStore.get().FetchBrandVideos(mBrandName, baseTotal,
				new ApiWebQueryHandler<List<CoverData>>() {

					@Override
					public void onWebQueryOk(List<CoverData> mData,
							boolean hasmore) {
						onFetchMoreDataDone(mData, hasmore);

					}

					@Override
					public void onWebQueryError(String desc) {
						// On error it reports no data and no further pages.
						onFetchMoreDataDone(null, false);
					}

				});

	}

	@Override
	protected View getItemView(View oldView, ViewGroup parent,
			CoverData contentItem, int position) {
		// A new cell inflates the layout once and keeps its holder in the tag; a recycled cell
		// takes the holder back from the tag, so findViewById runs only once per cell.
		if (oldView == null) {
			oldView = LayoutInflater.from(getContext()).inflate(
					R.layout.store__share_list__item_view, null);
			holder = new ViewHolder(oldView);
			oldView.setTag(holder);
		} else {
			holder = (ViewHolder) oldView.getTag();
		}
		holder.update(contentItem);
		return oldView;
	}

	public class ViewHolder {
		private SimpleDraweeView videoCover;
		private ImageView deviceUploadView;
		private TextView videoSubTitle;
		private TextView videoDuration;
		private TextView videoTitle;
		private TextView videoPlayCount;

		public ViewHolder(View convertView) {
			videoCover = (SimpleDraweeView) convertView
					.findViewById(R.id.video_cover);
			deviceUploadView = (ImageView) convertView
					.findViewById(R.id.device_upload_indicator);
			videoSubTitle = (TextView) convertView.findViewById(R.id.video_desc);
			videoDuration = (TextView) convertView
					.findViewById(R.id.video_duration);
			videoTitle = (TextView) convertView.findViewById(R.id.video_title);
			videoPlayCount = (TextView) convertView
					.findViewById(R.id.video_playcount);
		}

		public void update(CoverData cd) {
			videoTitle.setText(cd.getTitle());
			String subTitle = cd.getSubtitle();
			// The literal text "null" counts as a missing subtitle; INVISIBLE hides the text but
			// keeps its space, so the cell layout keeps its height.
			if (subTitle == null || subTitle.equals("null")) {
				videoSubTitle.setVisibility(View.INVISIBLE);
			} else {
				videoSubTitle.setText(subTitle);
				videoSubTitle.setVisibility(View.VISIBLE);
			}
			// Play count and duration are formatted by PKUtils before display.
			videoPlayCount.setText("播放: "
					+ PKUtils.convertCount(cd.getPlayCount()));
			videoDuration.setText(PKUtils.formatDurationToString(cd
					.getDuration()));
			videoCover.setImageURI(Uri.parse(cd.getCoverURL()));
			// The upload indicator appears only when getDeviceUpload is exactly 1; any other value
			// sets it to GONE, which takes it out of the layout.
			if (cd.getDeviceUpload() == 1) {
				deviceUploadView.setVisibility(View.VISIBLE);
			} else {
				deviceUploadView.setVisibility(View.GONE);
			}

		}

	}
}
