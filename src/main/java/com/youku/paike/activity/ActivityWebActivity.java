package com.youku.paike.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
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
import com.youku.paike.widget.pulltorefresh.webview.PullToRefreshWebView;

import java.util.HashMap;

public class ActivityWebActivity extends BaseFragmentActivity implements View.OnClickListener {

    int retryCount;

    WebView webView;

    View loadingView;

    HttpRequestTask request;

    PullToRefreshWebView refreshLayout;

    String title, description, coverUrl, url;

    String activityTag, activityId, topicName;

    boolean hasLoaded = false;

    TextView contextButton;

    ImageView popupButton;

    SharePopupWindow sharePopup;

    private boolean modifiable = true;

    boolean isRefreshing;

    // State 1 shows the button with the record menu, 3 shows it with a fixed text, any other hides it.
    static void updateContextButton(ActivityWebActivity activity, int state) {
        switch (state) {
            case 1:
                activity.contextButton.setVisibility(View.VISIBLE);
                activity.registerForContextMenu(activity.contextButton);
                activity.contextButton.setOnClickListener(activity);
                break;
            case 3:
                activity.contextButton.setVisibility(View.VISIBLE);
                activity.contextButton.setText(2131493483);
                break;
            default:
                activity.contextButton.setVisibility(View.GONE);
                break;
        }
    }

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
        webView.addJavascriptInterface(new WebJsInterface(this), "paikeJavascriptInterface");
        webView.setWebViewClient(new WebActivityClient(this));
        webView.setWebChromeClient(new WebChromeClient());
        webView.requestFocus();

        contextButton = findTextViewById(R.id.text_share);
        popupButton = findImageViewById(R.id.image_concern);

        request = new HttpRequestTask(ApiUrls.getActivityInfoUrl(activityId + ""),
                new WebRequestCallback(this));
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
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("act_id", activityId);
                Analytics.trackEvent(Youku.context, "3_31", "hot", UserSession.getUid(), params);
                Intent intentCamera = new Intent();
                intentCamera.setClass(ActivityWebActivity.this, CameraLocalVideo.class);
                intentCamera.putExtra("key_activity_tag", activityTag);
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
}
