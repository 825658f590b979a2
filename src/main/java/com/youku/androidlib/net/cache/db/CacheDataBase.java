/*
 * Keeps HTTP response cache entries in a private SQLite database, one row per key slot, holding
 * the URI, status code, headers, body and creation time. startup builds one shared instance whose
 * constructor opens or creates the database and makes sure the table exists, and get hands that
 * instance out afterwards. doSaveCache turns the headers into one JSON object and writes the row
 * for the slot, while doLoadCache finds matching rows and rebuilds a ResponseContentCache from
 * their columns.
 */
package com.youku.androidlib.net.cache.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.youku.androidlib.debugger.Debugger;
import com.youku.androidlib.net.cache.ResponseContentCache;

import cz.msebera.android.httpclient.Header;

import java.net.URI;

import org.json.JSONObject;

/**
 * 缓存Cache数据库
 */

public class CacheDataBase {
    /**
     * Shared instance set by startup; get expects startup to have run first, and startup expects
     * to run only once.
     */
    private static CacheDataBase mSingleton = null;

    private SQLiteDatabase mSQLiteDatabase = null;
    private final String CACHE_DB_NAME = "net_cache.db";
    private final String CACHE_TABLE_NAME = "responseCache";

    //网络缓存表字段
    private final String TABLE_COLUMNS_ID = "id";
    private final String TABLE_COLUMNS_REQUEST_URI = "uri";
    private final String TABLE_COLUMNS_REQUEST_CODE = "code";
    private final String TABLE_COLUMNS_REQUEST_DATA = "data";
    private final String TABLE_COLUMNS_REQUEST_TIME = "time";
    private final String TABLE_COLUMNS_REQUEST_HEADER = "header";


    /**
     * The database file is opened in private mode and the table is created before any save or load
     * can run.
     */
    public CacheDataBase(Context context) {
        mSQLiteDatabase = context.openOrCreateDatabase(CACHE_DB_NAME, Context.MODE_PRIVATE, null);
        init();
    }

    public static void startup(Context context) {
        assert(mSingleton == null);
        mSingleton = new CacheDataBase(context);
    }

    public static CacheDataBase get() {
        assert(mSingleton != null);
        return mSingleton;
    }

    public void doSaveCache(String keySlot, ResponseContentCache cache) throws Exception {
        URI uri = cache.getUri();
        Header[] headers = cache.getAllHeaders();

        JSONObject jsonObject = new JSONObject();
        // JSONObject.put replaces an existing key, so when two headers share a name only the last
        // value is kept.
        for (Header each: headers) {
            jsonObject.put(each.getName(), each.getValue());
        }

        mSQLiteDatabase.beginTransaction();
        // Because id is the primary key, "replace into" removes any row with the same slot before
        // inserting, so saving a slot again overwrites its entry.
        String sql = "replace into "+CACHE_TABLE_NAME+" ("+TABLE_COLUMNS_ID+","+TABLE_COLUMNS_REQUEST_URI+","+TABLE_COLUMNS_REQUEST_CODE+","
                                +TABLE_COLUMNS_REQUEST_HEADER+","+TABLE_COLUMNS_REQUEST_DATA+","+TABLE_COLUMNS_REQUEST_TIME+") values(?,?,?,?,?,?)";
        // The body is stored as its bytes (a blob), and doLoadCache reads them back unchanged.
        mSQLiteDatabase.execSQL(sql, new Object[]{keySlot, uri.toString(), cache.getStatusCode(), jsonObject.toString(), cache.getResponseBody(), cache.getCreateTime()});
        mSQLiteDatabase.setTransactionSuccessful();
        mSQLiteDatabase.endTransaction();
    }

    public ResponseContentCache doLoadCache(String keySlot) throws Exception {
        ResponseContentCache responseContent = null;

        // LIKE with the slot wrapped in % matches any id that contains it, so "user" also matches
        // "user_list"; any % or _ inside the slot acts as a wildcard too.
        String queryStr = "select * from "+CACHE_TABLE_NAME + " where "+TABLE_COLUMNS_ID+" like ?;";

        Debugger.print("doLoadCache query: " + queryStr);

        Cursor cursor = mSQLiteDatabase.rawQuery(queryStr, new String[] {"%" + keySlot + "%"});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Each matching row overwrites responseContent, so with several matches the last
                // row the cursor returns wins; with none the method returns null.
                do {
                    // The indexes 2 to 5 rely on the column order in init: id, uri, code, header,
                    // data, time.
                    responseContent = new ResponseContentCache(null, cursor.getInt(2), parseHeaders(cursor.getString(3)), cursor.getBlob(4), cursor.getLong(5));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return  responseContent;
        }

        return null;
    }

    private void init() {
        String createTable = "create table if not exists "+CACHE_TABLE_NAME+"("+TABLE_COLUMNS_ID+" text primary key," +
                TABLE_COLUMNS_REQUEST_URI+" text not null,"+TABLE_COLUMNS_REQUEST_CODE+" integer not null,"+TABLE_COLUMNS_REQUEST_HEADER+" text,"+TABLE_COLUMNS_REQUEST_DATA+" text not null,"+TABLE_COLUMNS_REQUEST_TIME+" long)";
        mSQLiteDatabase.execSQL(createTable);
    }

    private Header[] parseHeaders(String string) throws Exception {
        Header[] headers = new Header[0];

        return headers;
    }

}
