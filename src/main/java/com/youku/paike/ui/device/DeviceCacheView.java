/*
 * Page for one cached device: shows its name, deletes the cache on request, and drives firmware
 * update checks and downloads. Tapping the update row asks the web store for a newer package,
 * confirms with the user, then queues a download tagged DEV_OTA whose title is the device's
 * platform id. While attached, the view listens to DownloadManager and updates the row for DEV_OTA
 * tasks whose title matches its platform id. On success it renames the temporary file and adds the
 * package to DeviceManager's OTA cache, which DevOtaCheckView reads. The row's enabled state
 * follows whether a check or download is under way.
 */
package com.youku.paike.ui.device;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.ui.view.FrameScrollView;
import com.yk.heplus.core.DevOtaPackage;
import com.yk.heplus.core.DeviceCache;
import com.yk.heplus.core.DeviceManager;
import com.yk.heplus.web.download.DownloadListener;
import com.yk.heplus.web.download.DownloadManager;
import com.yk.heplus.web.download.DownloadRequest;
import com.yk.heplus.web.download.DownloadTask;
import com.yk.heplus.web.download.IDownloadTask;
import com.youku.androidlib.debugger.Debugger;
import com.youku.androidlib.net.ApiWebQueryHandler;
import com.youku.paike.PaiKeActivity;
import com.youku.paike.PaiKeApp;
import com.youku.paike.PaiKeEnv;
import com.youku.paike.R;
import com.youku.paike.ui.core.HeaderView;
import com.youku.paike.ui.core.HorProgressDialog;
import com.youku.paike.ui.core.YesNoDialog;
import com.youku.paike.web.YKWebStore;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class DeviceCacheView extends FrameScrollView implements DownloadListener {
    public DeviceCacheView(Context context, DeviceCache devCache) {
        super(context);
        mDevCache = devCache;

        inflate(getContext(), R.layout.device__dev_cache_view, this);

        HeaderView devCacheTitle = (HeaderView) findViewById(R.id.device__dev_cache_view__header);
        devCacheTitle.setCenterTitle(devCache.getDevName());

        findViewById(R.id.device__dev_cache_view__delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // After deleting, the page is popped through the top activity's back handling; the
                // cast requires that activity to be a PaiKeActivity.
                DeviceManager.get().deleteDeviceCache(mDevCache);
                PaiKeActivity activity = (PaiKeActivity) PaiKeApp.get().getTopActivity();
                activity.onBackPressed();
            }
        });

        mOtaView = findViewById(R.id.device__dev_cache_view__ota);
        mOtaVerView = (TextView) findViewById(R.id.device__dev_cache_view__ota_ver);
        mOtaAttrView = (TextView) findViewById(R.id.device__dev_cache_view__ota_attr);
        mOtaView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The row is disabled while a check runs. It is re-enabled when the check ends,
                // and disabled again once a download is accepted.
                mOtaView.setEnabled(false);
                final HorProgressDialog dialog = new HorProgressDialog(getContext());
                dialog.setProgressMessage("正在检测更新...");
                dialog.show();
                // A query error, a non-zero or absent status (optInt defaults to -1) and a parse
                // failure all get the same no-update toast and re-enable the row.
                YKWebStore.get().CheckDevFmOta(mDevCache, new ApiWebQueryHandler<String>(){

                    @Override
                    public void onWebQueryError(String errinfo) {
                        mOtaView.setEnabled(true);
                        dialog.dismiss();
                        Toast.makeText(getContext(), "已经是最新版本!", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onWebQueryOk(String rspStr, boolean isFirstReq) {
                        dialog.dismiss();
                        try {
                            JSONObject otaJSonObj = new JSONObject(rspStr);
                            if (otaJSonObj.optInt("status", -1) == 0) {
                                final DevOtaPackage otaPackage = new DevOtaPackage(
                                        otaJSonObj.getJSONObject("data"));
                                // Tagging the package with this device's platform id lets the
                                // cache scans here and in DevOtaCheckView pair it with the device
                                // later.
                                otaPackage.setDevPlatformId(mDevCache.getDevPlatformId());
                                YesNoDialog dialog = new YesNoDialog(getContext(),
                                        "新版本 " + otaPackage.getNewVersion(),
                                        otaPackage.getNotes(),
                                        new YesNoDialog.OnFinishListener() {
                                    @Override
                                    public void onOk() {
                                        mOtaView.setEnabled(false);
                                        downloadOtaPackage(otaPackage, mDevCache);
                                    }
                                });
                                // Re-enabled before the dialog shows, so declining leaves the row
                                // usable; accepting disables it again in onOk.
                                mOtaView.setEnabled(true);
                                dialog.show();
                            } else {
                                mOtaView.setEnabled(true);
                                Toast.makeText(getContext(), "已经是最新版本!", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            mOtaView.setEnabled(true);
                            Toast.makeText(getContext(), "已经是最新版本!", Toast.LENGTH_LONG).show();
                        }
                        Debugger.print("==err====ota>>>>" + rspStr);
                    }

                });
            }
        });

        // A cached package for this platform that is newer than the device's firmware means a
        // download already finished. The first one found is shown as downloaded, and the row stays
        // disabled.
        List<DevOtaPackage> otaPackages = DeviceManager.get().getDevOtaPackages();
        for (DevOtaPackage otaPackage : otaPackages) {
            if (otaPackage.getDevPlatformId().equals(mDevCache.getDevPlatformId())
                    && DevOtaCheckView.compareVersions(otaPackage.getNewVersion(), mDevCache.getDevFmVersion()) > 0) {
                mOtaVerView.setText("[新版本] " + otaPackage.getNewVersion());
                mOtaAttrView.setText("已下载");
                mOtaView.setEnabled(false);
                break;
            }
        }

        // Existing DEV_OTA tasks are replayed so a download started earlier shows its progress at
        // once, and one that ended while no device page listened is finished here.
        DownloadTask[] tasks = DownloadManager.get().getTasksWithTag("DEV_OTA");
        // Tasks for other devices also reach onTaskStateChanged here, so a finished one is
        // renamed, removed and cached even though this page's row is left alone.
        for (DownloadTask task : tasks) {//to update the 'mOtaView'
            onTaskDataArrived(task);
            onTaskStateChanged(task, task.getTaskState());
        }
    }

    private void downloadOtaPackage(DevOtaPackage otaPackage, DeviceCache mDevCache) {
        // The final file is <ota dir>/<device name>/<version>.zip, and the download writes to that
        // path plus DOWNLOAD_NAME_PREFIX until success renames it. For example, version "1.3"
        // downloads to ".../1.3.zip.tmp" and ends as ".../1.3.zip".
        File dir = new File(PaiKeEnv.get().getDeviceOtaDir(), mDevCache.getDevName());
        if (!dir.exists()) {
            dir.mkdirs();
        }

        dir = new File(dir, otaPackage.getNewVersion());
        otaPackage.setFilePath(dir.getAbsolutePath() + ".zip");

        DownloadRequest request = new DownloadRequest();
        request.mMd5 = otaPackage.getMd5();
        request.mTitle = mDevCache.getDevPlatformId();
        // The serialized package travels in the user value so the callbacks can rebuild it with
        // new DevOtaPackage(String), even on a page created later. The title carries the platform
        // id that ties the task to its page.
        request.mUserValue = otaPackage.toString();
        request.mSourceUri = otaPackage.getRemoteUri();
        request.mTag = "DEV_OTA";
        request.mTargetUri = otaPackage.getFilePath() + DOWNLOAD_NAME_PREFIX;

        // The task is registered first, and then the returned task is started.
        DownloadManager.get().startTask(DownloadManager.get().addTask(request));
        mOtaVerView.setText("[新版本] " + otaPackage.getNewVersion());
        mOtaAttrView.setText("已下载: 0%");

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Callbacks arrive on this thread's looper and only while attached. A task that ends while
        // no page is attached is settled by the replay in the constructor.
        DownloadManager.get().addDownloadListener(
                this, Looper.myLooper());
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DownloadManager.get().removeDownloadListener(
                this, Looper.myLooper());
    }


    @Override
    public void onTaskDataArrived(IDownloadTask task) {
        // Only this page's own task moves the row; progress is rounded to a whole percent, so 42.6
        // shows as 43.
        if (task.getTaskTag().equals("DEV_OTA") && task.getTaskTitle().equals(mDevCache.getDevPlatformId())) {
            mOtaView.setEnabled(false);
            DevOtaPackage otaPackage = new DevOtaPackage(task.getUserValue());
            mOtaVerView.setText("[新版本] " + otaPackage.getNewVersion());
            mOtaAttrView.setText("已下载:" + Math.round(task.getDownloadProgress()) + "%");
            Debugger.print("======DEV_OTA=======>>>> " + task.getDownloadProgress());
        }
    }

    @Override
    public void onTaskStatusChanged(IDownloadTask task, IDownloadTask.TaskStatus newStatus) {

    }

    @Override
    public void onTaskStateChanged(IDownloadTask task, IDownloadTask.TaskState newState) {
        if (task.getTaskTag().equals("DEV_OTA")) {
            boolean ownTask = task.getTaskTitle().equals(mDevCache.getDevPlatformId());
            // On success the temporary suffix is stripped (".../1.3.zip.tmp" becomes
            // ".../1.3.zip"), the file is renamed and the task removed. The package joins the OTA
            // cache whichever page owns it, and only the owner updates its labels.
            if (newState == IDownloadTask.TaskState.SUCCEEDED) {
                String targetPath = task.getTargetUri();
                if (targetPath.endsWith(DOWNLOAD_NAME_PREFIX)) {
                    targetPath = targetPath.substring(0,
                            targetPath.length() - DOWNLOAD_NAME_PREFIX.length());
                }
                File targetFile = new File(targetPath);
                new File(task.getTargetUri()).renameTo(targetFile);
                Debugger.print("==========targetFile.......===>>>> " + targetFile.getAbsolutePath());
                DownloadManager.get().removeTask((DownloadTask) task);
                DevOtaPackage otaPackage = new DevOtaPackage(task.getUserValue());
                if (ownTask) {
                    mOtaVerView.setText("[新版本] " + otaPackage.getNewVersion());
                    mOtaAttrView.setText("已下载");
                }
                DeviceManager.get().addDevOtaPackageCache(otaPackage);
            } else if (newState == IDownloadTask.TaskState.FAILED) {
                DownloadManager.get().removeTask((DownloadTask) task);
                new File(task.getTargetUri()).delete();
                if (ownTask) {
                    mOtaVerView.setText("检查更新");
                    mOtaAttrView.setText("");
                    mOtaView.setEnabled(true);
                }
            }
        }
    }

    private DeviceCache mDevCache;
    private View mOtaView;
    private TextView mOtaVerView;
    private TextView mOtaAttrView;

    /**
     * Suffix appended to the final .zip path while downloading and stripped again on success.
     */
    public static final String DOWNLOAD_NAME_PREFIX = ".tmp";
}
