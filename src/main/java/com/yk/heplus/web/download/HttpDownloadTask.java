/*
 * DownloadTask for HTTP downloads. Every block it creates shares one static DefaultHttpClient, set
 * up once with a 128 KiB socket buffer. Its handshake result is stored as JSON: the ETag and
 * Last-Modified values are added to the fields the base class writes, and read back before the
 * base class decodes its own. The database creation and upgrade hooks forward to
 * HttpDownloadBlock.
 */
package com.yk.heplus.web.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

class HttpDownloadTask extends DownloadTask {

    // Variable: shared http client.
    private static final DefaultHttpClient mHttpClient;

    // Static Initialize.
    static {
        mHttpClient = new DefaultHttpClient();

        HttpParams params = mHttpClient.getParams();
        // 128*1024 gives a socket buffer of 131072 bytes.
        HttpConnectionParams.setSocketBufferSize(params, 128*1024);
        mHttpClient.setParams(params);
    }

    public HttpDownloadTask(Context context,
                            long taskId,
                            SQLiteDatabase downloadDatabase,
                            DownloadTaskListener taskListener) {
        super(context, taskId, downloadDatabase, taskListener);
    }

    public static void onDatabaseCreate(SQLiteDatabase db) {
        HttpDownloadBlock.onDatabaseCreate(db);
    }

    public static void onDatabaseUpgrade(SQLiteDatabase db,
                                         int oldVersion,
                                         int newVersion) {
        HttpDownloadBlock.onDatabaseUpgrade(db, oldVersion, newVersion);
    }

    @Override
    protected DownloadBlock newBlock(long blockId) {
        return new HttpDownloadBlock(blockId,
                                     mSourceUri,
                                     mDownloadDatabase,
                                     this,
                                     mHttpClient);
    }

    @Override
    protected JSONObject encodeHandshakeResult(DownloadHandshakeResult handshakeResult)
            throws JSONException {
        assert handshakeResult != null;

        // Create json object.
        JSONObject jsonHandshakeResult = super.encodeHandshakeResult(handshakeResult);
        // The cast assumes the result is an HttpDownloadHandshakeResult; any other subtype throws
        // ClassCastException.
        HttpDownloadHandshakeResult httpHandshakeResult = (HttpDownloadHandshakeResult)handshakeResult;
        assert httpHandshakeResult != null;

        // Save data.
        jsonHandshakeResult.putOpt(JsonNames.HandshakeResult.ETAG, httpHandshakeResult.mETag);
        jsonHandshakeResult.putOpt(JsonNames.HandshakeResult.LAST_MODIFIED_TIME,
                httpHandshakeResult.mLastModifiedTime);

        return jsonHandshakeResult;
    }

    @Override
    protected void decodeHandshakeResult(JSONObject jsonHandshakeResult) {
        assert jsonHandshakeResult != null;

        // Ensure created.
        if (mHandshakeResult == null) {
            mHandshakeResult = new HttpDownloadHandshakeResult();
        }

        // Get the data.
        HttpDownloadHandshakeResult httpHandshakeResult = (HttpDownloadHandshakeResult)mHandshakeResult;
        httpHandshakeResult.mETag = jsonHandshakeResult.optString(JsonNames.HandshakeResult.ETAG);
        httpHandshakeResult.mLastModifiedTime = jsonHandshakeResult.optString(JsonNames.HandshakeResult.LAST_MODIFIED_TIME);

        // Finally call super class method.
        super.decodeHandshakeResult(jsonHandshakeResult);
    }

    private static class JsonNames {
        public static class HandshakeResult {
            public static final String ETAG = "etag";
            public static final String LAST_MODIFIED_TIME = "last_modified_time";
        }
    }

}
