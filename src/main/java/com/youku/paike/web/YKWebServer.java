/*
 * Wraps a CustomHttpClient with one method per backend endpoint: each builds an ApiRequestParams
 * from its arguments, sends a GET or POST, and passes an anonymous handler whose parseResponse
 * turns the response body into an ApiQueryResult. Most handlers parse the body with org.json and
 * map objects to domain beans through the one shared Gson instance, while a few return the raw
 * body string or only a status. Every request is asynchronous, so results reach the caller only
 * through the supplied ApiResponseCallBack. Account calls also write into the passed Account, and
 * login persists it with the cookies taken from the response headers.
 */
package com.youku.paike.web;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.yk.heplus.core.DeviceCache;
import com.youku.androidlib.net.ApiQueryResult;
import com.youku.androidlib.net.ApiRequestParams;
import com.youku.androidlib.net.ApiResponseCallBack;
import com.youku.androidlib.net.ApiResponseHandler;
import com.youku.androidlib.utils.Logger;
import com.youku.androidlib.utils.YkUtils;
import com.youku.paike.domain.account.Account;
import com.youku.paike.domain.account.AccountIcon;
import com.youku.paike.domain.details.OtherUserInfoBean;
import com.youku.paike.domain.details.UploadedVideoPo;
import com.youku.paike.domain.details.VideoComment;
import com.youku.paike.domain.details.VideoInfo;
import com.youku.paike.domain.home.BannerData;
import com.youku.paike.domain.home.CategoryData;
import com.youku.paike.domain.home.CategorySubRecommend;
import com.youku.paike.domain.home.ChannelInfo;
import com.youku.paike.domain.home.CoverData;
import com.youku.paike.domain.home.RecommendData;
import com.youku.paike.domain.personal.CollectionVideosPo;
import com.youku.paike.domain.search.SearchedVideosBean;
import com.youku.paike.domain.store.BrandsData;
import com.youku.paike.domain.store.ChannelData;
import com.youku.paike.domain.store.StoreBanner;
import com.youku.paike.domain.upload.PublishedVideosEntity;
import com.youku.paike.ui.personal.VideoObject;
import com.youku.upload.User;

import cz.msebera.android.httpclient.Header;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no per-request state, so one instance can serve any number of concurrent calls; each call
 * gets its own params object and handler.
 */
public class YKWebServer {

    /**
     * Transport for every request; methods pass either a path alone or an explicit base URL plus a
     * path.
     */
    private CustomHttpClient mClient;
    /**
     * One Gson shared by all handlers; Gson instances keep no per-call state, so reusing one
     * across requests is fine.
     */
    private Gson gson;

    /**
     * The client is stored as given and never replaced, so its configuration applies to every
     * call.
     */
    public YKWebServer(CustomHttpClient client) {
        mClient = client;
        gson = new Gson();
    }

    /**
     * Gets a captcha image: the body's "results" object carries the picture as Base64 text under
     * "img_base64", which is decoded to bytes and then to a Bitmap.
     */
    public void fetchImageVerifyCode(final ApiResponseCallBack<Bitmap> callBack) {
        mClient.get("/v3/captcha/new", new YKApiResponseHandler<Bitmap>(callBack) {
            @Override
            public ApiQueryResult parseResponse(Header[] headers, String content) throws Exception {
                ApiQueryResult result = new ApiQueryResult();
                // getJSONObject throws when "results" is absent, and that exception leaves
                // parseResponse; optString yields an empty string when only the image field is
                // missing.
                byte[] by = Base64.decode(new JSONObject(content).getJSONObject("results").optString("img_base64"), Base64.NO_WRAP);
                // BitmapFactory.decodeByteArray returns null for bytes it cannot read as an image,
                // so the callback may receive a null Bitmap with status 0.
                result.mValue = BitmapFactory.decodeByteArray(by, 0, by.length);
                result.mStatusCode = 0;
                return result;
            }
        });
    }

    /**
     * Asks the server to send an SMS code to the given phone number; the handler reports status 0
     * with no value, so the caller learns only that the request completed and was parsed.
     */
    public void fetchTextVerifyCode(String phoneNum, final ApiResponseCallBack<String> callBack) {
        ApiRequestParams params = new ApiRequestParams();
        params.add("phone", phoneNum);
        mClient.get("/v3/smscode/new", params, new YKApiResponseHandler<String>(callBack) {
            @Override
            public ApiQueryResult parseResponse(Header[] headers, String content) throws Exception {
                ApiQueryResult result = new ApiQueryResult();
                JSONObject obj = new JSONObject(content);
                result.mStatusCode = 0;
                return result;
            }
        });
    }

    /**
     * Registers an account; the phone number goes as "passport" and the password is passed through
     * YkUtils.md5 before it is added, so the plain password is not put in the request.
     */
    public void accountRegist(String phoneNum, String passwd, String nickname, String
            textCode, final ApiResponseCallBack<String> callBack) {
        ApiRequestParams params = new ApiRequestParams();
        params.add("passport", phoneNum);
        params.add("smscode", textCode);
        params.add("nickname", nickname);
        params.add("pwd", YkUtils.md5(passwd));
        // The base URL comes from the "account.url" system property, with a built-in default used
        // when it is unset, so account endpoints can point at a different host from the rest.
        mClient.post(System.getProperty("account.url", "https://api.paike.example/"), "/v3/users/register", params, new
                YKApiResponseHandler<String>(callBack) {
                    @Override
                    public ApiQueryResult parseResponse(Header[] headers, String content) throws
                            Exception {
                        // The response body is not read; success is reported with status 0 and an
                        // empty message.
                        ApiQueryResult result = new ApiQueryResult();
                        result.mStatusCode = 0;
                        result.mStatusMessage = "";
                        return result;
                    }
                });
    }

    /**
     * Logs in and, inside the handler, fills the passed Account from the response, so the object
     * the caller holds is updated before its callback runs.
     */
    public void accountLogin(final Account account, final String loginName, final String loginPasswd, String textCode, final ApiResponseCallBack<String> callBack) {
        ApiRequestParams params = new ApiRequestParams();
        params.add("passport", loginName);
        params.add("pwd", YkUtils.md5(loginPasswd));
        params.add("code", textCode);
        mClient.post(System.getProperty("account.url", "https://api.paike.example/"), "/v3/users/login", params, new YKApiResponseHandler<String>(callBack) {
            @Override
            public ApiQueryResult parseResponse(Header[] headers, String content) throws Exception {
                // The tag "smy_paike" is used by both account handlers here, so filtering on it
                // shows login and account-detail traffic together.
                Logger.d("smy_paike", "accountLogin result received, hader: " + headers.toString());
                ApiQueryResult result = new ApiQueryResult();

                // The fields are read with opt* calls: a missing string becomes an empty string
                // and a missing "expires_in" becomes 0, so an incomplete reply still marks the
                // account as logged in.
                JSONObject obj = new JSONObject(content);
                account.setUserName(obj.optString("nickname"));
                account.setUid(obj.optString("uid"));
                account.setToken(obj.optString("access_token"));
                account.setRefreshToken(obj.optString("refresh_token"));
                account.setExpiresIn(obj.optLong("expires_in"));
                // The login name stored is the one the caller typed, not a value from the reply.
                account.setLoginAccount(loginName);
                account.setIsLogined(true);
                // Cookies are rebuilt from the Set-Cookie headers before save() so the saved
                // account carries them with the tokens.
                account.setCookie(proceeCookie(headers));
                // save() runs last, after every field and the logged-in flag are set, so the
                // stored copy is never half-filled by this path.
                account.save();
                result.mStatusCode = 0;
                return result;
            }
        });

    }

    /**
     * Joins the name=value part of every Set-Cookie header into one cookie string; for headers
     * "a=1; Path=/" and "b=2" the result is "a=1;b=2;".
     */
    private String proceeCookie(Header[] headers) {
        StringBuffer cookie = new StringBuffer();
        // Every header is scanned, so several Set-Cookie headers are all kept, in the order the
        // server sent them.
        for (int i = 0; i < headers.length; i++) {
            // The name is lower-cased and tested with contains, so "Set-Cookie" and "set-cookie"
            // both match.
            if (headers[i].getName().toLowerCase().contains("set-cookie")) {
                String temp =  headers[i].getValue();
                // keep only the name=value part, dropping cookie attributes
                int end = temp.indexOf(";");
                // A value with no semicolon is kept whole.
                if (end >= 0) {
                    temp = temp.substring(0, end);
                }
                // A semicolon is appended after every cookie, so a non-empty result always ends
                // with ";" and an empty string means no cookies were sent.
                cookie.append(temp + ";");
            }
        }

        return cookie.toString();
    }

    /**
     * Fetches the logged-in user's profile from the account host and stores the raw JSON body on
     * the Account unparsed; the result value stays null.
     */
    public void fetchAccountDetail(final Account account,
                                   final ApiResponseCallBack<String> callBack){
        // This default base differs from the one used by login and register, so without the
        // "account.url" property this request goes to a different base URL.
        mClient.get(System.getProperty("account.url", "http://api.paike.example"), "/v3/users/info", new YKApiResponseHandler<String>(callBack) {
            @Override
            public ApiQueryResult<String> parseResponse(Header[] headers, String content) throws Exception {
                Logger.d("smy_paike", "fetchAccountInfo content = " + content);
                ApiQueryResult result = new ApiQueryResult();
                account.setAccountDetail(content);
                result.mStatusCode = 0;
                return result;
            }
        });
    }

    /**
     * Loads the top-level channel list from the "data" array of the reply.
     */
    public void fetchRootCategories(final ApiResponseCallBack<List<ChannelInfo>> callBack) {
        mClient.get("/v3/categories", new YKApiResponseHandler<List<ChannelInfo>>(callBack) {
                    @Override
                    public ApiQueryResult parseResponse(Header[] headers, String content) throws Exception {
                        ApiQueryResult result = new ApiQueryResult();
                        JSONArray arr = new JSONObject(content).optJSONArray("data");
                        ArrayList<ChannelInfo> channels = new ArrayList<ChannelInfo>();
                        for (int i = 0; i < arr.length(); i++) {
                            // Each element is turned back into a JSON string and handed to Gson,
                            // so ChannelInfo field names must match the JSON keys.
                            channels.add(gson.fromJson(arr.getJSONObject(i).toString(), ChannelInfo.class));
                        }
                        result.mValue = channels;
                        result.mStatusCode = 0;
                        return result;
                    }
                }
        );
    }

    /**
     * Fetches the recommendation block for one category id; the id is placed in the path, so 5
     * requests "/v3/recommend/5".
     */
    public void fetchSubRecommend(final int category_id, final ApiResponseCallBack<CategorySubRecommend> callBack) {
        mClient.get("/v3/recommend/" + category_id, new YKApiResponseHandler<CategorySubRecommend>(callBack) {
            @Override
            public ApiQueryResult parseResponse(Header[] headers, String content) throws Exception {
                ApiQueryResult result = new ApiQueryResult();

                JSONObject obj = new JSONObject(content);
                // The whole reply object maps to one CategorySubRecommend; keys with no matching
                // field are ignored by Gson.
                result.mValue = gson.fromJson(obj.toString(), CategorySubRecommend.class);
                result.mStatusCode = 0;

                return result;
            }
        });
    }

    /**
     * Same pattern as the recommendation call: the category id goes in the path and the whole body
     * maps to one CategoryData.
     */
    public void fetchCategoryData(int category_id, final ApiResponseCallBack<CategoryData> callBack) {
        mClient.get("/v3/category/" + category_id, new YKApiResponseHandler<CategoryData>(callBack) {
            @Override
            public ApiQueryResult parseResponse(Header[] headers, String content) throws Exception {
                ApiQueryResult result = new ApiQueryResult();

                JSONObject obj = new JSONObject(content);
                result.mValue = gson.fromJson(obj.toString(), CategoryData.class);
                result.mStatusCode = 0;

                return result;
            }
        });
    }

    /**
     * Fetches the banner set for a category; the id in the path selects it and the body maps to
     * one BannerData.
     */
    public void fetchBannerData(int category_id, final ApiResponseCallBack<BannerData> callBack) {
        mClient.get("/v3/banner/" + category_id, new YKApiResponseHandler<BannerData>(callBack) {
            @Override
            public ApiQueryResult parseResponse(Header[] headers, String content) throws Exception {
                ApiQueryResult result = new ApiQueryResult();

                JSONObject obj = new JSONObject(content);
                result.mValue = gson.fromJson(obj.toString(), BannerData.class);
                result.mStatusCode = 0;

                return result;
            }
        });
    }

    /**
     * Fetches the store page reference: only the "page" string of the body is returned, and it is
     * an empty string when the key is missing.
     */
    public void fetchStoreData(final ApiResponseCallBack<String> callBack) {
        mClient.get("/v3/mallpage", new YKApiResponseHandler<String>(callBack) {
            @Override
            public ApiQueryResult parseResponse(Header[] headers, String content) throws Exception {
                ApiQueryResult result = new ApiQueryResult();

                JSONObject obj = new JSONObject(content);
                // Both the full body and the extracted value are logged under the "xy" tag.
                Logger.d("xy","YKWebServer fetchStoreData content-->" + content);
                String mStroreUrl= obj.optString("page");
                Logger.d("xy", "YKWebServer fetchStoreData mStroreUrl-->" + mStroreUrl);
                result.mValue = mStroreUrl;
                result.mStatusCode = 0;

                return result;
            }
        });
    }

    /**
     * Loads one page of comments for a video; page and count are query parameters passed as
     * strings, so any number formatting is up to the caller.
     */
    public void fetchVideoComment(String vid, String page, String count,
                                  final ApiResponseCallBack<VideoComment> callBack) {
        ApiRequestParams params = new ApiRequestParams();
        params.add("page", page);
        params.add("count", count);
        // The video id is joined into the path unencoded, so it must contain only characters valid
        // in a URL path.
        mClient.get("/v3/videocomment/" + vid, params, new YKApiResponseHandler<VideoComment>(callBack) {
            @Override
            public ApiQueryResult parseResponse(Header[] headers, String content) throws Exception {
                ApiQueryResult result = new ApiQueryResult();

                JSONObject obj = new JSONObject(content);
                result.mValue = gson.fromJson(obj.toString(), VideoComment.class);
                result.mStatusCode = 0;

                return result;
            }
        });
    }

    /**
     * Loads the details of one video; the id goes in the path and the whole body maps to one
     * VideoInfo.
     */
    public void fetchVideoInfo(String vid, final ApiResponseCallBack<VideoInfo> callBack) {
        mClient.get("/v3/video/" + vid, new YKApiResponseHandler<VideoInfo>(callBack) {
            @Override
            public ApiQueryResult parseResponse(Header[] headers, String content) throws Exception {
                ApiQueryResult result = new ApiQueryResult();

                JSONObject obj = new JSONObject(content);
                result.mValue = gson.fromJson(obj.toString(), VideoInfo.class);
                result.mStatusCode = 0;

                return result;
            }
        });
    }

    /**
     * Lists the current user's uploads page by page; the path has no user id, so which user is
     * listed depends on the login state the client sends.
     */
    public void fetchPublishedVideos(String page, String count, final ApiResponseCallBack<PublishedVideosEntity> callBack) {
        ApiRequestParams params = new ApiRequestParams();
        params.add("page", page);
        params.add("count", count);

        mClient.get("/v3/users/upload", params, new YKApiResponseHandler<PublishedVideosEntity>(callBack) {
            @Override
            public ApiQueryResult parseResponse(Header[] headers, String content) throws Exception {
                ApiQueryResult result = new ApiQueryResult();

                JSONObject obj = new JSONObject(content);
                result.mValue = gson.fromJson(obj.toString(), PublishedVideosEntity.class);
                result.mStatusCode = 0;

                return result;
            }
        });
    }

    /**
     * Lists the current user's favorites page by page; the path carries no user id, like the
     * uploads list.
     */
    public void fetchMyCollectionVideo(String page, String count, final ApiResponseCallBack<CollectionVideosPo> callBack) {
        ApiRequestParams params = new ApiRequestParams();
        params.add("page", page);
        params.add("count", count);

        mClient.get("/v3/favorite/get", params, new YKApiResponseHandler<CollectionVideosPo>(callBack) {
            @Override
            public ApiQueryResult parseResponse(Header[] headers, String content) throws Exception {
                ApiQueryResult result = new ApiQueryResult();
                JSONObject obj = new JSONObject(content);
                result.mValue = gson.fromJson(obj.toString(), CollectionVideosPo.class);
                result.mStatusCode = 0;
                return result;
            }
        });
    }

    /**
     * Tells whether a video id is in the list: an empty or null id counts as found, while a
     * non-empty id with a null or empty list counts as not found.
     */
    private boolean findVideo(String vid, List<VideoObject> videos) {
        if (!TextUtils.isEmpty(vid)) {
            if (videos != null && videos.size() > 0) {
                for (VideoObject video : videos) {
                    // Uses equals on the searched id, so a VideoObject whose getVid() returns null
                    // is simply skipped.
                    if (vid != null && vid.equals(video.getVid())) {
                        return true;
                    }
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Posts a comment on a video, or a reply to a comment when isReply is true.
     */
    public void sendVideoComment(String vid, boolean isReply, String replyId, String content,
                                 final ApiResponseCallBack<String> callBack) {
        ApiRequestParams params = new ApiRequestParams();
        // reply_cid is sent only for replies, so replyId is ignored otherwise and may be null.
        if (isReply) {
            params.add("reply_cid", replyId);
        }
        // is_status is always sent as "0".
        params.add("is_status", "0");
        params.add("comment", content);

        // This call uses ApiResponseHandler directly rather than YKApiResponseHandler, as do the
        // comment delete and other-user upload calls.
        mClient.post("/v3/videocomment/" + vid + "/add", params, new ApiResponseHandler<String>(callBack) {
            @Override
            public ApiQueryResult parseResponse(Header[] headers, String content) throws Exception {
                // Inside parseResponse, content is the response body, which hides the method's
                // comment-text parameter of the same name.
                ApiQueryResult result = new ApiQueryResult();
                // The raw body is handed back unparsed, so the caller reads any server fields
                // itself.
                result.mValue = content;
                result.mStatusCode = 0;
                return result;
            }
        });
    }

    /**
     * Deletes a comment by id; the POST carries no parameters and the raw body is returned.
     */
    public void delectVideoComment(String commentId, final ApiResponseCallBack<String> callBack) {
        mClient.post("/v3/videocomment/" + commentId + "/del", new ApiResponseHandler<String>(callBack) {
            @Override
            public ApiQueryResult parseResponse(Header[] headers, String content) throws Exception {
                ApiQueryResult result = new ApiQueryResult();
                result.mValue = content;
                result.mStatusCode = 0;
                return result;
            }
        });
    }

    /**
     * Lists another user's uploads page by page; the uid goes in the path, and the whole body maps
     * to one UploadedVideoPo.
     */
    public void fetchOthersUploadVideo(String uid, String page, String count, final ApiResponseCallBack<UploadedVideoPo> callBack) {
        ApiRequestParams params = new ApiRequestParams();
        params.add("page", page);
        params.add("count", count);

        mClient.get("/v3/users/" + uid + "/upload", params, new ApiResponseHandler<UploadedVideoPo> (callBack) {
            @Override
            public ApiQueryResult parseResponse(Header[] headers, String content) throws Exception {
                ApiQueryResult result = new ApiQueryResult();

                JSONObject obj = new JSONObject(content);
                result.mValue = gson.fromJson(obj.toString(), UploadedVideoPo.class);
                result.mStatusCode = 0;

                return result;
            }
        });
    }

    /**
     * Adds a video to favorites with a bodyless POST; unCollectVideo below is the matching
     * removal, differing only in the path suffix.
     */
    public void collectVideo(String vid, final ApiResponseCallBack<String> callBack) {
        mClient.post("/v3/favorite/" + vid + "/add", new YKApiResponseHandler<String>(callBack) {
            @Override
            public ApiQueryResult parseResponse(Header[] headers, String content) throws Exception {
                ApiQueryResult result = new ApiQueryResult();
                result.mValue = content;
                result.mStatusCode = 0;
                return result;
            }
        });
    }

    /**
     * Removes a video from favorites; the raw body is returned so the caller can read the result
     * itself.
     */
    public void unCollectVideo(String vid, final ApiResponseCallBack<String> callBack) {
        mClient.post("/v3/favorite/" + vid + "/del", new YKApiResponseHandler<String>(callBack) {
            @Override
            public ApiQueryResult parseResponse(Header[] headers, String content) throws Exception {
                ApiQueryResult result = new ApiQueryResult();
                result.mValue = content;
                result.mStatusCode = 0;
                return result;
            }
        });
    }

    /**
     * Sets the like state of a video; likeFlag is sent as given under "flag", and its allowed
     * values are not checked here.
     */
    public void praiseVideo(String vid, String likeFlag, final ApiResponseCallBack<String> callBack) {
        ApiRequestParams params = new ApiRequestParams();
        params.add("flag", likeFlag);
        mClient.post("/v3/videolike/" + vid, params, new YKApiResponseHandler<String>(callBack) {
            @Override
            public ApiQueryResult parseResponse(Header[] headers, String content) throws Exception {
                ApiQueryResult result = new ApiQueryResult();
                result.mValue = content;
                result.mStatusCode = 0;
                return result;
            }
        });
    }

    /**
     * Follows a user by posting their uid as "friend_id"; unSubscribeUser sends the same parameter
     * to the delete path.
     */
    public void subscribeUser(String uid, final ApiResponseCallBack<String> callBack) {
        ApiRequestParams params = new ApiRequestParams();
        params.add("friend_id", uid);
        mClient.post("/v3/friendships/add", params, new YKApiResponseHandler<String>(callBack) {
            @Override
            public ApiQueryResult parseResponse(Header[] headers, String content) throws Exception {
                ApiQueryResult result = new ApiQueryResult();
                result.mValue = content;
                result.mStatusCode = 0;
                return result;
            }
        });
    }

    /**
     * Unfollows a user; apart from the path it builds the same request as subscribeUser.
     */
    public void unSubscribeUser(String uid, final ApiResponseCallBack<String> callBack) {
        ApiRequestParams params = new ApiRequestParams();
        params.add("friend_id", uid);
        mClient.post("/v3/friendships/del", params, new YKApiResponseHandler<String>(callBack) {
            @Override
            public ApiQueryResult parseResponse(Header[] headers, String content) throws Exception {
                ApiQueryResult result = new ApiQueryResult();
                result.mValue = content;
                result.mStatusCode = 0;
                return result;
            }
        });
    }

    /**
     * Loads suggested search terms from the "data" array of the reply.
     */
    public void searchRecommend(final ApiResponseCallBack<List<String>> callBack) {
        mClient.get("/v3/search/recommend", new YKApiResponseHandler<List<String>>(callBack) {
            @Override
            public ApiQueryResult parseResponse(Header[] headers, String content) throws Exception {
                ApiQueryResult result = new ApiQueryResult();
                // optJSONArray gives null instead of throwing when "data" is missing or is not an
                // array.
                JSONArray arr = new JSONObject(content).optJSONArray("data");
                result.mValue = new ArrayList<String>();
                // Each entry goes through toString, so a numeric entry such as 42 arrives as "42".
                for (int i = 0; i < arr.length(); i++) {
                    ((List<String>)(result.mValue)).add(arr.get(i).toString());
                }
                result.mStatusCode = 0;
                return result;
            }
        });
    }

    /**
     * Gets completions for partial search text, sent as "k"; parsing matches searchRecommend.
     */
    public void searchSuggest(String searchText, final ApiResponseCallBack<List<String>> callBack) {
        ApiRequestParams params = new ApiRequestParams();
        params.add("k", searchText);

        mClient.get("/v3/search/suggest", params, new YKApiResponseHandler<List<String>>(callBack) {
            @Override
            public ApiQueryResult parseResponse(Header[] headers, String content) throws Exception {
                ApiQueryResult result = new ApiQueryResult();
                JSONArray arr = new JSONObject(content).optJSONArray("data");
                result.mValue = new ArrayList<String>();
                for (int i = 0; i < arr.length(); i++) {
                    ((List<String>)(result.mValue)).add(arr.get(i).toString());
                }
                result.mStatusCode = 0;
                return result;
            }
        });
    }

    /**
     * Searches videos; the text, page and page size are always sent, while sort field and date
     * limit are added only when set.
     */
    public void searchVideos(String searchText, String curPage, String pageSize,
                             String orderField, int limitDate,
                             final ApiResponseCallBack<SearchedVideosBean> callBack){
        ApiRequestParams params = new ApiRequestParams();
        params.add("k", searchText);
        params.add("currpage", curPage);
        params.add("pagesize", pageSize);
        // Both a null sort field and the literal text "null" are treated as no sort, so a value
        // built from a null by string joining does not reach the server.
        if (orderField != null && !orderField.equals("null")) {
            params.add("orderfield", orderField);
        }
        // Zero or a negative limitDate sends no date filter; 7 is sent as "7".
        if (limitDate > 0) {
            params.add("limit_date", String.valueOf(limitDate));
        }

        mClient.get("/v3/search/videos", params, new YKApiResponseHandler<SearchedVideosBean>(callBack) {
            @Override
            public ApiQueryResult parseResponse(Header[] headers, String content) throws Exception {
                ApiQueryResult result = new ApiQueryResult();
                JSONObject obj = new JSONObject(content);
                result.mValue = gson.fromJson(obj.toString(), SearchedVideosBean.class);
                result.mStatusCode = 0;
                return result;
            }
        });
    }
    /**
     * Fetches another user's public profile; the uid goes in the path and the body maps to
     * OtherUserInfoBean.
     */
    public void fetchUserInfo(String uid, final ApiResponseCallBack<OtherUserInfoBean> callBack) {
        mClient.get("/v3/users/" + uid + "/info", new YKApiResponseHandler<OtherUserInfoBean>(callBack) {
            @Override
            public ApiQueryResult parseResponse(Header[] headers, String content) throws Exception {
                ApiQueryResult result = new ApiQueryResult();
                JSONObject obj = new JSONObject(content);
                result.mValue = gson.fromJson(obj.toString(), OtherUserInfoBean.class);
                result.mStatusCode = 0;

                return result;
            }
        });
    }
    /**
     * Builds a lookup of followed users: each uid maps to the marker "subscribed", so a caller
     * checks whether someone is followed with containsKey.
     */
    public void fetchSubscribedUser(final ApiResponseCallBack<Map<String, String>> apiResponseCallBack){
        mClient.get("/v3/friendships", new YKApiResponseHandler<Map<String, String>>(apiResponseCallBack) {
            @Override
            public ApiQueryResult parseResponse(Header[] headers, String content) throws Exception {
                ApiQueryResult result = new ApiQueryResult();
                // This reply is read as a top-level JSON array, not an object with "data".
                JSONArray jsonArr = new JSONArray(content);
                result.mValue = new HashMap<String, String>();
                for(int i = 0; i < jsonArr.length(); i++){
                    // The cast throws if an element is not an object; a missing uid yields an
                    // empty-string key, and repeated uids collapse into one entry.
                    String uid = ((JSONObject)jsonArr.get(i)).optString("uid");
                    ((HashMap<String, String>)(result.mValue)).put(uid, "subscribed");
                }
                result.mStatusCode =0;
                return result;
            }
        });
    }

    /**
     * Asks which videos have finished transcoding and returns the raw body.
     */
    public void checkVidesPublised(String uidParams, final ApiResponseCallBack<String> callBack){
        // uidParams is added right after "transcoded" with no separator, so it must begin with
        // whatever "/" or "?" the server expects.
        mClient.get("/v3/videos/transcoded" + uidParams, new YKApiResponseHandler<String>(callBack) {
            @Override
            public ApiQueryResult parseResponse(Header[] headers, String content) throws Exception {
                ApiQueryResult result = new ApiQueryResult();
                result.mValue = content;
                result.mStatusCode =0;
                return result;
            }
        });
    }

    /**
     * Posts device video data for a channel; postData is sent under the "vid" key.
     */
    public void postHePlusDeviceVideoInfo(String channelId, String postData, final
    ApiResponseCallBack<String> callBack) {

        ApiRequestParams params = new ApiRequestParams();
        params.add("vid", postData);

        mClient.post("/v3/devicevideo/" + channelId, params, new YKApiResponseHandler<String>(callBack) {
            @Override
            public ApiQueryResult parseResponse(Header[] headers, String content) throws Exception {
                ApiQueryResult result = new ApiQueryResult();
                result.mValue = content;
                result.mStatusCode = 0;
                // The body is returned both as the value and as the status message.
                result.mStatusMessage = content;
                return result;
            }
        });
    }

    /**
     * Deletes one of the user's own videos; only this method adds the access token from User
     * explicitly, taken when the request is built.
     */
    public void deleteMyPublishedVideo(String vid, final ApiResponseCallBack<String> callBack) {
        ApiRequestParams params = new ApiRequestParams();
        params.add("access_token", User.getAccessToken());
        mClient.post("/v3/video/" + vid + "/del", params, new YKApiResponseHandler<String>(callBack) {
            @Override
            public ApiQueryResult parseResponse(Header[] headers, String content) throws Exception {
                ApiQueryResult result = new ApiQueryResult();
                result.mValue = content;
                result.mStatusCode = 0;
                result.mStatusMessage = content;
                return result;
            }
        });

    }

    /**
     * Loads the discovery banners: every element of the "data" array is passed as a JSONObject to
     * the StoreBanner constructor.
     */
    public void fetchStoreBanner(ApiResponseCallBack<List<StoreBanner>> callback) {


        mClient.get("/v3/discovery/banner", new YKApiResponseHandler<List<StoreBanner>>(callback) {
            @Override
            public ApiQueryResult parseResponse(Header[] headers, String content) throws Exception {
                ApiQueryResult result = new ApiQueryResult();
                JSONObject jsonObject = new JSONObject(content);
                // getJSONArray throws when "data" is missing, unlike the opt lookups used
                // elsewhere in this class.
                JSONArray array = jsonObject.getJSONArray("data");
                List<StoreBanner> storeBanners = new ArrayList<StoreBanner>();
                for(int i = 0; i < array.length(); i++) {
                    JSONObject eachStorebanner = array.getJSONObject(i);
                    storeBanners.add(new StoreBanner(eachStorebanner));
                }

                result.mValue = storeBanners;
                result.mStatusCode = 0;

                return result;
            }
        });
    }

    /**
     * Loads recommended accounts; the reply is a top-level array and each object is passed to the
     * AccountIcon constructor.
     */
    public void fetchStoreRecommend(final ApiResponseCallBack<List<AccountIcon>> callback) {

        mClient.get("/v3/users/recommend", new YKApiResponseHandler<List<AccountIcon>>(callback) {
            @Override
            public ApiQueryResult parseResponse(Header[] headers, String content) throws Exception {
                List<AccountIcon> accountIcons = new ArrayList<AccountIcon>();
                JSONArray array = new JSONArray(content);
                for(int i = 0; i < array.length(); i++) {
                    accountIcons.add(new AccountIcon(array.getJSONObject(i)));
                }

                ApiQueryResult result = new ApiQueryResult();
                result.mValue = accountIcons;
                result.mStatusCode = 0;

                return result;
            }
        });
    }

    /**
     * Loads recommendation groups for the discovery page; the path includes a fixed trailing 1 and
     * the reply is a top-level array mapped item by item with Gson.
     */
    public void fetchStoreRecommendCategories(final ApiResponseCallBack<List<RecommendData>>
                                                      callback) {

        mClient.get("/v3/devicevideo/discovery/recommend/1", new
                YKApiResponseHandler<List<RecommendData>>(callback) {
                    @Override
                    public ApiQueryResult parseResponse(Header[] headers, String content) throws
                            Exception {
                        List<RecommendData> recommendDatas = new ArrayList<RecommendData>();
                        JSONArray array = new JSONArray(content);
                        for(int i = 0; i < array.length(); i++) {
                            RecommendData eachData = gson.fromJson(array.getJSONObject(i)
                                            .toString(),
                                    RecommendData.class);
                            recommendDatas.add(eachData);
                        }

                        ApiQueryResult result = new ApiQueryResult();
                        result.mValue = recommendDatas;
                        result.mStatusCode = 0;

                        return result;
                    }
                });
    }

    /**
     * Loads brand entries for the discovery page the same way: a fixed path, a top-level array and
     * one BrandsData per element.
     */
    public void fetchStoreBrandsData(final ApiResponseCallBack<List<BrandsData>> callback) {

        mClient.get("/v3/devicevideo/discovery/1", new
                YKApiResponseHandler<List<BrandsData>>(callback) {
                    @Override
                    public ApiQueryResult parseResponse(Header[] headers, String content) throws
                            Exception {
                        List<BrandsData> brandsDatas = new ArrayList<BrandsData>();
                        JSONArray array = new JSONArray(content);
                        for(int i = 0; i < array.length(); i++) {
                            BrandsData eachData = gson.fromJson(array.getJSONObject(i)
                                            .toString(),
                                    BrandsData.class);
                            brandsDatas.add(eachData);
                        }

                        ApiQueryResult result = new ApiQueryResult();
                        result.mValue = brandsDatas;
                        result.mStatusCode = 0;

                        return result;
                    }
                });
    }

    /**
     * Loads one page of videos for a brand; the reply carries paging counters next to the "data"
     * array, and they decide mHasMoreData.
     */
    public void fetchBrandVideos(String brand, int curPageIndex, final ApiResponseCallBack<List<CoverData>> callback) {

        ApiRequestParams params = new ApiRequestParams();
        params.add("currpage", Integer.toString(curPageIndex));
        // The one-argument URLEncoder.encode uses the platform default charset and turns a space
        // into "+", so "Go Pro" becomes "Go+Pro" in the path.
        mClient.get("/v3/devicevideo/brand/" + URLEncoder.encode(brand), params, new YKApiResponseHandler<List<CoverData>>(callback) {
            @Override
            public ApiQueryResult parseResponse(Header[] headers, String content) throws Exception {
                JSONObject jsonContent = new JSONObject(content);
                // optInt returns 0 for any missing counter, which feeds the more-data test below.
                int curPage = jsonContent.optInt("currpage");
                int pageSize = jsonContent.optInt("pagesize");
                int total = jsonContent.optInt("total");

                List<CoverData> brandsDatas = new ArrayList<CoverData>();
                JSONArray array = jsonContent.getJSONArray("data");
                for(int i = 0; i < array.length(); i++) {
                    CoverData eachData = gson.fromJson(array.getJSONObject(i)
                                    .toString(),
                            CoverData.class);
                    brandsDatas.add(eachData);
                }

                ApiQueryResult result = new ApiQueryResult();
                result.mValue = brandsDatas;
                result.mStatusCode = 0;
                // Assumes more pages until the counters show the last one is reached.
                result.mHasMoreData = true;
                // Treats currpage as zero-based: with pagesize 20 and total 45, page 0 gives 20 <
                // 45 so more remain, while page 2 gives 60 >= 45 so it is the last.
                if ((curPage + 1) *pageSize >= total) {
                    result.mHasMoreData = false;
                }
                return result;
            }
        });
    }

    /**
     * Loads one page of the channel timeline: each "data" entry is one channel with an avatar
     * object, a name and a "videos" array.
     */
    public void fetchStoreChannelData(int curPageIndex, final ApiResponseCallBack<List<ChannelData>> callBack) {

        ApiRequestParams params = new ApiRequestParams();
        params.add("page", Integer.toString(curPageIndex));
        mClient.get("/v3/users/videos/timeline", params, new
                YKApiResponseHandler<List<ChannelData>>(callBack) {
                    @Override
                    public ApiQueryResult parseResponse(Header[] headers, String content) throws
                            Exception {
                        List<ChannelData> channelDatas = new ArrayList<ChannelData>();
                        JSONObject jsonContent = new JSONObject(content);
                        // getJSONArray throws if "data" or any entry's "videos" array is missing,
                        // so one incomplete channel makes the whole page fail to parse.
                        JSONArray jsonData = jsonContent.getJSONArray("data");
                        for(int i = 0; i < jsonData.length(); i++) {
                            JSONObject eachData = jsonData.getJSONObject(i);
                            List<CoverData> videos = new ArrayList<CoverData>();
                            JSONArray array = eachData.getJSONArray("videos");
                            for(int j = 0; j < array.length(); j++) {
                                videos.add(gson.fromJson(array.getJSONObject(j).toString(), CoverData.class));
                            }
                            // The avatar is read with getJSONObject, so "profile_image_url" must
                            // be a JSON object, not a plain URL string; a missing name becomes an
                            // empty string.
                            channelDatas.add(new ChannelData(new AccountIcon(eachData.getJSONObject
                                    ("profile_image_url")), eachData.optString("name"), videos));
                        }

                        ApiQueryResult result = new ApiQueryResult();
                        // The page index comes from the reply and is 0 when "page" is absent, not
                        // the index that was requested.
                        result.mPageIndex = jsonContent.optInt("page", 0);
                        result.mValue = channelDatas;
                        result.mStatusCode = 0;
                        // Paging stops only on an empty page: any page with at least one channel
                        // reports more data, so the last full page is followed by one more
                        // request.
                        result.mHasMoreData = jsonData.length() > 0;

                        return result;
                    }
                });
    }

    /**
     * Checks for a firmware upgrade: the platform id, firmware version and brand from DeviceCache
     * are sent, and the raw body is returned for the caller to read.
     */
    public void checkDevFmOta(DeviceCache devInfo, final ApiResponseCallBack<String> callBack) {
        ApiRequestParams params = new ApiRequestParams();
        params.add("devid", "aaaaaa");
        params.add("product", devInfo.getDevPlatformId());
        params.add("version", devInfo.getDevFmVersion());
        params.add("brand", devInfo.getDevBrandName());

        mClient.get("/v3/fmupgrade", params, new YKApiResponseHandler<String>(callBack) {
            @Override
            public ApiQueryResult parseResponse(Header[] headers, String content) throws Exception {
                ApiQueryResult result = new ApiQueryResult();
                result.mValue = content;
                result.mStatusCode = 0;
                // mHasMoreData is set to true here although this reply has no paging.
                result.mHasMoreData = true;

                return result;
            }
        });
    }
}
