/*
 * Shows a grouped two-column list for a homepage channel, topped by a banner. The constructor
 * builds the banner header and calls refresh. fetchData then starts two requests, one for
 * sub-recommendations and one for banner data. Each reply clears its own pending flag and calls
 * onAllFetchDateDone, which reports completion to the base class only once both requests have
 * answered. Groups come from the recommend list in mCategorySubRecommend, and their children from
 * each group's cover list; a group title tap switches the home pager through HomeFeature, and a
 * child or banner tap opens the player.
 */
package com.youku.paike.ui.home;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.core.app.ManagedContext;
import com.facebook.drawee.view.SimpleDraweeView;
import com.youku.androidlib.net.ApiWebQueryHandler;
import com.youku.androidlib.utils.Logger;
import com.youku.androidlib.utils.NetWorkUtils;
import com.youku.paike.R;
import com.youku.paike.domain.home.BannerData;
import com.youku.paike.domain.home.CategorySubRecommend;
import com.youku.paike.domain.home.CoverData;
import com.youku.paike.domain.home.RecommendData;
import com.youku.paike.ui.banner.BannerView;
import com.youku.paike.ui.banner.ImagePagerAdapter;
import com.youku.paike.ui.core.GroupWebListView;
import com.youku.paike.ui.core.WebListView;
import com.youku.paike.utils.PKUtils;
import com.youku.paike.web.YKWebStore;

import java.util.List;

public class PrimaryChannelView extends GroupWebListView {

	LayoutInflater mInflater;

	private int mChannelId;
	private BannerData mBannerData;
	private CategorySubRecommend mCategorySubRecommend;
	private BannerView bv;
	private LinearLayout header;

	/**
	 * Pending flags for the two requests started by fetchData; both are set before either request
	 * is sent.
	 */
	private boolean isUpdatingBanner = false;
	private boolean isUpdatingRecommend = false;
	/**
	 * Set by an empty-view tap, and cleared only after both requests have answered.
	 */
	private boolean needForceRefresh = false;

	public PrimaryChannelView(Context context, int channelId) {
		super(context);
		mChannelId = channelId;
		initView();
		// initView must run before refresh so the banner header exists before any banner reply
		// reaches updateBanner.
		refresh();
	}

	private void initView() {

		mInflater = LayoutInflater.from(getContext());
		setNumColumns(2);
		bv = new BannerView(getContext());
		header = new LinearLayout(getContext());
		header.addView(bv);
		// The banner sits inside a LinearLayout that is passed to setHatBodyView, above the
		// groups.
		setHatBodyView(header);

		bv.getImagePagerAdapter().setOnViewPagerItemClickListener(
				new ImagePagerAdapter.onViewPagerItemClickListener() {
					@Override
					public void onClick(int position) {
						Logger.d(" Banner onclick:" + position);

						// The click position indexes mBannerData's list. This matches the banner's
						// arrays because updateBanner builds them in the same order.
						if (mBannerData != null && mBannerData.getData() != null &&
								mBannerData.getData().size() > 0) {
							PKUtils.go2Player(getContext(), mBannerData.getData()
									.get(position).getVid());
						} else {

							Logger.e("PrimaryChannelView no banner data");
						}
					}
				});

	}

	@Override
	protected View getEmptyView() {
		View emptyView = LayoutInflater.from(getContext()).inflate(
				R.layout.general__web_empty_view, this, false);

		emptyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				needForceRefresh = true;
				refresh();
			}
		});
		return emptyView;
	}

	@Override
	protected void fetchData(int suggestedCount) {
		// Both flags are raised first so that whichever reply arrives first cannot finish the
		// fetch on its own.
		isUpdatingBanner = true;
		isUpdatingRecommend = true;

		Logger.d("", "PrimaryChannelView fetchData...");
		YKWebStore.get().FetchSubRecommend(mChannelId,
				new ApiWebQueryHandler<CategorySubRecommend>() {

					@Override
					public void onWebQueryOk(CategorySubRecommend rc,
							boolean hasmore) {
						mCategorySubRecommend = rc;
						isUpdatingRecommend = false;
						onAllFetchDateDone();
						Logger.d("", "PrimaryChannelView onFetchSubRecommendOK...");
					}

					@Override
					public void onWebQueryError(String errorMessage) {
						Logger.d("", "PrimaryChannelView onFetchSubRecommendError:"
								+ errorMessage);
						isUpdatingRecommend = false;
						onAllFetchDateDone();
					}

					@Override
					public boolean isCacheEnable() {
						return true;
					}

					@Override
					public boolean forceRefresh() {
						// The recommend request is forced after an empty-view tap, or during any
						// pull refresh, whatever the network state.
						return needForceRefresh
								|| (getPullRefreshState() == WebListView.PullRefreshState.REFRESHING);
					}
				});

		YKWebStore.get().FetchBannerData(mChannelId,
				new ApiWebQueryHandler<BannerData>() {

					@Override
					public void onWebQueryError(String errorMessage) {
						isUpdatingBanner = false;
						onAllFetchDateDone();
					}

					@Override
					public void onWebQueryOk(BannerData rc, boolean hasmore) {
						isUpdatingBanner = false;
						mBannerData = rc;
						updateBanner();
						onAllFetchDateDone();
					}

					@Override
					public boolean isCacheEnable() {
						return true;
					}

					@Override
					public boolean forceRefresh() {
						// The banner request is forced only during a pull refresh while connected;
						// an empty-view tap does not force it.
						return (NetWorkUtils.isNetworkConnected(getContext()) && (getPullRefreshState() == WebListView.PullRefreshState.REFRESHING));
					}
				});
	}

	private void onAllFetchDateDone() {
		// For example, if the banner answers first, isUpdatingRecommend is still true and this
		// returns. The recommend reply then finds both flags false and calls onFetchDateDone.
		// Errors count as answers too.
		if (isUpdatingBanner || isUpdatingRecommend) {
			return;
		}
		needForceRefresh = false;
		onFetchDateDone();

	}

	private void updateBanner() {
		// A null or empty banner list leaves the banner as it was. Otherwise index i of both
		// arrays holds the title and cover URL of the i-th item.
		if (mBannerData != null && mBannerData.getData() != null
				&& mBannerData.getData().size() != 0) {
			List<CoverData> cd = mBannerData.getData();
			String[] coverUries = new String[cd.size()];
			String[] coverTitles = new String[cd.size()];
			for (int i = 0; i < cd.size(); i++) {
				coverTitles[i] = cd.get(i).getTitle();
				coverUries[i] = cd.get(i).getCoverURL();
			}
			bv.setBannerData(coverUries, coverTitles);
			bv.setVisibility(View.VISIBLE);
			bv.getImagePagerAdapter().notifyDataSetChanged();
			bv.startAutoScroll();
		}
	}

	@Override
	protected int getGroupNum() {
		// Zero groups until a recommend reply has been stored.
		return (mCategorySubRecommend == null) ? 0 : mCategorySubRecommend
				.getRecommendDataList().size();
	}

	@Override
	protected int getGroupSpace(int groupIndex) {
		// A group's child count is the size of its cover list.
		return (mCategorySubRecommend == null) ? 0 : mCategorySubRecommend
				.getRecommendDataList().get(groupIndex).getDataList().size();
	}

	@Override
	protected View getGroupView(int groupIndex, View convertView,
			ViewGroup parent) {
		if (convertView == null) {

			mCustomGroupTitleViewHolder = new CustomGroupTitleViewHolder();
			convertView = mInflater.inflate(
					R.layout.home__primary_channel_title_view, null);
			mCustomGroupTitleViewHolder.tvGroupName = (TextView) convertView
					.findViewById(R.id.channel_group_name);
			mCustomGroupTitleViewHolder.tvGroupDesc = (TextView) convertView
					.findViewById(R.id.channel_group_desc);
			convertView.setTag(mCustomGroupTitleViewHolder);
		} else {
			mCustomGroupTitleViewHolder = (CustomGroupTitleViewHolder) convertView
					.getTag();
		}

		mCustomGroupTitleViewHolder.tvGroupName
				.setText(mCategorySubRecommend.getRecommendDataList()
						.get(groupIndex).getName());
		mCustomGroupTitleViewHolder.tvGroupDesc
				.setText(mCategorySubRecommend.getRecommendDataList()
						.get(groupIndex).getSubtitle());
		return convertView;
	}

	/**
	 * Both holder fields keep only the holder bound last; each row's own holder lives in its tag.
	 */
	private CustomGroupItemViewHolder mCustomGroupItemViewHolder;
	private CustomGroupTitleViewHolder mCustomGroupTitleViewHolder;

	@Override
	protected View getChildItemView(int groupIndex, int childIndex,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.home__normal_channel_item_view, null);
			mCustomGroupItemViewHolder = new CustomGroupItemViewHolder(
					convertView);

			convertView.setTag(mCustomGroupItemViewHolder);

		} else {
			mCustomGroupItemViewHolder = (CustomGroupItemViewHolder) convertView
					.getTag();
		}

		// Padding alternates by child index: even children get 5dp on the left and odd ones 5dp on
		// the right. For example, child 0 is padded on its left and child 1 on its right.
		mCustomGroupItemViewHolder.update(groupIndex, childIndex);
		if (childIndex % 2 == 0) {
			convertView
					.setPadding(
							PKUtils.dip2px(5.0f),
							0, 0, 0);
		} else {
			convertView
					.setPadding(
							0,
							0,
							PKUtils.dip2px(5.0f),
							0);
		}
		return convertView;

	}

	@Override
	protected void onGroupItemClick(View groupItemView, int groupIndex) {
		// The group's id is passed as a channel id to HomeFeature.showChannelPage, so it must
		// match a channel added to the home pager.
		ManagedContext.of(getContext()).queryFeature(HomeFeature.class)
				.showChannelPage(mCategorySubRecommend.getRecommendDataList().get(groupIndex).getId());
	}

	@Override
	protected void onChildItemClick(View childItemView, int groupIndex,
			int childIndex) {

		// Looks up the tapped video by group and child index in the stored recommend data.
		PKUtils.go2Player(
				getContext(),
				mCategorySubRecommend.getRecommendDataList().get(groupIndex)
						.getDataList().get(childIndex).getVid());
	}

	static class CustomGroupTitleViewHolder {
		TextView tvGroupName;
		TextView tvGroupDesc;
	}

	public class CustomGroupItemViewHolder {
		private SimpleDraweeView videoCover;
		private ImageView deviceUploadView;
		private TextView videoSubTitle;
		private TextView videoDuration;
		private TextView videoTitle;
		private TextView videoPlayCount;

		public CustomGroupItemViewHolder(View convertView) {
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

		/**
		 * Reads the current mCategorySubRecommend at bind time. A null or "null" subtitle is
		 * hidden as INVISIBLE, and the upload indicator is shown only when deviceUpload is 1, the
		 * same rules as NormalChannelView rows.
		 */
		public void update(int groupIndex, int childIndex) {

			List<RecommendData> recommendDataList = mCategorySubRecommend
					.getRecommendDataList();
			List<CoverData> groupItemList = recommendDataList.get(groupIndex)
					.getDataList();
			this.videoTitle.setText(groupItemList.get(childIndex).getTitle());
			String subtitle = groupItemList.get(childIndex).getSubtitle();
			if (subtitle == null || subtitle.equals("null")) {
				this.videoSubTitle.setVisibility(View.INVISIBLE);
			} else {
				this.videoSubTitle.setVisibility(View.VISIBLE);
				this.videoSubTitle.setText(subtitle);
			}
			this.videoPlayCount.setText("播放: "
					+ PKUtils.convertCount(groupItemList.get(childIndex)
							.getPlayCount()));
			this.videoDuration.setText(PKUtils
					.formatDurationToString(groupItemList.get(childIndex)
							.getDuration()));
			this.videoCover.setImageURI(Uri.parse(groupItemList
					.get(childIndex).getCoverURL()));
			if (groupItemList.get(childIndex).getDeviceUpload() == 1) {
				this.deviceUploadView.setVisibility(View.VISIBLE);
			} else {
				this.deviceUploadView.setVisibility(View.GONE);
			}

		}
	}

}
