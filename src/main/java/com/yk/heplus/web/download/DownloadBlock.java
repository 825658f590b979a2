package com.yk.heplus.web.download;

import android.database.sqlite.SQLiteDatabase;

/**
 * One range of a task's source, written at its own offset of the target file. Its row keeps how
 * much of it has arrived, so a download goes on from there.
 */
abstract class DownloadBlock {

    // Variable: block id, unique within its task.
    protected final long mBlockId;

    // Variable: owner task.
    protected final DownloadTask mTask;

    // Variable: download database.
    protected final SQLiteDatabase mDownloadDatabase;

    // Variable: range of the source, length -1 meaning up to the end.
    protected long mBlockOffset = 0;
    protected long mBlockLength = -1;

    // Variable: bytes of the range written so far.
    protected volatile long mDownloadedLength = 0;

    // Variable: why the last handshake or download returned without success; NONE when aborted.
    protected DownloadFailCode mFailCode = DownloadFailCode.NONE;

    protected DownloadBlock(long blockId, SQLiteDatabase downloadDatabase, DownloadTask task) {
        mBlockId = blockId;
        mDownloadDatabase = downloadDatabase;
        mTask = task;
    }

    public long getBlockId() {
        return mBlockId;
    }

    public long getDownloadedLength() {
        return mDownloadedLength;
    }

    public DownloadFailCode getFailCode() {
        return mFailCode;
    }

    public boolean isFinished() {
        return mBlockLength >= 0 && mDownloadedLength >= mBlockLength;
    }

    // Learn the source's length and validators; null on failure.
    protected abstract DownloadHandshakeResult handshake();

    // Fetch the rest of the range into the target file; true once all of it arrived.
    protected abstract boolean download();

    // Break off a handshake or download running on another thread.
    protected abstract void abort();

    // Database row: insert when the block is cut, save its progress, delete with the task.
    protected abstract void insert();
    protected abstract void save();
    protected abstract void delete();
}
