/*
 * Shows video thumbnails in SimpleDraweeView items and generates missing ones in the background.
 * loadBitmap shows a thumbnail file at once when it exists and is non-empty; otherwise it starts
 * one BitmapWorkerTask per source file, tracked in hashmap by file path so repeated requests reuse
 * the running task. The task grabs a MINI_KIND frame, writes it as JPEG, inserts or updates the
 * MediaStore thumbnail row, and sets the image on whichever view under the parent still carries
 * the tag filePath plus position. Map entries are removed when a task finishes, fails or cannot be
 * queued.
 */
package com.youku.paike.utils;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore.Video.Thumbnails;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.youku.androidlib.utils.Logger;
import com.youku.paike.PaiKeApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;

public class ThumbnailsUtils {
    /**
     * Generated thumbnails go to a hidden .thumbnails folder under the public DCIM directory.
     */
    private final String basePath = Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_DCIM).getPath() + "/.thumbnails/";
    /**
     * Running tasks keyed by source file path; an entry whose task has been collected counts as
     * absent.
     */
    private HashMap<String, WeakReference<BitmapWorkerTask>> hashmap = new HashMap<String, WeakReference<BitmapWorkerTask>>();

    private long lastThumbStamp = 0;

    private static ThumbnailsUtils instance = null;
    /**
     * Lazily creates the single shared instance, checking again under the class lock.
     */
    public static ThumbnailsUtils getInstance() {
        if (instance == null) {
            synchronized(ThumbnailsUtils.class) {
                if (instance == null) {
                    instance = new ThumbnailsUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the path the view will show: the given file, the path of an already running task, or
     * a new path whose file exists only once the task finishes. The tag is set first so a task's
     * result lands only on a view still showing the same file and position.
     */
    public String loadBitmap(SimpleDraweeView image, String thumbPath, String filePath, int dbId, int position, View parent) {
        image.setTag(filePath + position);
        if (!TextUtils.isEmpty(thumbPath)) {
            File file = new File(thumbPath);
            if (file.exists() && file.isFile() && file.length() > 0) {
                image.setImageURI(Uri.parse(Uri.fromFile(file).toString()));
                return thumbPath;
            }
        }

        if (hashmap.containsKey(filePath)) {
            WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference = hashmap.get(filePath);
            BitmapWorkerTask task = bitmapWorkerTaskReference.get();

            // The running task is kept and only told the new position, so its result is looked up
            // under this view's new tag.
            if (task != null) {
                // 复写position
                task.setViewPosition(position);
                return task.getThumbPath();
            }
        }

        File path = new File(basePath);
        // The mkdirs result is not checked; if the folder is missing later, opening the JPEG fails
        // and the task drops its entry.
        if (!path.exists()) {
            path.mkdirs();
        }

        boolean isNewThumbnail = false;

        // 为空的情况下，生成一个路径
        if (TextUtils.isEmpty(thumbPath)) {
            // The name comes from the current millis, kept above the last name handed out, and is
            // retried until no file with that name exists.
            do {
                lastThumbStamp = Math.max(System.currentTimeMillis(), lastThumbStamp + 1);
                thumbPath = basePath + lastThumbStamp + ".jpg";
            } while (new File(thumbPath).exists());
            // A generated path has no MediaStore row yet, so the task inserts one instead of
            // updating.
            isNewThumbnail = true;
        }

        BitmapWorkerTask task = new BitmapWorkerTask(dbId, thumbPath, filePath, isNewThumbnail, position, parent);
        WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(task);
        // Registered before execution so a call arriving while the task runs finds it.
        hashmap.put(filePath, bitmapWorkerTaskReference);

        // From API 11 the shared thread pool is named explicitly so thumbnails are built in
        // parallel; a rejected task is dropped from the map so a later call can try again.
        if (Build.VERSION.SDK_INT < 11) {
            try {
                task.execute();
            } catch (RejectedExecutionException e) {
                e.printStackTrace();
                hashmap.remove(filePath);
            }
        } else {
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (RejectedExecutionException e) {
                e.printStackTrace();
                hashmap.remove(filePath);
            }
        }
        return thumbPath;
    }

    class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        private final int id;
        private final String thumbPath;
        private final String filePath;
        private final boolean isNewThumbnail;
        private int position;
        private final View mParent;

        public BitmapWorkerTask(int _id, String _thumbPath, String _filePath, boolean _new, int _position, View parent) {
            id = _id;
            thumbPath = _thumbPath;
            filePath = _filePath;
            isNewThumbnail = _new;
            mParent = parent;
            position = _position;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            // Exceptions and OutOfMemoryError are swallowed, so any failure reaches onPostExecute
            // as a null bitmap.
            try {
                Logger.d("", "createVideoThumbnail for " + filePath);
                bitmap = ThumbnailUtils.createVideoThumbnail(filePath, Thumbnails.MINI_KIND);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * AsyncTask runs this on the main thread, so the map and the views are touched there.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                File file = new File(thumbPath);
                FileOutputStream out = null;
                try {
                    // JPEG at quality 70; if the file cannot be opened or written, the bitmap is
                    // recycled and the entry removed without touching MediaStore.
                    out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                    out.flush();
                    out.close();
                } catch (FileNotFoundException e2) {
                    bitmap.recycle();
                    hashmap.remove(filePath);
                    return;
                } catch (IOException e) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                    bitmap.recycle();
                    hashmap.remove(filePath);
                    return;
                }

                ContentValues values = new ContentValues();
                values.put(Thumbnails.DATA, thumbPath);
                values.put(Thumbnails.VIDEO_ID, id);
                values.put(Thumbnails.KIND, Thumbnails.MINI_KIND);
                // Width and height are read here, before the bitmap is recycled below.
                values.put(Thumbnails.WIDTH, bitmap.getWidth());
                values.put(Thumbnails.HEIGHT, bitmap.getHeight());
                if (isNewThumbnail) {
                    PaiKeApp.get().getContentResolver().insert(Thumbnails.EXTERNAL_CONTENT_URI, values);
                } else {
                    // An existing thumbnail updates the rows whose VIDEO_ID equals the dbId given
                    // to loadBitmap.
                    PaiKeApp.get().getContentResolver().update(Thumbnails.EXTERNAL_CONTENT_URI, values, Thumbnails.VIDEO_ID + "=?", new String[]{"" + id});
                }
                bitmap.recycle();
                hashmap.remove(filePath);
                // The view is found by its current tag; if the row has scrolled away or been
                // reused, nothing matches, and the next loadBitmap call finds the file on disk
                // instead.
                SimpleDraweeView imageViewByTag = (SimpleDraweeView) mParent.findViewWithTag(filePath + position);
                if (imageViewByTag != null) {
                    imageViewByTag.setImageURI(Uri.parse(Uri.fromFile(file).toString()));
                }
            } else {
                hashmap.remove(filePath);
            }
        }

        void setViewPosition(int _position) {
            position = _position;
        }
        String getThumbPath() {
            return thumbPath;
        }
    }
}
