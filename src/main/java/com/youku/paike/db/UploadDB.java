/*
 * Keeps upload tasks in one SQLite table so that an interrupted upload can be resumed after a
 * restart. Each public operation opens the database through getDatabase(), which creates the
 * helper on first use. Each one converts between UploadInfo objects and rows with toValues() and
 * fromCursor(), and these two must stay in step with the column constants and the CREATE TABLE
 * statement. Every public method and getDatabase() is static synchronized, so all access is
 * serialised on the class. Failures are caught inside each method: insert reports false, the
 * lookups return null or an empty list, and update and delete just return.
 */
package com.youku.paike.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.youku.paike.F;
import com.youku.paike.Youku;
import com.youku.paike.po.UploadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传任务表：保存未完成的上传任务，用于续传和程序启动时的提示.
 */
public class UploadDB {
	/**
	 * Adding a column means adding it to the CREATE TABLE string, toValues() and fromCursor();
	 * otherwise the value is never written or never read back.
	 */
	private static final String TABLE = "upload";

	/**
	 * task_id is the primary key, so a second insert with the same id fails and update or delete
	 * match at most one row.
	 */
	private static final String TASK_ID = "task_id";
	private static final String USER_NAME = "user_name";
	private static final String TITLE = "title";
	private static final String PRIVACY = "privacy";
	private static final String VIDEO_PASSWORD = "video_password";
	private static final String FILE_PATH = "file_path";
	private static final String SIZE = "size";
	private static final String MD5 = "md5";
	private static final String SID = "sid";
	private static final String FILE_ID = "file_id";
	private static final String TARGET_HOST = "target_host";
	private static final String TARGET_IP_ADDR = "target_ip_addr";
	private static final String UPLOADED_SIZE = "uploaded_size";
	private static final String PROGRESS = "progress";
	private static final String STATUS = "status";
	private static final String EXCEPTION_CODE = "exception_code";
	private static final String CREATE_TIME = "create_time";
	private static final String START_TIME = "start_time";
	private static final String FINISH_TIME = "finish_time";
	private static final String LATITUDE = "latitude";
	private static final String LONGITUDE = "longitude";

	private static DBHelper sHelper;

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			// Uses the app-wide database name and version, so raising Youku.DBVERSION triggers
			// onUpgrade here.
			super(context, Youku.DBNAME, null, Youku.DBVERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" + TASK_ID
					+ " TEXT PRIMARY KEY, " + USER_NAME + " TEXT, " + TITLE
					+ " TEXT, " + PRIVACY + " INTEGER, " + VIDEO_PASSWORD
					+ " TEXT, " + FILE_PATH + " TEXT, " + SIZE + " INTEGER, "
					+ MD5 + " TEXT, " + SID + " INTEGER, " + FILE_ID + " TEXT, "
					+ TARGET_HOST + " TEXT, " + TARGET_IP_ADDR + " TEXT, "
					+ UPLOADED_SIZE + " INTEGER, " + PROGRESS + " INTEGER, "
					+ STATUS + " INTEGER, " + EXCEPTION_CODE + " INTEGER, "
					+ CREATE_TIME + " INTEGER, " + START_TIME + " INTEGER, "
					+ FINISH_TIME + " INTEGER, " + LATITUDE + " TEXT, "
					+ LONGITUDE + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table and recreates it empty, so tasks stored under the
			// old version are discarded, not migrated.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}

	private static synchronized SQLiteDatabase getDatabase() {
		if (sHelper == null) {
			// getWritableDatabase() opens or creates the file on demand, and onCreate or onUpgrade
			// may run during that call.
			sHelper = new DBHelper(Youku.mContext);
		}
		return sHelper.getWritableDatabase();
	}

	/**
	 * Copies all twenty-one columns, including task_id, so update() also rewrites the key with the
	 * same value it matches on.
	 */
	private static ContentValues toValues(UploadInfo info) {
		ContentValues values = new ContentValues();
		values.put(TASK_ID, info.getTaskId());
		values.put(USER_NAME, info.getUserName());
		values.put(TITLE, info.getTitle());
		values.put(PRIVACY, info.getPrivacy());
		values.put(VIDEO_PASSWORD, info.getVideoPassword());
		values.put(FILE_PATH, info.getFilePath());
		values.put(SIZE, info.getSize());
		values.put(MD5, info.getMd5());
		values.put(SID, info.getSid());
		values.put(FILE_ID, info.getFileId());
		values.put(TARGET_HOST, info.getTargetHost());
		values.put(TARGET_IP_ADDR, info.getTargetIpAddr());
		values.put(UPLOADED_SIZE, info.getUploadedSize());
		values.put(PROGRESS, info.getProgress());
		values.put(STATUS, info.getStatus());
		values.put(EXCEPTION_CODE, info.getExceptionCode());
		values.put(CREATE_TIME, info.getCreateTime());
		values.put(START_TIME, info.getStartTime());
		values.put(FINISH_TIME, info.getFinishTime());
		values.put(LATITUDE, info.getLatitude());
		values.put(LONGITUDE, info.getLongitude());
		return values;
	}

	/**
	 * Looks columns up by name, which works with the null (all columns) projection the queries
	 * here use; a NULL INTEGER cell reads back as 0 through getInt and getLong.
	 */
	private static UploadInfo fromCursor(Cursor c) {
		UploadInfo info = new UploadInfo();
		info.setTaskId(c.getString(c.getColumnIndex(TASK_ID)));
		info.setUserName(c.getString(c.getColumnIndex(USER_NAME)));
		info.setTitle(c.getString(c.getColumnIndex(TITLE)));
		info.setPrivacy(c.getInt(c.getColumnIndex(PRIVACY)));
		info.setVideoPassword(c.getString(c.getColumnIndex(VIDEO_PASSWORD)));
		info.setFilePath(c.getString(c.getColumnIndex(FILE_PATH)));
		info.setSize(c.getLong(c.getColumnIndex(SIZE)));
		info.setMd5(c.getString(c.getColumnIndex(MD5)));
		info.setSid(c.getInt(c.getColumnIndex(SID)));
		info.setFileId(c.getString(c.getColumnIndex(FILE_ID)));
		info.setTargetHost(c.getString(c.getColumnIndex(TARGET_HOST)));
		info.setTargetIpAddr(c.getString(c.getColumnIndex(TARGET_IP_ADDR)));
		info.setUploadedSize(c.getLong(c.getColumnIndex(UPLOADED_SIZE)));
		info.setProgress(c.getInt(c.getColumnIndex(PROGRESS)));
		info.setStatus(c.getInt(c.getColumnIndex(STATUS)));
		info.setExceptionCode(c.getInt(c.getColumnIndex(EXCEPTION_CODE)));
		info.setCreateTime(c.getLong(c.getColumnIndex(CREATE_TIME)));
		info.setStartTime(c.getLong(c.getColumnIndex(START_TIME)));
		info.setFinishTime(c.getLong(c.getColumnIndex(FINISH_TIME)));
		info.setLatitude(c.getString(c.getColumnIndex(LATITUDE)));
		info.setLongitude(c.getString(c.getColumnIndex(LONGITUDE)));
		return info;
	}

	/** 新加一个任务，成功返回true */
	public static synchronized boolean insert(UploadInfo info) {
		// SQLiteDatabase.insert returns -1 when the row cannot be added, for example on a
		// duplicate task_id, and that becomes false.
		try {
			return getDatabase().insert(TABLE, null, toValues(info)) != -1;
		} catch (Exception e) {
			F.out("UploadDB insert::" + e);
			return false;
		}
	}

	/** 按taskId更新任务 */
	public static synchronized void update(UploadInfo info) {
		try {
			// Matches on task_id; if no row has that id nothing is written and nothing is
			// reported, so a task must be inserted before it can be updated.
			getDatabase().update(TABLE, toValues(info), TASK_ID + "=?",
					new String[] { info.getTaskId() });
		} catch (Exception e) {
			F.out("UploadDB update::" + e);
		}
	}

	public static synchronized void delete(String taskId) {
		try {
			// Deleting an id that is not stored does nothing.
			getDatabase().delete(TABLE, TASK_ID + "=?", new String[] { taskId });
		} catch (Exception e) {
			F.out("UploadDB delete::" + e);
		}
	}

	/** 同一文件已有的任务（续传用），没有时返回null */
	public static synchronized UploadInfo getItemByFile(String filePath) {
		Cursor c = null;
		try {
			// Several rows may share a file path; ordering by create_time descending with limit 1
			// picks the most recently created task for that file.
			c = getDatabase().query(TABLE, null, FILE_PATH + "=?",
					new String[] { filePath }, null, null, CREATE_TIME + " DESC", "1");
			if (c.moveToFirst())
				return fromCursor(c);
		} catch (Exception e) {
			F.out("UploadDB getItemByFile::" + e);
		} finally {
			if (c != null)
				c.close();
		}
		return null;
	}

	/** 还没有完成（状态不是1上传完成、9秒传完成）的任务，按创建时间排列 */
	public static synchronized List<UploadInfo> getUnFinishedItems() {
		List<UploadInfo> list = new ArrayList<UploadInfo>();
		Cursor c = null;
		try {
			// Excludes statuses 1 and 9; a row whose status is NULL is excluded too, because a <>
			// comparison with NULL is never true in SQL.
			c = getDatabase().query(TABLE, null, STATUS + "<>? AND " + STATUS + "<>?",
					new String[] { "1", "9" }, null, null, CREATE_TIME + " ASC");
			// Oldest first; if reading fails partway, the list holds the rows read before the
			// failure.
			while (c.moveToNext()) {
				list.add(fromCursor(c));
			}
		} catch (Exception e) {
			F.out("UploadDB getUnFinishedItems::" + e);
		} finally {
			if (c != null)
				c.close();
		}
		return list;
	}
}
