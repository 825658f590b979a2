/*
 * Three-column grid of one category's media from a device, showing sync status and a selection
 * mark per item. A cell shows "synced" when a file named after the media exists in this device's
 * download folder. Otherwise it shows the progress of a matching DEV_SYNC_MEDIA download task, if
 * there is one, plus a check mark toggle stored by position in mSelections. The header's right
 * button gathers the selected items, hands them to VideoBrowserFeture and then clears the
 * selections. Tapping an item plays the local copy when one exists and the device URI otherwise.
 */
package com.youku.paike.ui.device;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.app.ManagedContext;
import com.app.ui.utils.UiUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.yk.heplus.core.Debugger;
import com.yk.heplus.core.DeviceManager;
import com.yk.heplus.device.Device;
import com.yk.heplus.domain.Media;
import com.yk.heplus.web.download.DownloadManager;
import com.yk.heplus.web.download.DownloadTask;
import com.yk.heplus.web.download.IDownloadTask;
import com.youku.paike.PaiKeEnv;
import com.youku.paike.R;
import com.youku.paike.ui.common.VideoPlayerActivity;
import com.youku.paike.ui.core.CustomWebListView;
import com.youku.paike.ui.core.HeaderView;
import com.youku.paike.utils.PKUtils;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 某个文件夹下所有的视频列表
 */
public class VideoCategoryView extends CustomWebListView<Media> {
    /**
     * A file with the media's name inside this folder is what marks the media as synced.
     */
    private File mDownLoadDir;
    /**
     * Maps grid position to a checked flag; a missing key counts as unchecked. It is cleared on
     * every data load and after every sync request.
     */
    private Map<Integer, Boolean> mSelections = new HashMap<Integer, Boolean>();
    /**
     * The list handed in by the category page; fetchMoreData returns it unchanged.
     */
    private List<Media> mMedias;
    private Device mDevice;
    private final String mDevName;

    public VideoCategoryView(Context context, final Device device, String category, List<Media> videoList) {
        super(context);
        mDevice = device;
        setNumColumns(3);
        mMedias = videoList;
        setBackgroundColor(getResources().getColor(R.color.general__color__eeeeee));
        HeaderView headerView = new HeaderView(getContext());
        headerView.setRightTitle(getContext().getResources().getString(R.string.general__share__sync)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadMediaes();
            }
        });

        setRowSpacing(UiUtils.dip2px(context, 10));
        setColumnSpacing(UiUtils.dip2px(context, 10));
        setListPadding(UiUtils.dip2px(context, 10), UiUtils.dip2px(context, 10), UiUtils.dip2px(context, 10), UiUtils.dip2px(context, 10));
        headerView.setCenterTitle(category);
        setTitleView(headerView);
        // The device name is both the download subfolder and the "device" of its sync tasks' user
        // value; a local file is named after media.mName.
        mDevName = mDevice.getDeviceInfo().getName();
        mDownLoadDir = new File(PaiKeEnv.get().getDownloadForDeviceDir(), mDevName);
        refresh();
    }

    @Override
    protected boolean isFetchDataFromNet() {
        return false;
    }

    /**
     * Walks the rows by index and skips positions that have no view. A row matches when its tagged
     * Media name equals the task title, ignoring case. The first match gets the rounded percentage
     * and the scan stops; for example, progress 42.6 shows ": 43%". findDownloadTask, by contrast,
     * compares titles exactly.
     */
    public void refreshWhenDownloadProgressChanged(IDownloadTask task) {
        for(int i = 0; i < getItemCount(); ++i) {
            View itemView = getItemView(i);
            if(itemView == null) {
                continue;
            }
            Object object = getItemView(i).getTag();
            if(object != null && object instanceof Media) {
                Media media = (Media)object;
                if(media.mName.equalsIgnoreCase(task.getTaskTitle())) {
                    TextView textView = (TextView)itemView.findViewById(R.id.device__video_browser_item_view__sync);
                    textView.setText(getContext().getResources().getString(R.string.general__share__downloaded) + ": " + Math.round(task.getDownloadProgress()) + "%");
                    textView.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    @Override
    protected void onListItemClick(Media item) {
        // A URI ending in "jpg" (case-sensitive) shows a tip and does not start playback.
        if(item.mUri.endsWith("jpg")) {
            PKUtils.showTips("This is jpg.");
            Debugger.print("VideoPlayerActivity : " + item.mUri);
        } else {
            Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
            File localFile = new File(mDownLoadDir, item.mName);
            // The downloaded copy is preferred over streaming from the device.
            intent.putExtra("uri", (localFile.exists() ? localFile.getAbsolutePath() : item.mUri));
            getContext().startActivity(intent);
        }
    }

    @Override
    protected void onFetchMoreDataDone(List<Media> t, boolean hasMore) {
        super.onFetchMoreDataDone(t, hasMore);
        // Positions may point at different media after a reload, so selections are reset.
        mSelections.clear();
    }

    @Override
    protected void fetchMoreData(int suggestedCount) {
        Device device = DeviceManager.get().getConnectedDevice();
        // With no connected device the load completes with null, even though mMedias is still
        // held.
        if(device == null) {
            onFetchMoreDataDone(null, false);
        } else {
            onFetchMoreDataDone(mMedias, false);
        }
    }

    @Override
    protected View getItemView(View oldView, ViewGroup parentView, final Media media, final int position) {
        if(oldView == null) {
            oldView = LayoutInflater.from(getContext()).inflate(R.layout.device__video_browser_item_view, parentView, false);
        }
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView)oldView.findViewById(R.id.device__video_browser_item_view__img);
        simpleDraweeView.setImageURI(Uri.parse(media.mThumbnail));
        final TextView syncView = (TextView)oldView.findViewById(R.id.device__video_browser_item_view__sync);
        final ImageView checkView = (ImageView)oldView.findViewById(R.id.device__video_browser_item_view__check);
        // Synced items show the synced label and no check mark, so they cannot be selected again.
        if(isDownloaded(media)) {
            syncView.setVisibility(View.VISIBLE);
            syncView.setText(R.string.general__share__synced);
            checkView.setVisibility(View.INVISIBLE);
        } else {
            DownloadTask downloadTask = findDownloadTask(media);
            if(downloadTask != null) {
                syncView.setText(getContext().getResources().getString(R.string.general__share__downloaded) + ": " + Math.round(downloadTask.getDownloadProgress()) + "%");
                syncView.setVisibility(View.VISIBLE);
            } else {
                syncView.setVisibility(View.INVISIBLE);
            }

            checkView.setVisibility(View.VISIBLE);
            // The icon is set from mSelections on every bind, so a recycled cell shows the state
            // of its new position.
            checkView.setImageResource(getSelectionViewResId(position));
            checkView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing key counts as unchecked. At position 2, the first tap stores true
                    // and the second stores false.
                    boolean isCheck = mSelections.containsKey(position) && mSelections.get(position);
                    mSelections.put(position, !isCheck);
                    checkView.setImageResource(getSelectionViewResId(position));
                }
            });
        }
        // The tag lets refreshWhenDownloadProgressChanged find the row for a task.
        oldView.setTag(media);
        return oldView;
    }

    private int getSelectionViewResId(int position) {
        boolean isCheck = (mSelections.containsKey(position) && mSelections.get(position));
        return isCheck ? R.drawable.general__share__check : R.drawable.general__share__uncheck;
    }

    private boolean isDownloaded(Media media) {
        File localFile = new File(mDownLoadDir, media.mName);
        return localFile.exists();
    }

    private DownloadTask findDownloadTask(Media media) {
        // Returns the first task tagged DEV_SYNC_MEDIA whose user value names this device under
        // "device" and whose title equals the media name exactly, or null if there is none.
        DownloadTask[] tasks = DownloadManager.get().getTasksWithTag("DEV_SYNC_MEDIA");
        for(DownloadTask item : tasks) {
            JSONObject userValue = item.getUserValue();
            if(userValue != null && mDevName.equals(userValue.optString("device")) && item.getTaskTitle().equals(media.mName)) {
                return item;
            }
        }
        return null;
    }

    private void downloadMediaes() {
        List<Media> mediaes = new LinkedList<Media>();
        // Only entries holding true are taken, because unchecking stores false instead of removing
        // the key. The order follows HashMap iteration, not grid order.
        for(Map.Entry<Integer, Boolean> item : mSelections.entrySet()) {
            if(item.getValue()) {
                mediaes.add(getItem(item.getKey()));
            }
        }
        if(mediaes.isEmpty()) {
            Toast.makeText(getContext(), R.string.general__share__choose_video_sync, Toast.LENGTH_LONG).show();
            return;
        }

        VideoBrowserFeture feature = ManagedContext.of(getContext()).queryFeature(VideoBrowserFeture.class);
        feature.downloadMeidaes(mDevice, mediaes);
        // Selections are cleared after the hand-off, and the rebind redraws every check mark as
        // unchecked.
        mSelections.clear();
        getAdapter().notifyItemsChanged();
    }
}
