/*
 * Extends the 8s camera activity so that a finished recording is handed to the upload screen.
 * gotoUploadVideo fills a LocalVideo from the file's MediaStore row (id, path, title, formatted
 * size, duration and year-month). It then finds the thumbnail by that id and starts
 * VideoUploadActivity with the result. Whatever the upload screen returns is passed back to this
 * activity's caller.
 */
package com.youku.paike.ui.camera;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;

import com.youku.paike.PaiKeActivity;
import com.youku.paike.PaiKeApp;
import com.youku.paike.camera.camera8s.Camera8sActivity;
import com.youku.paike.ui.local.LocalVideo;
import com.youku.paike.ui.upload.VideoUploadActivity;
import com.youku.paike.utils.PKUtils;

public class PkCamera8sActivity extends Camera8sActivity {

    /**
     * This only delegates, so all camera setup comes from Camera8sActivity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void gotoUploadVideo(String filePath) {
        // The media scanner is asked to index the new file so that MediaStore can hold a row for
        // it; no completion callback is given.
        MediaScannerConnection.scanFile(PaiKeApp.get(), new String[] { filePath }, null, null);
        String[] mediaColumns = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.TITLE, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.MIME_TYPE };
        String where = MediaStore.Video.VideoColumns.DATA + " = ?";

        Cursor vidoeCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, where,
                new String[] { filePath }, null);
        
        // The path is preset so info still carries it if no row matches; a matching row's DATA
        // column overwrites it.
        LocalVideo info = new LocalVideo();
        info.filePath = filePath;
        if (vidoeCursor != null && vidoeCursor.moveToNext()) {
            info.id = vidoeCursor.getInt(vidoeCursor
                    .getColumnIndexOrThrow(MediaStore.Video.Media._ID));
            info.filePath = vidoeCursor.getString(vidoeCursor
                    .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
            info.title = vidoeCursor.getString(vidoeCursor
                    .getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
            long size = vidoeCursor.getLong(vidoeCursor
                    .getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
            info.size = PKUtils.formatFileSize(size);
            // MediaStore durations are in milliseconds; integer division turns 8500 into 8 before
            // formatting.
            info.duration = PKUtils
                    .formatVideoDuration(vidoeCursor.getLong(vidoeCursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)) / 1000);
            long time_tmp = vidoeCursor.getLong(vidoeCursor
                    .getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
            // A value with more than 13 digits is divided by 1000, so 16000000000000 becomes
            // 16000000000; DateFormat.format then reads the number as epoch milliseconds.
            if (time_tmp > 9999999999999l) {
                time_tmp = time_tmp / 1000;
            }
            info.date = DateFormat.format("yyyy-MM", time_tmp).toString();
            vidoeCursor.close();
        }
        if (vidoeCursor != null) {
            vidoeCursor.close();
        }

        String[] thumbColumns = { MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID };
        String thumbWhere = MediaStore.Video.Thumbnails.VIDEO_ID + " = ? ";
        // The thumbnail lookup is keyed by info.id from the first query, so it must run after that
        // query.
        Cursor thumbCursor = getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, thumbWhere,
                new String[] { Integer.toString(info.id) }, null);
        if (thumbCursor != null && thumbCursor.moveToNext()) {
            info.thumbPath = thumbCursor.getString(
                    thumbCursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
        }
        if (thumbCursor != null) {
            thumbCursor.close();
        }
        
        Intent intent = new Intent(PkCamera8sActivity.this, VideoUploadActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("LOCAL_VIDEO_INFO", info);
        intent.putExtras(bundle);
        // The upload screen is started for result, so its outcome comes back to onActivityResult
        // below.
        startActivityForResult(intent, PaiKeActivity.REQUEST_CODE_UPLOAD);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded whatever its requestCode, and finishing delivers it to the
        // activity that started this camera with REQUEST_CODE_UPLOAD.
        super.onActivityResult(requestCode, resultCode, data);
        
        // 透传到上一层
        setResult(resultCode, data);
        finish();
    }
}
