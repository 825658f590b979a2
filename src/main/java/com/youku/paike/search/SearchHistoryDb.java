/*
 * Keeps searched words per type in one SQLite table through a private SQLiteOpenHelper. save
 * deletes any row with the same trimmed word and type, then inserts a new one, so a repeated
 * search moves to the top instead of adding a copy. Both queries sort newest first and return at
 * most 20 rows. Every read and write goes through mDb, which is null before open and after close;
 * while it is null, saves do nothing and queries return an empty list.
 */
package com.youku.paike.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.youku.paike.search.TopFragment.SearchRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史（SQLite）：搜过的视频关键词（type 0）和用户昵称（type 1），同一类里同一个词只留最近的一条。
 * open() 之后才能读写，用完 close()。
 */
public class SearchHistoryDb {

	private static final String DB_NAME = "search_history.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "search_history";
	private static final String COL_KEYWORD = "keyword";
	private static final String COL_TIME = "time";
	private static final String COL_TYPE = "type";

	static final int TYPE_VIDEO = 0;
	static final int TYPE_PEOPLE = 1;

	/** 每类最多列出的条数 */
	private static final int MAX_RECORDS = 20;

	private final DbOpenHelper mOpenHelper;
	private SQLiteDatabase mDb;

	public SearchHistoryDb(Context context) {
		mOpenHelper = new DbOpenHelper(context);
	}

	public synchronized void open() {
		// Calling open again while the database is open keeps the same handle.
		if (mDb == null || !mDb.isOpen()) {
			mDb = mOpenHelper.getWritableDatabase();
		}
	}

	public synchronized void close() {
		// Closing the helper closes the database it gave out; clearing mDb makes later calls
		// no-ops until open runs again.
		mOpenHelper.close();
		mDb = null;
	}

	public void saveVideoRecord(SearchRecord record) {
		save(record.getKeyword(), record.getTime(), TYPE_VIDEO);
	}

	public void savePeopleRecord(SearchRecord record) {
		save(record.getKeyword(), record.getTime(), TYPE_PEOPLE);
	}

	private synchronized void save(String keyword, String time, int type) {
		if (mDb == null || keyword == null) {
			return;
		}
		// Trimming first makes " cat " and "cat" one entry.
		String word = keyword.trim();
		mDb.delete(TABLE, COL_KEYWORD + "=? AND " + COL_TYPE + "=?", new String[] { word, String.valueOf(type) });
		ContentValues values = new ContentValues();
		values.put(COL_KEYWORD, word);
		values.put(COL_TIME, time);
		values.put(COL_TYPE, type);
		mDb.insert(TABLE, null, values);
	}

	/** 一类里的历史，最近的在前 */
	public List<SearchRecord> getRecords(int type) {
		return query(COL_TYPE + "=?", new String[] { String.valueOf(type) });
	}

	/** 一类里包含 keyword 的历史，最近的在前 */
	public List<SearchRecord> findRecords(int type, String keyword) {
		return query(COL_TYPE + "=? AND " + COL_KEYWORD + " LIKE ?",
				new String[] { String.valueOf(type), "%" + keyword + "%" });
	}

	private synchronized List<SearchRecord> query(String selection, String[] args) {
		List<SearchRecord> records = new ArrayList<SearchRecord>();
		if (mDb == null) {
			return records;
		}
		Cursor cursor = mDb.query(TABLE, new String[] { COL_KEYWORD, COL_TIME, COL_TYPE }, selection, args, null,
				null, COL_TIME + " DESC, _id DESC", String.valueOf(MAX_RECORDS));
		try {
			// Column indexes follow the projection order: keyword, time, type.
			while (cursor.moveToNext()) {
				SearchRecord record = new SearchRecord();
				record.setKeyword(cursor.getString(0));
				record.setTime(cursor.getString(1));
				record.setType(cursor.getInt(2));
				records.add(record);
			}
		} finally {
			cursor.close();
		}
		return records;
	}

	private static class DbOpenHelper extends SQLiteOpenHelper {

		DbOpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_KEYWORD
					+ " TEXT NOT NULL, " + COL_TIME + " TEXT, " + COL_TYPE + " INTEGER NOT NULL)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table, so all history is lost.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}
}
