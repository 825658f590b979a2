/*
 * Keeps download tasks in memory, mirrored by rows of the "tasks" SQLite table, and runs them on
 * worker threads capped at MAX_DOWNLOAD_THREAD_COUNT. The constructor rebuilds one task per stored
 * row. Each worker owns a DownloadContext whose flag, raised whenever the task list changes, makes
 * it restart its scan at the head of the list. A worker takes the first UNFINISHED task whose
 * status is PENDING or RUNNING, calls download() on it outside the lock, and exits when no such
 * task is left. Task events arrive through DownloadTaskListener and are passed on to each
 * registered listener, either inline or posted to that listener's Looper. startup must run once on
 * the main thread before get.
 */
package com.yk.heplus.web.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.yk.heplus.web.download.IDownloadTask.TaskState;
import com.yk.heplus.web.download.IDownloadTask.TaskStatus;

import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * Extends Binder so that DownloadService.onBind can return this instance itself. Implements
 * DownloadTaskListener because every task it builds is given this manager as its listener.
 */
public class DownloadManager
        extends Binder
        implements DownloadTaskListener {

    // Variable: download listener list.
    private LinkedList<Pair<DownloadListener, Looper>> mDownloadListenerList =
                new LinkedList<Pair<DownloadListener, Looper>>();

    // Variable: application context.
    private final Context mContext;

    // Variable: singleton instance.
    private static DownloadManager mSingleton = null;

    // Variable: download database.
    private final SQLiteDatabase mDownloadDatabase;

    // Variable: download task list.
    private LinkedList<DownloadTask> mTaskList = new LinkedList<DownloadTask>();

    // Variable: download thread list.
    private LinkedList<DownloadContext> mDownloadContextList = new LinkedList<DownloadContext>();

    // Constant: max thread count.
    private static final int MAX_DOWNLOAD_THREAD_COUNT = 1;

    /**
     * Builds one task per task_id row; a row whose task constructor throws is skipped, since
     * newDownloadTask then returns null. The threads are scheduled last, so any loaded task that
     * is UNFINISHED with a PENDING or RUNNING status gets a worker.
     */
    protected DownloadManager(Context context) {
        assert context != null;

        // Initialize.
        mContext = context;

        // Open database.
        DownloadDatabaseHelper downloadDatabaseHelper = new DownloadDatabaseHelper(mContext);
        mDownloadDatabase = downloadDatabaseHelper.getWritableDatabase();

        // Create tasks.
        Cursor taskCursor = mDownloadDatabase.query(
                                    "tasks",
                                    new String[]{"task_id"},
                                    null,
                                    null,
                                    null,
                                    null,
                                    null);
        while (taskCursor.moveToNext()) {
            // Column 0 is task_id because the query asked for that column only.
            long taskId = taskCursor.getLong(0);
            DownloadTask newTask = newDownloadTask(mContext, taskId, mDownloadDatabase, this);
            if (newTask != null) {
                mTaskList.addLast(newTask);
            }
        }
        taskCursor.close();

        // Schedule download threads.
        scheduleDownloadThreads();
    }

    public int getTaskCount() {
        synchronized (this) {
            return mTaskList.size();
        }
    }

    /**
     * Looks only at status, not state. DownloadService uses this to decide whether to stop itself.
     */
    public boolean getHasRunningOrPendingTask() {
        synchronized (this) {
            for (DownloadTask task : mTaskList) {
                TaskStatus taskStatus = task.getTaskStatus();
                if (taskStatus == TaskStatus.RUNNING
                        || taskStatus == TaskStatus.PENDING) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * A second call trips the assert only when assertions are enabled; otherwise it replaces the
     * singleton.
     */
    public static void startup(Context context) {
        assert Thread.currentThread() == Looper.getMainLooper().getThread();
        assert mSingleton == null;
        mSingleton = new DownloadManager(context);
    }

    public static DownloadManager get() {
        assert mSingleton != null;
        return mSingleton;
    }

    /**
     * No duplicate check: adding the same pair twice means it is notified twice. A null looper
     * makes callbacks run inline on the thread that reports the event.
     */
    public void addDownloadListener(DownloadListener listener, Looper callbackLooper) {
        synchronized (this) {
            Pair<DownloadListener, Looper> listenerPair
                    = new Pair<DownloadListener, Looper>(listener, callbackLooper);
            mDownloadListenerList.addLast(listenerPair);
        }
    }

    /**
     * Matches both members by identity and removes only the first match. The break right after
     * remove is needed, because going on with the for-each iterator after changing the list would
     * throw ConcurrentModificationException.
     */
    public void removeDownloadListener(DownloadListener listener, Looper callbackLooper) {
        synchronized (this) {
            for (Pair<DownloadListener, Looper> listenerPair : mDownloadListenerList) {
                if (listenerPair.first == listener
                        && listenerPair.second == callbackLooper) {
                    mDownloadListenerList.remove(listenerPair);
                    break;
                }
            }
        }
    }

    public DownloadTask[] getAllTasks() {
        synchronized (this) {
            // Returns a snapshot array, so later adds and removes do not change it.
            return mTaskList.toArray(new DownloadTask[0]);
        }
    }

    public DownloadTask[] getTasksWithTag(String taskTag) {
        synchronized (this) {
            LinkedList<DownloadTask> taskList = new LinkedList<DownloadTask>();

            for (DownloadTask task : mTaskList) {
                if (task.getTaskTag().equals(taskTag)) {
                    taskList.addLast(task);
                }
            }

            return taskList.toArray(new DownloadTask[0]);
        }
    }

    public DownloadTask[] getTasksWithTagPrefix(String taskTagPrefix) {
        synchronized (this) {
            LinkedList<DownloadTask> taskList = new LinkedList<DownloadTask>();

            for (DownloadTask task : mTaskList) {
                if (task.getTaskTag().startsWith(taskTagPrefix)) {
                    taskList.addLast(task);
                }
            }

            return taskList.toArray(new DownloadTask[0]);
        }
    }

    /**
     * Always stores HttpDownloadTask as task_class. The row is inserted before the lock is taken,
     * and the task is then built from the new row id; null is returned if that construction
     * throws.
     */
    public DownloadTask addTask(DownloadRequest downloadRequest) {
        long taskId = addTaskRecord(HttpDownloadTask.class.getName(),
                                    downloadRequest.mTag,
                                    downloadRequest.mTitle,
                                    downloadRequest.mSourceUri,
                                    downloadRequest.mTargetUri,
                                    downloadRequest.mMd5,
                                    downloadRequest.mUserValue);
        assert taskId != -1;
        DownloadTask newTask = newDownloadTask(mContext, taskId, mDownloadDatabase, this);
        if (newTask == null) {
            return null;
        }

        synchronized (this) {
            mTaskList.addLast(newTask);
            // The addLast makes each worker's live iterator fail-fast, so every context is flagged
            // to make its worker take a fresh iterator on its next pass.
            for (DownloadContext downloadContext : mDownloadContextList) {
                downloadContext.mIsTaskListChanged = true;
            }

            return newTask;
        }
    }

    public void removeTask(DownloadTask task) {
        assert task != null;

        synchronized (this) {
            // Remove task from database.
            mDownloadDatabase.beginTransaction();
            // Runs inside the same transaction as the row delete, so any database writes it makes
            // commit together with the delete.
            task.resetDownload();
            mTaskList.remove(task);
            mDownloadDatabase.delete("tasks",
                                     "task_id=?",
                                     new String[]{"" + task.getTaskId()});

            // Finalize transaction.
            mDownloadDatabase.setTransactionSuccessful();
            mDownloadDatabase.endTransaction();

            // Notify changed.
            for (DownloadContext downloadContext : mDownloadContextList) {
                downloadContext.mIsTaskListChanged = true;
            }
        }
    }

    public void startTask(DownloadTask task) {
        // Scheduling afterwards either starts a worker or, when one exists, makes it rescan from
        // the head. A task it had already passed would otherwise not be reached.
        task.resumeDownload();
        scheduleDownloadThreads();
    }

    public void stopTask(DownloadTask task) {
        // Stop and pause only change the task's status. Workers skip it on later scans because its
        // status is then neither PENDING nor RUNNING.
        task.abortDownload(TaskStatus.STOPPED);
    }

    public void pauseTask(DownloadTask task) {
        task.abortDownload(TaskStatus.PAUSED);
    }

    @Override
    public void onHandshaked(DownloadTask task, boolean isFirstHandshake) {
        assert task != null;
        scheduleDownloadThreads();
    }

    @Override
    public void onBlockDataArrived(DownloadTask task,
                                  long arrivedOffset,
                                  long arrivedLength) {
        assert task != null;
        synchronized (this) {
            for (Pair<DownloadListener, Looper> listenerPair : mDownloadListenerList) {
                final DownloadListener listener = listenerPair.first;
                Looper callbackLooper = listenerPair.second;
                if (callbackLooper != null) {
                    // The copy is final so the anonymous callback can capture it.
                    final DownloadTask capturedTask = task;
                    assert listener != null;
                    new Handler(callbackLooper, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            listener.onTaskDataArrived(capturedTask);
                            return true;
                        }
                    }).sendEmptyMessage(0);
                } else {
                    listener.onTaskDataArrived(task);
                }
            }
        }
    }

    @Override
    public void onTaskStatusChanged(DownloadTask task,
                                    TaskStatus newStatus) {
        assert task != null;
        synchronized (this) {
            for (Pair<DownloadListener, Looper> listenerPair : mDownloadListenerList) {
                final DownloadListener listener = listenerPair.first;
                Looper callbackLooper = listenerPair.second;
                if (callbackLooper != null) {
                    final DownloadTask capturedTask = task;
                    final TaskStatus capturedStatus = newStatus;
                    assert listener != null;
                    new Handler(callbackLooper, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            listener.onTaskStatusChanged(capturedTask, capturedStatus);
                            return true;
                        }
                    }).sendEmptyMessage(0);
                } else {
                    listener.onTaskStatusChanged(task, newStatus);
                }
            }
        }
    }

    @Override
    public void onTaskStateChanged(DownloadTask task,
                                   TaskState newState) {
        assert task != null;
        synchronized (this) {
            for (Pair<DownloadListener, Looper> listenerPair : mDownloadListenerList) {
                final DownloadListener listener = listenerPair.first;
                Looper callbackLooper = listenerPair.second;
                if (callbackLooper != null) {
                    final DownloadTask capturedTask = task;
                    final TaskState capturedState = newState;
                    assert listener != null;
                    new Handler(callbackLooper, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            listener.onTaskStateChanged(capturedTask, capturedState);
                            return true;
                        }
                    }).sendEmptyMessage(0);
                } else {
                    listener.onTaskStateChanged(task, newState);
                }
            }
        }
    }

    /**
     * Adds a thread only while fewer than MAX_DOWNLOAD_THREAD_COUNT contexts exist; otherwise the
     * running threads rescan. The context is listed before the thread starts, so a concurrent call
     * counts it.
     */
    protected void scheduleDownloadThreads() {
        synchronized (this) {
            // Example with the cap of 1: with no worker listed, size 0 < 1 starts a thread. A call
            // while that worker is listed takes the else branch and only raises its flag.
            if (mDownloadContextList.size() < MAX_DOWNLOAD_THREAD_COUNT) {
                // Create context.
                final DownloadContext downloadContext = new DownloadContext();

                // Create thread and specify core body.
                Thread downloadThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadThreadCore(downloadContext);
                    }
                });

                // Add context into list.
                downloadContext.mIsTaskListChanged = true;
                // The context is listed under the lock before start(), so a concurrent call
                // already counts it and does not start a second worker.
                mDownloadContextList.addLast(downloadContext);

                // Start the thread.
                downloadThread.start();
            } else {
                // A running thread may already have passed a task that was just started again:
                // make it scan the list from its start.
                for (DownloadContext downloadContext : mDownloadContextList) {
                    downloadContext.mIsTaskListChanged = true;
                }
            }
        }
    }

    /**
     * The iterator persists across passes, so after a task's download() returns, the scan
     * continues from the next task rather than the head. Example: with tasks A, B and C and no
     * flag raised, A is downloaded, then the scan goes on to B even if A is still PENDING.
     */
    protected void downloadThreadCore(DownloadContext context) {
        assert context != null;

        Iterator<DownloadTask> taskIterator = null;

        while (true) {
            DownloadTask unfinishedTask = null;

            synchronized (this) {
                // Try reset iterator to start.
                if (context.mIsTaskListChanged) {
                    // The flag starts true, set both by the field and by scheduleDownloadThreads,
                    // so the first pass always creates the iterator before hasNext is called.
                    taskIterator = mTaskList.iterator();
                    context.mIsTaskListChanged = false;
                }

                // Find unfinished task needs downloading.
                while (taskIterator.hasNext()) {
                    DownloadTask task = taskIterator.next();

                    TaskState taskState = task.getTaskState();
                    if (taskState == TaskState.UNFINISHED) {
                        // Schedule unfinished task that is pending or running.
                        TaskStatus taskStatus = task.getTaskStatus();
                        if (taskStatus == TaskStatus.PENDING
                                || taskStatus == TaskStatus.RUNNING) {
                            unfinishedTask = task;
                            break;
                        }
                    }
                }

                // If no unfinished task, we will exit the thread.
                if (unfinishedTask == null) {
                    // Removal happens under the same lock that scheduleDownloadThreads takes. A
                    // concurrent schedule therefore either raises this flag before the check,
                    // forcing a rescan, or runs after the removal and starts a new worker, so no
                    // start request is lost.
                    mDownloadContextList.remove(context);
                    return;
                }
            }

            // If we can launch more thread, schedule them.
            if (unfinishedTask.canDownloadMore()) {
                // Called outside the lock, because scheduleDownloadThreads takes the monitor
                // itself. With this worker still listed, it only raises flags, so the next pass
                // rescans from the head.
                scheduleDownloadThreads();
            }

            // Download task core logic.
            assert unfinishedTask != null;
            // Runs without the monitor so that listeners, queries and scheduling are not blocked
            // while the task downloads.
            unfinishedTask.download();
        }
    }

    /**
     * Always builds an HttpDownloadTask, whatever task_class holds. Any exception is printed and
     * null is returned; the assert fires only when assertions are enabled.
     */
    private DownloadTask newDownloadTask(Context context,
                                         long taskId,
                                         SQLiteDatabase downloadDatabase,
                                         DownloadTaskListener taskListener) {
        DownloadTask task = null;
        try {
            task = new HttpDownloadTask(context, taskId, downloadDatabase, taskListener);
        }catch (Exception e) {
            e.printStackTrace();
            assert false;
            task = null;
        }

        return task;
    }

    /**
     * runtime_info starts as an empty JSON object "{}". The transaction is marked successful only
     * when insert returns a row id. On an exception, taskId is returned as it stands, normally -1,
     * and finally ends the transaction, which rolls back if it was not marked successful.
     */
    private long addTaskRecord(String taskClass,
                               String taskTag,
                               String taskTitle,
                               String sourceUri,
                               String targetUri,
                               String md5,
                               String userValue) {
        assert mDownloadDatabase != null;
        long taskId = -1;

        mDownloadDatabase.beginTransaction();
        try {
            // Prepare data.
            ContentValues values = new ContentValues();
            values.put("task_class", taskClass);
            values.put("task_tag", taskTag);
            values.put("task_title", taskTitle);
            values.put("source_uri", sourceUri);
            values.put("target_uri", targetUri);
            values.put("runtime_info",
                    new JSONObject().toString());
            values.put("user_value", userValue);
            values.put("md5", md5);

            // Insert new task and get the id.
            taskId = mDownloadDatabase.insert("tasks",
                                              null,
                                              values);
            if (taskId != -1) {
                mDownloadDatabase.setTransactionSuccessful();
            }
        } catch (Exception e) {
            return taskId;
        } finally {
            // End the transaction.
            mDownloadDatabase.endTransaction();
        }

        return taskId;
    }

    /**
     * Per-worker state, read and written only under the manager's monitor. A true flag makes the
     * worker take a new iterator from the head on its next pass.
     */
    private static class DownloadContext {
        public boolean mIsTaskListChanged = true;
    }

}
