/*
 * Page controller for one category's media grid that also runs device-to-phone sync and an
 * optional upload. The view reaches it through VideoBrowserFeture.downloadMeidaes, which starts a
 * SyncMediaAssistant. While the page is attached, DownloadManager progress and state events and
 * DeviceManager refreshes update the view. When the assistant reports the downloaded files, a
 * yes/no dialog offers to queue them for upload, each with a task id based on nextTaskTime.
 */
package com.youku.paike.ui.device;

import android.os.Looper;
import android.widget.Toast;

import com.app.core.app.Controller;
import com.app.core.app.ManagedContextBase;
import com.yk.heplus.core.DeviceManager;
import com.yk.heplus.core.MainThread;
import com.yk.heplus.device.Device;
import com.yk.heplus.domain.Media;
import com.yk.heplus.web.download.DownloadListener;
import com.yk.heplus.web.download.DownloadManager;
import com.yk.heplus.web.download.IDownloadTask;
import com.youku.paike.R;
import com.youku.paike.domain.account.Account;
import com.youku.paike.domain.account.AccountManager;
import com.youku.paike.ui.core.YesNoDialog;
import com.youku.paike.utils.VideoInfoUtils;
import com.youku.paike.utils.WebQueryUtils;
import com.youku.upload.UploadTask;
import com.youku.upload.UploadVideo;
import com.youku.upload.User;

import java.io.File;
import java.util.List;

/**
 * 视频浏览容器
 *
 * <p>
 *     提供视频列表, 下载视频
 *
 */
public class VideoCategoryController extends Controller implements
        DownloadListener, VideoBrowserFeture,
        SyncMediaAssistant.SyncMediaAssistantCallback,
        DeviceManager.DeviceStateRefreshListener {

    private SyncMediaAssistant mAssistant;
    private VideoCategoryView mBrowserView;
    /**
     * Holds the last time value handed out. It is shared by all instances and guarded by the class
     * lock.
     */
    private static long sLastTaskTime;

    /**
     * Returns the current millisecond clock, or one more than the previous value if the clock has
     * not moved forward, so results strictly increase. For example, two calls within millisecond
     * 1000 return 1000 and then 1001.
     */
    private static synchronized long nextTaskTime() {
        sLastTaskTime = Math.max(System.currentTimeMillis(), sLastTaskTime + 1);
        return sLastTaskTime;
    }

    public VideoCategoryController(ManagedContextBase mumContext, Device device, String category, List<Media> videoList) {
        super(mumContext);
        mBrowserView = new VideoCategoryView(getContext(), device, category, videoList);
        setContentView(mBrowserView);
    }

    @Override
    protected void onAttachToStub() {
        super.onAttachToStub();
        DeviceManager.get().addDeviceStateRefreshListener(this);
        // The listener is tied to the current thread's looper, and onDetachFromStub passes the
        // same looper when removing it.
        DownloadManager.get().addDownloadListener(this, Looper.myLooper());
    }

    @Override
    protected void onDetachFromStub() {
        super.onDetachFromStub();
        DeviceManager.get().removeDeviceStateRefreshListener(this);
        DownloadManager.get().removeDownloadListener(this, Looper.myLooper());
    }

    @Override
    public void onTaskDataArrived(IDownloadTask task) {
        // A progress tick updates only the matching visible row's text and does not rebind the
        // whole grid.
        mBrowserView.refreshWhenDownloadProgressChanged(task);
    }

    @Override
    public void onTaskStatusChanged(IDownloadTask task, IDownloadTask.TaskStatus newStatus) {

    }

    @Override
    public void onTaskStateChanged(IDownloadTask task, IDownloadTask.TaskState newState) {
        // A state change rebinds every row, and the rebind is posted through MainThread.runLater
        // instead of running inside the callback.
        MainThread.runLater(new Runnable() {
            @Override
            public void run() {
                mBrowserView.getAdapter().notifyItemsChanged();
            }
        });
    }

    @Override
    public void downloadMeidaes(Device device, List<Media> mediaList) {
        // Each request builds a new assistant and replaces any earlier reference. The grid is
        // rebound right away so rows can show the downloads just started.
        mAssistant = new SyncMediaAssistant(getContext());
        mAssistant.setSyncMediaAssistantCallback(this);
        mAssistant.downloadMeidaes(device, mediaList);
        mBrowserView.getAdapter().notifyItemsChanged();
    }

    @Override
    public void onDeciveStateRefresh(Device device) {
        // When the reported device is null, any running sync is stopped; the view is refreshed
        // either way.
        if(null == device) {
            if(mAssistant != null) {
                mAssistant.stopDownload();
            }
        }
        mBrowserView.refresh();
    }

    @Override
    public void onMediaDownload(final List<String> downloadFiles) {
        // Clearing mAssistant marks the sync as finished. The upload prompt appears only when at
        // least one file path came back.
        mAssistant = null;
        mBrowserView.getAdapter().notifyItemsChanged();
        if(downloadFiles != null && !downloadFiles.isEmpty()) {
            YesNoDialog dialog = new YesNoDialog(getContext(), getResources().getString(R.string.general__share__to_youku),
                    getResources().getString(R.string.general__share__check_upload),
                    new YesNoDialog.OnFinishListener() {
                @Override
                public void onOk() {
                    upload2YouKu(downloadFiles);
                }
            });
            dialog.show();

        }
    }

    private void upload2YouKu(final List<String> downloadFiles) {
        // Without an account a toast is shown, and execution then continues into the upload query.
        if(!AccountManager.get().hasAccount()) {
            Toast.makeText(getContext(), "请断开设备WiFi, 连至可用网络....", Toast.LENGTH_SHORT).show();
        }
        WebQueryUtils queryListener = new WebQueryUtils(getContext(), "正在准备上传...", "", "") {
            @Override
            public void doQuery(Account account) {
                for(String path : downloadFiles) {
                    File file = new File(path);
                    UploadVideo v = new UploadVideo(file.getName(), file.getAbsolutePath());
                    // Task id is the millisecond clock with its first five digits dropped, e.g.
                    // "1234567890123" becomes "67890123". Files queued in the same millisecond get
                    // consecutive values so each id is distinct.
                    v.setTaskId(("" + nextTaskTime()).substring(5));
                    v.setNewVideo(true);
                    v.setVideoPassword("");
                    v.setNeedUpdateMeta(true);
                    // Each file is queued as a new video whose metadata will be updated and which
                    // carries the current user id; it is then added and confirmed in the upload
                    // queue.
                    User.setUserLogin(true);
                    v.setUserId(User.getUserId());
                    VideoInfoUtils.appendHePlusVideoInfo(v);

                    UploadTask.getInstance().add(v);
                    UploadTask.getInstance().confirm(v);
                }
                // This runs once every file has been queued, and hideUIDialog then closes the
                // WebQueryUtils dialog.
                Toast.makeText(VideoCategoryController.this.getContext(), "请到我的页面，刷新查看上传进度!", Toast.LENGTH_SHORT).show();
                hideUIDialog();
            }
        };
        queryListener.ansyQuery(true);
    }
}
