/*
 * Downloads a list of device media one file at a time into a folder named after the device, under
 * the app's device download directory. Each file goes to a path ending in DOWNLOAD_NAME_PREFIX and
 * is renamed to its final name when its task succeeds. Progress is shown in a dialog. Dismissing
 * that dialog, whether because the queue emptied, stopDownload was called or the user cancelled,
 * triggers the cleanup in onDismiss. That cleanup unregisters the download listener, pauses all
 * tasks, asks the media scanner to scan the directory and hands the finished paths to the
 * callback.
 */
package com.youku.paike.ui.device;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.os.Looper;

import com.yk.heplus.core.Debugger;
import com.yk.heplus.device.Device;
import com.yk.heplus.domain.Media;
import com.yk.heplus.web.download.DownloadListener;
import com.yk.heplus.web.download.DownloadManager;
import com.yk.heplus.web.download.DownloadRequest;
import com.yk.heplus.web.download.DownloadTask;
import com.yk.heplus.web.download.IDownloadTask;
import com.youku.paike.PaiKeEnv;
import com.youku.paike.ui.core.VerProgressDialog;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class SyncMediaAssistant implements DownloadListener, DialogInterface.OnDismissListener{
	
	/**
	 * Appended to each target path while its download runs, and stripped after success.
	 */
	public static final String DOWNLOAD_NAME_PREFIX = ".temp";
	
	private String mDeviceName = "";
	private Context mContext;
	private VerProgressDialog mDialog;
	private SyncMediaAssistantCallback mCallBack;
	/**
	 * Only the media not yet started. The head of the list is always the next file to download.
	 */
	private List<Media> mDownloadQueue = new LinkedList<Media>();
	/**
	 * Final paths of successfully renamed downloads. They are reported to the callback on dismiss.
	 */
	private List<String> mDownloadFiles = new LinkedList<String>();
	
	public SyncMediaAssistant(Context context){
		mContext = context;
		// Listener callbacks are delivered on the main thread, the same thread that drives the
		// dialog.
		DownloadManager.get().addDownloadListener(this, Looper.getMainLooper());
	}
	
	public void downloadMeidaes(Device dev, List<Media> list){
		if(dev == null || list == null || list.isEmpty()){
			// Nothing to download, so it goes straight to the dismiss path.
			notifyAllDownload();
		}else{
			mDeviceName = dev.getDeviceInfo().getName();
			// A copy, so removing entries as downloads start does not change the caller's list.
			mDownloadQueue = new LinkedList<Media>(list);
			// Pauses every task known to DownloadManager, not only the tasks started here.
			cleanOldTask();
			downloadNext();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		DownloadManager.get().removeDownloadListener(this, Looper.getMainLooper());
		cleanOldTask();
		
		MediaScannerConnection.scanFile(mContext, 
				new String[]{PaiKeEnv.get().getDownloadForDeviceDir().getAbsolutePath()}, null, null);
		
		if(mCallBack != null){
			mCallBack.onMediaDownload(mDownloadFiles);
		}
	}

	@Override
	public void onTaskDataArrived(IDownloadTask task) {
		// Ignores progress from tasks this class did not create. Only "DEV_SYNC_MEDIA" tasks
		// update the dialog.
		if(task.getTaskTag().equals("DEV_SYNC_MEDIA")){
			Debugger.print("===================>>>>>"+task.getTaskTitle()+"("+Math.round(task.getDownloadProgress())+"%)");
			getProgressDialog().setProgressMessage(task.getTaskTitle()+"("+Math.round(task.getDownloadProgress())+"%)");
		}
	}

	@Override
	public void onTaskStatusChanged(IDownloadTask task, IDownloadTask.TaskStatus newStatus) {
		
	}

	@Override
	public void onTaskStateChanged(IDownloadTask task, IDownloadTask.TaskState newState) {
		if(task.getTaskTag().equals("DEV_SYNC_MEDIA")){
			if(newState == IDownloadTask.TaskState.SUCCEEDED){
				String temp = task.getTargetUri();
				// For example, ".../clip.mp4.temp" becomes ".../clip.mp4".
				if(temp.endsWith(DOWNLOAD_NAME_PREFIX)){
					temp = temp.substring(0, temp.length() - DOWNLOAD_NAME_PREFIX.length());
				}
				File targetFile = new File(temp);
				
				File tmpFile = new File(task.getTargetUri());
				tmpFile.renameTo(targetFile);
				
				DownloadManager.get().removeTask((DownloadTask) task);
				
				mDownloadFiles.add(targetFile.getAbsolutePath());
				downloadNext();
			}else if(newState == IDownloadTask.TaskState.FAILED){
				// A failed file is removed along with its partial temp file and is left out of
				// mDownloadFiles. The queue then moves on.
				DownloadManager.get().removeTask((DownloadTask) task);
				(new File(task.getTargetUri())).delete();
				downloadNext();
			}
		}
	}
	
	public void stopDownload(){
		notifyAllDownload();
	}
	
	public void setSyncMediaAssistantCallback(SyncMediaAssistantCallback callback){
		mCallBack = callback;
	}
	
	private void downloadNext(){
		File baseDir = PaiKeEnv.get().getDownloadForDeviceDir();
		File dlDir = new File(baseDir, mDeviceName);
		// Uses canonical paths, so a device name that resolves outside baseDir, for example
		// through "..", stops the whole sync. The queue is cleared and the dialog is dismissed.
		if(!isInsideDir(baseDir, dlDir)){
			if(mDownloadQueue != null){
				mDownloadQueue.clear();
			}
			notifyAllDownload();
			return;
		}
		if(!dlDir.exists()){
			dlDir.mkdirs();
		}
		if(mDownloadQueue == null || mDownloadQueue.isEmpty()){
			notifyAllDownload();
		}else{
			Media media = mDownloadQueue.get(0);
			File targetFile = new File(dlDir, media.mName + DOWNLOAD_NAME_PREFIX);
			// A media name that resolves outside dlDir, or to dlDir itself, is dropped. The
			// recursion continues with the next entry.
			if(!isInsideDir(dlDir, targetFile) || targetFile.getAbsoluteFile().equals(dlDir.getAbsoluteFile())){
				mDownloadQueue.remove(media);
				downloadNext();
				return;
			}
			// A task that already exists for the same path (compared case-insensitively) is
			// restarted instead of adding a duplicate.
			DownloadTask oldTask = findTaskByTargetUri(targetFile.getAbsolutePath());
			if(oldTask != null){
				DownloadManager.get().startTask(oldTask);
			}else{
				DownloadRequest request = new DownloadRequest();
				request.mMd5 = "";
				request.mTitle = media.mName;
				// Stores the device name as a JSON object with the single key "device".
				request.mUserValue = new JSONObject(Collections.singletonMap("device", mDeviceName)).toString();
				request.mSourceUri = media.mHdUri;
				request.mTag = "DEV_SYNC_MEDIA";
				Debugger.print("mSourceUri" + request.mSourceUri);
				request.mTargetUri = targetFile.getAbsolutePath();
				DownloadManager.get().startTask(DownloadManager.get().addTask(request));
			}
			// Removed from the queue as soon as it starts. Its completion or failure callback
			// calls downloadNext for the next file.
			mDownloadQueue.remove(media);
			getProgressDialog().setProgressMessage(media.mName+"(0%)");
			getProgressDialog().show();
		}
	}
	
	private static boolean isInsideDir(File dir, File file){
		try{
			String dirPath = dir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// The trailing separator stops a sibling from matching. With dir "/a/b", the path
			// "/a/bc" is rejected but "/a/b/c" is accepted.
			String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
			return filePath.equals(dirPath) || filePath.startsWith(prefix);
		}catch(IOException e){
			// A path that cannot be resolved is treated as outside.
			return false;
		}
	}
	
	private VerProgressDialog getProgressDialog(){
		// Created once and reused for every file. It routes its dismiss back to onDismiss.
		if(mDialog == null){
			mDialog = new VerProgressDialog(mContext);
			mDialog.setCancelable(true);
			mDialog.setOnDismissListener(this);
		}
		return mDialog;
	}
	
	private void notifyAllDownload(){
		// Dismissing the dialog is what runs the cleanup and the callback in onDismiss.
		getProgressDialog().dismiss();
	}
	
	private void cleanOldTask(){
		// Pausing every task stops downloads left from earlier syncs and any still running at
		// dismiss.
		DownloadTask[] tasks = DownloadManager.get().getAllTasks();
		for (DownloadTask downloadTask : tasks) {
			DownloadManager.get().pauseTask(downloadTask);
		}
	}

	private DownloadTask findTaskByTargetUri(String targetUri){
		DownloadTask oldTask = null;
		DownloadTask[] tasks = DownloadManager.get().getAllTasks();
		for (DownloadTask downloadTask : tasks) {
			// Comparison ignores case. The first matching task wins.
			if(downloadTask.getTargetUri().equalsIgnoreCase(targetUri)){
				oldTask = downloadTask;
				break;
			}
		}
		return oldTask;
	}
	
	/**
	 * Receives the final paths of the files that downloaded successfully once the sync ends.
	 */
	public static interface SyncMediaAssistantCallback{
		void onMediaDownload(List<String> fileNameList);
	}

}
