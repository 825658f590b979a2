/*
 * Shows the device's local videos in a two-column grid grouped under month headers, and opens the
 * upload screen when a video is tapped. The constructor starts loading through the base list's
 * data fetch, which runs a LocalVideoTask. The task returns a map from month key to videos. That
 * map replaces mVideoMap, and the base list is told through onFetchDateDone. Lookups by group
 * position go through getGroupItem, which walks the map in its iteration order, so the task's
 * newest-month-first ordering sets the on-screen order.
 */
package com.youku.paike.ui.local;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.ui.utils.UiUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.youku.paike.PaiKeActivity;
import com.youku.paike.PaiKeApp;
import com.youku.paike.R;
import com.youku.paike.ui.core.GroupWebListView;
import com.youku.paike.ui.core.HeaderView;
import com.youku.paike.ui.upload.VideoUploadActivity;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
* @Description 本地视频列表View
***/
public class LocalVideoListView extends GroupWebListView implements LocalVideoTask.LocalVideoTaskCallback {

	private Context mContext;
	/**
	 * Maps each month key to that month's videos. It starts as an empty TreeMap so counts are zero
	 * before the first load, and it becomes null when the task finds no qualifying video.
	 */
	private Map<String, List<LocalVideo>> mVideoMap;
	/**
	 * Non-null only while a load is running; it keeps fetchData from starting a second task.
	 */
	private LocalVideoTask mTask;

	/**
	 * These hold only the holder of the most recently bound header or item view; each view keeps
	 * its own holder in its tag.
	 */
	private CustomGroupTitleViewHolder mCustomGroupTitleViewHolder;
	private CustomGroupItemViewHolder mCustomGroupItemViewHolder;	
	
	public LocalVideoListView(Context context) {
		
		super(context);
		
		mContext = context;
		
		setNumColumns(2);//设置成两列

		// 此处需要显示header
		HeaderView title = new HeaderView(getContext());
		title.setCenterTitle("本地视频");
		setTitleView(title);

		mVideoMap = new TreeMap<String, List<LocalVideo>>();
		
		setListPadding(UiUtils.dip2px(mContext, 10), 0, UiUtils.dip2px(mContext, 10), 0);
		
		refresh(true);
	}

	@Override
	protected void fetchData(int page) {
		// The page number is ignored because one task reads every local video at once.
		if(mTask == null) {	
			mTask = new LocalVideoTask(getContext(), this);
			mTask.execute( new Void[]{} );
		}
	}

	@Override
	protected int getGroupNum() {
		// A null map, as delivered when no video qualifies, counts as zero groups.
		return mVideoMap == null ? 0 : mVideoMap.size();
	}

	@Override
	protected int getGroupSpace(int groupIndex) {
		if(mVideoMap != null) {
			// An out-of-range index yields the empty key, which has no list, so the size falls
			// back to zero.
			List<LocalVideo> videoList = mVideoMap.get( getGroupItem(groupIndex) );
			if(videoList != null) {
				return videoList.size();
			}
		}
		return 0;
	}
	
	@Override
	protected View getGroupView(int groupIndex, View convertView,ViewGroup parent) {
		if(convertView == null) {
			mCustomGroupTitleViewHolder = new CustomGroupTitleViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.local_video_group_title_item, null);
			mCustomGroupTitleViewHolder.tvGroupName = (TextView) convertView.findViewById(R.id.date);
			convertView.setTag( mCustomGroupTitleViewHolder );			
		} else {
			mCustomGroupTitleViewHolder = (CustomGroupTitleViewHolder)convertView.getTag();
		}		
		
		// A key in yyyy-MM form becomes yyyy年MM月 for the header.
		mCustomGroupTitleViewHolder.tvGroupName.setText( 
				getGroupItem(groupIndex).replace("-", "年") + "月");
		
		return convertView;
	}
	
	@Override
	protected View getChildItemView(int groupIndex, int childIndex,View convertView, ViewGroup parent) {		
		if(convertView == null) {
			convertView = LayoutInflater.from( getContext() ).inflate(R.layout.local_video_item_view, null);
			mCustomGroupItemViewHolder = new CustomGroupItemViewHolder(convertView); 
			convertView.setTag(mCustomGroupItemViewHolder);
		} else {
			mCustomGroupItemViewHolder = (CustomGroupItemViewHolder)convertView.getTag();
		}
						
		mCustomGroupItemViewHolder.update( groupIndex, childIndex );
		
		return convertView;
	}
	
	@Override
	protected void onGroupItemClick(View view, int position) {}

	@Override
	protected void onChildItemClick(View view, int groupIndex, int childIndex) {
		go2upload( groupIndex, childIndex );
	}

	@Override
	protected boolean isFetchDataFromNet() {
		return false;
	}
	
	//上传页面
	private void go2upload(int groupIndex, int childIndex) {
		// Starts the upload screen from the app's top activity for a result, using
		// REQUEST_CODE_UPLOAD, the same request code LocalVideoController checks before leaving
		// this screen.
		Intent i = new Intent(PaiKeApp.get().getTopActivity(), VideoUploadActivity.class);
		Bundle mBundle = new Bundle();  
		mBundle.putParcelable("LOCAL_VIDEO_INFO", 
				mVideoMap.get( getGroupItem(groupIndex)).get(childIndex) );
		i.putExtras(mBundle);
		PaiKeApp.get().getTopActivity().startActivityForResult(i, PaiKeActivity.REQUEST_CODE_UPLOAD);
	}	
	

	@Override
	public void onFetchLocalVidoDone(Map<String, List<LocalVideo>> videoMap) {		
		// Clearing the task first lets a later fetchData start a fresh load.
		mTask = null;		
		mVideoMap = videoMap;		
		onFetchDateDone();
	}

	private class CustomGroupTitleViewHolder {
		TextView tvGroupName;
	}
	
	private class CustomGroupItemViewHolder {
		private SimpleDraweeView videoCover;
		private  TextView videoDuration;
		private  TextView videoName;
		
		public CustomGroupItemViewHolder( View convertView ) {
			videoCover = (SimpleDraweeView)convertView.findViewById(R.id.video_cover);
			videoDuration = (TextView)convertView.findViewById(R.id.video_duration);
			videoName = (TextView)convertView.findViewById(R.id.video_name);			
		}		
		
		public void update(int groupIndex, int childIndex) {
			LocalVideo localVideo = getChildItem( groupIndex, childIndex );
			videoDuration.setText(localVideo.duration);
			videoName.setText(localVideo.getTitle());						
			// Uses the MediaStore thumbnail when the task found one for this video id; otherwise
			// the video file itself is handed to the image view.
			if(!TextUtils.isEmpty(localVideo.thumbPath)) {
				videoCover.setImageURI(Uri.fromFile(new File(localVideo.thumbPath)));
			}else {
				videoCover.setImageURI(Uri.fromFile(new File(localVideo.filePath)));
				
			}
		}
	}
	
	/**
	 * Walks the entries in iteration order, so the cost grows with the group index. An index past
	 * the last group returns the empty string.
	 */
	private String getGroupItem( int groupIndex ){		
		int index = 0;
		
		for (Map.Entry<String, List<LocalVideo>> entry : mVideoMap.entrySet()) {
			if ( index == groupIndex ) {
				return entry.getKey();
			}	
			index++;
		}
		
		return "";
	}
	
	private LocalVideo getChildItem(int groupIndex, int childIndex){ 
		// Only the group index is checked; childIndex must stay below the size that getGroupSpace
		// reports for that group.
		if( mVideoMap != null && mVideoMap.size() > groupIndex )
			return mVideoMap.get( getGroupItem(groupIndex) ).get( childIndex );
		else return null;

	}
}
