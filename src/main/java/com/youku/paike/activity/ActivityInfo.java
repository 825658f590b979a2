/*
 * Shows one activity: a WebView with its description above a sliding panel that holds an optional
 * header fragment and a video feed fragment. initView reads the "activity_id" extra, sets up the
 * WebView and starts the info request. InfoCallback hands the JSON to applyInfo, which fills the
 * fields, loads the page, sets the upload button and adds the fragments while resumed; otherwise
 * onResume adds them. dispatchTouchEvent follows vertical drags to move the panel between
 * PanelPosition states through the ObjectAnimationLayout, or to pull down a hidden text view.
 * Releasing the pull at its limit reloads the page, posts a RefreshEvent and resets the view a
 * second later.
 */
package com.youku.paike.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.analytics.Analytics;
import com.youku.framework.BaseFragment;
import com.youku.framework.BaseFragmentActivity;
import com.youku.framework.HttpRequestTask;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.api.ApiUrls;
import com.youku.paike.camera.CameraLauncher;
import com.youku.paike.camera.CameraLocalVideo;
import com.youku.paike.main.space.ScrollState;
import com.youku.paike.types.SortType;
import com.youku.paike.users.UserSession;
import com.youku.paike.utils.DimenUtils;
import com.youku.paike.widget.SharePopupWindow;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ActivityInfo extends BaseFragmentActivity implements AnimationListener {

    boolean expanded;

    /**
     * The y of the gesture's ACTION_DOWN; all move thresholds are measured from it.
     */
    private float downY;

    /**
     * The y the pull view last followed. It advances only in the pull branch of
     * dispatchTouchEvent.
     */
    private float lastY;

    /**
     * Set once the panel has moved in this gesture, or while the video list scrolls with the panel
     * at ALL_VIDEO_INFO. Later moves of the gesture are then ignored until the next ACTION_DOWN.
     */
    private boolean touchLocked;

    /**
     * When true, the rest of the gesture is not passed to super.dispatchTouchEvent.
     */
    private boolean touchConsumed;

    private float pullDelta;

    String activityId;

    String activityTag;

    String activityTitle;

    String activityDesc;

    String activityCover;

    String activityUrl;

    /**
     * From "sort_types". The first entry is the feed's starting sort, and the whole array goes to
     * the feed fragment.
     */
    int[] sortTypes;

    int openType;

    int actType;

    boolean showHeader;

    ObjectAnimationLayout animationLayout;

    TopicFeedFragment feedFragment;

    TextView pullToRefreshView;

    TextView uploadButton;

    ImageView shareIcon;

    WebView webView;

    /**
     * True only while the pull view is fully shown (topMargin 0); ACTION_UP reads it.
     */
    private boolean readyToRefresh;

    /**
     * The info request. A pull refresh starts it again only if no response has been applied yet.
     */
    private HttpRequestTask loader;

    /**
     * Set by markLoaded in applyInfo. onResume uses it, with a null feedFragment, to add fragments
     * that were skipped while paused.
     */
    boolean activityLoaded;

    View infoView;

    SharePopupWindow sharePopupWindow;

    /**
     * The pull view hides at a topMargin of minus this value and is fully shown at 0.
     */
    int pullViewHeight = DimenUtils.dipToPx(50.0F);

    PanelPosition panelPosition = PanelPosition.HALF_ACTIVITY_INFO;

    /**
     * Drags must start below this distance under the status bar (plus the panel offset) to move
     * the panel or pull the view.
     */
    private final int halfPanelHeight = DimenUtils.dipToPx(190.0F);

    /**
     * The distance in px between downY and lastY beyond which a release is kept from the children.
     */
    private final int moveThreshold = 20;

    final View.OnClickListener uploadClickListener = new InfoClickListener(this);

    /**
     * Updated in onResume and onPause so attachFragments commits only while resumed.
     */
    boolean resumed = false;

    public static void start(Context context, String id) {
        Intent intent = new Intent(context, ActivityInfo.class);
        intent.putExtra("activity_id", id);
        context.startActivity(intent);
    }

    /**
     * State 1 shows the button, registers it for the context menu and sets its click listener.
     * State 3 shows it with the ended text and sets no listener. Any other state hides it.
     */
    static void updateUploadButton(ActivityInfo info, int state) {
        switch (state) {
            case 1:
                info.uploadButton.setVisibility(View.VISIBLE);
                info.registerForContextMenu(info.uploadButton);
                info.uploadButton.setOnClickListener(info.uploadClickListener);
                break;
            case 3:
                info.uploadButton.setVisibility(View.VISIBLE);
                info.uploadButton.setText(R.string.info_upload_ended);
                break;
            default:
                info.uploadButton.setVisibility(View.GONE);
                break;
        }
    }

    final String buildTimeText() {
        long lt = System.currentTimeMillis();
        Date date = new Date(lt);
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        // The last-update prefix followed by the current time in the yyyy.MM.dd HH:mm pattern, in
        // the default locale and time zone.
        return getString(R.string.msg_last_update) + format.format(date);
    }

    static boolean markLoaded(ActivityInfo info) {
        info.activityLoaded = true;
        return true;
    }

    // Adds the header and video list fragments; only while the activity is resumed.
    static void attachFragments(ActivityInfo info) {
        // A fragment transaction committed after state has been saved throws. When the activity is
        // not resumed, nothing is added here and onResume adds the fragments later.
        if (info.resumed) {
            FragmentTransaction transaction = info.getSupportFragmentManager().beginTransaction();
            if (info.showHeader) {
                transaction.replace(R.id.info_header_container,
                        (ActivityHeaderFragment) ActivityHeaderFragment.newInstance(ApiUrls.activityHeaderUrl(
                                "" + info.activityId, UserSession.getUid(), 2)));
                // From SDK 11 the panel is pushed 330 dip below the bottom and padded by the same
                // amount, replacing the 190 dip set in initView when a header is shown.
                if (Youku.sdkVersion >= 11) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) info.animationLayout
                            .getLayoutParams();
                    lp.bottomMargin = -DimenUtils.dipToPx(330.0F);
                    info.animationLayout.setLayoutParams(lp);
                    info.animationLayout.setPadding(0, 0, 0, -lp.bottomMargin);
                }
            }
            // The starting sort is the first entry of sortTypes, or BY_VOTE's value when none
            // came. The third argument is 2 when act_type is 2 and 1 otherwise.
            info.feedFragment = (TopicFeedFragment) TopicFeedFragment.newInstance("" + info.activityId,
                    info.sortTypes != null && info.sortTypes.length != 0 ? info.sortTypes[0]
                            : SortType.BY_VOTE.getValue(),
                    info.actType != 2 ? 1 : 2, false);
            transaction.replace(R.id.info_video_list, info.feedFragment);
            info.feedFragment.setSortTypes(info.sortTypes);
            transaction.commit();
        }
    }

    @Override
    public final void onAnimationFinished() {
        if (feedFragment != null) {
            feedFragment.onPanelAnimationFinished();
        }
    }

    public final String getActivityId() {
        return this.activityId;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean flag = true;

        // A new gesture resets all per-gesture state.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = downY = ev.getY();
            touchLocked = false;
            readyToRefresh = false;
            pullDelta = 0.0f;
            touchConsumed = false;
        }

        // while the video list is scrolling the panel does not react to the gesture
        if (panelPosition == PanelPosition.ALL_VIDEO_INFO && TopicFeedFragment.scrollState != 0) {
            touchLocked = true;
        }

        if (ev.getAction() == MotionEvent.ACTION_MOVE && !touchLocked) {
            // deltaY is the touch start measured from just below the status bar.
            float deltaY = downY - Youku.statusBarHeight;
            int threshold = halfPanelHeight;
            int moveDown = 0;
            // moveDown is set when the gesture starts below the panel offset plus halfPanelHeight
            // (the offset counts as 0 before SDK 11) and the finger has moved up more than 50 px.
            // Example: with offset 0, halfPanelHeight 380 and a status bar of 50, a start at y 500
            // gives deltaY 450 > 380, and reaching y 440 sets it.
            if (deltaY > ((Youku.sdkVersion < 11) ? 0 : panelPosition.getOffset()) + threshold
                    && downY - ev.getY() > 50.0F) {
                moveDown = 1;
            }

            int moveUp = 0;
            // moveUp is set when the finger has moved down more than 50 px from its start.
            if (ev.getY() - downY > 50.0F) {
                moveUp = 1;
            }

            // From HALF_ACTIVITY_INFO, an upward drag opens the video list. The gesture is then
            // locked so it moves the panel only once.
            if (moveDown != 0 && panelPosition == PanelPosition.HALF_ACTIVITY_INFO) {
                panelPosition = PanelPosition.ALL_VIDEO_INFO;
                animationLayout.animateToVideoList();
                touchLocked = true;
                touchConsumed = true;
                return flag;
            } else if ((moveUp != 0 && panelPosition == PanelPosition.ALL_VIDEO_INFO
                    && ScrollState.atTop)
                    // the panel the page's show-all lowered is dragged up from its strip
                    || (moveDown != 0 && panelPosition == PanelPosition.ALL_ACTIVITY_INFO)) {
                panelPosition = PanelPosition.HALF_ACTIVITY_INFO;
                animationLayout.animateToHalf();
                touchLocked = true;
                touchConsumed = true;
                return flag;
            } else if (panelPosition == PanelPosition.HALF_ACTIVITY_INFO
                    && downY - Youku.statusBarHeight > halfPanelHeight
                    && ScrollState.atTop) {

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pullToRefreshView
                        .getLayoutParams();
                // The finger travel since lastY is divided by 2.5, so the view moves slower than
                // the finger. For example, 25 px of travel moves the margin 10 px.
                pullDelta = (ev.getY() - this.lastY) / 2.5f;
                lp.topMargin += (int) pullDelta;
                readyToRefresh = false;

                pullToRefreshView.setText(this.getString(R.string.pullfresh_default) + "\r\n"
                        + buildTimeText());
                // The margin is clamped between -pullViewHeight and 0. Only reaching 0 arms the
                // refresh and switches the text.
                if (lp.topMargin < -pullViewHeight) {
                    lp.topMargin = -pullViewHeight;
                } else if (lp.topMargin >= 0) {
                    lp.topMargin = 0;
                    pullToRefreshView.setLayoutParams(lp);
                    readyToRefresh = true;
                    pullToRefreshView.setText(this.getString(R.string.pullfresh_go_refresh) + "\r\n"
                            + buildTimeText());
                }
                pullToRefreshView.setLayoutParams(lp);
                // lastY advances by the whole px applied times 2.5, so what the int cast drops
                // carries into the next event. Example: 7 px of travel gives pullDelta 2.8, the
                // margin moves 2 and lastY moves 5, leaving 2 px for later.
                lastY += (int) pullDelta * 2.5f;
                return flag;
            }

        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // The refresh happens only if the view was at its limit when the finger lifted.
            if (readyToRefresh) {
                if (!Youku.isNetworkAvailable) {
                    Youku.showToast(R.string.no_internet);
                    resetPullView();
                } else {
                    pullToRefreshView.setText(this.getString(R.string.pullfresh_end_refresh) + "\r\n"
                            + buildTimeText());

                    // The page reloads, the panel returns to half, and the RefreshEvent tells the
                    // fragments to reload.
                    webView.reload();
                    panelPosition = PanelPosition.HALF_ACTIVITY_INFO;
                    animationLayout.animateToHalf();
                    postEvent(new RefreshEvent());
                    // The pull view is reset one second later, showing the end-refresh text until
                    // then.
                    pullToRefreshView.postDelayed(new ScrollResetRunnable(this), 1000L);
                    // The info request runs again only if its first response was never applied.
                    if (!activityLoaded && loader != null) {
                        loader.start();
                    }
                }
            } else {
                // A pull released short of the limit just snaps back out of sight.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pullToRefreshView
                        .getLayoutParams();
                lp.topMargin = -pullViewHeight;
                pullToRefreshView.setLayoutParams(lp);
            }

            // lastY moves only in the pull branch, so this applies only to a release after a pull
            // that travelled more than moveThreshold px. That release is not passed on.
            if (Math.abs(lastY - downY) > moveThreshold) {
                return flag;
            }

        }
        // events already handled by the panel are not passed on
        if (!touchConsumed) {
            flag = super.dispatchTouchEvent(ev);
        }

        return flag;
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_info);
        activityId = getIntent().getStringExtra("activity_id");
        infoView = findViewById(R.id.info_info);
        webView = (WebView) findViewById(R.id.info_web_content);
        WebSettings settings = webView.getSettings();
        // JavaScript is needed for the page to reach the interface added below.
        settings.setJavaScriptEnabled(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.clearCache(true);
        // Scripts in the page reach InfoJsInterface as the global object paikeJavascriptInterface.
        webView.addJavascriptInterface(new InfoJsInterface(this), "paikeJavascriptInterface");
        webView.setWebViewClient(new ActivityWebViewClient(this));
        webView.setWebChromeClient(new WebChromeClient());
        webView.requestFocus();

        animationLayout = (ObjectAnimationLayout) findViewById(R.id.info_slide_para);
        animationLayout.setAnimationListener(this);

        // From SDK 11 the panel starts 190 dip below the bottom, with padding that keeps its
        // content inside the visible part.
        if (Youku.sdkVersion >= 11) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) animationLayout
                    .getLayoutParams();
            lp.bottomMargin = -DimenUtils.dipToPx(190.0F);
            animationLayout.setLayoutParams(lp);
            animationLayout.setPadding(0, 0, 0, -lp.bottomMargin);
        }

        pullToRefreshView = findTextViewById(R.id.info_pull_view);

        pullToRefreshView.setText(this.getString(R.string.pullfresh_default) + "\r\n"
                + buildTimeText());

        uploadButton = findTextViewById(R.id.info_empty_view);
        shareIcon = findImageViewById(R.id.info_share);

        loader = new HttpRequestTask(ApiUrls.activityInfoUrl("" + activityId),
                new InfoCallback(this));

        // The request starts once at creation; a pull refresh can restart it only before it has
        // succeeded.
        loader.start();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item ids are the 1, 2 and 3 added in onCreateContextMenu.
        switch (item.getItemId()) {
            case 1:
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("act_id", activityId);
                Analytics.trackEvent(Youku.context, "3_31", "hot", UserSession.getUid(), map);

                Intent intent = new Intent();
                intent.setClass(ActivityInfo.this, CameraLocalVideo.class);
                // Both upload paths pass the activity's tag under "key_activity_tag".
                intent.putExtra("key_activity_tag", ActivityInfo.this.activityTag);
                startActivity(intent);
                break;
            case 2:
                map = new HashMap<String, String>();
                map.put("act_id", activityId);
                Analytics.trackEvent(Youku.context, "3_32", "hot", UserSession.getUid(), map);

                Bundle bundle = new Bundle();
                bundle.putString("key_activity_tag", activityTag);
                CameraLauncher.launch(ActivityInfo.this, bundle);
                break;
            case 3:
                closeContextMenu();
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a toast: the info request in initView is made regardless.
        if (!Youku.isNetworkAvailable) {
            Youku.showToast(R.string.no_internet);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Cleared first, so only the three items added here show.
        menu.clear();
        menu.clearHeader();

        menu.setHeaderTitle(R.string.dialog_title_upload_video);
        menu.add(0, 1, 0, R.string.dialog_item_shot);
        menu.add(0, 2, 0, R.string.dialog_item_edit);
        menu.add(0, 3, 0, R.string.cancel);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPagePause(this, UserSession.getUid());
        // From here until onResume, attachFragments commits nothing.
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageResume(this, "activity-info", UserSession.getUid());
        resumed = true;
        // feedFragment is still null only when attachFragments skipped the commit while paused.
        if (activityLoaded && feedFragment == null) {
            attachFragments(this);
        }
    }

    /**
     * Takes the activity's details from the info response (its fields or its "results" object),
     * loads its page into the description, sets the upload button and adds the panel's fragments.
     */
    final void applyInfo(JSONObject json) {
        // The details may sit in a "results" object or at the top level.
        JSONObject info = json.optJSONObject("results") != null ? json.optJSONObject("results") : json;
        // "name" is used when present; "title" is the fallback when it is absent. The description
        // uses "content" and "desc" in the same way.
        activityTitle = info.optString("name", info.optString("title"));
        activityDesc = info.optString("content", info.optString("desc"));
        activityCover = info.optString("big_img");
        activityTag = info.optString("tag");
        activityUrl = info.optString("url");
        openType = info.optInt("open_type");
        actType = info.optInt("act_type");
        showHeader = info.optBoolean("show_header", false);
        JSONArray sorts = info.optJSONArray("sort_types");
        // sortTypes is replaced only when the array is present; otherwise the earlier value or
        // null stays.
        if (sorts != null) {
            sortTypes = new int[sorts.length()];
            for (int i = 0; i < sorts.length(); i++) {
                sortTypes[i] = sorts.optInt(i);
            }
        }
        // A non-empty "url" is loaded as a page. Otherwise the description text is shown as HTML.
        if (!TextUtils.isEmpty(activityUrl)) {
            webView.loadUrl(activityUrl);
        } else {
            webView.loadDataWithBaseURL(null, activityDesc, "text/html", "utf-8", null);
        }
        findViewById(R.id.info_header_container).setVisibility(showHeader ? View.VISIBLE : View.GONE);
        updateUploadButton(this, info.optInt("state"));
        // Marked loaded before attaching. If attachFragments skips the commit because the activity
        // is paused, onResume sees the flag and adds the fragments then.
        markLoaded(this);
        attachFragments(this);
    }

    /**
     * The pull view goes back out of sight with its first text.
     */
    final void resetPullView() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pullToRefreshView.getLayoutParams();
        lp.topMargin = -pullViewHeight;
        pullToRefreshView.setLayoutParams(lp);
        pullToRefreshView.setText(getString(R.string.pullfresh_default) + "\r\n" + buildTimeText());
    }

    /**
     * Posted on the EventBus when a pull reloads the page; the panel's fragments reload too.
     */
    public static class RefreshEvent {
    }

    /**
     * The activity's header at the top of the panel: its title and how many people and videos
     * take part, read from the header address. A refresh of the page reads it again.
     */
    public static class ActivityHeaderFragment extends BaseFragment {
        private static final String ARG_URL = "header_url";

        private TextView mTitle;
        private TextView mCounts;

        public static ActivityHeaderFragment newInstance(String url) {
            ActivityHeaderFragment fragment = new ActivityHeaderFragment();
            Bundle args = new Bundle();
            args.putString(ARG_URL, url);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout root = new LinearLayout(getActivity());
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER_VERTICAL);
            int padding = DimenUtils.dipToPx(12.0F);
            root.setPadding(padding, padding, padding, padding);
            mTitle = new TextView(getActivity());
            mTitle.setTextColor(Color.BLACK);
            mTitle.setTextSize(18);
            root.addView(mTitle);
            mCounts = new TextView(getActivity());
            mCounts.setTextColor(Color.GRAY);
            root.addView(mCounts);
            // Requests the header only after the text views exist, because the response writes
            // into them.
            initView();
            return root;
        }

        @Override
        public void initView() {
            new HttpRequestTask(initArguments().getString(ARG_URL), new HttpRequestTask.RequestListener() {
                @Override
                public void onResponse(String response, Exception exception) {
                    HttpRequestTask task = getTask();
                    // A detached fragment or a failed response leaves the texts as they were.
                    if (getActivity() == null || !task.isSuccess() || !task.hasJson()) {
                        return;
                    }
                    JSONObject json = task.getJson();
                    // Same layout choice as applyInfo: a "results" object or the top level.
                    JSONObject header = json.optJSONObject("results") != null ? json.optJSONObject("results") : json;
                    mTitle.setText(header.optString("name", header.optString("title")));
                    mCounts.setText(getString(R.string.act_header_counts, header.optInt("total_users"),
                            header.optInt("total_videos")));
                }
            }).start();
        }

        /**
         * Receives the RefreshEvent a pull posts and requests the header again.
         */
        public void onEvent(RefreshEvent event) {
            initView();
        }
    }

    /**
     * Links inside the description open in the browser screen.
     */
    static class ActivityWebViewClient extends WebViewClient {
        private final ActivityInfo mInfo;

        ActivityWebViewClient(ActivityInfo info) {
            mInfo = info;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView itself load the activity's own url, or a null one.
            // Any other link opens ActivityWebView and is not loaded here.
            if (url == null || url.equals(mInfo.activityUrl)) {
                return false;
            }
            Intent intent = new Intent(mInfo, ActivityWebView.class);
            intent.putExtra("url", url);
            mInfo.startActivity(intent);
            return true;
        }
    }

    static class InfoCallback extends HttpRequestTask.RequestListener {
        private final ActivityInfo mInfo;

        InfoCallback(ActivityInfo info) {
            mInfo = info;
        }

        @Override
        public void onResponse(String response, Exception exception) {
            // A response that arrives after finish is dropped.
            if (mInfo.isFinishing()) {
                return;
            }
            HttpRequestTask task = getTask();
            if (task.isSuccess() && task.hasJson()) {
                mInfo.applyInfo(task.getJson());
            } else if (Youku.isNetworkAvailable) {
                Youku.showToast(R.string.networkerror);
            }
        }
    }

    /**
     * The upload button opens the upload menu.
     */
    static class InfoClickListener implements View.OnClickListener {
        private final ActivityInfo mInfo;

        InfoClickListener(ActivityInfo info) {
            mInfo = info;
        }

        @Override
        public void onClick(View v) {
            mInfo.openContextMenu(mInfo.uploadButton);
        }
    }

    /**
     * What the description's scripts may call: open the upload menu while uploads are open, or
     * move the panel to show the whole description.
     */
    static class InfoJsInterface {
        private final ActivityInfo mInfo;

        InfoJsInterface(ActivityInfo info) {
            mInfo = info;
        }

        @JavascriptInterface
        public void upload() {
            // Script calls do not arrive on the main thread, so the view work is posted to it.
            mInfo.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only when the button is shown, which updateUploadButton does for states 1
                    // and 3.
                    if (mInfo.uploadButton.getVisibility() == View.VISIBLE) {
                        mInfo.openContextMenu(mInfo.uploadButton);
                    }
                }
            });
        }

        @JavascriptInterface
        public void showAll() {
            mInfo.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The position is set before the animation, so later drags take the
                    // ALL_ACTIVITY_INFO branch in dispatchTouchEvent.
                    mInfo.panelPosition = PanelPosition.ALL_ACTIVITY_INFO;
                    mInfo.animationLayout.animateToFull();
                }
            });
        }
    }

    static class ScrollResetRunnable implements Runnable {
        private final ActivityInfo mInfo;

        ScrollResetRunnable(ActivityInfo info) {
            mInfo = info;
        }

        @Override
        public void run() {
            // Skipped once finishing, since the reset is delayed by a second.
            if (!mInfo.isFinishing()) {
                mInfo.resetPullView();
            }
        }
    }
}
