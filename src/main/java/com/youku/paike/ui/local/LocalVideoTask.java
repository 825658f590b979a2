/*
 * Reads the device's video library off the main thread and groups the videos by the month they
 * were taken. It first loads every video thumbnail path, keyed by video id. It then walks the
 * videos newest first and keeps only MP4, MPEG-4 and 3GPP rows with a nonzero duration and an
 * existing, non-empty file, filing each under a yyyy-MM key. The result is re-sorted newest month
 * first and handed to the callback on the main thread, after which the task drops its context.
 */
package com.youku.paike.ui.local;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.SparseArray;

import com.yk.heplus.core.Debugger;
import com.youku.paike.utils.PKUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
* @Description 获取本地视频异步任务
***/
class LocalVideoTask extends AsyncTask<Void, Void, Map<String, List<LocalVideo>>> {
		
	/**
	 * Used for both content resolver queries and cleared once the result has been delivered.
	 */
	private Context mContext;
	private LocalVideoTaskCallback mCallBack;
	
	/**
	 * Receives the month-keyed map, or null when no video qualified, on the main thread.
	 */
	public interface LocalVideoTaskCallback {
		void onFetchLocalVidoDone(Map<String, List<LocalVideo>> videoMap);
	}
	
	public LocalVideoTask(Context context, LocalVideoTaskCallback callback) {			
		mContext = context;
		mCallBack = callback;
	}

	@Override
	protected Map<String, List<LocalVideo>> doInBackground(Void... arg0) {
		// Holds each thumbnail's file path keyed by the video's MediaStore id. It is filled before
		// the video query so each video can look up its thumbnail.
		SparseArray<String> thumbmap = new SparseArray<String>(); // 缩略图数据
		Map<String, List<LocalVideo>> videoMap = new TreeMap<String, List<LocalVideo>>(); // 视频数据
		String[] mediaColumns = { MediaStore.Video.Media._ID,
				MediaStore.Video.VideoColumns.DATA,
				MediaStore.Video.VideoColumns.TITLE,
				MediaStore.Video.VideoColumns.SIZE ,
				MediaStore.Video.VideoColumns.DURATION,
				MediaStore.Video.VideoColumns.DATE_TAKEN,
				MediaStore.Video.VideoColumns.MIME_TYPE};
		String[] thumbColumns = { MediaStore.Video.Thumbnails.DATA,MediaStore.Video.Thumbnails.VIDEO_ID };

		// 获取视频的缩略图
		Cursor thumbCursor = mContext.getContentResolver().query(
				MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns,null, null, null);			
		
		// Without a thumbnail cursor no videos are read at all, and an empty map is returned.
		if (thumbCursor == null)
		{
			return videoMap;
		}
		
		while (thumbCursor.moveToNext()) {
			thumbmap.put(thumbCursor.getInt(thumbCursor
					.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.VIDEO_ID)),
					thumbCursor.getString(thumbCursor
							.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA)));
		}

		thumbCursor.close();	
		
		// 获取手机中所有视频的信息
		Cursor videoCursor = mContext.getContentResolver()
				.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						mediaColumns, null, null, 
						MediaStore.Video.VideoColumns.DATE_TAKEN + " desc");//视频倒排序
		
		// A null video cursor also yields the empty, unsorted map rather than null.
		if (videoCursor == null)
		{
			return videoMap;
		}
		
		while (videoCursor.moveToNext()) {
			
			String mime_type = videoCursor.getString(videoCursor
					.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.MIME_TYPE));
			// Only these three MIME types pass; a null MIME type fails all three comparisons, so
			// the row is skipped.
			if(!(TextUtils.equals(mime_type, "video/mp4") || 
					TextUtils.equals(mime_type, "video/mpeg4") ||
							TextUtils.equals(mime_type, "video/3gpp"))) {
				continue;
			}
			
			LocalVideo video_tmp = new LocalVideo();
			
			video_tmp.id = videoCursor.getInt(videoCursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID));
			
			video_tmp.filePath = videoCursor.getString(videoCursor
					.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
			
			video_tmp.title = videoCursor.getString(videoCursor
					.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE));	
			
			long size = videoCursor.getLong(videoCursor
					.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE));

			video_tmp.size = PKUtils.formatFileSize(size);
			
			long duration = videoCursor.getLong(videoCursor
					.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
			
			// Rows with a zero duration are dropped before any date or thumbnail work.
			if (duration == 0)
			{
				continue;
			}

			// MediaStore reports duration in milliseconds, so 65000 is passed on as 65 seconds.
			video_tmp.duration = PKUtils.formatVideoDuration(duration / 1000);
			
			long time_tmp = videoCursor.getLong(videoCursor
					.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_TAKEN));

			//为了防止出错处理
			if (time_tmp > 9999999999999l){
				// A DATE_TAKEN above 9999999999999 is divided by 1000 before formatting; for
				// example, 12345678901234 becomes 12345678901.
				time_tmp /= 1000;
			}
			// This yyyy-MM string is the grouping key; its zero-padded fields make string order
			// match time order.
			video_tmp.date = DateFormat.format("yyyy-MM", time_tmp).toString();
					
			// Videos without a thumbnail row get null here, which the list view treats as empty,
			// falling back to the file itself.
			video_tmp.thumbPath = thumbmap.get(video_tmp.id);					

			videoMap = addLocalVideo2Map( video_tmp, videoMap );
			
		}
		
		videoCursor.close();
		
		// The plain TreeMap orders keys oldest month first; re-sorting with MapKeyComparator
		// reverses that, and an empty map comes back as null.
		videoMap = sortMapByKey( videoMap );
		
		return videoMap;
	}
  
  @Override
  protected void onPostExecute(Map<String, List<LocalVideo>> map){
  		super.onPostExecute(map);
  		if(mCallBack != null) {
  			mCallBack.onFetchLocalVidoDone( map );
  		}
  		// Dropping the context after delivery keeps the finished task from holding on to it.
  		mContext = null;
  }
  
  private Map<String, List<LocalVideo>> addLocalVideo2Map(LocalVideo video, Map<String, List<LocalVideo>> map) {
	  
	  // Entries without a month key are skipped.
	  if(video == null || TextUtils.isEmpty(video.date) )
		  return map;
	  
	  File file = new File( video.filePath );
	  // Rows whose file is missing, is a directory or has zero length are left out, even though
	  // MediaStore lists them.
	  if(!file.exists() || !file.isFile() || file.length() <= 0) {
		  return map;
	  }
	  
	  Debugger.print("addLocalVideo2Map:" + video.filePath);
	  
	  Set<String> mapKey = map.keySet();
		// A linear search over the keys finds the month's existing list. Because the query runs
		// newest first, videos within a month also stay newest first.
		if( mapKey != null && mapKey.size() > 0) {
			for(String date : mapKey) {
				if( video.date.equals( date ) ) {
					List<LocalVideo> videoList = map.get(date);
					if(videoList == null) {
						videoList = new ArrayList<LocalVideo>();
					} 
										
					videoList.add( video );
					return map;
				}				
			}
		}

		 // The first video of a month starts a new list under its key.
		 List<LocalVideo> videoList = new ArrayList<LocalVideo>();
		 videoList.add( video );
		 map.put(video.date, videoList);
		return map;
	}

	//根据日期倒排序
	private Map<String, List<LocalVideo>> sortMapByKey( Map<String, List<LocalVideo>> map) {  
	    if ( map == null || map.isEmpty() ) {  
	        return null;  
	    }  
	  
	    Map<String, List<LocalVideo>> sortMap = new TreeMap<String, List<LocalVideo>>(new MapKeyComparator());  
	  
	    sortMap.putAll( map );  
	  
	    return sortMap;  
	}  
  
	private class MapKeyComparator implements Comparator<String> {  	  
	    @Override  
	    public int compare(String str1, String str2) {  	  
	        // Swapping the arguments gives descending order, so a key ending in -12 sorts before
	        // one ending in -01 of the same year.
	        return str2.compareTo(str1);  
	    }  
	}  
}
