/*
 * Runs a two-stage background pipeline for video upload tasks that are stored as database rows. A
 * mix thread takes queued tasks and applies any edit profile, which is a clip followed by an audio
 * mix. It then hands each task to the upload queue, where an upload thread takes tasks one at a
 * time and passes them to an Uploader. The Uploader's listener callbacks write progress, state and
 * status codes back to the row and broadcast them. The singleton shares the fields mixing and
 * uploading with both threads, and public calls act on whichever copy is live, or on the row
 * itself. isLoop gates both loops and all broadcasts: execute sets it and stop clears it.
 */
package com.youku.upload;

import android.text.TextUtils;

import com.youku.androidlib.utils.Logger;
import com.youku.paike.jni.MediaMixer;
import com.youku.paike.jni.VideoCliper;
import com.youku.paike.utils.YoukuUtil;
import com.youku.paike.videoedit.EditProfile;
import com.youku.paike.videoedit.clip.EditInfo;
import com.youku.paike.videoedit.mix.RecordSegment;
import com.youku.paike.videoedit.music.BgmEditInfo;
import com.youku.paike.videoedit.music.MusicEditInfo;
import com.youku.upload.core.DefaultProcessor;
import com.youku.upload.core.IListener;
import com.youku.upload.core.Uploader;
import com.youku.upload.statics.YoukuSP;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadTask {
    /**
     * Read without a lock by getInstance's first check and written once inside the lock; being
     * volatile, a thread that sees it non-null also sees the finished constructor.
     */
    private static volatile UploadTask instance;
    private Database db = null;
    private Thread mixThread = null;
    private Thread uploadThread = null;
    private UploadVideo mixing = null;
    private UploadVideo uploading = null;
    private Uploader uploadProcessor = null;
    /**
     * Volatile because both worker threads read it. Once false, each loop ends at its next check
     * and sendBroadcast sends nothing.
     */
    private volatile boolean isLoop = false;
    /**
     * Set by onException for code 50001, and for 50002 or 120010224 while the device has internet.
     * The upload loop then sleeps 30 s before its next upload call. onPrepare and pause clear it.
     */
    private boolean isWaiting = false;
    private boolean isInitQueue = false;

    /**
     * Every callback works on uploading, the task the upload thread last took. onFinished clears
     * that field, so the callbacks depend on being called for the live task only.
     */
    private final IListener uploadListener = new IListener() {

        @Override
        public void onPrepare() {
            UploadUtil.Log("upload task listener", "on Prepare");
            isWaiting = false;
            uploading.setStatusCode(20003);
            // A stored progress of 0 is saved as 1, and any higher value is kept. For example, 0
            // becomes 1 and 37 stays 37.
            uploading
                    .setProgress(uploading.getProgress() == 0 ? 1 : uploading
                            .getProgress());
            db.update(uploading, "progress",
                    "status_code");
            if (isLoop) {
            }
            sendBroadcast(uploading);
        }

        @Override
        public void onStart() {
            UploadUtil.Log("upload task listener", "on Start");
            // A title is added to the title history only if it lacks the postfix string and the
            // task has no extra profile. onSuccess applies the same test.
            if (uploading.getTitle().indexOf(
                    Youku.mContext
                            .getString(R.string.upload_title_postfix)) == -1
                    && uploading.getExtraProfile() == null) {
                YoukuSP.setUploadTitleHistory(uploading.getTitle());
            }
            // These five fields are saved once the upload has started, so a later run can read the
            // token, server and file checks from the row.
            db.update(uploading, "step",
                    "upload_token",
                    "upload_server_uri",
                    "file_size", "file_md5");
            UploadUtil.pkStatCreate(uploading.getUploadToken());

        }

        @Override
        public void onSpeed(int speed) {
            UploadUtil.Log("upload task listener", "on Upload Speed Update "
                    + speed + "KB");
            if (isLoop && uploading.getState() != 3
                    && uploading.getState() != 8) {
            }
            sendBroadcast(uploading);
        }

        @Override
        public void onProgress(int progress) {
            UploadUtil.Log("upload task listener", "on Progress Update "
                    + progress);
            // Every progress update is written to the row before the broadcast, so the list read
            // from the database keeps up with the live task.
            uploading.setProgress(progress);
            db.update(uploading, "progress");
            if (isLoop && uploading.getState() != 3
                    && uploading.getState() != 8) {
            }
            sendBroadcast(uploading);
        }

        @Override
        public void onSuccess(JSONObject response) {
            UploadUtil.Log("upload task listener", "on Success ");
            // State 4 and status 20004 are set in memory only. The row receives them in
            // onFinished, unless the task was cancelled.
            uploading.setState(4).setStatusCode(20004);
            if (uploading.getTitle().indexOf(
                    Youku.mContext
                            .getString(R.string.upload_title_postfix)) == -1
                    && uploading.getExtraProfile() == null) {
                YoukuSP.setUploadTitleHistory(uploading.getTitle());
            }
            UploadUtil.upload_add(uploading);
            if (isLoop) {
            }
            sendBroadcast(uploading);
        }

        @Override
        public void onPause() {
            UploadUtil.Log("upload task listener", "on Pause");
            // Nothing is saved here. State 3 and status 20005 reach the row through onFinished's
            // update.
            uploading.setState(3);
            uploading.setStatusCode(20005);
            if (isLoop) {
            }
            sendBroadcast(uploading);
        }

        @Override
        public void onException(JSONObject error) {
            UploadUtil.Log("upload task listener", "on Exception "
                    + error.optJSONObject("error").optInt("code"));
            // These defaults apply when "error" is absent or malformed, because the JSONException
            // is caught. The task then gets state 3 with status 0.
            int state = 3;
            int statusCode = 0;
            try {
                JSONObject err = (JSONObject) error.get("error");
                statusCode = err.getInt("code");
                // map server error codes to local status codes
                switch (statusCode) {
                    // Codes 1007 and 1008 are both stored as 130011207, keeping state 3.
                    case 1007:
                    case 1008: {
                        statusCode = 130011207;
                        break;
                    }
                    // Code 50001 keeps state 3, stores status 20001 and makes the upload loop
                    // sleep 30 s before its next upload call.
                    case 50001: {
                        isWaiting = true;
                        statusCode = 20001;
                        break;
                    }
                    // In both branches the task returns to state 2. With internet, status becomes
                    // 20001 and the loop waits. Without internet, status becomes 22001. For
                    // example, code 50002 while offline gives state 2 with status 22001.
                    case 50002:
                    case 120010224: {
                        if (!UploadUtil.hasInternet()) {
                            statusCode = 22001;
                        } else {
                            isWaiting = true;
                            statusCode = 20001;
                        }
                        state = 2;
                        break;
                    }
                    // These four codes are stored unchanged with state 3.
                    case 120010004:
                    case 120010104:
                    case 130011207:
                    case 130011208: {
                        break;
                    }
                    // Code 120010111 is kept as the status, and the token's stats entry is
                    // cancelled.
                    case 120010111: {
                        UploadUtil.pkStatCancel(uploading.getUploadToken());
                        break;
                    }
                    case 120020001: {
                        statusCode = 21001;
                        break;
                    }
                    // Any unlisted code, for example 1009, is stored as status 23001 with state 3.
                    default: {
                        statusCode = 23001;
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            uploading.setState(state).setStatusCode(statusCode);
            // Only state and status are saved here. The rest of the task is saved in onFinished.
            db.update(uploading, "state",
                    "status_code");
            if (isLoop) {
            }
            sendBroadcast(uploading);
        }

        @Override
        public void onCancel(JSONObject result) {
            UploadUtil.Log("upload task listener", "on Cancel");
            // A task that never received a token has no stats entry to cancel. Deleting the row is
            // left to onFinished.
            if (uploading.getUploadToken() != null) {
                UploadUtil.pkStatCancel(uploading.getUploadToken());
            }
        }

        @Override
        public void onFinished() {
            UploadUtil.Log("upload task listener", "on Finished");
            // Takes the same lock as confirm and shiftUploading. confirm therefore patches this
            // copy before it is saved, or finds uploading null and works on the row.
            synchronized (UploadTask.this) {
                // A finished upload that was never confirmed is stored in state 6. confirm later
                // moves state 6 to 2, so the upload goes on from its stored step.
                if (!uploading.isConfirm()) {
                    uploading.setState(6);
                }
                // A cancelled task's row is deleted rather than saved, so cancel and deleteTask
                // end with no row.
                if (!uploading.isCancel()) {
                    db.update(uploading, "title",
                            "step", "state",
                            "status_code",
                            "is_confirm",
                            "upload_server_ip",
                            "need_update_meta",
                            "status_code", "vid",
                            "progress");
                } else {
                    db.deleteTask(uploading.getTaskId());
                }
                // Clearing this makes isUploading false. shiftUploading sets the field again when
                // the loop takes its next task.
                uploading = null;
            }
        }
    };

    private UploadTask() {
        db = Database.getInstance();
        // The uploader slices files with slice size from UploadUtil and uses two threads through
        // PkProcessor.
        uploadProcessor = new Uploader("YOUR_CLIENT_ID",
                "YOUR_CLIENT_SECRET");
        uploadProcessor.setProcessor(
                new PkProcessor().setThreadCount(2).setSliceSize(
                        UploadUtil.getSliceSize())).setDebug(true);
        // The unconfirmed-task cleanup runs only when the device has internet at construction.
        // Without it, the cleanup is skipped, and no other code shown here runs it later.
        if (!isInitQueue && UploadUtil.hasInternet()) {
            delUnConfirmTask();
            isInitQueue = true;
        }
    }

    public static UploadTask getInstance() {
        if (instance == null) {
            // Double-checked locking: only the first caller to find instance null under the lock
            // builds it, and later callers return without locking.
            synchronized (Database.class) {
                if (instance == null) {
                    instance = new UploadTask();
                }
            }
        }
        return instance;
    }

    public boolean add(UploadVideo info) {
        return add(info, false);
    }

    /**
     * Stores the confirm flag, then inserts the row. A confirmed task only gets status 20001 saved
     * and broadcast; this does not start the queues. An unconfirmed task starts them through
     * execute. If the insert fails, this returns false and does nothing else.
     */
    public boolean add(UploadVideo info, boolean isConfirm) {
        info.setConfirm(isConfirm);
        if (db.insert(info)) {
            if (isConfirm) {
                info.setStatusCode(20001);
                db.update(info, "status_code");
                sendBroadcast(info);
            } else {
                execute();
            }
            return true;
        } else {
            return false;
        }
    }

    public void execute() {
        // isLoop must be set before the launches, or the new threads would see false and exit at
        // once. Each launch does nothing if its thread is already running.
        isLoop = true;
        launchMixQueue();
        launchUploadQueue();
        // Each execute also starts a sweep of the current user's cancelled rows on its own thread.
        cancelUnFinishedTask(User.getUserId());
    }

    public void execute(String taskId) {
        isLoop = true;
        UploadVideo video = db.getItem(taskId);
        // A task in state 3 with status 21001 is only reset to state 0 and saved, and no queue is
        // started. Any other task is written as state 2 and the upload queue starts.
        if (video.getStatusCode() == 21001
                && video.getState() == 3) {
            video.setState(0);
            db.update(video, "state");
        } else {
            db.update(taskId, "state",
                    "2");

            launchUploadQueue();
        }

    }

    public void execute(boolean autoUpload) {
        if (autoUpload) {
            // When autoUpload is true, the database is first given the state pair (3, 2) and the
            // status pair (20005, 20001). In both cases execute() follows.
            db.updateState(3,
                    2);
            db.updateStatusCode(20005,
                    20001);
        }
        execute();
    }

    private void delUnConfirmTask() {
        // Every unconfirmed row is deleted. A row that already has a token also has its stats
        // cancelled, and its server-side cancel runs on a thread of its own, so the constructor
        // does not wait for the network.
        ArrayList<UploadVideo> unConfirmTaskQueue = db.getUnConfirmTaskQueue();
        for (final UploadVideo video : unConfirmTaskQueue) {
            if (video.getUploadToken() != null) {
                UploadUtil.pkStatCancel(video.getUploadToken());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ((DefaultProcessor) uploadProcessor.getProcessor())
                                .cancel(video);
                    }
                }).start();
            }
            db.deleteTask(video.getTaskId());
        }
    }

    /**
     * Holds the lock shiftUploading takes: the upload thread either has its copy of the task in
     * uploading before this looks (and the copy is patched below), or reads the row after it is
     * written. Otherwise a copy read just before could upload unconfirmed and end in state 6.
     */
    public synchronized void confirm(UploadVideo video) {
        // The current user id is stamped on the task before the row is written, so a task queued
        // while logged out belongs to whoever confirms it.
        video.setUserId(User.getUserId()).setConfirm(true);
        db.update(video, "user_id", "is_confirm",
                "state", "title",
                "tags", "privacy",
                "video_password", "thumbposition",
                "longitude", "latitude",
                "location_name",
                "location_address",
                "need_update_meta", "topic_id");
        // The database row is written first. The copy held by a worker thread is then patched too,
        // because onFinished saves title and other fields from that in-memory object. The mix
        // thread clears mixing when its task is handed on, so the field is read once; a task the
        // upload thread already took is patched there instead.
        UploadVideo mixingTask = mixing;
        // The mixing copy is patched only when the upload thread has not taken this task. Only
        // title and the confirm flag are copied, because the row already holds the other fields
        // for the upload thread to read.
        if (mixingTask != null && video.getTaskId().equals(mixingTask.getTaskId())
                && !isUploading(video.getTaskId())) {
            mixingTask.setTitle(video.getTitle()).setConfirm(true);
            sendBroadcast(mixingTask);
        } else if (isUploading(video.getTaskId())) {
            uploading.setLocationName(video.getLocationName())
                    .setLocationAddress(video.getLocationAddress())
                    .setTitle(video.getTitle()).setTags(video.getTags())
                    .setPrivacy(video.getPrivacy())
                    .setVideoPassword(video.getVideoPassword())
                    .setLongitude(video.getLongitude())
                    .setLatitude(video.getLatitude())
                    .setNeedUpdateMeta(video.isNeedUpdateMeta()).setConfirm(true);
            // When the device is not on Wi-Fi, status 22003 is set on the live copy and broadcast.
            // The upload itself is not paused here.
            if (!UploadUtil.isWifi()) {
                uploading.setStatusCode(22003);
                sendBroadcast(uploading);
            }
            sendBroadcast(uploading);
        } else {
            // With neither worker holding the task, the row is read again and brought to a state
            // the queues will pick up. For example, a task parked in state 7 by mixTask goes to 0,
            // and one finished unconfirmed in state 6 goes to 2.
            UploadVideo info = getItem(video.getTaskId());
            if (info.getStatusCode() == 0) {
                info.setStatusCode(20001);
                db.update(info, "status_code");
            }
            if (info.getState() == 7) {
                info.setState(0);
                db.update(info, "state");
            }
            // Uploaded before it was confirmed: the upload queue goes on from the stored step
            // (the commit).
            if (info.getState() == 6) {
                info.setState(2);
                db.update(info, "state");
            }
            // When the device is off Wi-Fi, status 22003 is set in memory only, broadcast, and no
            // queue is started. When it is on Wi-Fi, execute starts the queues.
            if (!UploadUtil.isWifi()) {
                info.setStatusCode(22003);
                sendBroadcast(info);
            } else {
                sendBroadcast(info);
                execute();
            }
        }
    }

    public void pause(String taskId) {
        isWaiting = false;
        // For the live task, pausing and interrupting the upload thread ends its 30 s wait early,
        // and the catch block then calls onPause. A task not yet uploading is simply stored as
        // state 3 with status 20005.
        if (isUploading(taskId)) {
            uploadProcessor.pause();
            uploadThread.interrupt();
            UploadUtil.Log("upload task", "task id " + taskId + " is paused");
        } else {
            UploadVideo info = getItem(taskId);
            info.setState(3).setStatusCode(
                    20005);
            db.update(info, "state", "status_code");
            sendBroadcast(info);
        }
    }

    public void deleteTask(String taskId) {

        // The row is marked 8 before anything else, so sendBroadcast stops reporting the task and
        // the cancel sweep can find it.
        db.update(taskId, "state",
                "8");
        if (isUploading(taskId)) {
            // The cancel flag makes onFinished delete the row instead of saving the live copy.
            uploading.setState(8).setCancel(true);
            uploadProcessor.cancel();
            uploadThread.interrupt();
        } else {
            cancelUnFinishedTask(User.getUserId());
        }
    }

    /**
     * Joins the states with commas for one database call. For example, states 3 and 5 give "3,5,"
     * and then "3,5".
     */
    public void deleteState(int... states) {
        String stateStr = "";
        for (int state : states) {
            stateStr += state + ",";
        }
        // Needs at least one state. With none, stateStr is empty and the end index passed to
        // substring is -1.
        stateStr = stateStr.substring(0, stateStr.length() - 1);
        db.deleteState(stateStr);
    }

    public boolean updateTask(UploadVideo info) {
        return db.update(info);
    }

    public void cancel(UploadVideo info) {
        if (info != null) {
            // mixing is read once into a local, because the mix thread can clear it between the
            // check and the use.
            UploadVideo mixingTask = mixing;
            if (isUploading(info.getTaskId())) {
                uploading.setCancel(true);
                uploadProcessor.cancel();
                uploadThread.interrupt();
            } else if (mixingTask != null && info.getTaskId().equals(mixingTask.getTaskId())) {
                // A task still mixing gets state 1 in memory only. Its row is not touched here.
                mixingTask.setState(1);
            } else {
                UploadVideo video = db.getItem(info.getTaskId());
                // A row with a token is marked 8 and left for the sweep, which also cancels it on
                // the server. A row without a token is deleted at once.
                if (video.getUploadToken() != null) {
                    db.update(video.getTaskId(), "state",
                            "8");
                    cancelUnFinishedTask(User.getUserId());
                } else {
                    db.deleteTask(info.getTaskId());
                }
            }
        }
    }

    public void cancelAllTask(String userId) {
        try {
            // Waits 500 ms before marking all of the user's tasks as cancelled. If the thread is
            // interrupted, the marking is skipped, but the sweep still runs.
            Thread.sleep(500);
            db.updateState2Cancel(userId);
        } catch (InterruptedException e) {
        }
        cancelUnFinishedTask(userId);
    }

    private void cancelUnFinishedTask(final String userId) {

        // The sweep runs off the caller's thread. Rows without a token are deleted. Rows with a
        // token are deleted and cancelled on the server only while the device has internet, so
        // offline they stay for a later sweep.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<UploadVideo> cList = db.getCancelTaskQueue(userId);
                for (UploadVideo info : cList) {
                    if (info.getUploadToken() == null) {
                        db.deleteTask(info.getTaskId());
                    } else {
                        if (UploadUtil.hasInternet()) {
                            UploadUtil.pkStatCancel(info.getUploadToken());
                            db.deleteTask(info.getTaskId());
                            ((PkProcessor) uploadProcessor.getProcessor())
                                    .cancel(info);
                        }
                    }
                }
            }
        }).start();
    }

    public UploadTask stop() {
        // Both loops stop at their next check. A live upload is paused and its thread interrupted,
        // while a task in mixTask runs to its end. Returns this so calls can be chained.
        isLoop = false;
        if (isUploading()) {
            uploadProcessor.pause();
            uploadThread.interrupt();
        }
        return this;
    }

    /**
     * A task with an edit profile first has the edit written into its file; if that fails, the
     * task is stored as a failed upload (state 3, status 23001). Only a logged-in user's task
     * moves to state 2 and starts the upload queue. Otherwise it is parked in state 7, which
     * confirm() later resets to 0.
     */
    private void mixTask(UploadVideo video) {
        UploadUtil.Log("upload task", "new upload mix task");
        // render runs only when an edit profile is set. A task without one goes straight to the
        // login check.
        if (video.getEditProfile() != null && !render(video.getEditProfile())) {
            video.setState(3).setStatusCode(23001);
            db.update(video, "state", "status_code");
            sendBroadcast(video);
        } else if (User.isUserLogin()) {
            video.setState(2);
            db.update(video, "state");
            launchUploadQueue();
        } else {
            video.setState(7);
            db.update(video, "state");
        }
        // mixing is cleared after the task has been handed on, so confirm and cancel no longer
        // treat it as mixing.
        mixing = null;
    }

    /**
     * The cut (editInfo) first, then the music and the voice-over in one mix, which this waits for.
     * Returns false when the cut answers non-zero or the mix fails.
     */
    private boolean render(EditProfile profile) {
        EditInfo info = profile.getEditInfo();
        // Without editInfo no clip is made. Any non-zero return from clip fails the render before
        // any audio work begins.
        if (info != null && VideoCliper.clip(info.srcPath, info.dstPath, info.startTime, info.endTime) != 0) {
            return false;
        }
        BgmEditInfo sound = profile.getMusicConfig();
        // When there is no music and no recording, the render succeeds after the clip, if any.
        if (sound == null || (sound.music == null && sound.record == null)) {
            return true;
        }
        MusicEditInfo music = sound.music;
        com.youku.paike.videoedit.mix.BgmEditInfo record = sound.record;
        String audioPath = null;
        JSONArray segments = null;
        try {
            if (music != null) {
                // An empty musicPath means the track is an asset, which is copied to the cache
                // first. Otherwise the given path is used directly.
                audioPath = TextUtils.isEmpty(music.musicPath) ? copyAsset(music.assetName) : music.musicPath;
            }
            if (record != null) {
                // Each recorded segment becomes one JSON object. For example, a segment "a.aac" at
                // offset 1200 gives [{"path":"a.aac","offset":1200}], passed to the mixer as a
                // string.
                segments = new JSONArray();
                for (RecordSegment segment : record.segments) {
                    segments.put(new JSONObject().put("path", segment.path).put("offset", segment.offset));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // A one-slot array holds the result because the anonymous listeners can only capture
        // effectively final locals. The latch starts at 1, so either callback releases the wait.
        // On error, mixed stays false.
        final boolean[] mixed = new boolean[1];
        final CountDownLatch done = new CountDownLatch(1);
        MediaMixer mixer = new MediaMixer();
        mixer.setOnCompleteListener(new MediaMixer.OnCompleteListener() {
            @Override
            public void onComplete() {
                mixed[0] = true;
                done.countDown();
            }
        });
        mixer.setOnErrorListener(new MediaMixer.OnErrorListener() {
            @Override
            public void onError(int error, int op) {
                done.countDown();
            }
        });
        // When music is present, its source, volumes and output are used. With only a recording,
        // the recording's source, video volume and output are used, with a background volume of 0.
        mixer.startMix(music != null ? music.sourcePath : record.sourcePath, audioPath,
                music != null ? music.bgmVolume : 0, music != null ? music.videoVolume : record.videoVolume, 1,
                music != null ? music.outputPath : record.outputPath, segments != null ? segments.toString() : null);
        try {
            // Blocks the mix thread until one of the two callbacks counts the latch down.
            done.await();
        } catch (InterruptedException e) {
            // An interrupted wait reports failure, so mixTask stores the task as state 3 with
            // status 23001.
            return false;
        }
        return mixed[0];
    }

    /** A built-in track (an asset) copied to the cache, where the mixer can open it. */
    private static String copyAsset(String assetName) throws IOException {
        // The cache file is named after the asset and is overwritten on each copy.
        File file = new File(Youku.mContext.getCacheDir(), assetName);
        InputStream in = Youku.mContext.getAssets().open(assetName);
        OutputStream out = new FileOutputStream(file);
        try {
            YoukuUtil.copy(in, out);
        } finally {
            in.close();
            out.close();
        }
        return file.getPath();
    }

    /**
     * Synchronized, so at most one mix thread exists. The loop assigns mixing in its condition,
     * which lets confirm and cancel see the task being mixed.
     */
    private synchronized void launchMixQueue() {
        if (mixThread == null) {
            mixThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    UploadUtil.Log("upload task", "mix queue is start!");
                    while (isLoop
                            && ((mixing = db.mixQueueShift()) != null)) {
                        mixTask(mixing);
                    }
                    // Cleared after the loop, because when the loop ends on isLoop alone, mixing
                    // still holds the last task.
                    mixing = null;
                    synchronized (UploadTask.this) {
                        // mixThread is cleared under the same lock launchMixQueue checks it with,
                        // so a later launch makes a new thread.
                        mixThread = null;
                    }
                    UploadUtil.Log("upload task", "mix queue is finished!");
                    // A task queued since the last look (mixing was already null, so a caller saw
                    // no mixing, but found this thread still set and started none) is started here.
                    if (isLoop && db.mixQueueShift() != null) {
                        launchMixQueue();
                    }
                }
            });
            mixThread.start();
        }
    }

    /**
     * The next queued task becomes uploading in one step under the lock confirm() holds.
     */
    private synchronized UploadVideo shiftUploading() {
        return uploading = db.uploadQueueShift();
    }

    private synchronized void launchUploadQueue() {
        if (uploadThread == null) {
            uploadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    UploadUtil.Log("upload task", "uploading queue is start!");
                    // Held for the life of the loop and released in the cleanup after it.
                    UploadUtil.keepNetConnecting();
                    while (isLoop
                            && shiftUploading() != null) {
                        // With no internet or unsuitable upload settings, the status is set in
                        // memory and broadcast, and the loop stops. The row is not changed here.
                        if (!UploadUtil.hasInternet()) {
                            uploading
                                    .setStatusCode(22001);
                            sendBroadcast(uploading);
                            break;
                        } else if (!UploadUtil.uploadSettingIsOk()) {
                            uploading
                                    .setStatusCode(22002);
                            sendBroadcast(uploading);
                            break;
                        }
                        // After a waiting error, the loop sleeps 30 s before uploading the task it
                        // has just taken.
                        if (isWaiting) {
                            try {
                                UploadUtil.Log("upload task",
                                        "upload queue loop interval 30000");
                                Thread.sleep(30000L);
                            } catch (InterruptedException e) {
                                // resume or cancel
                                if (((PkProcessor) uploadProcessor
                                        .getProcessor()).isPause()) {
                                    uploadListener.onPause();
                                }
                                if (uploading.isCancel()) {
                                    ((PkProcessor) uploadProcessor
                                            .getProcessor()).cancel();
                                }
                                break;
                            }
                            UploadUtil.Log("upload task",
                                    "upload queue lopp interval end");
                        }
                        // new task
                        UploadUtil.Log("upload task", "uploading queue new task");
                        try {
                            // Exceptions from upload are only logged, and the loop goes on to the
                            // next queued task.
                            uploadProcessor.upload(uploading, uploadListener);
                        } catch (Exception e) {
                            UploadUtil.Log("upload task",
                                    "====Exception=====");
                        }
                    }
                    // This cleanup runs on every exit from the loop. Clearing uploadThread lets
                    // launchUploadQueue start a fresh thread later, and releaseNetLock undoes
                    // keepNetConnecting.
                    // The queue ran empty (not a break, not a stop): a task queued since the last
                    // look found this thread still running and started none, so it is started here.
                    // Both fields are cleared under the lock launchUploadQueue takes: a caller that
                    // sees no upload running and starts the queue gets a fresh thread, instead of
                    // finding this one still set and starting none.
                    boolean drained = isLoop && uploading == null;
                    synchronized (UploadTask.this) {
                        uploading = null;
                        uploadThread = null;
                    }
                    UploadUtil.releaseNetLock();
                    UploadUtil.Log("upload task", "uploading queue is finished!");
                    if (drained && db.uploadQueueShift() != null) {
                        launchUploadQueue();
                    }
                }
            });
            uploadThread.start();
        }
    }

    private JSONObject packBroadcastData(UploadVideo video) {
        // The same nine fields are used for live broadcasts and for the lists below. On a
        // JSONException, the fields put so far are kept.
        JSONObject data = new JSONObject();
        try {
            data.put("taskId", video.getTaskId());
            data.put("title", video.getTitle());
            data.put("filePath", video.getFilePath());
            data.put("fileSize", video.getFileSize());
            data.put("duration", video.getDuration());
            data.put("progress", video.getProgress());
            data.put("speed", video.getSpeed());
            data.put("vid", video.getVid());
            data.put("statusCode", video.getStatusCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    private void sendBroadcast(UploadVideo video) {
        Logger.d("UploadTask","sendBroadcast->title:" + video.getTitle() + ", progress: " + video.getProgress());
        // Broadcasts are sent only while the loop runs, for confirmed tasks that are not in state
        // 8. Unconfirmed tasks stay silent.
        if (isLoop && video != null && video.isConfirm()
                && video.getState() != 8) {
            UploadUtil.sendBroadcast(packBroadcastData(video));
        }
    }

    public ArrayList<JSONObject> getAllTaskQueue() {
        // Reads every row and packs it like a broadcast, with none of sendBroadcast's filters.
        ArrayList<JSONObject> dataList = new ArrayList<JSONObject>();
        ArrayList<UploadVideo> list = db.getAllTaskQueue();
        for (int i = 0; i < list.size(); i++) {
            dataList.add(packBroadcastData(list.get(i)));
        }
        return dataList;
    }

    public ArrayList<JSONObject> getUploadedTaskQueue() {
        // Same packing as getAllTaskQueue, applied to the rows the database returns as uploaded.
        ArrayList<JSONObject> dataList = new ArrayList<JSONObject>();
        ArrayList<UploadVideo> list = db.getUploadedTaskQueue();
        for (int i = 0; i < list.size(); i++) {
            dataList.add(packBroadcastData(list.get(i)));
        }
        return dataList;
    }

    public void releaseDB() {
        db.releaseDB();
    }

    public boolean isUploading() {
        return uploading != null;
    }

    public boolean isUploading(String taskId) {
        // taskId must be non-null while a task is uploading, since equals is called on it.
        return uploading != null && taskId.equals(uploading.getTaskId());
    }

    public boolean isMixing() {
        return mixing != null;
    }

    public boolean isMixing(String taskId) {
        // Reads the field twice, so the mix thread can clear it between the null check and
        // getTaskId.
        return mixing != null && taskId.equals(mixing.getTaskId());
    }

    public boolean isProcessing() {
        return isMixing() || isUploading();
    }

    public boolean isProcessing(String taskId) {
        return isMixing(taskId) || isUploading(taskId);
    }

    public boolean hasPauseTask() {
        return db.hasPauseTask();
    }

    public boolean hasTask() {
        // True while a worker holds a task, or while the database still reports an uncompleted
        // task.
        return isMixing() || isUploading() || db.hasUnComletedTask();
    }

    public UploadVideo getUploadingTask() {
        return uploading;
    }

    public UploadVideo getMixingTask() {
        return mixing;
    }

    public UploadVideo getItem(String taskId) {
        return db.getItem(taskId);
    }

    public void finishTask(String taskId) {
        // Writes state 5 to the row only. No broadcast is sent and no live copy is touched.
        db.update(taskId, "state",
                "5");
    }
}
