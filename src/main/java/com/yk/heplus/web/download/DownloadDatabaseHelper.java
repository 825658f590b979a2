/*
 * Opens the download database, creating the tasks table on first creation and handing creation and
 * upgrades on to HttpDownloadTask with the same database.
 */
package com.yk.heplus.web.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The download database: the "tasks" table DownloadManager fills, plus the tables of the task
 * classes.
 */
class DownloadDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "download.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database instead of
     * onCreate.
     */
    private static final int DATABASE_VERSION = 1;

    public DownloadDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet; AUTOINCREMENT keeps ids of deleted
        // tasks from being reused.
        db.execSQL("CREATE TABLE tasks ("
                + "task_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "task_class TEXT, "
                + "task_tag TEXT, "
                + "task_title TEXT, "
                + "source_uri TEXT, "
                + "target_uri TEXT, "
                + "runtime_info TEXT, "
                + "user_value TEXT, "
                + "md5 TEXT)");
        HttpDownloadTask.onDatabaseCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the task class is told of a version change; the tasks table itself is left as it
        // is.
        HttpDownloadTask.onDatabaseUpgrade(db, oldVersion, newVersion);
    }
}
