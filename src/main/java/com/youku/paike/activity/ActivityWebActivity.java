/*
 * Shows an event page in a pull-to-refresh WebView, after first fetching the event's details from
 * the API. initView sets up the WebView and starts the info request. WebRequestCallback hands a
 * good reply to applyInfo, which stores the share texts and upload tag, sets the record button
 * from the reply's state and loads the page; a bad reply goes to onInfoFailed, which retries once.
 * The fields hasLoaded, isRefreshing, retryCount and url are shared by these callbacks, the page
 * client and the refresh listener. Together they decide whether a pull refetches the details,
 * reloads the page or just ends.
 */
package com.youku.paike.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.analytics.Analytics;
import com.youku.framework.BaseFragmentActivity;
import com.youku.framework.HttpRequestTask;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.camera.CameraLauncher;
import com.youku.paike.camera.CameraLocalVideo;
import com.youku.paike.settings.ApiUrls;
import com.youku.paike.users.UserSession;
import com.youku.paike.widget.SharePopupWindow;
import com.youku.paike.widget.pulltorefresh.PullToRefreshBase;
import com.youku.paike.widget.pulltorefresh.webview.PullToRefreshWebView;

import org.json.JSONObject;

import java.util.HashMap;

public class ActivityWebActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Counts retries of the info request. onInfoFailed allows one, and a pull resets the count to
     * 0 while the details are still missing.
     */
    int retryCount;

    WebView webView;

    View loadingView;

    HttpRequestTask request;

    PullToRefreshWebView refreshLayout;

    String title, description, coverUrl, url;

    String activityTag, activityId, topicName;

    /**
     * Becomes true once any info reply has been applied. Until then, a pull also refetches the
     * details.
     */
    boolean hasLoaded = false;

    TextView contextButton;

    ImageView popupButton;

    SharePopupWindow sharePopup;

    /**
     * Comes from the "ACTIVITY_TAG_MODIFIABLE" extra, defaulting to true. Only a false value is
     * forwarded to the recording screens.
     */
    private boolean modifiable = true;

    /**
     * True while a pull is in progress; during that time a page start leaves the loading hint
     * hidden. It is cleared wherever a load or refresh ends.
     */
    boolean isRefreshing;

    // State 1 shows the button with the record menu, 3 shows it with a fixed text, any other hides it.
    static void updateContextButton(ActivityWebActivity activity, int state) {
        switch (state) {
            case 1:
                activity.contextButton.setVisibility(View.VISIBLE);
                // Registering the button lets openContextMenu show the record menu from it. State
                // 3 shows text but does not register the button.
                activity.registerForContextMenu(activity.contextButton);
                activity.contextButton.setOnClickListener(activity);
                break;
            case 3:
                activity.contextButton.setVisibility(View.VISIBLE);
                activity.contextButton.setText(R.string.act_activity_ended);
                break;
            default:
                activity.contextButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Always returns true, and its only caller here ignores the result.
     */
    static boolean markLoaded(ActivityWebActivity activity) {
        activity.hasLoaded = true;
        return true;
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_web);
        activityId = getIntent().getStringExtra("activity_id");
        modifiable = getIntent().getBooleanExtra("ACTIVITY_TAG_MODIFIABLE", true);
        loadingView = findViewById(R.id.webview_loading_hint_message);
        refreshLayout = (PullToRefreshWebView) findViewById(R.id.pull_refresh_webview);
        webView = refreshLayout.getRefreshableView();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        String userAgent = webView.getSettings().getUserAgentString();
        userAgent += " Paike/" + Youku.versionName;
        webView.getSettings().setUserAgentString(userAgent);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.clearCache(true);
        // Pages reach WebJsInterface as paikeJavascriptInterface, which lets their scripts call
        // record() and share().
        webView.addJavascriptInterface(new WebJsInterface(this), "paikeJavascriptInterface");
        webView.setWebViewClient(new WebActivityClient(this));
        webView.setWebChromeClient(new WebChromeClient());
        webView.requestFocus();

        contextButton = findTextViewById(R.id.text_share);
        popupButton = findImageViewById(R.id.image_concern);
        popupButton.setOnClickListener(this);

        // The request is built once and reused, because retries and pulls call reload() on this
        // same task.
        request = new HttpRequestTask(ApiUrls.getActivityInfoUrl(activityId + ""),
                new WebRequestCallback(this));
        // When offline, the request is never started. The details can then only come from a later
        // pull, which reloads the request while hasLoaded is false.
        if (Youku.isNetworkAvailable) {
            request.start();
        } else {
            Youku.showToast(R.string.networkerror);
        }

        refreshLayout.setOnRefreshListener(new WebRefreshListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_share:
                openContextMenu(contextButton);
                break;
            case R.id.image_concern:
                // The popup is created on the first tap and kept for later taps.
                if (sharePopup == null) {
                    sharePopup = new SharePopupWindow(this,
                            5658114,
                            new WebPopupActionListener(this));
                }
                sharePopup.show();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0x1:
                // Each recording choice is logged with the event id before the recording screen
                // starts.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("act_id", activityId);
                Analytics.trackEvent(Youku.context, "3_31", "hot", UserSession.getUid(), params);
                Intent intentCamera = new Intent();
                intentCamera.setClass(ActivityWebActivity.this, CameraLocalVideo.class);
                intentCamera.putExtra("key_activity_tag", activityTag);
                // The flag is added only when it is false, so a modifiable tag sends no such extra
                // at all.
                if (!modifiable) {
                    intentCamera.putExtra("key_activity_modifiable", modifiable);
                }
                startActivity(intentCamera);
                break;
            case 0x02:
                HashMap<String, String> params1 = new HashMap<String, String>();
                params1.put("act_id", activityId);
                Analytics.trackEvent(Youku.context, "3_32", "hot", UserSession.getUid(), params1);
                Bundle extras = new Bundle();
                extras.putString("key_activity_tag", activityTag);
                if (!modifiable) {
                    extras.putBoolean("key_activity_modifiable", modifiable);
                }
                CameraLauncher.launch(this, extras);
                break;
            case 0x03:
                closeContextMenu();
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.clear();
        menu.clearHeader();

        menu.setHeaderTitle(R.string.dialog_menu_start_record_to_act);

        menu.add(Menu.NONE, 0x01, 0, R.string.dialog_menu_start_record_from_camera);
        menu.add(Menu.NONE, 0x02, 0, R.string.dialog_menu_start_record_from_local);
        menu.add(Menu.NONE, 0x03, 0, R.string.cancel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Youku.isNetworkAvailable) {
            Youku.showToast(R.string.networkerror);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed and the field set to null. WebRequestCallback checks for that
        // null, so replies arriving after this are dropped.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPagePause(this, UserSession.getUid());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageResume(this, "activity-info-web", UserSession.getUid());
    }

    /**
     * Takes the activity's details from the info response (its fields or its "results" object):
     * the texts the share uses, the tag uploads carry, the page shown and the record button's
     * state. The page is loaded only once; a refresh reloads it.
     */
    final void applyInfo(JSONObject json) {
        // The fields may sit at the top level or inside "results". For example, both
        // {"results":{"name":"A"}} and {"name":"A"} give the title A.
        JSONObject info = json.optJSONObject("results") != null ? json.optJSONObject("results") : json;
        // The second key is a fallback used when the first is absent: "title" stands in for
        // "name", "desc" for "content", and the title for "topic_name".
        title = info.optString("name", info.optString("title"));
        description = info.optString("content", info.optString("desc"));
        coverUrl = info.optString("big_img");
        activityTag = info.optString("tag");
        topicName = info.optString("topic_name", title);
        String pageUrl = info.optString("url");
        updateContextButton(this, info.optInt("state"));
        // The page loads only when the URL is new. A repeated reply with the same URL, such as one
        // from a pull refetch, leaves the page alone, since the pull reloads it separately.
        if (!TextUtils.isEmpty(pageUrl) && webView != null && (url == null || !pageUrl.equals(url))) {
            url = pageUrl;
            webView.loadUrl(url);
        } else if (TextUtils.isEmpty(pageUrl)) {
            loadingView.setVisibility(View.GONE);
            refreshLayout.onRefreshComplete();
            isRefreshing = false;
        }
        markLoaded(this);
    }

    /**
     * The info request failed: it is tried once more, then the hint says the page is not there.
     */
    final void onInfoFailed() {
        // On the first failure, retryCount is 0, so the request reloads and the count becomes 1.
        // On the second failure the check fails and the code falls through to the error path.
        if (retryCount < 1 && Youku.isNetworkAvailable) {
            retryCount++;
            request.reload();
            return;
        }
        // Ends the hint and any pull, so the screen stops waiting once the retry is used up.
        loadingView.setVisibility(View.GONE);
        refreshLayout.onRefreshComplete();
        isRefreshing = false;
        Youku.showToast(R.string.networkerror);
    }

    /**
     * Shares the activity's title, description and link through the system's share sheet.
     */
    final void shareActivity() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        // Missing parts are skipped. For example, title "T", no description and url "U" give the
        // text "T U".
        send.putExtra(Intent.EXTRA_TEXT, (title == null ? "" : title + " ")
                + (description == null ? "" : description + " ") + (url == null ? "" : url));
        startActivity(Intent.createChooser(send, getString(R.string.act_share_title)));
    }

    static class WebActivityClient extends WebViewClient {
        private final ActivityWebActivity mActivity;

        WebActivityClient(ActivityWebActivity activity) {
            mActivity = activity;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (!mActivity.isRefreshing) {
                mActivity.loadingView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Every finished page, whether first load or reload, hides the hint, ends the pull and
            // clears isRefreshing.
            mActivity.loadingView.setVisibility(View.GONE);
            mActivity.refreshLayout.onRefreshComplete();
            mActivity.isRefreshing = false;
        }
    }

    /**
     * What the page's scripts may call: open the record menu, or share the activity.
     */
    static class WebJsInterface {
        private final ActivityWebActivity mActivity;

        WebJsInterface(ActivityWebActivity activity) {
            mActivity = activity;
        }

        @JavascriptInterface
        public void record() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The page can open the record menu only while the native button is visible.
                    // runOnUiThread is needed because bridge calls arrive on a WebView thread
                    // rather than the main thread.
                    if (mActivity.contextButton.getVisibility() == View.VISIBLE) {
                        mActivity.openContextMenu(mActivity.contextButton);
                    }
                }
            });
        }

        @JavascriptInterface
        public void share() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.shareActivity();
                }
            });
        }
    }

    static class WebPopupActionListener implements SharePopupWindow.OnShareClickListener {
        private final ActivityWebActivity mActivity;

        WebPopupActionListener(ActivityWebActivity activity) {
            mActivity = activity;
        }

        @Override
        public void onShareClick(int shareType, int target) {
            HashMap<String, String> params = new HashMap<String, String>();
            // Logs the chosen target, then uses the system share sheet whatever the target was.
            params.put("act_id", mActivity.activityId);
            params.put("target", String.valueOf(target));
            Analytics.trackEvent(Youku.context, "3_33", "share", UserSession.getUid(), params);
            mActivity.shareActivity();
        }
    }

    /**
     * A pull reloads the page, and the details too while they never arrived.
     */
    static class WebRefreshListener implements PullToRefreshBase.OnRefreshListener {
        private final ActivityWebActivity mActivity;

        WebRefreshListener(ActivityWebActivity activity) {
            mActivity = activity;
        }

        @Override
        public void onRefresh() {
            // When offline, the pull ends at once with a toast and nothing reloads.
            if (!Youku.isNetworkAvailable) {
                Youku.showToast(R.string.networkerror);
                mActivity.refreshLayout.onRefreshComplete();
                return;
            }
            mActivity.isRefreshing = true;
            // The details never arrived, so they are refetched with a fresh retry budget.
            if (!mActivity.hasLoaded) {
                mActivity.retryCount = 0;
                mActivity.request.reload();
            }
            // With a page URL, the page reloads and onPageFinished ends the pull. With no URL but
            // details already in, nothing else would end the pull, so it ends here. With neither,
            // the refetched reply's applyInfo or onInfoFailed ends it.
            if (mActivity.url != null && mActivity.url.length() > 0) {
                mActivity.webView.reload();
            } else if (mActivity.hasLoaded) {
                mActivity.refreshLayout.onRefreshComplete();
                mActivity.isRefreshing = false;
            }
        }
    }

    static class WebRequestCallback extends HttpRequestTask.RequestListener {
        private final ActivityWebActivity mActivity;

        WebRequestCallback(ActivityWebActivity activity) {
            mActivity = activity;
        }

        @Override
        public void onResponse(String response, Exception exception) {
            // Replies that arrive after the screen has closed or the WebView has been destroyed
            // are ignored.
            if (mActivity.isFinishing() || mActivity.webView == null) {
                return;
            }
            HttpRequestTask task = getTask();
            // Any failure counts as a failed attempt, including a successful reply that has no
            // JSON.
            if (task.isSuccess() && task.hasJson()) {
                mActivity.applyInfo(task.getJson());
            } else {
                mActivity.onInfoFailed();
            }
        }
    }
}
