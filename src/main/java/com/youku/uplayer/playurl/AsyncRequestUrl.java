/*
 * Fetches the play addresses of one video in the background and reports the outcome to a Handler.
 * doInBackground calls connectAPI, which picks the format from Youku.useFlvFormat and stores it in
 * format and formatStr. It then calls parseJson, which reads the results array under formatStr,
 * resolves each address through PlayerUtils.getFinnalUrl, appends getAntiTheftSuffix, and caches a
 * PlayData with PlayerUtils. The resulting Message carries vid in obj and a code in its Bundle.
 * onPostExecute passes it to PlayerUtils.handleMessage on the main thread. connectAPI must run
 * before parseJson because it sets formatStr.
 */
package com.youku.uplayer.playurl;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.decapi.DecAPI;
import com.youku.framework.HttpRequestTask;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.settings.ApiConfig;
import com.youku.paike.utils.JsonUtils;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AsyncRequestUrl extends AsyncTask<Void, Void, Message> {
    private Handler handler;
    private String password;
    private final String vid;
    /**
     * format and formatStr are always set together in connectAPI: format goes into the query as a
     * number, and formatStr is the key parseJson looks up under results.
     */
    private int format;
    private String formatStr;

    final int FORMAT_MP4 = 0x01; // 1
    final int FORMAT_3GP = 0x02; // 2
    final int FORMAT_FLV = 0x03; // 3
    final int FORMAT_3GPHD = 0x04;
    final int FORMAT_FLVHD = 0x05;
    final int FORMAT_M3U8 = 0x06;
    final int FORMAT_HD2 = 0x07;
    public final String FORMAT_3GPHD_STR = "3gphd";
    public final String FORMAT_FLVHD_STR = "flvhd";

    public AsyncRequestUrl(String vid, String password, Handler handler) {
        this.vid = vid;
        this.password = password;
        this.handler = handler;
    }

    /**
     * Returns null when the request produced neither parsed JSON nor a response body, or when the
     * body is not valid JSON; doInBackground reports null as a fetch failure.
     */
    private JSONObject connectAPI() {
        HttpRequestTask httpRequestTask;
        if (Youku.useFlvFormat) {
            format = FORMAT_FLVHD;
            formatStr = FORMAT_FLVHD_STR;
        } else {
            format = FORMAT_3GPHD;
            formatStr = FORMAT_3GPHD_STR;
        }
        StringBuilder params = new StringBuilder();
        params.append("&did=" + Youku.deviceId);
        params.append("&format=" + format);
        // The password is sent only when it is non-empty, and it is URL-encoded so characters such
        // as & or = cannot break the query.
        if (!TextUtils.isEmpty(password)) {
            params.append("&password=" + URLEncoder.encode(password));

        }
        // For vid "abc" with FLV on, this gives BASE_URL +
        // "v1/videos/abc/playurl?ctype=31&did=<deviceId>&format=5".
        String apiString = ApiConfig.BASE_URL + "v1/videos/" + vid
                + "/playurl?ctype=31" +
                params.toString();

        httpRequestTask = HttpRequestTask.create(apiString);

        JSONObject json = null;
        try {
            if (httpRequestTask.hasJson()) { // 获取结果
                json = httpRequestTask.getJson();
            } else if (httpRequestTask.getResponse() != null) { // 没连上时没有响应正文
                json = new JSONObject(httpRequestTask.getResponse());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Joins sid, fileId and token as "sid_fileId_token", passes that with the raw resource to
     * DecAPI.doEnc, and Base64-encodes the bytes without line wraps. If this throws, ep becomes ""
     * so a url is still built.
     */
    private String getAntiTheftSuffix(String fileId, String token, String oip, String sid) {
        String origin = sid + "_" + fileId + "_" + token;
        String ep = null;
        DecAPI decApi = new DecAPI();
        try {
            ep = Base64.encodeToString(decApi.doEnc(Youku.context.getResources().openRawResource(R.raw.ep), origin, 0),
                    Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            ep = "";
        }
        return "&ctype=" + 31 + "&ev=" + 1 + "&token=" + token + "&oip=" + oip + "&ep=" + URLEncoder.encode(ep) + "&did="
                + Youku.deviceId;
    }

    /**
     * Returns false when results is missing, when its formatStr entry is null or absent, or when
     * that entry is not an array. Once an array is found it builds the PlayData and returns true,
     * even if the array holds no items.
     */
    private boolean parseJson(JSONObject json) {
        boolean success = false;
        JSONObject results = JsonUtils.getObject(json, "results");
        if (results != null) {
            if (!results.isNull(formatStr)) {
                JSONArray jarray = JsonUtils.getArray(results, formatStr);
                if (jarray == null) {
                    return false;
                }
                PlayData data = new PlayData();

                // 防盗链
                JSONObject sid_dataObject = JsonUtils.getObject(json, "sid_data");
                String token = JsonUtils.getString(sid_dataObject, "token", "");
                data.setToken(token);
                String oip = JsonUtils.getString(sid_dataObject, "oip", "");
                data.setOip(oip);
                String sid = JsonUtils.getString(sid_dataObject, "sid", "");
                data.setSid(sid);

                // Stored as milliseconds, so 125 seconds becomes 125000; 0 or a missing value
                // leaves the duration at 0.
                data.setDurationSecs(JsonUtils.getInt(json, "totalseconds", 0));
                // For 3gphd on SDK below 14, only the first item is used, stored as a single url
                // that getUrl returns directly. Here the suffix is appended before redirects are
                // resolved, whereas the loop resolves the bare url first and appends the suffix
                // afterwards.
                if (formatStr.equals(FORMAT_3GPHD_STR) && Youku.sdkVersion < 14) {
                    JSONObject tempJson = JsonUtils.getArrayItem(jarray, 0);
                    String urlStr = PlayerUtils.getFinnalUrl(JsonUtils.getString(tempJson, "url", "")
                            + getAntiTheftSuffix(JsonUtils.getString(tempJson, "fileid", ""), token, oip, sid));
                    data.setUrl(urlStr);
                } else {
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject tempJson = JsonUtils.getArrayItem(jarray, i);
                        if (tempJson != null) {
                            ItemSeg seg = new ItemSeg(
                                    JsonUtils.getString(tempJson, "id", ""),
                                    null,
                                    JsonUtils.getString(tempJson, "seconds", ""),
                                    PlayerUtils.getFinnalUrl(JsonUtils.getString(tempJson, "url", ""))
                                            + getAntiTheftSuffix(JsonUtils.getString(tempJson, "fileid", ""), token, oip, sid)
                            );
                            data.addSeg(seg);
                        }
                    }
                }

                data.setVid(vid);
                data.setTimestamp(System.currentTimeMillis());
                // The result is cached only while a request for this vid is still registered;
                // after PlayerUtils.clearAllPlayUrl it is dropped.
                if (PlayerUtils.requestMap.containsKey(data.getVid())) {
                    PlayerUtils.addPlayData(data);
                }
                success = true;
            }
        }
        return success;
    }

    @Override
    protected Message doInBackground(Void... params) {
        JSONObject json = connectAPI();
        Message message = Message.obtain();
        message.obj = vid;
        if (json != null) {
            // A missing error field reads as -1, so only an explicit 0 leads to parsing; any other
            // value is passed to the handler as URL_CODE.
            int apiError = JsonUtils.getInt(json, "error", -1);
            if (apiError == 0) {
                boolean success = parseJson(json);
                if (success) {
                    message.what = PlayerUtils.PLAY_URL_FETCH_SUCCESS_UPLAYER;
                    Bundle b = new Bundle();
                    b.putInt(PlayerUtils.URL_CODE, PlayerUtils.FETCH_URL_SUCCESS_CODE);
                    message.setData(b);
                } else {
                    message.what = PlayerUtils.PLAY_URL_FETCH_FAILURE_UPLAYER;
                    Bundle b = new Bundle();
                    b.putInt(PlayerUtils.URL_CODE, PlayerUtils.FETCH_URL_FAILURE_CODE);
                    // Only this failure, where the API reported success but no usable format data
                    // was found, also sets FLASH_PLAY_MODE to 1.
                    b.putInt(PlayerUtils.FLASH_PLAY_MODE, 1);
                    message.setData(b);
                }
            } else {
                message.what = PlayerUtils.PLAY_CODE_ERROR_UPLAYER;
                Bundle b = new Bundle();
                b.putInt(PlayerUtils.URL_CODE, apiError);
                message.setData(b);
            }
        } else {
            message.what = PlayerUtils.PLAY_URL_FETCH_FAILURE_UPLAYER;
            Bundle b = new Bundle();
            b.putInt(PlayerUtils.URL_CODE, PlayerUtils.FETCH_URL_FAILURE_CODE);
            message.setData(b);
        }
        return message;
    }

    /**
     * Runs on the main thread and uses whichever handler updateHandler set last.
     */
    @Override
    protected void onPostExecute(Message message) {
        PlayerUtils.handleMessage(vid, handler, message);
    }

    /**
     * Called by PlayerUtils.requestPlayUrl when the same vid is requested again, so the result
     * goes to the newest handler.
     */
    public void updateHandler(Handler handler) {
        this.handler = handler;
    }
}
