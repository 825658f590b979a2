/*
 * Lists the store's videos grouped by brand in two columns. fetchData asks YKWebStore for the
 * brand list, stores it in mBrandsData and then calls onFetchDateDone. The group count, group
 * sizes, headers and cells are all read from that list. Tapping a group header pushes a
 * StoreBrandVideosController for that brand, and tapping a cell opens the player with that video's
 * id.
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

import com.app.core.app.ManagedContext;
import com.app.core.app.ManagedContextBase;
import com.facebook.drawee.view.SimpleDraweeView;
import com.youku.androidlib.net.ApiWebQueryHandler;
import com.youku.paike.PaiKeFrameFeature;
import com.youku.paike.R;
import com.youku.paike.domain.home.CoverData;
import com.youku.paike.domain.store.BrandsData;
import com.youku.paike.ui.core.GroupWebListView;
import com.youku.paike.ui.core.HeaderView;
import com.youku.paike.utils.PKUtils;
import com.youku.paike.web.YKWebStore;

import java.util.List;

/**
 * 按品牌分组展示YKStore的品牌视频列表
 * 
 */
public class StoreBrandsView extends GroupWebListView {

	/**
	 * Stays null until a fetch succeeds and is set back to null on error; while it is null,
	 * getGroupNum and getGroupSpace report zero.
	 */
	private List<BrandsData> mBrandsData = null;
	LayoutInflater mInflater = null;
	/**
	 * Both holder fields point to the holder of the view bound most recently and are overwritten
	 * on every bind call.
	 */
	private CustomGroupTitleViewHolder mCustomGroupTitleViewHolder;
	private CustomGroupItemViewHolder mCustomGroupItemViewHolder;

	public StoreBrandsView(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		HeaderView headerView = new HeaderView(getContext());
		headerView.setCenterTitle(getResources().getString(
				R.string.store__hot_videoes));
		setNumColumns(2);
		setTitleView(headerView);
		setBackgroundColor(Color.WHITE);
	}

	@Override
	protected void fetchData(int totalCount) {
		YKWebStore.get().FetchStoreBrandsData(
				new ApiWebQueryHandler<List<BrandsData>>() {

					@Override
					public void onWebQueryError(String desc) {
						// Clearing the list on error makes the view report no groups once the done
						// callback runs.
						mBrandsData = null;
						onFetchDateDone();
					}

					@Override
					public void onWebQueryOk(List<BrandsData> mData,
							boolean hasmore) {
						mBrandsData = mData;
						onFetchDateDone();

					}
				});
	}

	@Override
	protected int getGroupNum() {
		return mBrandsData == null ? 0 : mBrandsData.size();
	}

	@Override
	protected int getGroupSpace(int groupIndex) {
		// A group's size is the length of its brand's video list; for example, a brand with 5
		// videos gives 5 child cells.
		return mBrandsData == null ? 0 : mBrandsData.get(groupIndex)
				.getDataList().size();
	}

	@Override
	protected View getGroupView(int groupIndex, View convertView,
			ViewGroup parent) {
		// A new header view is inflated once and keeps its holder in the tag; a recycled one reads
		// the holder back from the tag.
		if (convertView == null) {
			mCustomGroupTitleViewHolder = new CustomGroupTitleViewHolder();
			convertView = mInflater.inflate(
					R.layout.store__share_list__group_view, null);
			mCustomGroupTitleViewHolder.tvGroupName = (TextView) convertView
					.findViewById(R.id.channel_group_name);
			convertView.setTag(mCustomGroupTitleViewHolder);
		} else {
			mCustomGroupTitleViewHolder = (CustomGroupTitleViewHolder) convertView
					.getTag();
		}
		mCustomGroupTitleViewHolder.tvGroupName.setText(mBrandsData
				.get(groupIndex).getBrand());
		return convertView;
	}

	@Override
	protected View getChildItemView(int groupIndex, int childIndex,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.store__share_list__item_view, null);
			mCustomGroupItemViewHolder = new CustomGroupItemViewHolder(
					convertView);
			convertView.setTag(mCustomGroupItemViewHolder);
		} else {
			mCustomGroupItemViewHolder = (CustomGroupItemViewHolder) convertView
					.getTag();
		}
		// The holder reads the item from mBrandsData using both indices, so binding always uses
		// the current list.
		mCustomGroupItemViewHolder.update(groupIndex, childIndex);

		// With the two columns set in the constructor, even-indexed cells get 5dp on the left and
		// odd-indexed cells get 5dp on the right. For example, child 0 gets left padding and child
		// 1 gets right padding. Both branches set all four sides, so a recycled cell loses the
		// padding from its previous position.
		if (childIndex % 2 == 0) {
			convertView.setPadding(PKUtils.dip2px(5), 0, 0, 0);
		} else {
			convertView.setPadding(0, 0, PKUtils.dip2px(5), 0);
		}
		return convertView;
	}

	@Override
	protected void onGroupItemClick(View convertView, int groupIndex) {
		// The new page is pushed through the PaiKeFrameFeature of the managed context and receives
		// only the brand name of the tapped group.
		ManagedContextBase managedContext = ManagedContext.of(getContext());

		StoreBrandVideosController storeBrandVideosController = new StoreBrandVideosController(
				managedContext, mBrandsData.get(groupIndex).getBrand());
		managedContext.queryFeature(PaiKeFrameFeature.class).pushPageSmoothly(
				storeBrandVideosController, null);

	}

	@Override
	protected void onChildItemClick(View convertView, int groupIndex,
			int childIndex) {
		// The video is found by group index, then child index, and only its id goes to the player.
		String vid = mBrandsData.get(groupIndex).getDataList().get(childIndex)
				.getVid();
		PKUtils.go2Player(getContext(), vid);
	}

	public class CustomGroupItemViewHolder {
		private SimpleDraweeView videoCover;
		private ImageView deviceUploadView;
		private TextView videoSubTitle;
		private TextView videoDuration;
		private TextView videoTitle;
		private TextView videoPlayCount;

		public CustomGroupItemViewHolder(View convertView) {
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

		public void update(int groupIndex, int childIndex) {
			// Reads the outer list at bind time, so a new fetch result is seen without rebuilding
			// the holders.
			List<BrandsData> rdi = mBrandsData;
			List<CoverData> cdl = rdi.get(groupIndex).getDataList();
			videoTitle.setText(cdl.get(childIndex).getTitle());
			String subTitle = cdl.get(childIndex).getSubtitle();
			// The literal text "null" counts as no subtitle; INVISIBLE keeps the line's space in
			// the cell.
			if (subTitle == null || subTitle.equals("null")) {
				videoSubTitle.setVisibility(View.INVISIBLE);
			} else {
				videoSubTitle.setText(subTitle);
				videoSubTitle.setVisibility(View.VISIBLE);
			}
			videoPlayCount.setText("播放: "
					+ PKUtils.convertCount(cdl.get(childIndex).getPlayCount()));
			videoDuration.setText(PKUtils.formatDurationToString(cdl.get(
					childIndex).getDuration()));
			videoCover
					.setImageURI(Uri.parse(cdl.get(childIndex).getCoverURL()));
			// The indicator is shown only when getDeviceUpload is exactly 1, and set to GONE
			// otherwise.
			if (cdl.get(childIndex).getDeviceUpload() == 1) {
				deviceUploadView.setVisibility(View.VISIBLE);
			} else {
				deviceUploadView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Static because it holds only the header's text view and needs nothing from the outer view.
	 */
	static class CustomGroupTitleViewHolder {
		TextView tvGroupName;
	}

}
