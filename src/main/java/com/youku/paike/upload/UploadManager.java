/*
 * A lazily created, process-wide facade over the UploadTask queue. Videos enter through addTask,
 * either unconfirmed or confirmed. updateVideo stages edits in mPending and persist writes them
 * out; meanwhile getVideo returns a staged copy in preference to the stored one. saveUpload
 * discards any staged copy, then either confirms the stored task or adds the video as confirmed.
 * UploadQueue cancels a user's running upload before the background cancel of all that user's
 * tasks.
 */
package com.youku.paike.upload;

import com.youku.upload.UploadTask;
import com.youku.upload.UploadVideo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上传中心：新版界面通过它把视频交给上传队列（com.youku.upload.UploadTask，任务存在它的数据库里）。
 * 加进来时未确认的任务先在后台准备，发布（saveUpload）时确认；确认过的任务才上传。
 */
public class UploadManager {

	private static UploadManager mInstance;

	/** 已改过、还没写进数据库的任务（updateVideo 之后由 persist 写入） */
	private final Map<String, UploadVideo> mPending = new HashMap<String, UploadVideo>();
	private final UploadQueue mQueue = new UploadQueue();

	/**
	 * The method is synchronized so two threads calling it at once cannot create two instances.
	 */
	public static synchronized UploadManager getInstance() {
		if (mInstance == null) {
			mInstance = new UploadManager();
		}
		return mInstance;
	}

	private UploadTask tasks() {
		return UploadTask.getInstance();
	}

	/** 加一个任务；confirmed 为 true 时直接进上传中心。加不进去时返回 false */
	public boolean addTask(UploadVideo video, boolean confirmed) {
		// An id the caller already set is kept. Otherwise the current time in milliseconds, as a
		// decimal string, becomes the task id.
		if (video.getTaskId() == null) {
			video.setTaskId(String.valueOf(System.currentTimeMillis()));
		}
		// The result is UploadTask.add's answer; false means the video did not enter the queue.
		return tasks().add(video, confirmed);
	}

	/** 加一个待发布的任务（先在后台准备，发布时再确认） */
	public boolean addTask(UploadVideo video) {
		return addTask(video, false);
	}

	public boolean addUpload(UploadVideo video, boolean confirmed) {
		return addTask(video, confirmed);
	}

	public boolean addVideo(UploadVideo video) {
		return addTask(video, false);
	}

	/** 新建一个空的任务，属于当前用户 */
	public UploadVideo createUpload() {
		UploadVideo video = new UploadVideo("", "");
		video.setTaskId(String.valueOf(System.currentTimeMillis()));
		video.setUserId(com.youku.upload.User.getUserId());
		return video;
	}

	public synchronized UploadVideo getVideo(String taskId) {
		UploadVideo pending = mPending.get(taskId);
		// A staged edit wins, so callers see unsaved changes before persist has written them.
		return pending != null ? pending : tasks().getItem(taskId);
	}

	public UploadVideo getUpload(String taskId) {
		return getVideo(taskId);
	}

	/** 任务是否已在上传中心（已确认） */
	public boolean hasUpload(String taskId) {
		// A null id returns false without a lookup. Only the stored task is examined, not
		// mPending, and it must also report isConfirm.
		UploadVideo video = taskId == null ? null : tasks().getItem(taskId);
		return video != null && video.isConfirm();
	}

	/** 记下改过的任务，persist() 时写入 */
	public synchronized void updateVideo(UploadVideo video) {
		// The map is keyed by task id, so a second update for the same id replaces the first.
		// Nothing reaches storage until persist runs.
		mPending.put(video.getTaskId(), video);
	}

	/** 把改过的任务写进数据库 */
	public synchronized void persist() {
		// Runs under the instance lock so updateVideo cannot change the map mid-loop. Clearing
		// afterwards stops the staged copies from shadowing what was just stored.
		for (UploadVideo video : mPending.values()) {
			tasks().updateTask(video);
		}
		mPending.clear();
	}

	/** 保存到草稿箱：只保存属性，不确认 */
	public void saveDraft(UploadVideo video) {
		updateVideo(video);
		persist();
	}

	/** 发布：任务已在队列里就确认它，否则作为确认过的任务加进去 */
	public void saveUpload(UploadVideo video) {
		synchronized (this) {
			// Removing the staged copy stops getVideo from returning it after publishing. The lock
			// is released before the storage calls that follow.
			mPending.remove(video.getTaskId());
		}
		// For a task already stored, its fields are written and then it is confirmed. Otherwise it
		// is added as confirmed, and addTask gives it an id if it has none.
		if (video.getTaskId() != null && tasks().getItem(video.getTaskId()) != null) {
			tasks().updateTask(video);
			tasks().confirm(video);
		} else {
			addTask(video, true);
		}
	}

	/** 上传中心里全部任务，每个是一个 JSON（taskId、title、filePath、progress 等） */
	public List<JSONObject> getUploadList() {
		return tasks().getAllTaskQueue();
	}

	/** 还有没传完的任务 */
	public boolean hasPendingUploads() {
		return tasks().hasTask();
	}

	public boolean isUploading() {
		return tasks().isProcessing();
	}

	public UploadQueue getUploadQueue() {
		return mQueue;
	}

	/** 取消一个（不是当前的）用户的全部任务，在后台线程里做 */
	public void removeUser(final String userId) {
		// Runs on a new thread so the caller does not wait for the cancel, and no result is
		// reported back.
		new Thread(new Runnable() {
			@Override
			public void run() {
				tasks().cancelAllTask(userId);
			}
		}).start();
	}

	/**
	 * 正在运行的队列：移除当前用户时先停下他正在上传的任务，再取消他的全部任务。
	 */
	public class UploadQueue {

		public void removeUser(String userId) {
			UploadVideo running = tasks().getUploadingTask();
			// The running task is cancelled only when it belongs to userId. A null userId skips
			// this step but still reaches the background cancel.
			if (running != null && userId != null && userId.equals(running.getUserId())) {
				tasks().cancel(running);
			}
			UploadManager.this.removeUser(userId);
		}
	}
}
