/*
 * Stores upload tasks in one SQLite table whose columns come from reflection: each non-static
 * field in the reflect map gets a column, TEXT for String fields and INTEGER otherwise, with
 * taskId as the primary key. Rows are written through toValues and read back through fromCursor.
 * Every read goes through query, which sorts by rowid, so the queue methods hand out the oldest
 * matching task. Queues are picked by numeric state and is_confirm codes.
 */
package com.youku.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传任务表。每个 UploadVideo 实例字段一列，列名取 UploadUtil.uploadVideoReflectMap 的键
 * （如 status_code、is_confirm、thumbposition、taskId），taskId 为主键；任务按插入顺序排队。
 * Parcelable 字段（编辑设置）按 Parcel 的字节存取。
 */
public class Database extends SQLiteOpenHelper {
	private static final String DB_NAME = "upload_task.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "upload_task";
	private static final String TASK_ID = "taskId";

	/**
	 * volatile lets the double-checked locking in getInstance hand out a fully built instance.
	 */
	private static volatile Database instance;

	// 列名 -> 字段
	private final HashMap<String, Field> columns = new HashMap<String, Field>();

	private Database(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		// Static fields are left out, so only per-task data becomes columns; the table is built
		// from these columns only in onCreate, so a changed field set needs a higher DB_VERSION to
		// reach onUpgrade.
		for (Map.Entry<String, Field> entry : UploadUtil.uploadVideoReflectMap.entrySet()) {
			if (!Modifier.isStatic(entry.getValue().getModifiers())) {
				columns.put(entry.getKey(), entry.getValue());
			}
		}
	}

	public static Database getInstance() {
		if (instance == null) {
			synchronized (Database.class) {
				if (instance == null) {
					instance = new Database(Youku.mContext);
				}
			}
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (");
		for (Map.Entry<String, Field> entry : columns.entrySet()) {
			Class<?> type = entry.getValue().getType();
			// Booleans, longs and Parcelables all get INTEGER affinity; SQLite still keeps the
			// Parcel bytes as a blob.
			sql.append(entry.getKey()).append(type == String.class ? " TEXT" : " INTEGER");
			if (entry.getKey().equals(TASK_ID)) {
				sql.append(" PRIMARY KEY");
			}
			sql.append(",");
		}
		// Turns the comma after the last column into the closing parenthesis, so "a TEXT,b
		// INTEGER," becomes "a TEXT,b INTEGER)".
		sql.setCharAt(sql.length() - 1, ')');
		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops every stored task before the table is built again.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	public boolean insert(UploadVideo info) {
		// SQLiteDatabase.insert returns -1 when the insert fails, for example on a taskId that is
		// already stored.
		return getWritableDatabase().insert(TABLE, null, toValues(info)) != -1;
	}

	/**
	 * 只写给出的列；不给列时写全部字段
	 */
	public boolean update(UploadVideo info, String... names) {
		// With no names every column is written, taskId included; otherwise only the named columns
		// change, and each name must be a key of the column map.
		ContentValues values = names.length == 0 ? toValues(info) : toValues(info, names);
		return getWritableDatabase().update(TABLE, values, TASK_ID + "=?",
				new String[] { info.getTaskId() }) > 0;
	}

	public boolean update(String taskId, String name, String value) {
		ContentValues values = new ContentValues();
		// The value is stored as text; an INTEGER column turns numeric text back into an integer.
		values.put(name, value);
		return getWritableDatabase().update(TABLE, values, TASK_ID + "=?", new String[] { taskId }) > 0;
	}

	public void updateState(int state, int newState) {
		// For example updateState(1, 3) moves every row in state 1 to state 3, for all users.
		getWritableDatabase().execSQL("UPDATE " + TABLE + " SET state=? WHERE state=?",
				new Object[] { newState, state });
	}

	public void updateStatusCode(int statusCode, int newStatusCode) {
		getWritableDatabase().execSQL("UPDATE " + TABLE + " SET status_code=? WHERE status_code=?",
				new Object[] { newStatusCode, statusCode });
	}

	/**
	 * 把该用户未完成（非 4、5）的任务标为取消
	 */
	public void updateState2Cancel(String userId) {
		getWritableDatabase().execSQL(
				"UPDATE " + TABLE + " SET state=8 WHERE user_id=? AND state NOT IN (4,5)",
				new Object[] { userId });
	}

	public void deleteTask(String taskId) {
		getWritableDatabase().delete(TABLE, TASK_ID + "=?", new String[] { taskId });
	}

	/**
	 * states 如 "3,8"
	 */
	public void deleteState(String states) {
		// One placeholder per code: "3,8" gives the arguments "3" and "8" and the clause state IN
		// (?,?).
		String[] args = states.split(",");
		StringBuilder in = new StringBuilder();
		for (int i = 0; i < args.length; i++) {
			in.append(i == 0 ? "?" : ",?");
		}
		getWritableDatabase().delete(TABLE, "state IN (" + in + ")", args);
	}

	public UploadVideo getItem(String taskId) {
		ArrayList<UploadVideo> list = query(TASK_ID + "=?", taskId);
		// At most one row can match, since taskId is the primary key.
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 下一个待混流（state 0）的任务
	 */
	public UploadVideo mixQueueShift() {
		// Returns the oldest state-0 row but leaves it in the table; nothing is removed here.
		ArrayList<UploadVideo> list = query("state=0");
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 下一个待上传（state 2）的任务
	 */
	public UploadVideo uploadQueueShift() {
		ArrayList<UploadVideo> list = query("state=2");
		return list.isEmpty() ? null : list.get(0);
	}

	public ArrayList<UploadVideo> getUnConfirmTaskQueue() {
		return query("is_confirm=0");
	}

	public ArrayList<UploadVideo> getCancelTaskQueue(String userId) {
		return query("state=8 AND user_id=?", userId);
	}

	/**
	 * 当前用户未取消的任务
	 */
	public ArrayList<UploadVideo> getAllTaskQueue() {
		// Limited to the user id User reports at the time of the call.
		return query("state<>8 AND user_id=?", User.getUserId());
	}

	/**
	 * 当前用户已确认、未结束（非 5、8）的任务
	 */
	public ArrayList<UploadVideo> getUploadedTaskQueue() {
		return query("is_confirm=1 AND state NOT IN (5,8) AND user_id=?", User.getUserId());
	}

	public boolean hasPauseTask() {
		return !query("state=3").isEmpty();
	}

	public boolean hasUnComletedTask() {
		return !query("state IN (0,1,2,3,7)").isEmpty();
	}

	public void releaseDB() {
		close();
	}

	private ArrayList<UploadVideo> query(String selection, String... args) {
		ArrayList<UploadVideo> list = new ArrayList<UploadVideo>();
		// A null column list reads all columns; ascending rowid follows insertion order for new
		// rows.
		Cursor cursor = getReadableDatabase().query(TABLE, null, selection, args, null, null, "rowid");
		try {
			while (cursor.moveToNext()) {
				list.add(fromCursor(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private UploadVideo fromCursor(Cursor cursor) {
		// The constructor needs the title and filePath columns; the loop below then fills every
		// column that maps to a field.
		UploadVideo video = new UploadVideo(cursor.getString(cursor.getColumnIndex("title")),
				cursor.getString(cursor.getColumnIndex("filePath")));
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			Field field = columns.get(cursor.getColumnName(i));
			// Columns without a field and SQL NULLs are skipped, so those fields keep the values
			// the constructor gave them.
			if (field == null || cursor.isNull(i)) {
				continue;
			}
			Class<?> type = field.getType();
			try {
				if (type == int.class) {
					field.setInt(video, cursor.getInt(i));
				} else if (type == long.class) {
					field.setLong(video, cursor.getLong(i));
				} else if (type == boolean.class) {
					// toValues stored booleans as 1 or 0.
					field.setBoolean(video, cursor.getInt(i) != 0);
				} else if (Parcelable.class.isAssignableFrom(type)) {
					// The blob holds the bytes toValues marshalled; after unmarshall the read
					// position must go back to 0 before readParcelable, which loads the written
					// class with the field type's class loader.
					Parcel parcel = Parcel.obtain();
					byte[] bytes = cursor.getBlob(i);
					parcel.unmarshall(bytes, 0, bytes.length);
					parcel.setDataPosition(0);
					field.set(video, parcel.readParcelable(type.getClassLoader()));
					parcel.recycle();
				} else {
					field.set(video, cursor.getString(i));
				}
			} catch (IllegalAccessException e) {
				// An inaccessible field is logged and left as it is; the rest of the row still
				// loads.
				UploadUtil.Log(e);
			}
		}
		return video;
	}

	private ContentValues toValues(UploadVideo video) {
		// Writes every column of the map.
		return toValues(video, columns.keySet().toArray(new String[columns.size()]));
	}

	private ContentValues toValues(UploadVideo video, String... names) {
		ContentValues values = new ContentValues();
		for (String name : names) {
			Object value;
			try {
				value = columns.get(name).get(video);
			} catch (IllegalAccessException e) {
				UploadUtil.Log(e);
				continue;
			}
			if (value == null) {
				// A null field writes SQL NULL, so an update erases the stored value.
				values.putNull(name);
			} else if (value instanceof Boolean) {
				values.put(name, ((Boolean) value) ? 1 : 0);
			} else if (value instanceof Parcelable) {
				Parcel parcel = Parcel.obtain();
				parcel.writeParcelable((Parcelable) value, 0);
				values.put(name, parcel.marshall());
				parcel.recycle();
			} else {
				// Numbers and other values are written as text; INTEGER columns turn numeric text
				// back into integers.
				values.put(name, value.toString());
			}
		}
		return values;
	}
}
