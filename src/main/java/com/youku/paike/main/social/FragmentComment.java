/*
 * Pull-to-refresh list of comment entries fetched with request type "1"; each row shows the
 * commenter, the text, the time and the video's cover, and a tap plays that video.
 * requestFirstPage, called from initView, starts refreshTask and prepares loadMoreTask.
 * parseResponse fills pageInfo, sets pageno and either replaces comments or extends it, for
 * CommentFirstPageCallback and CommentNextPageCallback respectively. CommentScrollListener calls
 * loadNextPage once the list end is on screen, no page request is out and hasMoreData finds fewer
 * entries than pageInfo.total. A MESSAGE TabSwitchEvent while visible calls
 * UnreadManager.clearComment, then reloads or first asks for login.
 */
package com.youku.paike.main.social;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.youku.framework.BaseFragment;
import com.youku.framework.HttpRequestTask;
import com.youku.framework.ImageOptions;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.api.ApiUrls;
import com.youku.paike.api.JsonUtils;
import com.youku.paike.main.TabSwitchEvent;
import com.youku.paike.main.TabType;
import com.youku.paike.po.CommentInfoPo;
import com.youku.paike.pull.UnreadChangedEvent;
import com.youku.paike.pull.UnreadManager;
import com.youku.paike.users.UserSession;
import com.youku.paike.users.login.LoginHelper;
import com.youku.paike.utils.DimenUtils;
import com.youku.paike.videoinfo.VideoNavigator;
import com.youku.paike.widget.pulltorefresh.PullRefreshHeader;
import com.youku.paike.widget.pulltorefresh.PullToRefreshBase;
import com.youku.paike.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentComment extends BaseFragment {

    String mUid = "";
    String mMaxId = "";
    String mVideoId = "";
    String mTimeline = "";
    /**
     * Request type, the last argument of every ApiUrls.buildUrl call made here.
     */
    String type = "1";
    /**
     * Null until the first parsed response and replaced by each later one; CommentScrollListener
     * checks for null before paging.
     */
    CommentPageInfo pageInfo;
    HttpRequestTask refreshTask;
    /**
     * Created in initView after requestFirstPage has already started, so callbacks that find it
     * null drop their answer.
     */
    ArrayList<CommentInfoPo> comments;
    PullToRefreshListView pullToRefreshList;
    ListView listView;
    CommentAdapter adapter;
    View emptyView;
    private ViewGroup headerView;
    PullRefreshHeader refreshHeader;
    int type_key;
    private HttpRequestTask loadMoreTask;
    private Context context;
    private String pagesize = "20";
    private String cursor = null;
    /**
     * Pages held so far: set to 1 by a first-page parse and raised by one for each appended page.
     * loadNextPage requests pageno + 1.
     */
    int pageno = 0;

    /**
     * True from loadNextPage until CommentNextPageCallback answers, so that only one next-page
     * request runs at a time.
     */
    private boolean loadingMore = false;

    /**
     * At 1, the next visible change posts a tab event. Posting sets it to -1, and onPause restores
     * 1.
     */
    private int index = 1;

    private void requestFirstPage() {
        // An empty third argument asks for the first page. The task is kept so that pulls and tab
        // events can rerun it.
        refreshTask = new HttpRequestTask(ApiUrls.buildUrl(mUid, UserSession.getUid(), "", mVideoId, mTimeline, type),
                new CommentFirstPageCallback(this));
        refreshTask.setAutoLoad(true);
        refreshTask.execute();
        // Prepared with mMaxId only; loadNextPage replaces the URL with the real page before every
        // execute.
        loadMoreTask = new HttpRequestTask(ApiUrls.buildUrl(mUid, UserSession.getUid(), mMaxId, mVideoId, mTimeline, type),
                new CommentNextPageCallback(this));
    }

    // Fills the page info and, unless appending, replaces the list with the parsed results.
    static void parseResponse(FragmentComment fragment, JSONObject json, boolean append) {
        try {
            int i = 0;
            fragment.pageInfo = new CommentPageInfo(fragment);
            try {
                // An empty value becomes 0, while non-numeric text throws and leaves this field
                // and the later ones at 0 in the new CommentPageInfo. Example: pz "" gives
                // pageSize 0, and total "" gives 0, which makes hasMoreData false.
                fragment.pageInfo.error = Integer.valueOf(JsonUtils.getString(json, "error").equals("") ? "0"
                        : JsonUtils.getString(json, "error"));
                fragment.pageInfo.total = Integer.valueOf(JsonUtils.getString(json, "total").equals("") ? "0"
                        : JsonUtils.getString(json, "total"));
                fragment.pageInfo.page = Integer.valueOf(JsonUtils.getString(json, "pg").equals("") ? "0"
                        : JsonUtils.getString(json, "pg"));
                fragment.pageInfo.pageSize = Integer.valueOf(JsonUtils.getString(json, "pz").equals("") ? "0"
                        : JsonUtils.getString(json, "pz"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Without results this throws, and the outer catch leaves comments and pageno as they
            // were, though pageInfo is already new.
            JSONArray results = json.getJSONArray("results");
            // Runs before the count check, so even an empty page changes pageno.
            fragment.pageno = append ? fragment.pageno + 1 : 1;
            int count = results.length();
            String countLog = "reasultCount>" + count;
            if (count > 0) {
                // A refresh that returns no results never reaches this clear, so the old entries
                // stay shown.
                if (!append) {
                    fragment.comments.clear();
                }
                for (; i < count; i++) {
                    JSONObject item = results.getJSONObject(i);
                    try {
                        // An entry needs both a video object and a comments array with at least
                        // one element, and only that first comment is read. An entry lacking
                        // either is skipped by the inner catch.
                        JSONObject video = item.getJSONObject("video");
                        JSONObject comment = item.getJSONArray("comments").getJSONObject(0);
                        CommentInfoPo po = new CommentInfoPo();
                        po.id = JsonUtils.getString(comment, "id");
                        po.ctime = JsonUtils.getInt(comment, "ctime");
                        po.content = JsonUtils.getString(comment, "content");
                        po.post_from = JsonUtils.getInt(comment, "post_from");
                        po.uid = JsonUtils.getString(comment, "uid");
                        po.nickname = JsonUtils.getString(comment, "nickname");
                        po.avatar = JsonUtils.getString(comment, "avatar");
                        po.vid = JsonUtils.getString(comment, "vid");
                        po.ctype = JsonUtils.getInt(comment, "ctype");
                        po.deletable = JsonUtils.getBoolean(comment, "deletable");
                        po.cover = JsonUtils.getString(video, "cover");
                        po.duration = JsonUtils.getString(video, "duration");
                        fragment.comments.add(po);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String sizeLog = "praises.size()>" + fragment.comments.size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void clearUnread(FragmentComment fragment) {
        UnreadManager.clearComment();
        UnreadChangedEvent event = new UnreadChangedEvent();
        EventBus.getDefault().post(event);
        String msg = fragment.getClass().getName() + "clearUnreadMessage";
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_at_page;
    }

    public final void loadNextPage() {
        loadingMore = true;
        // pageInfo must be non-null here; CommentScrollListener checks it first.
        int total = pageInfo.total;
        int nextPage = 0;
        boolean hasMore = false;
        // Example: total 30 with 20 loaded and pageno 1 gives hasMore, so page 2 is requested.
        if (total != 0 && total > comments.size()) {
            hasMore = total - comments.size() > 0;
        }
        if (hasMore) {
            // The page after the last one received is requested. With no more data nextPage is 0
            // and the page argument is empty, as on the first request.
            int size = comments.size();
            // pages hold 20 items
            nextPage = pageno + 1;
        }
        String totalLog = "praisePo.mTotal: " + pageInfo.total;
        String sizeLog = "praises.size()\uff1a " + comments.size();
        String pageLog = "nextPage: " + nextPage;
        // The page number goes in the third argument, which is empty for the first page in
        // requestFirstPage.
        loadMoreTask.setUrl(ApiUrls.buildUrl(mUid, UserSession.getUid(), nextPage == 0 ? "" : nextPage + "", mVideoId,
                mTimeline, type));
        // loadingMore remains true until CommentNextPageCallback runs.
        loadMoreTask.execute();
    }

    public final boolean hasMoreData() {
        int total = pageInfo.total;
        boolean hasMore = false;
        // A total of 0 always means no more data. A list already holding total entries also
        // returns false, for example 30 of 30.
        if (total != 0 && total > comments.size()) {
            hasMore = total - comments.size() > 0;
        }
        return hasMore;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate.
        initArguments();
        super.onCreate(savedInstanceState);
        context = getHostActivity().getBaseContext();
    }

    @Override
    public final void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        if (getRootView() != null) {
            int unreadMessage = UnreadManager.getCommentCount();
            getRootView().setVisibility(isVisibleToUser ? View.VISIBLE : View.GONE);
            // && binds tighter than ||, so unread comments post the event even while hiding.
            // Without them, only the first visible change after onPause posts. Example: index 1,
            // visible and no unread gives a post and index -1, so a repeated show without a pause
            // posts nothing.
            if (isVisibleToUser && index == 1 || unreadMessage > 0) {
                TabSwitchEvent e = new TabSwitchEvent(TabType.MESSAGE);
                EventBus.getDefault().post(e);
                index = -1;
            }

        }
    }

    @Override
    public void initView() {
        // Runs before comments is created. An answer handled while comments is still null is
        // dropped by CommentFirstPageCallback.
        requestFirstPage();
        pullToRefreshList = (PullToRefreshListView) getContentView().findViewById(R.id.refreshable_view);
        listView = (ListView) pullToRefreshList.getRefreshableView();
        comments = new ArrayList<CommentInfoPo>();
        headerView = (ViewGroup) LayoutInflater.from(getHostActivity()).inflate(R.layout.list_header, null);
        refreshHeader = new PullRefreshHeader(getHostActivity(), getHostActivity()
                .getResources().getString(R.string.refresh_pulltorefresh),
                getHostActivity().getResources().getString(R.string.refresh_released_to_refresh),
                getHostActivity().getResources().getString(R.string.refresh_loading));
        headerView.addView(
                refreshHeader,
                0,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(48.0F)));
        headerView.setClickable(false);
        // The 48 dp pull header sits at list position 0. It is added before setAdapter, which
        // older ListView versions require, and the scroll counts include it.
        listView.addHeaderView(headerView);
        listView.setHeaderDividersEnabled(false);
        pullToRefreshList.setOnMoniterHeaderStateChangeListener(new CommentHeaderStateListener(this));
        pullToRefreshList.setHeaderInVisible(true);
        adapter = new CommentAdapter(getHostActivity(), this);
        listView.setAdapter(adapter);
        if (Youku.isNetworkAvailable) {
            // The refreshing state is only shown when there is network.
            pullToRefreshList.startRefresh();
        }
        emptyView = getContentView().findViewById(R.id.empty);
        TextView emptyTextView = (TextView) getContentView().findViewById(R.id.text);
        emptyTextView.setText(getString(R.string.fragment_social_comment_empty));
        pullToRefreshList.loadData(ApiUrls.buildUrl(mUid, UserSession.getUid(), mMaxId, mVideoId, mTimeline, type),
                true);
        pullToRefreshList.setMoniterHeaderView(refreshHeader);
        pullToRefreshList.setOnRefreshListener(new CommentRefreshListener(this));
        listView.setOnScrollListener(new CommentScrollListener(this, ImageLoader.getInstance()));
    }

    public void onEvent(TabSwitchEvent e) {
        if (e.tab == TabType.MESSAGE) {
            // Only a visible fragment reacts; onVisibilityChanged posts this same MESSAGE event.
            if (isFragmentVisible()) {
                UnreadManager.clearComment();
                if (!Youku.isNetworkAvailable) {
                    Youku.showToast(getString(R.string.server_error_notice));
                    pullToRefreshList.stopRefresh();
                } else if (!UserSession.isLoggedIn() && Youku.isNetworkAvailable) {
                    LoginHelper.showLogin();
                    pullToRefreshList.stopRefresh();
                } else {
                    // With no entries loaded, both tasks are rebuilt; with entries, the existing
                    // first-page task is rerun.
                    if (comments == null || comments.size() == 0) {
                        requestFirstPage();
                    } else {
                        refreshTask.reload();
                    }
                    pullToRefreshList.startRefresh();
                }
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Lets onVisibilityChanged post a tab event again on the next show.
        index = 1;
    }

    /** Shows the loaded entries: who wrote what and when, beside the video's cover; a tap plays the video. */
    static class CommentAdapter extends BaseAdapter {
        private final Activity mActivity;
        private final FragmentComment mFragment;

        CommentAdapter(Activity activity, FragmentComment fragment) {
            mActivity = activity;
            mFragment = fragment;
        }

        @Override
        public int getCount() {
            // Returns 0 until initView creates the list.
            return mFragment.comments == null ? 0 : mFragment.comments.size();
        }

        @Override
        public Object getItem(int position) {
            return mFragment.comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(mActivity).inflate(R.layout.social_message_item, parent, false);
            }
            // Recycled rows are fully rebound, and the new click listener captures this row's
            // entry.
            final CommentInfoPo po = mFragment.comments.get(position);
            ((TextView) view.findViewById(R.id.social_item_name)).setText(po.nickname);
            ((TextView) view.findViewById(R.id.social_item_content)).setText(po.content);
            ((TextView) view.findViewById(R.id.social_item_time)).setText(
                    DateFormat.format("MM-dd kk:mm", po.ctime * 1000L));
            ImageLoader loader = ImageLoader.getInstance();
            loader.displayImage(po.avatar, (ImageView) view.findViewById(R.id.social_item_avatar),
                    ImageOptions.getDisplayOptions());
            loader.displayImage(po.cover, (ImageView) view.findViewById(R.id.social_item_cover),
                    ImageOptions.getDisplayOptions());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap does nothing for an entry without a vid.
                    if (!TextUtils.isEmpty(po.vid)) {
                        VideoNavigator.playVideo(mActivity, po.vid);
                    }
                }
            });
            return view;
        }
    }

    /** The first page: replaces the list, ends the refresh and shows the empty view when nothing came. */
    static class CommentFirstPageCallback extends HttpRequestTask.RequestListener {
        private final FragmentComment mFragment;

        CommentFirstPageCallback(FragmentComment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onResponse(String response, Exception exception) {
            // Drops answers that come after the view is gone or before comments exists.
            if (mFragment.getView() == null || mFragment.comments == null) {
                return;
            }
            // The callback's arguments go unread. A failed request gives a null json, and the
            // refresh is still ended below.
            JSONObject json = getTask().getJson();
            if (json != null) {
                parseResponse(mFragment, json, false);
                mFragment.adapter.notifyDataSetChanged();
            }
            mFragment.pullToRefreshList.stopRefresh();
            // Set after every first-page answer, so a failed first load with an empty list shows
            // the empty text.
            mFragment.emptyView.setVisibility(mFragment.comments.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /** A further page: appended to the list. */
    static class CommentNextPageCallback extends HttpRequestTask.RequestListener {
        private final FragmentComment mFragment;

        CommentNextPageCallback(FragmentComment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onResponse(String response, Exception exception) {
            // Reset before the early return, so a dropped answer doesn't block later paging.
            mFragment.loadingMore = false;
            if (mFragment.getView() == null || mFragment.comments == null) {
                return;
            }
            JSONObject json = getTask().getJson();
            if (json != null) {
                parseResponse(mFragment, json, true);
                mFragment.adapter.notifyDataSetChanged();
            }
        }
    }

    /** Once a refresh starts, the entries are being read: the unread count is cleared. */
    static class CommentHeaderStateListener implements PullToRefreshListView.OnMoniterHeaderStateChangeListener {
        private final FragmentComment mFragment;

        CommentHeaderStateListener(FragmentComment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onHeaderStateChanged(int state) {
            // The unread comment count is cleared each time the header starts refreshing.
            if (state == PullToRefreshBase.STATE_REFRESHING) {
                clearUnread(mFragment);
            }
        }
    }

    /** Paging fields of the last parsed response. */
    static class CommentPageInfo {
        int error;
        int total;
        int page;
        int pageSize;

        /**
         * Fields hold 0 until parseResponse sets them.
         */
        CommentPageInfo(FragmentComment fragment) {
        }
    }

    /** A pull reloads the first page, unless there is no network. */
    static class CommentRefreshListener implements PullToRefreshBase.OnRefreshListener {
        private final FragmentComment mFragment;

        CommentRefreshListener(FragmentComment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onRefresh() {
            // Without network, the pull stops at once with a toast. Otherwise the first page is
            // fetched again and CommentFirstPageCallback replaces the list.
            if (!Youku.isNetworkAvailable) {
                Youku.showToast(mFragment.getString(R.string.server_error_notice));
                mFragment.pullToRefreshList.stopRefresh();
            } else {
                mFragment.refreshTask.reload();
            }
        }
    }

    /** Pauses image loading while flinging; reaching the last entry loads the next page. */
    static class CommentScrollListener implements AbsListView.OnScrollListener {
        private final FragmentComment mFragment;
        private final ImageLoader mImageLoader;

        CommentScrollListener(FragmentComment fragment, ImageLoader imageLoader) {
            mFragment = fragment;
            mImageLoader = imageLoader;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Does nothing until the image loader is set up.
            if (!mImageLoader.isInited()) {
                return;
            }
            // Only a fling pauses image loading; every other scroll state resumes it, so slow
            // scrolling keeps loading images.
            if (scrollState == SCROLL_STATE_FLING) {
                mImageLoader.pause();
            } else {
                mImageLoader.resume();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: first visible 12, 9 visible and 21 in total, header included, gives 21 ≥
            // 21. The next page then loads if none is in flight and hasMoreData agrees.
            if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                    && !mFragment.loadingMore && mFragment.pageInfo != null && mFragment.hasMoreData()) {
                mFragment.loadNextPage();
            }
        }
    }
}
