/*
 * Fetches one byte range of an HTTP source into the task's target file and keeps that range's
 * progress in its own database row. The owning DownloadTask runs handshake on one probe block to
 * learn the length and range support through a HEAD request, then runs download on each block,
 * possibly on several threads at once, each block writing through its own RandomAccessFile at
 * offset plus downloaded length. Progress reaches the task in batches through onBlockDataArrived,
 * and reaches the row every 512 KiB and whenever a download returns. abort, called from another
 * thread, cancels the request kept in mRequest; the read loop also stops once the task leaves
 * RUNNING. Only insert creates a row; save and delete touch existing rows.
 */
package com.yk.heplus.web.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yk.heplus.web.download.IDownloadTask.TaskStatus;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * A block fetched over HTTP: the handshake is a HEAD request, the data a GET with a Range header
 * whenever the source accepts ranges. Rows live in the "http_blocks" table.
 */
class HttpDownloadBlock extends DownloadBlock {

    private static final String TABLE_NAME = "http_blocks";

    // Constant: read buffer, progress report and save intervals.
    private static final int BUFFER_SIZE = 32 * 1024;
    /**
     * Milliseconds between progress reports to the task.
     */
    private static final long NOTIFY_INTERVAL = 200;
    /**
     * Bytes written between row saves, so a crash refetches at most about this much of the range.
     */
    private static final long SAVE_INTERVAL = 512 * 1024;

    private final String mSourceUri;
    private final DefaultHttpClient mHttpClient;

    // Variable: request in flight, for abort().
    private volatile HttpUriRequest mRequest = null;

    /**
     * With no saved row the defaults stay: offset 0, length -1, nothing downloaded, as for the
     * probe block of a task that was never cut.
     */
    public HttpDownloadBlock(long blockId,
                             String sourceUri,
                             SQLiteDatabase downloadDatabase,
                             DownloadTask task,
                             DefaultHttpClient httpClient) {
        super(blockId, downloadDatabase, task);
        mSourceUri = sourceUri;
        mHttpClient = httpClient;

        // Load the saved range and progress, if any.
        Cursor cursor = mDownloadDatabase.query(TABLE_NAME,
                new String[]{"block_offset", "block_length", "downloaded_length"},
                "task_id=? AND block_id=?",
                new String[]{"" + mTask.getTaskId(), "" + mBlockId},
                null, null, null);
        if (cursor.moveToFirst()) {
            mBlockOffset = cursor.getLong(0);
            mBlockLength = cursor.getLong(1);
            mDownloadedLength = cursor.getLong(2);
        }
        cursor.close();
    }

    /**
     * The composite key allows one row per block of each task.
     */
    public static void onDatabaseCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                + "task_id INTEGER, "
                + "block_id INTEGER, "
                + "block_offset INTEGER, "
                + "block_length INTEGER, "
                + "downloaded_length INTEGER, "
                + "PRIMARY KEY (task_id, block_id))");
    }

    public static void onDatabaseUpgrade(SQLiteDatabase db,
                                         int oldVersion,
                                         int newVersion) {
        // Version 1 is the only schema so far.
    }

    @Override
    protected DownloadHandshakeResult handshake() {
        // Cleared first so a code from an earlier run is not reported again.
        mFailCode = DownloadFailCode.NONE;
        HttpHead request = new HttpHead(mSourceUri);
        // Kept so abort() on another thread can cancel the request; cleared in finally.
        mRequest = request;
        try {
            HttpResponse response = mHttpClient.execute(request);
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                mFailCode = DownloadFailCode.HTTP_ERROR;
                return null;
            }

            HttpDownloadHandshakeResult result = new HttpDownloadHandshakeResult();
            Header length = response.getFirstHeader("Content-Length");
            // A malformed Content-Length throws into the catch below and counts as NETWORK_ERROR.
            result.mDownloadLength = length == null ? -1 : Long.parseLong(length.getValue().trim());
            Header ranges = response.getFirstHeader("Accept-Ranges");
            // "Accept-Ranges: none" or a missing header means the source is fetched whole.
            result.mCanResume = ranges != null && ranges.getValue().contains("bytes");
            Header eTag = response.getFirstHeader("ETag");
            result.mETag = eTag == null ? null : eTag.getValue();
            Header lastModified = response.getFirstHeader("Last-Modified");
            result.mLastModifiedTime = lastModified == null ? null : lastModified.getValue();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            mFailCode = DownloadFailCode.NETWORK_ERROR;
            return null;
        } finally {
            mRequest = null;
        }
    }

    @Override
    protected boolean download() {
        mFailCode = DownloadFailCode.NONE;
        // Decided by the task's latest handshake, not by this block's own row.
        boolean ranged = mTask.getCanResumeFromBreakpoint();
        if (!ranged) {
            // Without ranges the source can only be fetched whole, from its start.
            mDownloadedLength = 0;
        }

        HttpGet request = new HttpGet(mSourceUri);
        // For example, offset 1048576, length 1048576 and 1000 bytes already written give start
        // 1049576 and "Range: bytes=1049576-2097151"; length -1 leaves the range open as
        // "bytes=1049576-".
        long start = mBlockOffset + mDownloadedLength;
        if (ranged) {
            request.addHeader("Range", "bytes=" + start + "-"
                    + (mBlockLength >= 0 ? "" + (mBlockOffset + mBlockLength - 1) : ""));
        }
        mRequest = request;

        RandomAccessFile file = null;
        InputStream in = null;
        try {
            HttpResponse response = mHttpClient.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            // A ranged request must get 206; a server ignoring Range and answering 200 would send
            // the source from its start, so that counts as HTTP_ERROR rather than being written at
            // the wrong offset.
            if (statusCode != (ranged ? HttpStatus.SC_PARTIAL_CONTENT : HttpStatus.SC_OK)) {
                mFailCode = DownloadFailCode.HTTP_ERROR;
                return false;
            }

            try {
                // "rw" creates the file when missing; seeking past its end is allowed, and the
                // file grows as later offsets are written.
                file = new RandomAccessFile(mTask.getTargetUri(), "rw");
                file.seek(start);
            } catch (IOException e) {
                mFailCode = DownloadFailCode.FILE_ERROR;
                return false;
            }

            in = response.getEntity().getContent();
            byte[] buffer = new byte[BUFFER_SIZE];
            long arrivedOffset = start;
            long arrivedLength = 0;
            long notifyTime = System.currentTimeMillis();
            long savedLength = mDownloadedLength;
            boolean reachedEnd = false;
            // Checked once per buffer, so a pause, stop or another block's failure ends this loop
            // even without an abort.
            while (!isFinished() && mTask.getTaskStatus() == TaskStatus.RUNNING) {
                int count = in.read(buffer);
                if (count < 0) {
                    reachedEnd = true;
                    break;
                }
                if (mBlockLength >= 0) {
                    // Stops a server that sends more than asked from writing into the next block:
                    // with length 100, 90 downloaded and 32 bytes read, only 10 are written.
                    count = (int) Math.min(count, mBlockLength - mDownloadedLength);
                }
                try {
                    file.write(buffer, 0, count);
                } catch (IOException e) {
                    mFailCode = DownloadFailCode.FILE_ERROR;
                    return false;
                }
                mDownloadedLength += count;
                arrivedLength += count;

                long now = System.currentTimeMillis();
                if (now - notifyTime >= NOTIFY_INTERVAL) {
                    mTask.onBlockDataArrived(this, arrivedOffset, arrivedLength);
                    // arrivedOffset always points at the first unreported byte in the target file.
                    arrivedOffset += arrivedLength;
                    arrivedLength = 0;
                    notifyTime = now;
                }
                if (mDownloadedLength - savedLength >= SAVE_INTERVAL) {
                    save();
                    savedLength = mDownloadedLength;
                }
            }
            // Reports bytes written since the last timed report.
            if (arrivedLength > 0) {
                mTask.onBlockDataArrived(this, arrivedOffset, arrivedLength);
            }

            // A range open to the end is complete once the source ends.
            if (reachedEnd && mBlockLength < 0) {
                mBlockLength = mDownloadedLength;
            }
            if (!isFinished() && mTask.getTaskStatus() == TaskStatus.RUNNING) {
                // The source ended before the range did.
                mFailCode = DownloadFailCode.NETWORK_ERROR;
            }
            // Returns false with fail code NONE when the task stopped running, which the task does
            // not treat as a failure.
            return isFinished();
        } catch (Exception e) {
            // An abort breaks the read too; then the task is no longer running and nothing failed.
            if (mTask.getTaskStatus() == TaskStatus.RUNNING) {
                e.printStackTrace();
                mFailCode = DownloadFailCode.NETWORK_ERROR;
            }
            return false;
        } finally {
            mRequest = null;
            // A fully read body gives its connection back; anything else drops the connection.
            if (in != null && isFinished()) {
                try {
                    in.close();
                } catch (IOException e) {
                    // A body that cannot be closed cleanly has its connection dropped instead.
                    request.abort();
                }
            } else {
                // The body was not read to the end, so abort drops the connection rather than
                // leaving it half read.
                request.abort();
            }
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs on every return, including failures and aborts, so the row keeps what was
            // really written.
            save();
        }
    }

    @Override
    protected void abort() {
        // Read once into a local because download or handshake may clear the field at any time.
        HttpUriRequest request = mRequest;
        if (request != null) {
            request.abort();
        }
    }

    @Override
    protected void insert() {
        ContentValues values = new ContentValues();
        values.put("task_id", mTask.getTaskId());
        values.put("block_id", mBlockId);
        values.put("block_offset", mBlockOffset);
        values.put("block_length", mBlockLength);
        values.put("downloaded_length", mDownloadedLength);
        mDownloadDatabase.insert(TABLE_NAME, null, values);
    }

    /**
     * Only updates: a block whose task was removed meanwhile leaves no row behind.
     */
    @Override
    protected void save() {
        ContentValues values = new ContentValues();
        values.put("block_length", mBlockLength);
        values.put("downloaded_length", mDownloadedLength);
        mDownloadDatabase.update(TABLE_NAME, values,
                "task_id=? AND block_id=?",
                new String[]{"" + mTask.getTaskId(), "" + mBlockId});
    }

    @Override
    protected void delete() {
        mDownloadDatabase.delete(TABLE_NAME,
                "task_id=? AND block_id=?",
                new String[]{"" + mTask.getTaskId(), "" + mBlockId});
    }
}
