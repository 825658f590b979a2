/*
 * Shows the device's local videos from the media store in a sticky-header grid. A tap either opens
 * the video in the editor or, in multi-select mode, toggles it in a selection that uploadSelected
 * queues for upload. Loads go through scheduleLoad, which posts a LoadVideosTask. The task reads
 * the upload queue and the media store through the static loaders, refills items and
 * excludedPaths, which the adapter shares by reference, and then notifies the adapter. onResume,
 * reload and the new-video broadcast receiver registered in onCreate all start loads.
 */
package com.youku.paike.main.space;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.youku.analytics.Analytics;
import com.youku.framework.BaseFragment;
import com.youku.framework.ImageOptions;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.po.UploadInfo;
import com.youku.paike.upload.UploadManager;
import com.youku.paike.upload.UploadPathUtils;
import com.youku.paike.users.UserSession;
import com.youku.paike.users.login.LoginHelper;
import com.youku.paike.utils.DimenUtils;
import com.youku.paike.videoedit.ActivityVideoEdit;
import com.youku.upload.UploadVideo;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class FragmentSpaceLocale extends BaseFragment implements AdapterView.OnItemClickListener {
    StickyGridHeadersGridView gridView;
    VideoListAdapter adapter;
    Cursor videoCursor, thumbnailCursor;
    View emptyView;
    /**
     * Thumbnail file paths keyed by MediaStore video id. Only a forced load clears it; otherwise
     * each load overwrites entries with put and keeps the rest.
     */
    SparseArray<String> thumbnailPaths = new SparseArray<String>();
    /**
     * items is what the adapter shows. localVideos is the scratch list each load fills before
     * items is replaced with its contents.
     */
    List<VideoItem> items = new ArrayList<VideoItem>(), localVideos = new ArrayList<VideoItem>();
    private boolean multiSelectable;

    /**
     * excludedPaths is the adapter's copy of uploadingPaths, refreshed at the end of each load.
     * uploadingPaths is refilled from the upload queue at the start of the load.
     */
    HashSet<String> excludedPaths = new HashSet<String>(), uploadingPaths=new HashSet<String>();
    private HashSet<String> selectedPaths = new HashSet<String>();
    private BroadcastReceiver uploadReceiver;
    /**
     * Static, so task ids keep increasing across all instances of this fragment in the process.
     */
    private static long sLastTaskTime;

    @Override
    protected final int getLayoutId() {
        return R.layout.space_fragment_locale;
    }
    
    public final void reload() {
        scheduleLoad(true);
    }

    /**
     * The loading flag allows only one pending load. A call made while one is queued or running is
     * dropped, force flag included, until LoadVideosTask clears the flag in its finally block. The
     * Handler binds to the calling thread's looper, so the task runs later on that same thread.
     */
    private void scheduleLoad(boolean force) {
        if (!loading) {
            loading = true;
            Handler handler = new Handler();
            handler.post(new LoadVideosTask(this, force));
        }
    }

    boolean loading;

    static void scheduleRefresh(FragmentSpaceLocale locale) {
        locale.scheduleLoad(false);
    }

    static boolean clearLoading(FragmentSpaceLocale locale) {
        locale.loading = false;
        return false;
    }

    // Collects the file paths of all videos already queued for upload.
    static void loadUploadingPaths(FragmentSpaceLocale locale) {
        locale.uploadingPaths.clear();
        // Each queue entry's string form is parsed as UploadInfo JSON to read its file path.
        List list = UploadManager.getInstance().getUploadList();
        Gson gson = new Gson();
        for (Object entry : list) {
            locale.uploadingPaths.add(gson.fromJson(entry.toString(), UploadInfo.class).getFilePath());
        }
    }

    /**
     * Fills localVideos from the external video MediaStore, newest first by date taken, and joins
     * each row to its thumbnail path by id. It keeps only mp4, mpeg4 and 3gpp rows that have a
     * nonzero duration and whose file exists, is a regular file and is non-empty. If the storage
     * check fails, it shows a toast and leaves the list empty.
     */
    static void loadLocalVideos(FragmentSpaceLocale locale) {
        locale.localVideos.clear();
        if (!DimenUtils.isStorageReady()) {
            Youku.showToast(locale.getString(R.string.space_storage_unavailable));
        } else {
            String[] projection = {"_id", "_data", "title", "_size", "duration", "datetaken", "mime_type"};
            String[] thumbnailProjection = {"_data", "video_id"};
            locale.thumbnailCursor = locale.hostActivity.getContentResolver()
                    .query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbnailProjection, null, null, null);
            if (locale.thumbnailCursor != null) {
                while (locale.thumbnailCursor.moveToNext()) {
                    locale.thumbnailPaths.put(locale.thumbnailCursor.getInt(locale.thumbnailCursor.getColumnIndexOrThrow("video_id")),
                            locale.thumbnailCursor.getString(locale.thumbnailCursor.getColumnIndexOrThrow("_data")));
                }
                locale.thumbnailCursor.close();
                locale.videoCursor = locale.hostActivity.getContentResolver()
                        .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, "datetaken desc");
                if (locale.videoCursor != null) {
                    while (locale.videoCursor.moveToNext()) {
                        String mimeType = locale.videoCursor.getString(locale.videoCursor.getColumnIndexOrThrow("mime_type"));
                        if (!TextUtils.equals(mimeType, "video/mp4") && !TextUtils.equals(mimeType, "video/mpeg4")
                                && !TextUtils.equals(mimeType, "video/3gpp")) {
                            continue;
                        }
                        VideoItem item = new VideoItem();
                        item.id = locale.videoCursor.getInt(locale.videoCursor.getColumnIndexOrThrow("_id"));
                        item.path = locale.videoCursor.getString(locale.videoCursor.getColumnIndexOrThrow("_data"));
                        item.title = locale.videoCursor.getString(locale.videoCursor.getColumnIndexOrThrow("title"));
                        long sizeKb = locale.videoCursor.getLong(locale.videoCursor.getColumnIndexOrThrow("_size")) / 1024L;
                        // Rounded half up to one decimal. For example, 5,500,000 bytes is 5371 KB,
                        // which is at least 1024, so 5371 / 1024 = 5.245 becomes "5.2MB". Below
                        // 1024 KB the whole KB count is shown, so 800 bytes gives "0KB".
                        item.size = sizeKb >= 1048576L ? new BigDecimal(sizeKb / 1024.0F / 1024.0F).setScale(1, 4).floatValue() + "GB"
                                : sizeKb >= 1024L ? new BigDecimal(sizeKb / 1024.0F).setScale(1, 4).floatValue() + "MB" : sizeKb + "KB";
                        long durationMs = locale.videoCursor.getLong(locale.videoCursor.getColumnIndexOrThrow("duration"));
                        if (durationMs != 0L) {
                            item.duration = DimenUtils.formatDuration(durationMs / 1000L);
                            long dateTaken = locale.videoCursor.getLong(locale.videoCursor.getColumnIndexOrThrow("datetaken"));
                            // Timestamps too large for milliseconds are scaled down
                            if (dateTaken > 9999999999999L) {
                                dateTaken /= 1000L;
                            }
                            // This pattern does not zero-pad the month or day.
                            item.date = DateFormat.format("yyyy-M-d", dateTaken).toString();
                            item.thumbnailPath = locale.thumbnailPaths.get(item.id);
                            File file = new File(item.path);
                            if (file.exists() && file.isFile() && file.length() > 0L) {
                                locale.localVideos.add(item);
                            }
                        }
                    }
                    locale.videoCursor.close();
                }
            }
        }
    }


    /**
     * Queues every selected path for upload. Returns true only if there was a selection and the
     * user was logged in; without a login it starts the login flow and returns false. The
     * selection is left as it is either way.
     */
    public final boolean uploadSelected() {
        boolean result = false;
    	if(!selectedPaths.isEmpty()) {
        	if(!UserSession.isLoggedIn()) {
        		LoginHelper.startLogin(hostActivity);
        	}
        	else {
            	for(String path : selectedPaths) {
                	UploadVideo video = createUploadVideo(path);
                	UploadManager.getInstance().addUpload(video, true);
            	}
            	result = true;
        	}
        }
    	return result;
    }


    private UploadVideo createUploadVideo(String path) {
    	UploadVideo video = new UploadVideo (UploadPathUtils.getVideoDir(hostActivity), path);
		video.setUserId(UserSession.getUserId());
		// Drops the first five digits of the millisecond clock. A 13-digit value keeps its last 8
		// digits. Videos queued in the same millisecond get consecutive values.
		sLastTaskTime = Math.max(System.currentTimeMillis(), sLastTaskTime + 1);
		video.setTaskId(("" + sLastTaskTime).substring(5));

		// The duration is looked up by exact file path. If no row matches, no duration is set, and
		// the cursor is closed in finally even if reading the column throws.
		String[] projection = {MediaStore.Video.Media.DURATION};
		Cursor cur = hostActivity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, 
				MediaStore.Video.Media.DATA + "=?", new String[]{path}, null);
		if(cur != null) {
			try {
				if(cur.moveToNext()) {
					int duration = cur.getInt(cur.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
					video.setDuration(duration);
				}
			}
			finally {
				cur.close();
			}
		}
    	return video;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        Intent intent = activity.getIntent();
        if(intent != null) {
        	// The adapter copies this flag when initView builds it, so the flag must be set before
        	// then; later changes to the field do not reach the adapter.
        	multiSelectable = intent.getBooleanExtra("MULTISELECTABLE", false);
        }
    }


	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unregistered in onDestroy, so the receiver lives for the fragment's whole lifetime, not
		// just while it is visible.
		uploadReceiver = new GenVideoReceiver(this);
		hostActivity.registerReceiver(uploadReceiver, new IntentFilter("TYPE_GEN_NEW_VIDEO"));
	}


    @Override
    public void initView() {

        gridView = (StickyGridHeadersGridView) getContentView().findViewById(R.id.gridview);
        emptyView = getContentView().findViewById(R.id.empty_view);

        ((TextView) emptyView.findViewById(R.id.empty_text)).setText(R.string.space_no_local_video);


        // The adapter holds these same list and set objects, so loads and clicks change its data
        // in place and only need a notify afterwards.
        adapter = new VideoListAdapter(hostActivity, items, excludedPaths, selectedPaths, multiSelectable);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setAreHeadersSticky(false);
        // Image loading pauses during both scroll and fling.
        gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
    	
        // Negative positions are ignored.
        if(position<0) {
            return;
        }

    	if(multiSelectable) {
    		
        	String path = items.get(position).path;
        	// Videos already uploading cannot be selected.
        	if(excludedPaths.contains(path)) {
        		return;
        	}
        	// remove returns false when the path was not selected, so this single step toggles the
        	// selection.
        	if(!selectedPaths.remove(path)) {
        		selectedPaths.add(path);
        	}
        	// When the cell has a tick view, the tick is updated directly and only the cached
        	// count is refreshed, which avoids a full rebind; otherwise the whole grid is
        	// notified.
        	View selectedIcon = view.findViewById(R.id.selected_icon);
        	if(selectedIcon!=null) {
        		int visibility = selectedPaths.contains(path)?View.VISIBLE:View.INVISIBLE;
        		selectedIcon.setVisibility(visibility);
        		adapter.refreshSelection();
        		parent.invalidate();
        	}
        	else {
        		adapter.notifyDataSetChanged();
        	}
    	}
    	else {
    		String sessionId = 0 + "_" + System.currentTimeMillis();
    		Intent intent = new Intent(hostActivity, ActivityVideoEdit.class);
            intent.putExtra("key_video_path", items.get(position).path);
            intent.putExtra("key_new_video", false);
            intent.putExtra("key_from_localvideo", true);
            intent.putExtra("key_session_id", sessionId);
            // Extras from the intent that opened this screen are copied last, so any with the same
            // keys replace the four set above.
            Intent comingIntent = hostActivity.getIntent();
            if (comingIntent!=null) {
				intent.putExtras(comingIntent);
			}
    		startActivity(intent);
            HashMap<String, String> track = new HashMap<String, String>();
    		track.put("sessionid", sessionId);
    		Analytics.trackEvent(Youku.context, "5_75", "shooting", UserSession.getUserId(), track);
            hostActivity.finish();
    	}
    }


    @Override
    public final void onResume() {
        super.onResume();
        DimenUtils.refreshMetrics(hostActivity);
        // Non-forced load: cached thumbnail paths are kept, while the video list and the uploading
        // state are read again.
        scheduleLoad(false);
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();
        if(uploadReceiver != null) {
        	hostActivity.unregisterReceiver(uploadReceiver);
        }
    }

    /** 一个本地视频 */
    static class VideoItem {
        int id;
        String path;
        String title;
        String size;
        String duration;
        String date;
        String thumbnailPath;
    }

    /**
     * 读取本地视频（主线程上执行）：先读正在上传的路径，force 时丢掉缓存的缩略图重新读取，
     * 然后把列表换成读到的视频，没有视频时显示空白提示。
     */
    static class LoadVideosTask implements Runnable {
        final FragmentSpaceLocale locale;
        final boolean force;

        LoadVideosTask(FragmentSpaceLocale locale, boolean force) {
            this.locale = locale;
            this.force = force;
        }

        @Override
        public void run() {
            try {
                // The adapter is null before initView. This return still passes through finally,
                // so loading is cleared and later loads can run.
                if (locale.hostActivity == null || locale.adapter == null) {
                    return;
                }
                loadUploadingPaths(locale);
                if (force) {
                    locale.thumbnailPaths.clear();
                }
                loadLocalVideos(locale);
                locale.items.clear();
                locale.items.addAll(locale.localVideos);
                // 已经在上传的视频不能再选
                locale.excludedPaths.clear();
                locale.excludedPaths.addAll(locale.uploadingPaths);
                locale.adapter.notifyDataSetChanged();
                locale.emptyView.setVisibility(locale.items.isEmpty() ? View.VISIBLE : View.GONE);
            } finally {
                clearLoading(locale);
            }
        }
    }

    /** 生成了新视频（TYPE_GEN_NEW_VIDEO 广播）：重新读取列表 */
    static class GenVideoReceiver extends BroadcastReceiver {
        final FragmentSpaceLocale locale;

        GenVideoReceiver(FragmentSpaceLocale locale) {
            this.locale = locale;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Takes the non-forced path, so a broadcast that arrives while a load is pending is
            // dropped.
            scheduleRefresh(locale);
        }
    }

    /**
     * 本地视频的格子：缩略图、时长和大小；多选时选中的格子显示勾，正在上传的格子显示“上传中”。
     */
    static class VideoListAdapter extends BaseAdapter {
        final Activity activity;
        final List<VideoItem> items;
        final HashSet<String> excludedPaths;
        final HashSet<String> selectedPaths;
        final boolean multiSelectable;
        /**
         * Cached size of selectedPaths. getView shows ticks only when it is above zero, so after
         * the set changes it must be recomputed through refreshSelection or notifyDataSetChanged.
         */
        private int selectedCount;

        VideoListAdapter(Activity activity, List<VideoItem> items, HashSet<String> excludedPaths,
                HashSet<String> selectedPaths, boolean multiSelectable) {
            this.activity = activity;
            this.items = items;
            this.excludedPaths = excludedPaths;
            this.selectedPaths = selectedPaths;
            this.multiSelectable = multiSelectable;
        }

        /** 选择变化后更新选中的个数 */
        void refreshSelection() {
            selectedCount = selectedPaths.size();
        }

        @Override
        public void notifyDataSetChanged() {
            // Counting first means every rebind sees the current selection size.
            refreshSelection();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The MediaStore _id of the row.
            return items.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(activity).inflate(R.layout.space_item_local_video, parent, false);
            VideoItem item = items.get(position);
            ImageView thumbnail = (ImageView) view.findViewById(R.id.space_local_thumbnail);
            // Cleared first so a recycled cell does not keep the previous video's thumbnail when
            // this item has none or the image loader is not initialised.
            thumbnail.setImageDrawable(null);
            if (!TextUtils.isEmpty(item.thumbnailPath) && ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().displayImage("file://" + item.thumbnailPath, thumbnail,
                        ImageOptions.getDisplayOptions());
            }
            ((TextView) view.findViewById(R.id.space_local_duration)).setText(item.duration);
            ((TextView) view.findViewById(R.id.space_local_size)).setText(item.size);
            view.findViewById(R.id.space_local_uploading)
                    .setVisibility(excludedPaths.contains(item.path) ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.selected_icon).setVisibility(
                    multiSelectable && selectedCount > 0 && selectedPaths.contains(item.path) ? View.VISIBLE : View.INVISIBLE);
            return view;
        }
    }
}
