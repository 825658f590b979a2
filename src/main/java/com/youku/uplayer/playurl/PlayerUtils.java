/*
 * Keeps a static cache of PlayData and a registry of running AsyncRequestUrl tasks, both keyed by
 * vid. requestPlayUrl starts one task per vid while no registry entry exists, or else redirects
 * the running task to a new handler. The task caches its result with addPlayData and reports
 * through handleMessage, which removes the registry entry and forwards the Message only if the
 * entry was still present. hasPlayUrl and getPlayUrl read the cache, evicting entries that are
 * older than thirty minutes or have no url.
 */
package com.youku.uplayer.playurl;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.youku.paike.Youku;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class PlayerUtils {

    private static final int TIMETOLERANCE = 30 * 60 * 1000; // 大于三十分钟的认为URL失效了
    private static HashMap<String, PlayData> urlMap = new HashMap<String, PlayData>();
    /**
     * Holds tasks weakly so the registry does not keep them alive; entries are removed by
     * handleMessage or clearAllPlayUrl.
     */
    static HashMap<String, WeakReference<AsyncRequestUrl>> requestMap = new HashMap<String, WeakReference<AsyncRequestUrl>>();
    public static final int FETCH_URL_FAILURE_CODE = -999;
    public static final int FETCH_URL_SUCCESS_CODE = 200;
    public static final int OTHER_ERROR_CODE = -100;
    public static final int LIMIT_OVERSEA_CODE = -101;
    public static final int LIMIT_ONLY_FRIEND_CODE = -102;
    public static final int LIMIT_COPYRIGHT_CODE = -104;
    public static final int LIMIT_PASSWORD_CODE = -105;
    public static final int NONE_EXIST_CODE = -106;
    public static final int NONE_REVIEW_CODE = -107;
    public static final int NONE_SUPPORT_CODE = -301;

    /**
     * These are the Message.what values that AsyncRequestUrl sets on its result.
     */
    public static final int PLAY_INIT_ERROR_UPLAYER = 659472; // Uplayer init error
    public static final int PLAY_URL_FETCH_SUCCESS_UPLAYER = 659488; // Uplayer fetch url
    public static final int PLAY_URL_FETCH_FAILURE_UPLAYER = 659504; // Uplayer fetch url
    public static final int PLAY_CODE_ERROR_UPLAYER = 659520; // Uplayer error code
    public static final String URL_CODE = "url_code";
    public static final String FLASH_PLAY_MODE = "flash_play_mode";

    public static void addPlayData(PlayData data) {
        if (data != null) {
            if (!TextUtils.isEmpty(data.getVid())) {
                urlMap.put(data.getVid(), data);
            }
        }
    }

    /**
     * Clearing requestMap also means tasks still running will neither cache their data nor deliver
     * their message, because both steps check this registry.
     */
    public static void clearAllPlayUrl() {
        urlMap.clear();
        requestMap.clear();
    }

    /**
     * url 不是最终播放地址时，跟随 302 跳转获取最终地址
     * return null 解析失败
     */
    public static String getFinnalUrl(String url) {
        HttpURLConnection conn = null;
        try {
            if (!isFinalUrl(url)) {
                conn = (HttpURLConnection) new URL(url)
                        .openConnection();
                // Automatic redirects are turned off so each 302 and its Location can be inspected
                // here.
                conn.setInstanceFollowRedirects(false);
                conn.connect();
                int responseCode = conn.getResponseCode();
                if (responseCode == 302) { // 获取302最终地址
                    url = conn.getHeaderField("Location");
                    conn.disconnect();
                    if (!isFinalUrl(url)) {
                        url = getFinnalUrl(url);
                    }
                }
            }

        } catch (MalformedURLException e) {
            url = null;
        } catch (IOException e) {
            url = null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return url;
    }

    public static PlayData getPlayData(String vid) {
        return urlMap.get(vid);
    }

    public static String getPlayUrl(String vid) {
        if (hasPlayUrl(vid)) {
            PlayData playData = urlMap.get(vid);
            String url = playData.getUrl();
            return url;
        }
        return null;
    }

    /**
     * Only the first completion for a registered vid is forwarded; the entry is removed even when
     * handler or msg is null.
     */
    static void handleMessage(String vid, Handler handler, Message msg) {
        if (requestMap.containsKey(vid)) {
            requestMap.remove(vid);
            if (handler != null && msg != null) {
                handler.sendMessage(msg);
            }
        }
    }

    public static boolean hasPlayUrl(String vid) {
        if (TextUtils.isEmpty(vid)) {
            return false;
        }
        PlayData playData = urlMap.get(vid);
        if (playData == null) {
            return false;
        }
        // An entry fetched at time t expires once more than 1,800,000 ms have passed, and it is
        // evicted on this read.
        if ((System.currentTimeMillis() - playData.getTimestamp()) > TIMETOLERANCE) {
            urlMap.remove(vid);
            return false;
        }
        // A segmented entry always passes this check, since getUrl then returns non-empty playlist
        // text.
        if (TextUtils.isEmpty(playData.getUrl())) {
            urlMap.remove(vid);
            return false;
        }
        return true;
    }

    /**
     * The check ignores case and surrounding whitespace, but a query string defeats it: "a.MP4 "
     * is final, while "a.mp4?x=1" is not.
     */
    public static boolean isFinalUrl(String url) {
        url = url.toLowerCase().trim();

        if (url.endsWith(".3gp") || url.endsWith(".mp4") || url.endsWith(".3gphd") || url.endsWith(".flv")
                || url.endsWith(".m3u8")) {
            return true;
        }
        return false;
    }

    /**
     * Opens the cached url with ACTION_VIEW, targeting Youku.externalPlayer[0] and [1] as package
     * and class when set. FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity.
     */
    public static void playVideoOutside(String vid) {
        Intent mIntent = new Intent();
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.setAction(Intent.ACTION_VIEW);
        mIntent.setDataAndType(Uri.parse(getPlayUrl(vid)), "video/*");
        if (Youku.externalPlayer != null) {
            mIntent.setClassName(Youku.externalPlayer[0],
                    Youku.externalPlayer[1]);
        }
        Youku.context.startActivity(mIntent);
    }

    public static void removePlayUrl(String vid) {
        urlMap.remove(vid);
    }

    /**
     * While an entry exists for vid, no new request starts and the password of later calls is
     * ignored.
     */
    public static void requestPlayUrl(String vid, String password, Handler handler) {
        if (requestMap.containsKey(vid)) {
            WeakReference<AsyncRequestUrl> request = requestMap.get(vid);
            AsyncRequestUrl task = request.get();
            if (task != null) {
                task.updateHandler(handler);
            }
        } else {
            AsyncRequestUrl asyncTask = new AsyncRequestUrl(vid, password, handler);
            WeakReference<AsyncRequestUrl> weakReference = new WeakReference<AsyncRequestUrl>(
                    asyncTask);
            requestMap.put(vid, weakReference);
            // executeOnExecutor exists only from API 11; from that level plain execute runs tasks
            // one at a time, so the thread pool is chosen to let fetches for different vids run in
            // parallel.
            if (Youku.sdkVersion < 11) {
                asyncTask.execute();
            } else {
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }
}
