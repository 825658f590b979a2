/*
 * Pull-to-refresh list of comment entries fetched with request type "2"; each row shows the
 * author, the text, the time and the cover of a video, and further pages load as the user scrolls
 * to the end. initView calls requestFirstPage, which starts refreshTask and prepares loadMoreTask.
 * AtFirstPageCallback replaces comments with the parsed page and AtNextPageCallback appends to it,
 * both through parseResponse, which also stores pageInfo and moves pageno. AtScrollListener asks
 * hasMoreData, which compares pageInfo.total with comments.size(), before calling loadNextPage,
 * and loadingMore holds back a second page request while one is out. A MESSAGE TabSwitchEvent
 * arriving while the fragment is visible calls UnreadManager.clearAt, then reloads or asks for
 * login first.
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

public class FragmentAt extends BaseFragment {

    String mUid = "";
    String mMaxId = "";
    String mVideoId = "";
    String mTimeline = "";
    /**
     * Request type passed as the last argument of every ApiUrls.buildUrl call in this class.
     */
    String type = "2";
    /**
     * Replaced on every parsed response and null until the first one; AtScrollListener checks for
     * null before paging.
     */
    AtPageInfo pageInfo;
    HttpRequestTask refreshTask;
    /**
     * Created in initView only after requestFirstPage has started, so a callback that finds it
     * null drops its response.
     */
    ArrayList<CommentInfoPo> comments;
    PullToRefreshListView pullToRefreshList;
    ListView listView;
    AtAdapter adapter;
    View emptyView;
    private ViewGroup headerView;
    PullRefreshHeader refreshHeader;
    int type_key;
    private HttpRequestTask loadMoreTask;
    private Context context;
    private String pagesize = "20";
    private String cursor = null;
    /**
     * Number of pages held. It is 1 after a first-page parse and grows by one after each appended
     * page; loadNextPage asks for pageno + 1.
     */
    int pageno = 0;

    /**
     * Set by loadNextPage and cleared when AtNextPageCallback answers, so scrolling can't start a
     * second next-page request in between.
     */
    private boolean loadingMore = false;

    /**
     * A value of 1 lets the next visible change post a tab event. It is set to -1 after posting
     * and back to 1 in onPause.
     */
    private int index = 1;

    private void requestFirstPage() {
        // An empty third argument asks for the first page. refreshTask is kept so that pulls and
        // tab events can rerun it.
        refreshTask = new HttpRequestTask(ApiUrls.buildUrl(mUid, UserSession.getUid(), "", mVideoId, mTimeline, type),
                new AtFirstPageCallback(this));
        refreshTask.setAutoLoad(true);
        refreshTask.execute();
        // Only prepared here, with mMaxId; loadNextPage sets the real page URL before each
        // execute.
        loadMoreTask = new HttpRequestTask(ApiUrls.buildUrl(mUid, UserSession.getUid(), mMaxId, mVideoId, mTimeline, type),
                new AtNextPageCallback(this));
    }

    // Fills the page info and, unless appending, replaces the list with the parsed results.
    static void parseResponse(FragmentAt fragment, JSONObject json, boolean append) {
        try {
            int i = 0;
            fragment.pageInfo = new AtPageInfo(fragment);
            try {
                // An empty string becomes 0. Text that isn't a number throws, and the catch leaves
                // that field and the ones after it at 0 in the new AtPageInfo. Example: total ""
                // gives 0, so hasMoreData returns false.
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
            // A reply without results throws here. The outer catch then leaves comments and pageno
            // untouched, though pageInfo has already been replaced.
            JSONArray results = json.getJSONArray("results");
            // pageno moves even when results is empty, since this line runs before the count
            // check.
            fragment.pageno = append ? fragment.pageno + 1 : 1;
            int count = results.length();
            String countLog = "reasultCount>" + count;
            if (count > 0) {
                // Only a non-empty first page clears the list, so a refresh that returns no
                // results keeps the old entries.
                if (!append) {
                    fragment.comments.clear();
                }
                for (; i < count; i++) {
                    JSONObject item = results.getJSONObject(i);
                    try {
                        // Each entry needs a video object and at least one comment, and only the
                        // first comment is read. An entry missing either is skipped by the inner
                        // catch without stopping the loop.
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

    static void clearUnread(FragmentAt fragment) {
        UnreadManager.clearAt();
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
        // Needs pageInfo to be set; AtScrollListener checks this before calling.
        int total = pageInfo.total;
        int nextPage = 0;
        boolean hasMore = false;
        // Example: total 45 with 20 loaded and pageno 1 gives hasMore, so page 2 is requested.
        if (total != 0 && total > comments.size()) {
            hasMore = total - comments.size() > 0;
        }
        if (hasMore) {
            // The page after the last one received is asked for. Without more data nextPage stays
            // 0 and the page argument is empty, the same as the first request.
            int size = comments.size();
            // pages hold 20 items
            nextPage = pageno + 1;
        }
        String totalLog = "praisePo.mTotal: " + pageInfo.total;
        String sizeLog = "praises.size()\uff1a " + comments.size();
        String pageLog = "nextPage: " + nextPage;
        // The page number fills the third argument, the same slot that requestFirstPage leaves
        // empty for the first page.
        loadMoreTask.setUrl(ApiUrls.buildUrl(mUid, UserSession.getUid(), nextPage == 0 ? "" : nextPage + "", mVideoId,
                mTimeline, type));
        // loadingMore stays true until AtNextPageCallback runs.
        loadMoreTask.execute();
    }

    public final boolean hasMoreData() {
        int total = pageInfo.total;
        boolean hasMore = false;
        // A total of 0, whether the field was missing or really 0, always means no more data. With
        // 45 of 45 loaded the result is false as well.
        if (total != 0 && total > comments.size()) {
            hasMore = total - comments.size() > 0;
        }
        return hasMore;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate runs.
        initArguments();
        super.onCreate(savedInstanceState);
        context = getHostActivity().getBaseContext();
    }

    @Override
    public final void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        if (getRootView() != null) {
            int unreadCount = UnreadManager.getAtCount();
            getRootView().setVisibility(isVisibleToUser ? View.VISIBLE : View.GONE);
            // && binds tighter than ||, so any unread count posts the event even when the fragment
            // is being hidden. Without unread entries it posts only on the first visible change
            // since onPause. Example: index 1, visible and no unread gives a post, and index
            // becomes -1, so showing the fragment again without a pause posts nothing.
            if (isVisibleToUser && index == 1 || unreadCount > 0) {
                TabSwitchEvent e = new TabSwitchEvent(TabType.MESSAGE);
                EventBus.getDefault().post(e);
                index = -1;
            }

        }
    }

    @Override
    public void initView() {
        // Started before comments exists. If the answer comes while comments is still null,
        // AtFirstPageCallback returns early.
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
        // The 48 dp pull header becomes list position 0. It is added before setAdapter, which
        // older ListView versions require, so the scroll counts include it.
        listView.addHeaderView(headerView);
        listView.setHeaderDividersEnabled(false);
        pullToRefreshList.setOnMoniterHeaderStateChangeListener(new AtHeaderStateListener(this));
        pullToRefreshList.setHeaderInVisible(true);
        adapter = new AtAdapter(getHostActivity(), this);
        listView.setAdapter(adapter);
        if (Youku.isNetworkAvailable) {
            // The refreshing state is only shown when there is network.
            pullToRefreshList.startRefresh();
        }
        emptyView = getContentView().findViewById(R.id.empty);
        TextView emptyTextView = (TextView) getContentView().findViewById(R.id.text);
        emptyTextView.setText(getString(R.string.fragment_social_at_empty));
        pullToRefreshList.loadData(ApiUrls.buildUrl(mUid, UserSession.getUid(), mMaxId, mVideoId, mTimeline, type),
                true);
        pullToRefreshList.setMoniterHeaderView(refreshHeader);
        pullToRefreshList.setOnRefreshListener(new AtRefreshListener(this));
        listView.setOnScrollListener(new AtScrollListener(this, ImageLoader.getInstance()));
    }

    @SuppressWarnings("unused")
    public void onEvent(TabSwitchEvent e) {
        String msg = this.getClass().getName() + "    isVisible()" + isFragmentVisible() + "    isHidden()"
                + isFragmentHidden() + "    isHidden()" + isFragmentRemoving();
        // Only a visible fragment reacts to a MESSAGE event; onVisibilityChanged posts this same
        // kind of event.
        if (isFragmentVisible() && e.tab == TabType.MESSAGE) {
            UnreadManager.clearAt();
            if (!Youku.isNetworkAvailable) {
                Youku.showToast(getString(R.string.server_error_notice));
                pullToRefreshList.stopRefresh();
            } else if (!UserSession.isLoggedIn() && Youku.isNetworkAvailable) {
                LoginHelper.showLogin();
                pullToRefreshList.stopRefresh();
            } else {
                // With nothing loaded, both tasks are built again; otherwise the existing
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

    @Override
    public final void onPause() {
        super.onPause();
        // Re-arms onVisibilityChanged so that it posts a tab event on the next show.
        index = 1;
    }

    /** Shows the loaded entries: who wrote what and when, beside the video's cover; a tap plays the video. */
    static class AtAdapter extends BaseAdapter {
        private final Activity mActivity;
        private final FragmentAt mFragment;

        AtAdapter(Activity activity, FragmentAt fragment) {
            mActivity = activity;
            mFragment = fragment;
        }

        @Override
        public int getCount() {
            // Returns 0 until initView has created the list.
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
            // Recycled rows are rebound in full, including a new click listener that captures this
            // row's entry.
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
                    // Entries with an empty vid ignore taps.
                    if (!TextUtils.isEmpty(po.vid)) {
                        VideoNavigator.playVideo(mActivity, po.vid);
                    }
                }
            });
            return view;
        }
    }

    /** The first page: replaces the list, ends the refresh and shows the empty view when nothing came. */
    static class AtFirstPageCallback extends HttpRequestTask.RequestListener {
        private final FragmentAt mFragment;

        AtFirstPageCallback(FragmentAt fragment) {
            mFragment = fragment;
        }

        @Override
        public void onResponse(String response, Exception exception) {
            // Drops answers that arrive after the view is gone or before comments exists.
            if (mFragment.getView() == null || mFragment.comments == null) {
                return;
            }
            // The response and exception arguments are not read. A failed request gives a null
            // json here, and the refresh still ends below.
            JSONObject json = getTask().getJson();
            if (json != null) {
                parseResponse(mFragment, json, false);
                mFragment.adapter.notifyDataSetChanged();
            }
            mFragment.pullToRefreshList.stopRefresh();
            // Checked after every first-page answer, so a failed first load with an empty list
            // shows the empty text.
            mFragment.emptyView.setVisibility(mFragment.comments.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /** A further page: appended to the list. */
    static class AtNextPageCallback extends HttpRequestTask.RequestListener {
        private final FragmentAt mFragment;

        AtNextPageCallback(FragmentAt fragment) {
            mFragment = fragment;
        }

        @Override
        public void onResponse(String response, Exception exception) {
            // Cleared before the early return, so paging isn't blocked after a dropped answer.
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
    static class AtHeaderStateListener implements PullToRefreshListView.OnMoniterHeaderStateChangeListener {
        private final FragmentAt mFragment;

        AtHeaderStateListener(FragmentAt fragment) {
            mFragment = fragment;
        }

        @Override
        public void onHeaderStateChanged(int state) {
            // Clears the unread count each time the header enters the refreshing state.
            if (state == PullToRefreshBase.STATE_REFRESHING) {
                clearUnread(mFragment);
            }
        }
    }

    /** Paging fields of the last parsed response. */
    static class AtPageInfo {
        int error;
        int total;
        int page;
        int pageSize;

        /**
         * All fields start at 0 until parseResponse sets them.
         */
        AtPageInfo(FragmentAt fragment) {
        }
    }

    /** A pull reloads the first page, unless there is no network. */
    static class AtRefreshListener implements PullToRefreshBase.OnRefreshListener {
        private final FragmentAt mFragment;

        AtRefreshListener(FragmentAt fragment) {
            mFragment = fragment;
        }

        @Override
        public void onRefresh() {
            // Without network, the pull ends at once with a toast. Otherwise the first page is
            // fetched again and replaces the list in AtFirstPageCallback.
            if (!Youku.isNetworkAvailable) {
                Youku.showToast(mFragment.getString(R.string.server_error_notice));
                mFragment.pullToRefreshList.stopRefresh();
            } else {
                mFragment.refreshTask.reload();
            }
        }
    }

    /** Pauses image loading while flinging; reaching the last entry loads the next page. */
    static class AtScrollListener implements AbsListView.OnScrollListener {
        private final FragmentAt mFragment;
        private final ImageLoader mImageLoader;

        AtScrollListener(FragmentAt fragment, ImageLoader imageLoader) {
            mFragment = fragment;
            mImageLoader = imageLoader;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Nothing happens until the image loader has been set up.
            if (!mImageLoader.isInited()) {
                return;
            }
            // Loading pauses only during a fling and resumes on any other state, so slow scrolling
            // still loads images.
            if (scrollState == SCROLL_STATE_FLING) {
                mImageLoader.pause();
            } else {
                mImageLoader.resume();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: first visible 15, 6 visible and 21 in total, header included, gives 21 ≥
            // 21. The next page is then requested if no request is out and more entries exist.
            if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                    && !mFragment.loadingMore && mFragment.pageInfo != null && mFragment.hasMoreData()) {
                mFragment.loadNextPage();
            }
        }
    }
}
