/*
 * Binds a Channel's video list to list rows showing a thumbnail, the author's avatar, title, time,
 * up count and comment count, and opens a user page when an avatar is tapped. The row count comes
 * from channel.nowSize, not from the list's size, so the two must agree or getView fails in
 * videoList.get(position). Images load through AsyncImageLoader. A cached drawable is shown at
 * once; otherwise a placeholder is shown, and the callback later finds the ImageView through a tag
 * set in getView.
 */
package com.youku.paike.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.paike.AsyncImageLoader;
import com.youku.paike.R;
import com.youku.paike.UC_Home_Other_Activity;
import com.youku.paike.Youku;
import com.youku.paike.po.Channel;
import com.youku.paike.po.VideoHolder;
import com.youku.paike.po.VideoInfo;

public class ListViewAdapter_AttentionVideo extends BaseAdapter {

	private LayoutInflater mInflater;
	private Channel mChannel;
	private ListView mListView;
	private Context mContext;

	private AsyncImageLoader asyncImageLoader;
	private boolean isself;
	public ListViewAdapter_AttentionVideo(Context context, ListView listView,
								Channel channel) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mListView = listView;
		mChannel = channel;
		if (asyncImageLoader == null) {
			asyncImageLoader = new AsyncImageLoader();
		}
	}

	public int getCount() {
		return mChannel.nowSize;
	}

	/**
	 * Returns the position itself, boxed as an Integer, when the lookup throws, so callers cannot
	 * assume they get a VideoInfo.
	 */
	public Object getItem(int pos) {
		Object ret = pos;
		try {
			ret = mChannel.videoList.get(pos);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(
					R.layout.item_video_listview_attention_video, null);
		}
		// Views are looked up again on every call and the holder is not read back, so a reused row
		// is rebound from scratch.
		VideoHolder holder = new VideoHolder();
		holder.imageView = (ImageView) view.findViewById(R.id.thumbnail);
		holder.authorname = (TextView) view.findViewById(R.id.thumbnail_name);
		holder.titleView = (TextView) view.findViewById(R.id.title);
		holder.authorhead = (ImageView) view.findViewById(R.id.thumbnail_head);
		holder.time = (TextView) view.findViewById(R.id.time);
		holder.total_up = (TextView) view.findViewById(R.id.total_up);
		holder.total_comment = (TextView) view.findViewById(R.id.total_comment);
		view.setTag(holder);
		final VideoInfo videoInfo = mChannel.videoList.get(position);
		// The tag is the key the load callback searches for. A recycled row gets the new URL, so a
		// late image for its old URL no longer matches it.
		holder.imageView.setTag(videoInfo.imageURL);
		Drawable cachedImage = asyncImageLoader.loadDrawable(videoInfo.imageURL,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) mListView
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							imageViewByTag.setBackgroundDrawable(imageDrawable);
						}
					}
				});
		if (cachedImage == null) {
			holder.imageView.setBackgroundResource(R.drawable.img_loading);
		} else {
			holder.imageView.setBackgroundDrawable(cachedImage);
		}
		// The "head" suffix keeps avatar tags apart from thumbnail tags, which would otherwise
		// collide whenever both URLs are equal.
		holder.authorhead.setTag(videoInfo.authorhead + "head");
		Drawable cachedImagehead = asyncImageLoader.loadDrawable(
				videoInfo.authorhead, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						// The thumbnail callback takes only the first view carrying the tag. This
						// one searches every visible row, so every row showing the same avatar URL
						// is updated.
						for (int i = 0; i < mListView.getChildCount(); i++) {
							ImageView imageViewByTag = (ImageView) mListView
									.getChildAt(i).findViewWithTag(imageUrl + "head");
							if (imageViewByTag != null) {
								imageViewByTag.setBackgroundDrawable(imageDrawable);
							}
						}
					}
				});
		if (cachedImagehead == null) {
			holder.authorhead.setBackgroundResource(R.drawable.img_head);
		} else {
			holder.authorhead.setBackgroundDrawable(cachedImagehead);
		}
		holder.titleView.setText(videoInfo.title);
		holder.authorname.setText(videoInfo.authorname);
		holder.time.setText(videoInfo.getTime());
		holder.total_up.setText(videoInfo.getTotal_up());
		holder.total_comment.setText(videoInfo.getTotal_comment());
		holder.authorhead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isself becomes true only when the logged-in flag is set, both ids are non-null
				// and the video's uid equals the stored user id. It is passed on as "isSelf" along
				// with the uid and name.
				isself = false;
				if(videoInfo.uid != null && Youku.isLogined && Youku.UID != null)
					if(videoInfo.uid.equals(Youku.UID))
						isself = true;
				Intent intent = new Intent(mContext, UC_Home_Other_Activity.class);
				Bundle bundle = new Bundle();
				bundle.putString("uid", videoInfo.uid);
				bundle.putBoolean("isSelf", isself);
				bundle.putString("name", videoInfo.username);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
	
		return view;
	}

}
