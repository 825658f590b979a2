/*
 * Binds a grid of published videos, one row per VideoInfo, showing a thumbnail, title and publish
 * time but no status or progress. Thumbnails come from AsyncImageLoader: a cached image is used at
 * once, and a late one is matched back to its view by a URL tag on the grid. Binding the last row
 * can ask the owner's Handler to load more (message 2).
 */
package com.youku.paike.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youku.paike.AsyncImageLoader;
import com.youku.paike.AsyncImageLoader.ImageCallback;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.po.VideoInfo;

import java.util.List;

public class VideoInfoAdapter_Other extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private AsyncImageLoader asyncImageLoader;
	private List<VideoInfo> mVideoInfos;
	private GridView mVideoGridView;
	private Handler handler;
	/**
	 * Both fields are one-element arrays read at index 0 on every bind, so values the caller
	 * writes there after construction are seen here.
	 */
	private int[] total;
	private boolean[] isLoading;

	public VideoInfoAdapter_Other(Context context,
			List<VideoInfo> videoInfos, GridView mVideoGridView,
			Handler handler, int[] total, boolean[] isLoading) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mVideoInfos = videoInfos;
		this.mVideoGridView = mVideoGridView;
		this.handler = handler;
		this.total = total;
		this.isLoading = isLoading;
		if (asyncImageLoader == null)
			asyncImageLoader = new AsyncImageLoader();
	}

	@Override
	public int getCount() {
		return this.mVideoInfos.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns the position itself, not the VideoInfo.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.uc_home_videolist_item, null);
			holder.videoShot = (ImageView) view
					.findViewById(R.id.mVideoShotImageView);
			holder.title = (TextView) view.findViewById(R.id.mTitleTextView);
			holder.publishTime = (TextView) view
					.findViewById(R.id.mPublistTimeTextView);
			holder.status = (TextView) view.findViewById(R.id.mStatusTextView);
			holder.progressBar = (ProgressBar) view
					.findViewById(R.id.mProgressBar);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Upload status and progress do not apply to these rows, so both are removed from the
		// layout on every bind, including recycled views.
		holder.progressBar.setVisibility(View.GONE);
		holder.status.setVisibility(View.GONE);
		final VideoInfo videoInfo = mVideoInfos.get(position);
		holder.videoShot.setImageResource(R.drawable.img_loading);
		// The tag lets the image callback find this view by URL. A view recycled for another URL
		// carries a new tag, so a late image for the old URL is not applied.
		holder.videoShot.setTag(videoInfo.imageURL);
		Drawable cacheImage = asyncImageLoader.loadDrawable(videoInfo.imageURL,
				new ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) mVideoGridView.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});
		if (cacheImage != null)
			holder.videoShot.setImageDrawable(cacheImage);
		holder.title.setText(videoInfo.title);
		holder.publishTime.setText(Youku.convertTime(videoInfo.publishTime));
		// The last row triggers loading of the next page only while online, while fewer than
		// total[0] videos are held, and while isLoading[0] is false.
		if (Youku.isConnectInternet()
				&& position == mVideoInfos.size() - 1
				&& mVideoInfos.size() < total[0]
				&& !isLoading[0]) {
			handler.sendEmptyMessage(2);
		}
		return view;
	}

	static class ViewHolder {
		public ImageView videoShot;
		public TextView status;
		public TextView publishTime;
		public TextView title;
		public ProgressBar progressBar;
	}
}
