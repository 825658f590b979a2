/*
 * Shows a one-column list of store channels, one group per channel, with each group's videos as
 * child rows and a subscribe toggle in the group header. fetchData loads one page of ChannelData
 * per call and appends it to mChannelData, which every group count, view binding and click handler
 * reads. A group starts collapsed to at most two rows, and the expand button on its second row
 * shows the rest. The subscribe state comes from the current account's subscribed-user map, which
 * is fetched lazily. Every subscribe change or map load ends with notifyItemsChanged, so the
 * headers are bound again with the new state.
 */
package com.youku.paike.ui.store;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.youku.androidlib.net.ApiWebQueryHandler;
import com.youku.androidlib.utils.Logger;
import com.youku.paike.R;
import com.youku.paike.domain.account.Account;
import com.youku.paike.domain.account.AccountManager;
import com.youku.paike.domain.home.CoverData;
import com.youku.paike.domain.store.ChannelData;
import com.youku.paike.ui.core.GroupWebListView;
import com.youku.paike.ui.core.HeaderView;
import com.youku.paike.utils.PKUtils;
import com.youku.paike.utils.WebQueryUtils;
import com.youku.paike.web.YKWebStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Supplies groups and rows from mChannelData. The base list view asks for them through
 * getGroupNum, getGroupSpace, getGroupView and getChildItemView.
 */
public class StoreChannelView extends GroupWebListView {
    /**
     * Page number the next fetchData requests. It moves forward after each successful page and
     * goes back to 0 in onClearAllItems.
     */
    private int mPageIndex = 0;
    /**
     * One entry per group, in the order the pages arrived. Each entry's data list holds that
     * group's video rows.
     */
    private List<ChannelData> mChannelData = new ArrayList<>();
    /**
     * The holder bound most recently. Each inflated view keeps its own holder in its tag, so this
     * field only carries the current one between lines.
     */
    private CustomGroupTitleViewHolder mCustomGroupTitleViewHolder;
    private CustomGroupItemViewHolder mCustomGroupItemViewHolder;

    /**
     * Binds one channel header: the channel name, its upload count, the owner's icon and the
     * subscribe toggle.
     */
    private class CustomGroupTitleViewHolder {
        private View subscribe;
        private TextView tvAttr;
        private View addSubscribe;
        private View hasSubscribe;
        private TextView tvGroupName;
        private SimpleDraweeView usericon;

        public CustomGroupTitleViewHolder(View convertView) {
            subscribe = convertView
                    .findViewById(R.id.store__channel_list__group_view__subscribe);
            tvAttr = (TextView) convertView
                    .findViewById(R.id.store__channel_list__group_view__attr); // 几个视频
            addSubscribe = (View) convertView
                    .findViewById(R.id.store__channel_list__group_view__add_subscribe);
            hasSubscribe = (View) convertView
                    .findViewById(R.id.store__channel_list__group_view__has_subscribe);
            tvGroupName = (TextView) convertView
                    .findViewById(R.id.store__channel_list__group_view__text);
            usericon = (SimpleDraweeView) convertView
                    .findViewById(R.id.store__channel_list__group_view__userIcon);
        }

        /**
         * Reads the group straight from mChannelData, so groupIndex must be below getGroupNum. The
         * group's data list must not be empty, because the owner id is taken from its first item.
         */
        public void update(final int groupIndex) {
            final ChannelData channelData = mChannelData.get(groupIndex);
            tvGroupName.setText(channelData.getName());

            // The count is the number of items loaded for the group. For example, seven items give
            // "已上传7个视频".
            tvAttr.setText("已上传" + channelData.getDataList().size() + "个视频");

            usericon.setImageURI(Uri.parse(channelData.getUserIcon().mSmallUri));

            // The first video's user id stands for the channel owner. An empty data list would
            // throw here.
            final String userId = channelData.getDataList().get(0).getUser_id();
            final boolean isSubscribed = isSubscribed(userId);
            // The two markers are exact opposites, so exactly one of them is visible. INVISIBLE
            // keeps each marker's space, so the header does not shift when the state flips.
            addSubscribe.setVisibility(isSubscribed ? View.INVISIBLE : View.VISIBLE);
            hasSubscribe.setVisibility(!isSubscribed ? View.INVISIBLE : View.VISIBLE);


            // The listener is installed again on every bind and captures isSubscribed as it was at
            // that bind. After a subscribe call, the rebind installs a listener with the new
            // state, so the next tap does the opposite action.
            subscribe.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The chosen call runs inside WebQueryUtils.doQuery. The Account argument is
                    // not used; only the captured userId and state are.
                    new WebQueryUtils(getContext()) {

                        @Override
                        public void doQuery(Account account) {
                            if (isSubscribed) {
                                unSubscribeUser(userId);
                            } else {
                                doSubscribeUser(userId);
                            }
                        }
                    }.ansyQuery(true);

                }
            });
        }
    }

    /**
     * Uses one column, so each child row spans the full width, under a header titled with the
     * hot-channel string.
     */
    public StoreChannelView(Context context) {
        super(context);
        HeaderView headerView = new HeaderView(getContext());
        headerView.setCenterTitle(getResources().getString(R.string.store__hot_channel));
        setNumColumns(1);
        setTitleView(headerView);
    }

    @Override
    protected void onClearAllItems() {
        // Resets paging together with the data, so the next fetchData asks for page 0 and rebuilds
        // the list from empty.
        mPageIndex = 0;
        mChannelData.clear();
    }

    @Override
    protected void onFetchDateDone() {
        // Passes true as hasMore, so after an error the adapter is told more may still load.
        getAdapter().notifyLoadingDone(true);
    }

    @Override
    protected void fetchData(int suggestedCount) {
        // Requests the page in mPageIndex. Either success callback appends the result after the
        // groups already loaded, then reports hasMore to the adapter.
        YKWebStore.get().FetchStoreChannelData(mPageIndex,
                new ApiWebQueryHandler<List<ChannelData>>() {
                    @Override
                    public void onWebQueryError(String errorMsg) {
                        // On an error nothing is appended and mPageIndex stays the same, so the
                        // next fetch asks for the same page again.
                        onFetchDateDone();
                    }

                    @Override
                    public void onWebQueryOk(List<ChannelData> result, boolean hasMore) {
                        // Inserting at size() appends the page after the earlier groups.
                        mChannelData.addAll(mChannelData.size(), result);
                        mPageIndex++;
                        getAdapter().notifyLoadingDone(hasMore);
                    }

                    @Override
                    public void onWebQueryOk(List<ChannelData> result, boolean hasMore, int lastPageIndex) {
                        // When the server reports which page it returned, paging continues from
                        // there rather than counting locally. For example, lastPageIndex 3 sets
                        // the next request to page 4.
                        mPageIndex = lastPageIndex + 1;
                        mChannelData.addAll(mChannelData.size(), result);
                        getAdapter().notifyLoadingDone(hasMore);
                    }
                });
    }

    @Override
    protected int getGroupNum() {
        return mChannelData == null ? 0 : mChannelData.size();
    }

    @Override
    protected int getGroupSpace(int groupIndex) {
        if (mChannelData == null) {
            return 0;
        } else {
            final ChannelData channelData = mChannelData.get(groupIndex);
            // A collapsed group reserves up to two child slots, and the expand button sits on the
            // second one (spaceIndex 1). An expanded group shows every item.
            if (channelData.isExpand()) {
                return channelData.getDataList().size();
            } else {
                return Math.min(2, channelData.getDataList().size());
            }
        }
    }

    @Override
    protected View getGroupView(int groupIndex, View convertView, ViewGroup parent) {
        // Inflates and builds a holder only when no recycled view is given. A recycled view
        // carries its holder in its tag, which skips the findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.store__channel_list__group_view, null);
            mCustomGroupTitleViewHolder = new CustomGroupTitleViewHolder(convertView);
            convertView.setTag(mCustomGroupTitleViewHolder);
        } else {
            mCustomGroupTitleViewHolder = (CustomGroupTitleViewHolder) convertView
                    .getTag();
        }

        // Binding always runs, for new and recycled views alike, so no field keeps data from
        // another group.
        mCustomGroupTitleViewHolder.update(groupIndex);

        return convertView;
    }

    @Override
    protected View getChildItemView(int groupItemIndex, int spaceIndex,
            View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.store__channel_list__item_view, null);
            mCustomGroupItemViewHolder = new CustomGroupItemViewHolder(convertView);
            convertView.setTag(mCustomGroupItemViewHolder);
        } else {
            mCustomGroupItemViewHolder = (CustomGroupItemViewHolder) convertView
                    .getTag();
        }

        // spaceIndex is used directly as the index into the group's data list. getGroupSpace keeps
        // it below the number of rows shown.
        mCustomGroupItemViewHolder.update(groupItemIndex, spaceIndex);

        return convertView;
    }

    @Override
    protected void onGroupItemClick(View view, int groupIndex) {
    }

    @Override
    protected void onChildItemClick(View view, int groupIndex, int spaceIndex) {
        // Plays the video at the same index that was bound for this row. spaceIndex maps
        // one-to-one onto the data list.
        PKUtils.go2Player(getContext(),
                mChannelData.get(groupIndex).getDataList().get(spaceIndex)
                        .getVid());
    }

    /**
     * Binds one video row: cover, title, play count, publish time, device-upload marker and, on a
     * collapsed group's second row, the expand button.
     */
    public class CustomGroupItemViewHolder {
        private SimpleDraweeView videoCover; // 视频封面
        private ImageView deviceUploadView;
        private TextView videoTitle; // 视频名字
        private TextView videoPlayCount; // 视频播放次数
        private View mExpandView; // 展开按钮
        private TextView publicTime; // 发布时间

        public CustomGroupItemViewHolder(View convertView) {
            videoCover = (SimpleDraweeView) convertView
                    .findViewById(R.id.store__channel_list__item_view__cover); // 视频封面
            deviceUploadView = (ImageView) convertView
                    .findViewById(R.id.store__channel_list__item_view__upload_indicator);
            videoTitle = (TextView) convertView
                    .findViewById(R.id.store__channel_list__item_view__title); // 视频名字
            videoPlayCount = (TextView) convertView
                    .findViewById(R.id.store__channel_list__item_view__playcount);// 视频播放次数
            publicTime = (TextView) convertView
                    .findViewById(R.id.store__channel_list__item_view__publish_time);// 发布时间
            mExpandView = (View) convertView
                    .findViewById(R.id.store__channel_list__item_view__expand);
        }

        /**
         * Every field is set on every call because the view may be recycled from another group or
         * row.
         */
        public void update(int groupIndex, int spaceIndex) {

            final ChannelData channelData = mChannelData.get(groupIndex);
            List<CoverData> groupItemList = channelData.getDataList();

            videoTitle.setText(groupItemList.get(spaceIndex).getTitle());
            // The publish time is turned into a String by appending "" before PKUtils formats it.
            publicTime.setText(PKUtils.convertTime_comment(groupItemList
                    .get(spaceIndex).getPubtime() + ""));
            videoPlayCount.setText("播放: "
                    + PKUtils.convertCount(groupItemList.get(spaceIndex)
                    .getPlayCount())); // 播放次数
            videoCover.setImageURI(Uri.parse(groupItemList.get(spaceIndex)
                    .getCoverURL()));

            // The marker is shown only when getDeviceUpload() is exactly 1; any other value hides
            // it.
            if (groupItemList.get(spaceIndex).getDeviceUpload() == 1) {
                deviceUploadView.setVisibility(View.VISIBLE);
            } else {
                //如果 item View有复用 ， 必须设为GONE
                deviceUploadView.setVisibility(View.GONE);
            }

            // 未全部展开时, 只在第二项显示展开按钮
            final boolean showExpand = !channelData.isExpand() && spaceIndex == 1;

            // The listener is set only when the button is shown. A recycled view may keep an older
            // listener, but the line below sets the button to GONE in that case.
            if (showExpand) {
                mExpandView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks the group expanded and rebinds. getGroupSpace then returns the
                        // full size, for example 5 rows instead of 2, and showExpand is false on
                        // every row.
                        channelData.setExpand();
                        getAdapter().notifyItemsChanged();
                    }
                });
            }

            mExpandView.setVisibility(showExpand ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns false without any request when no account is logged in. While the account's map has
     * not been loaded, it also returns false and starts a fetch. When that fetch succeeds, it
     * rebinds the list, so the headers ask again.
     */
    private boolean isSubscribed(String uid) {
        boolean isExist = false;
        if (AccountManager.get().hasAccount()) {
            Account account = AccountManager.get().getAccount();
            Map<String, String> subscribedMap = account.getSubscribedUserMap();
            if (subscribedMap == null) {
                fetchSubscribedMap(account);
            } else {
                // Only the key matters here; the map's values are not read.
                isExist = subscribedMap.containsKey(uid);
            }
        }

        return isExist;
    }

    /**
     * The local map is changed only after the server succeeds. On error the list is rebound so the
     * rows keep showing the unchanged state. When the reply arrives there must be an account; its
     * map may not be loaded yet.
     */
    private void unSubscribeUser(final String userId) {
        // Sends the unsubscribe request for userId. Its success handler removes the id from the
        // map; its error handler leaves the map unchanged.
        YKWebStore.get().UnSubscribeUser(userId,
                new ApiWebQueryHandler<String>() {
                    @Override
                    public void onWebQueryError(String errorMsg) {
                        Logger.d("VideoDetailsView", "unSubscribeUser Error");
                        getAdapter().notifyItemsChanged();
                    }

                    @Override
                    public void onWebQueryOk(String result, boolean hasMore) {
                        Logger.d("VideoDetailsView", "unSubscribeUser ok");

                        Account account = AccountManager.get().getAccount();
                        // The map is null while not fetched yet (e.g. right after logging in at
                        // the tap); the rebind below fetches it.
                        if (account.getSubscribedUserMap() != null)
                            account.getSubscribedUserMap().remove(userId);

                        getAdapter().notifyItemsChanged();
                    }
                }
        );
    }

    /**
     * Mirrors unSubscribeUser. On success it adds userId to the loaded map with the value
     * "subscribed" and rebinds; on error it only rebinds.
     */
    private void doSubscribeUser(final String userId) {
        // Like the unsubscribe call, this needs an account when the reply arrives, but its map may
        // still be null.
        YKWebStore.get().SubscribeUser(userId,
                new ApiWebQueryHandler<String>() {
                    @Override
                    public void onWebQueryError(String errorMsg) {
                        Logger.d("VideoDetailsView", "SubscribeUser Error");
                        getAdapter().notifyItemsChanged();
                    }

                    @Override
                    public void onWebQueryOk(String result, boolean hasMore) {
                        Logger.d("VideoDetailsView", "SubscribeUser ok");

                        Account account = AccountManager.get().getAccount();
                        // Not fetched yet: left to the fetch the rebind below starts.
                        if (account.getSubscribedUserMap() != null)
                            account.getSubscribedUserMap().put(userId, "subscribed");

                        getAdapter().notifyItemsChanged();
                    }
                }
        );
    }

    /**
     * Loads the full subscribed-user map into the account passed in. On an error the map stays
     * null, so the next header bind starts another fetch.
     */
    private void fetchSubscribedMap(final Account account) {
        YKWebStore.get().FetchSubscribedUser(new ApiWebQueryHandler<Map<String, String>>() {
            @Override
            public void onWebQueryError(String errorMsg) {
            }

            @Override
            public void onWebQueryOk(Map<String, String> result, boolean hasMore) {
                account.setSubscribedUserMap(result);
                // Rebinds so the headers shown while the map was missing pick up the real state.
                getAdapter().notifyItemsChanged();
            }
        });

    }
}
