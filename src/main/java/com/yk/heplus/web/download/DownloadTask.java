package com.yk.heplus.web.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the "tasks" table. A run handshakes with the source, cuts it into blocks the first
 * time (or when the source changed), then fetches the blocks not done yet; progress is kept in
 * the block rows, so a paused or interrupted task goes on from its breakpoint. State, status,
 * handshake result and block ids are kept as JSON in the row's runtime_info.
 *
 * The task lock only guards fields: no database call, listener call or request is made while it
 * is held, since DownloadManager.removeTask resets a task inside its own lock and transaction.
 */
public abstract class DownloadTask implements IDownloadTask {

    // Constant: a source is cut into at most MAX_BLOCK_COUNT blocks of at least MIN_BLOCK_LENGTH.
    private static final long MIN_BLOCK_LENGTH = 1024 * 1024;
    private static final int MAX_BLOCK_COUNT = 4;

    protected final Context mContext;
    protected final long mTaskId;
    protected final SQLiteDatabase mDownloadDatabase;
    protected final DownloadTaskListener mTaskListener;

    protected String mTaskTag = "";
    protected String mTaskTitle = "";
    protected String mSourceUri = "";
    protected String mTargetUri = "";
    protected String mMd5 = "";
    private String mUserValue = null;

    // Variable: last handshake result, null before the first one.
    protected DownloadHandshakeResult mHandshakeResult = null;

    private TaskState mTaskState = TaskState.UNFINISHED;
    private TaskStatus mTaskStatus = TaskStatus.STOPPED;
    private DownloadFailCode mFailCode = DownloadFailCode.NONE;
    private long mFinishedTime = 0;

    // Variable: the blocks, and those a thread is handshaking or downloading right now.
    private LinkedList<DownloadBlock> mBlockList = new LinkedList<DownloadBlock>();
    private LinkedList<DownloadBlock> mRunningBlockList = new LinkedList<DownloadBlock>();

    // Variable: whether this run's handshake is done, so other threads may take blocks.
    private boolean mIsHandshaked = false;

    // Variable: speed, measured over at least a second.
    private long mDownloadSpeed = 0;
    private long mSpeedTime = 0;
    private long mSpeedLength = 0;

    public DownloadTask(Context context,
                        long taskId,
                        SQLiteDatabase downloadDatabase,
                        DownloadTaskListener taskListener) {
        mContext = context;
        mTaskId = taskId;
        mDownloadDatabase = downloadDatabase;
        mTaskListener = taskListener;

        String runtimeInfo = "{}";
        Cursor cursor = mDownloadDatabase.query("tasks",
                new String[]{"task_tag", "task_title", "source_uri", "target_uri",
                        "runtime_info", "user_value", "md5"},
                "task_id=?",
                new String[]{"" + taskId},
                null, null, null);
        if (cursor.moveToFirst()) {
            mTaskTag = cursor.getString(0);
            mTaskTitle = cursor.getString(1);
            mSourceUri = cursor.getString(2);
            mTargetUri = cursor.getString(3);
            runtimeInfo = cursor.getString(4);
            mUserValue = cursor.getString(5);
            mMd5 = cursor.getString(6);
        }
        cursor.close();

        try {
            JSONObject json = new JSONObject(runtimeInfo);
            mTaskState = TaskState.valueOf(json.optString(JsonNames.TASK_STATE, TaskState.UNFINISHED.name()));
            mTaskStatus = TaskStatus.valueOf(json.optString(JsonNames.TASK_STATUS, TaskStatus.STOPPED.name()));
            // No thread runs it yet: a task left running waits for one.
            if (mTaskStatus == TaskStatus.RUNNING) {
                mTaskStatus = TaskStatus.PENDING;
            }
            mFailCode = DownloadFailCode.valueOf(json.optString(JsonNames.FAIL_CODE, DownloadFailCode.NONE.name()));
            mFinishedTime = json.optLong(JsonNames.FINISHED_TIME, 0);
            JSONObject jsonHandshakeResult = json.optJSONObject(JsonNames.HANDSHAKE_RESULT);
            if (jsonHandshakeResult != null) {
                decodeHandshakeResult(jsonHandshakeResult);
            }
            JSONArray blockIds = json.optJSONArray(JsonNames.BLOCK_IDS);
            for (int i = 0; blockIds != null && i < blockIds.length(); ++i) {
                mBlockList.addLast(newBlock(blockIds.getLong(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract DownloadBlock newBlock(long blockId);

    protected JSONObject encodeHandshakeResult(DownloadHandshakeResult handshakeResult)
            throws JSONException {
        JSONObject jsonHandshakeResult = new JSONObject();
        jsonHandshakeResult.put(JsonNames.DOWNLOAD_LENGTH, handshakeResult.mDownloadLength);
        jsonHandshakeResult.put(JsonNames.CAN_RESUME, handshakeResult.mCanResume);
        return jsonHandshakeResult;
    }

    /**
     * Subclasses create their own result type first; this fills in the common part.
     */
    protected void decodeHandshakeResult(JSONObject jsonHandshakeResult) {
        if (mHandshakeResult == null) {
            mHandshakeResult = new DownloadHandshakeResult();
        }
        mHandshakeResult.mDownloadLength = jsonHandshakeResult.optLong(JsonNames.DOWNLOAD_LENGTH, -1);
        mHandshakeResult.mCanResume = jsonHandshakeResult.optBoolean(JsonNames.CAN_RESUME, false);
    }

    public long getTaskId() {
        return mTaskId;
    }

    @Override
    public String getTaskTag() {
        return mTaskTag;
    }

    @Override
    public String getTaskTitle() {
        return mTaskTitle;
    }

    @Override
    public String getTargetUri() {
        return mTargetUri;
    }

    @Override
    public synchronized long getDownloadedLength() {
        long downloadedLength = 0;
        for (DownloadBlock block : mBlockList) {
            downloadedLength += block.getDownloadedLength();
        }
        return downloadedLength;
    }

    /**
     * -1 until a handshake learnt the length.
     */
    @Override
    public synchronized long getDownloadLength() {
        return mHandshakeResult == null ? -1 : mHandshakeResult.mDownloadLength;
    }

    @Override
    public synchronized long getDownloadSpeed() {
        return mDownloadSpeed;
    }

    /**
     * In percent, 0 to 100.
     */
    @Override
    public float getDownloadProgress() {
        if (getTaskState() == TaskState.SUCCEEDED) {
            return 100;
        }
        long downloadLength = getDownloadLength();
        return downloadLength <= 0 ? 0 : getDownloadedLength() * 100f / downloadLength;
    }

    @Override
    public synchronized TaskState getTaskState() {
        return mTaskState;
    }

    @Override
    public synchronized TaskStatus getTaskStatus() {
        return mTaskStatus;
    }

    @Override
    public synchronized DownloadFailCode getFailCode() {
        return mFailCode;
    }

    @Override
    public synchronized boolean getCanResumeFromBreakpoint() {
        return mHandshakeResult != null && mHandshakeResult.mCanResume;
    }

    @Override
    public synchronized long getFinishedTime() {
        return mFinishedTime;
    }

    /**
     * Null when the value given with the request is not a JSON object.
     */
    @Override
    public synchronized JSONObject getUserValue() {
        try {
            return new JSONObject(mUserValue);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void setUserValue(JSONObject value) {
        synchronized (this) {
            mUserValue = value == null ? null : value.toString();
        }
        ContentValues values = new ContentValues();
        values.put("user_value", value == null ? null : value.toString());
        mDownloadDatabase.update("tasks", values, "task_id=?", new String[]{"" + mTaskId});
    }

    /**
     * Makes an unfinished or failed task PENDING, so a download thread picks it up.
     */
    void resumeDownload() {
        boolean retry;
        synchronized (this) {
            if (mTaskState == TaskState.SUCCEEDED
                    || mTaskStatus == TaskStatus.RUNNING
                    || mTaskStatus == TaskStatus.PENDING) {
                return;
            }
            retry = mTaskState == TaskState.FAILED;
            mTaskState = TaskState.UNFINISHED;
            mTaskStatus = TaskStatus.PENDING;
            mFailCode = DownloadFailCode.NONE;
        }
        saveRuntimeInfo();
        mTaskListener.onTaskStatusChanged(this, TaskStatus.PENDING);
        if (retry) {
            mTaskListener.onTaskStateChanged(this, TaskState.UNFINISHED);
        }
    }

    /**
     * Pauses or stops an unfinished task; a request in flight is broken off.
     */
    void abortDownload(TaskStatus newStatus) {
        List<DownloadBlock> runningBlocks;
        synchronized (this) {
            if (mTaskState != TaskState.UNFINISHED || mTaskStatus == newStatus) {
                return;
            }
            mTaskStatus = newStatus;
            runningBlocks = new LinkedList<DownloadBlock>(mRunningBlockList);
        }
        for (DownloadBlock block : runningBlocks) {
            block.abort();
        }
        saveRuntimeInfo();
        mTaskListener.onTaskStatusChanged(this, newStatus);
    }

    /**
     * Forgets the blocks and the handshake; the target file is left to the caller.
     */
    void resetDownload() {
        List<DownloadBlock> blocks;
        synchronized (this) {
            mTaskState = TaskState.UNFINISHED;
            mTaskStatus = TaskStatus.STOPPED;
            mFailCode = DownloadFailCode.NONE;
            mFinishedTime = 0;
            mHandshakeResult = null;
            blocks = new LinkedList<DownloadBlock>(mBlockList);
            blocks.addAll(mRunningBlockList);
            mBlockList.clear();
        }
        for (DownloadBlock block : blocks) {
            block.abort();
            block.delete();
        }
        saveRuntimeInfo();
    }

    /**
     * True while another thread could take a block of this task.
     */
    synchronized boolean canDownloadMore() {
        return mTaskStatus == TaskStatus.RUNNING && mIsHandshaked && findFreeBlock() != null;
    }

    /**
     * Runs on a download thread until the task ends, is aborted, or has no block left to take.
     */
    void download() {
        boolean isStarting;
        synchronized (this) {
            if (mTaskState != TaskState.UNFINISHED
                    || (mTaskStatus != TaskStatus.PENDING && mTaskStatus != TaskStatus.RUNNING)) {
                return;
            }
            // A task another thread runs already is only helped with its blocks, once handshaked.
            isStarting = mTaskStatus == TaskStatus.PENDING;
            if (!isStarting && !mIsHandshaked) {
                return;
            }
            if (isStarting) {
                mTaskStatus = TaskStatus.RUNNING;
                mIsHandshaked = false;
                mSpeedTime = System.currentTimeMillis();
                mSpeedLength = 0;
            }
        }
        if (isStarting) {
            saveRuntimeInfo();
            mTaskListener.onTaskStatusChanged(this, TaskStatus.RUNNING);
            if (!handshake()) {
                return;
            }
        }

        DownloadBlock block;
        while ((block = takeBlock()) != null) {
            boolean finished = block.download();
            synchronized (this) {
                mRunningBlockList.remove(block);
            }
            if (!finished) {
                fail(block.getFailCode());
                return;
            }
        }
        succeedIfAllArrived();
    }

    /**
     * Called by a block as its data arrives.
     */
    void onBlockDataArrived(DownloadBlock block, long arrivedOffset, long arrivedLength) {
        synchronized (this) {
            long now = System.currentTimeMillis();
            mSpeedLength += arrivedLength;
            if (now - mSpeedTime >= 1000) {
                mDownloadSpeed = mSpeedLength * 1000 / (now - mSpeedTime);
                mSpeedTime = now;
                mSpeedLength = 0;
            }
        }
        mTaskListener.onBlockDataArrived(this, arrivedOffset, arrivedLength);
    }

    /**
     * Every run starts with a handshake, so a source that changed since the blocks were cut is
     * fetched again from the start.
     */
    private boolean handshake() {
        DownloadBlock probe;
        synchronized (this) {
            probe = mBlockList.isEmpty() ? null : mBlockList.getFirst();
        }
        if (probe == null) {
            probe = newBlock(0);
        }
        synchronized (this) {
            mRunningBlockList.add(probe);
        }
        DownloadHandshakeResult handshakeResult = probe.handshake();
        synchronized (this) {
            mRunningBlockList.remove(probe);
        }
        if (handshakeResult == null) {
            fail(probe.getFailCode());
            return false;
        }

        boolean isFirstHandshake;
        synchronized (this) {
            isFirstHandshake = mHandshakeResult == null
                    || mBlockList.isEmpty()
                    || !mHandshakeResult.isSameSource(handshakeResult);
        }
        List<DownloadBlock> oldBlocks = null;
        List<DownloadBlock> newBlocks = isFirstHandshake ? cutBlocks(handshakeResult) : null;
        synchronized (this) {
            if (mTaskStatus != TaskStatus.RUNNING) {
                return false;
            }
            mHandshakeResult = handshakeResult;
            if (isFirstHandshake) {
                oldBlocks = new LinkedList<DownloadBlock>(mBlockList);
                mBlockList = new LinkedList<DownloadBlock>(newBlocks);
            }
        }
        if (isFirstHandshake) {
            for (DownloadBlock block : oldBlocks) {
                block.delete();
            }
            for (DownloadBlock block : newBlocks) {
                block.insert();
            }
            // Data of an earlier source must not stay behind the new one.
            new File(mTargetUri).delete();
        }
        synchronized (this) {
            mIsHandshaked = true;
        }
        saveRuntimeInfo();
        mTaskListener.onHandshaked(this, isFirstHandshake);
        return true;
    }

    /**
     * A source that accepts ranges is cut into blocks of at least MIN_BLOCK_LENGTH; any other is
     * one block.
     */
    private List<DownloadBlock> cutBlocks(DownloadHandshakeResult handshakeResult) {
        long downloadLength = handshakeResult.mDownloadLength;
        int blockCount = 1;
        if (handshakeResult.mCanResume && downloadLength > 0) {
            blockCount = (int) Math.max(1, Math.min(MAX_BLOCK_COUNT, downloadLength / MIN_BLOCK_LENGTH));
        }

        List<DownloadBlock> blocks = new LinkedList<DownloadBlock>();
        long blockLength = downloadLength / blockCount;
        for (int i = 0; i < blockCount; ++i) {
            DownloadBlock block = newBlock(i);
            block.mBlockOffset = i * blockLength;
            block.mBlockLength = downloadLength < 0 ? -1
                    : (i == blockCount - 1 ? downloadLength - i * blockLength : blockLength);
            block.mDownloadedLength = 0;
            blocks.add(block);
        }
        return blocks;
    }

    private synchronized DownloadBlock takeBlock() {
        if (mTaskStatus != TaskStatus.RUNNING) {
            return null;
        }
        DownloadBlock block = findFreeBlock();
        if (block != null) {
            mRunningBlockList.add(block);
        }
        return block;
    }

    private DownloadBlock findFreeBlock() {
        for (DownloadBlock block : mBlockList) {
            if (!block.isFinished() && !mRunningBlockList.contains(block)) {
                return block;
            }
        }
        return null;
    }

    /**
     * An aborted task (no longer RUNNING) or a block that failed for no reason does not fail.
     */
    private void fail(DownloadFailCode failCode) {
        List<DownloadBlock> runningBlocks;
        synchronized (this) {
            if (mTaskStatus != TaskStatus.RUNNING || failCode == DownloadFailCode.NONE) {
                return;
            }
            mTaskState = TaskState.FAILED;
            mTaskStatus = TaskStatus.STOPPED;
            mFailCode = failCode;
            mFinishedTime = System.currentTimeMillis();
            runningBlocks = new LinkedList<DownloadBlock>(mRunningBlockList);
        }
        for (DownloadBlock block : runningBlocks) {
            block.abort();
        }
        saveRuntimeInfo();
        mTaskListener.onTaskStatusChanged(this, TaskStatus.STOPPED);
        mTaskListener.onTaskStateChanged(this, TaskState.FAILED);
    }

    private void succeedIfAllArrived() {
        synchronized (this) {
            if (mTaskStatus != TaskStatus.RUNNING || !mRunningBlockList.isEmpty()) {
                return;
            }
            for (DownloadBlock block : mBlockList) {
                if (!block.isFinished()) {
                    return;
                }
            }
        }
        if (!TextUtils.isEmpty(mMd5) && !mMd5.equalsIgnoreCase(fileMd5(mTargetUri))) {
            fail(DownloadFailCode.MD5_MISMATCH);
            return;
        }
        synchronized (this) {
            if (mTaskStatus != TaskStatus.RUNNING) {
                return;
            }
            mTaskState = TaskState.SUCCEEDED;
            mTaskStatus = TaskStatus.STOPPED;
            mFinishedTime = System.currentTimeMillis();
        }
        saveRuntimeInfo();
        mTaskListener.onTaskStatusChanged(this, TaskStatus.STOPPED);
        mTaskListener.onTaskStateChanged(this, TaskState.SUCCEEDED);
    }

    /**
     * The row is updated, never inserted: a task removed meanwhile stays removed.
     */
    private void saveRuntimeInfo() {
        JSONObject json = new JSONObject();
        synchronized (this) {
            try {
                json.put(JsonNames.TASK_STATE, mTaskState.name());
                json.put(JsonNames.TASK_STATUS, mTaskStatus.name());
                json.put(JsonNames.FAIL_CODE, mFailCode.name());
                json.put(JsonNames.FINISHED_TIME, mFinishedTime);
                if (mHandshakeResult != null) {
                    json.put(JsonNames.HANDSHAKE_RESULT, encodeHandshakeResult(mHandshakeResult));
                }
                JSONArray blockIds = new JSONArray();
                for (DownloadBlock block : mBlockList) {
                    blockIds.put(block.getBlockId());
                }
                json.put(JsonNames.BLOCK_IDS, blockIds);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ContentValues values = new ContentValues();
        values.put("runtime_info", json.toString());
        mDownloadDatabase.update("tasks", values, "task_id=?", new String[]{"" + mTaskId});
    }

    /**
     * Lower-case hex, or "" when the file cannot be read.
     */
    private static String fileMd5(String path) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buffer = new byte[32 * 1024];
            int count;
            while ((count = in.read(buffer)) > 0) {
                digest.update(buffer, 0, count);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private static class JsonNames {
        public static final String TASK_STATE = "task_state";
        public static final String TASK_STATUS = "task_status";
        public static final String FAIL_CODE = "fail_code";
        public static final String FINISHED_TIME = "finished_time";
        public static final String HANDSHAKE_RESULT = "handshake_result";
        public static final String BLOCK_IDS = "block_ids";
        public static final String DOWNLOAD_LENGTH = "download_length";
        public static final String CAN_RESUME = "can_resume";
    }
}
