/*
 * Feeds a GridView of hot videos from a Channel: each cell shows a thumbnail, the author's avatar
 * and name, a title and a time, and tapping the avatar or name opens that author's home screen.
 * getCount reports the channel's nowSize, and getView reads the video at the same index from
 * videoList, so nowSize must not exceed the list's length. Images come from an AsyncImageLoader.
 * Each view is tagged with its image URL before the load starts, so the callback can later find
 * the matching view in the grid and set its background.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.paike.AsyncImageLoader;
import com.youku.paike.R;
import com.youku.paike.UC_Home_Other_Activity;
import com.youku.paike.Youku;
import com.youku.paike.po.Channel;
import com.youku.paike.po.VideoHolder;
import com.youku.paike.po.VideoInfo;

public class ListViewAdapter_Hot extends BaseAdapter {

    /**
     * Created once per adapter in the constructor and shared by every cell, for both thumbnails
     * and avatars.
     */
    private AsyncImageLoader asyncImageLoader;

    private LayoutInflater mInflater;
    private Context mContext;
    private GridView mListView;
    private Channel mChannel;
    /**
     * Written by both click listeners on every click and reset to false first, so a previous
     * click's result never carries over.
     */
    private boolean isself;

    public ListViewAdapter_Hot(Context context, GridView listView, Channel channel) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mListView = listView;
        mChannel = channel;
        if (asyncImageLoader == null)
            asyncImageLoader = new AsyncImageLoader();
    }

    public int getCount() {
        // The count comes from nowSize rather than videoList.size(), so entries past nowSize are
        // not shown even if the list holds more.
        return mChannel.nowSize;
    }

    public Object getItem(int index) {
        // If the lookup throws, for example for an index beyond videoList, the boxed index is
        // returned instead: index 5 on a list of three yields Integer 5.
        Object result = index;
        try {
            result = mChannel.videoList.get(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public long getItemId(int index) {
        return index;
    }

    public View getView(int index, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is; its views are looked up again and a fresh holder
        // replaces the old tag below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_video_listview_hot, null);
        }

        VideoHolder holder = new VideoHolder();
        holder.imageView = (ImageView) convertView.findViewById(R.id.thumbnail);
        holder.authorname = (TextView) convertView.findViewById(R.id.thumbnail_name);
        holder.titleView = (TextView) convertView.findViewById(R.id.title);
        holder.authorhead = (ImageView) convertView.findViewById(R.id.thumbnail_head);
        holder.time = (TextView) convertView.findViewById(R.id.time);

        convertView.setTag(holder);

        final VideoInfo videoInfo = mChannel.videoList.get(index);
        // The tag is set before the load starts so the callback can find this view by URL. If the
        // cell has since been rebound to another video, its tag differs and the late image is not
        // applied to it.
        holder.imageView.setTag(videoInfo.imageURL);
        Drawable cachedImage = asyncImageLoader.loadDrawable(videoInfo.imageURL, new AsyncImageLoader.ImageCallback() {
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                // findViewWithTag returns only the first matching view, so when two cells share a
                // thumbnail URL, one of them is updated here.
                ImageView imageViewByTag = (ImageView) mListView.findViewWithTag(imageUrl);
                if (imageViewByTag != null) {
                    imageViewByTag.setBackgroundDrawable(imageDrawable);
                }
            }
        });
        // A null return is treated as not yet loaded: the placeholder shows until the callback
        // sets the real image.
        if (cachedImage == null) {
            holder.imageView.setBackgroundResource(R.drawable.img_loading);
        } else {
            holder.imageView.setBackgroundDrawable(cachedImage);
        }
        
        // The "head" suffix keeps the avatar tag distinct from a thumbnail with the same URL
        holder.authorhead.setTag(videoInfo.authorhead+"head");
        Drawable cachedImagehead = asyncImageLoader.loadDrawable(videoInfo.authorhead, new AsyncImageLoader.ImageCallback() {
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                // Unlike the thumbnail callback, this one searches every visible child, so all
                // cells showing the same author get the avatar.
                for (int i = 0; i < mListView.getChildCount(); i++) {
                    ImageView imageViewByTag = (ImageView) mListView.getChildAt(i).findViewWithTag(imageUrl+"head");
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

        holder.authorhead.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                isself = false;
                // isSelf is true only when the video has a uid, a user is logged in and the uid
                // equals Youku.UID. With no login it stays false even for the user's own video.
                if (videoInfo.uid != null && Youku.isLogined) {
                    if (videoInfo.uid.equals(Youku.UID)) {
                        isself = true;
                    }
                }
                Intent detailIntent = new Intent(mContext, UC_Home_Other_Activity.class);
                Bundle bundle = new Bundle();
                bundle.putString("uid", videoInfo.uid);
                bundle.putBoolean("isSelf", isself);
                bundle.putString("name", videoInfo.authorname);
                detailIntent.putExtras(bundle);
                mContext.startActivity(detailIntent);
            }
        });
        // Same target and extras as the avatar click, so tapping either the avatar or the name
        // opens the same screen.
        holder.authorname.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                isself = false;
                if (videoInfo.uid != null && Youku.isLogined) {
                    if (videoInfo.uid.equals(Youku.UID)) {
                        isself = true;
                    }
                }
                Intent detailIntent = new Intent(mContext, UC_Home_Other_Activity.class);
                Bundle bundle = new Bundle();
                bundle.putString("uid", videoInfo.uid);
                bundle.putBoolean("isSelf", isself);
                bundle.putString("name", videoInfo.authorname);
                detailIntent.putExtras(bundle);
                mContext.startActivity(detailIntent);
            }
        });
        return convertView;
    }
}
