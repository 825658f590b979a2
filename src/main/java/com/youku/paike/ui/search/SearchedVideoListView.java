/*
 * Fills a paged list with video search results. fetchMoreData asks YKWebStore for one page of up
 * to 25 items using the stored keyword, order field and day limit, and the callback hands the
 * items to the base list through onFetchMoreDataDone. Running counters of fetched and total
 * results decide whether another page is offered. Each reply, successful or failed, reports a
 * total to the finish listener. getItemView binds each CoverData to a recycled row, and a row
 * click passes the item's vid to VideoInfoUtils.startVideoInfo.
 */
package com.youku.paike.ui.search;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.youku.androidlib.net.ApiWebQueryHandler;
import com.youku.paike.R;
import com.youku.paike.domain.home.CoverData;
import com.youku.paike.domain.search.SearchedVideosBean;
import com.youku.paike.ui.core.CustomWebListView;
import com.youku.paike.utils.PKUtils;
import com.youku.paike.utils.VideoInfoUtils;
import com.youku.paike.web.YKWebStore;

/**
 * Paged list of search results for one keyword, order field and time limit. Set them, and the
 * finish listener, before refresh() so the first fetch queries the right terms.
 */
public class SearchedVideoListView extends CustomWebListView<CoverData> {
    /**
     * Page size requested on every fetch.
     */
    private static final int PAGE_COUNT = 25;
    private LayoutInflater mInflater;
    /**
     * Holder of the row being bound; it is overwritten on each getItemView call and is only read
     * within that call.
     */
    ViewHolder holder;
    private String mKeyWord;
    private String mOrderField;
    /**
     * Day limit passed through to the search; it stays 0 until setLimitDate is called.
     */
    private int mLimitDate;
    private Context mContext;
    /**
     * Sum of the page sizes reported so far, compared with mTotalSize to decide whether more pages
     * exist.
     */
    private int mCurrentSize;
    private int mTotalSize;

    private OnSearchFinishedListener mOnSearchFinishedListener;

    public void setmOnSearchFinishedListener(OnSearchFinishedListener mOnSearchFinishedListener) {
        this.mOnSearchFinishedListener = mOnSearchFinishedListener;
    }

    public SearchedVideoListView(Context context) {
        super(context);
        init(context);
    }

    public SearchedVideoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    public void setKeyWord(String keyword) {
        mKeyWord = keyword;
    }

    public void setOrderField(String orderField) {
        mOrderField = orderField;
    }

    public void setLimitDate(int days) {
        mLimitDate = days;
    }

    @Override
    protected void onListItemClick(CoverData video) {
        goToPlay(video.getVid());
    }

    @Override
    protected void onClearAllItems() {
        super.onClearAllItems();
        // The counters restart with the list, so a new query does not inherit the previous query's
        // progress.
        mCurrentSize = 0;
        mTotalSize = 0;
    }

    @Override
    protected void fetchMoreData(int pageIndex) {
        YKWebStore.get().SearchVideos(mKeyWord, pageIndex, PAGE_COUNT, mOrderField, mLimitDate, new ApiWebQueryHandler<SearchedVideosBean>() {

            @Override
            public void onWebQueryError(String msg) {
                PKUtils.showTips(SearchedVideoListView.this.getContext().getString(R.string.search__failed));
                // Reports zero results, then passes no items with hasMore false so the list stops
                // paging after a failed query. The listener is called without a null check, so it
                // has to be set before any fetch returns.
                mOnSearchFinishedListener.onFinish(0);
                SearchedVideoListView.this.onFetchMoreDataDone(null, false);
            }

            @Override
            public void onWebQueryOk(SearchedVideosBean searchedVideos, boolean hasmore) {
                // The total comes from the server, and the count grows by each page's reported
                // size rather than by the number of items received. With a total of 60, the count
                // is 25 after page 1 and 60 > 25 keeps paging. After page 3 the count is 75 and
                // paging stops.
                mCurrentSize += searchedVideos.getPagesize();
                mTotalSize = searchedVideos.getTotal();
                mOnSearchFinishedListener.onFinish(mTotalSize);
                SearchedVideoListView.this.onFetchMoreDataDone(searchedVideos.getData(), mTotalSize > mCurrentSize);

            }
        });
    }

    @Override
    protected View getItemView(View convertView, ViewGroup parent, CoverData item, int index) {
        // A new row is inflated only when no recycled view is offered. Its looked-up views are
        // cached in a ViewHolder stored as the view's tag, and recycled rows get the holder back
        // from that tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.search__list_video_item_layout, null);
            holder = new ViewHolder();
            holder.video_thumbnail = (SimpleDraweeView) convertView.findViewById(R.id.image_avatar);
            holder.text_title = (TextView) convertView.findViewById(R.id.text_title);
            holder.text_create_time = (TextView) convertView.findViewById(R.id.text_create_time);
            holder.text_total_play = (TextView) convertView.findViewById(R.id.text_play_time);
            holder.text_total_comment = (TextView) convertView.findViewById(R.id.text_comment_time);
            holder.text_total_praise = (TextView) convertView.findViewById(R.id.text_praise_time);
            holder.topDivider = (TextView) convertView.findViewById(R.id.divide_top);
            holder.text_user_name = (TextView) convertView.findViewById(R.id.text_user_name);
            holder.text_video_time = (TextView) convertView.findViewById(R.id.video_time);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // show the first divider top
        holder.topDivider.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        holder.video_thumbnail.setImageURI(Uri.parse(item.getCoverURL()));
        holder.text_title.setText(item.getTitle());
        holder.text_create_time.setText(PKUtils.convertTime(item.getPubtime()));

        // Counts and the publish time go through PKUtils formatters before display.
        holder.text_total_play.setText(PKUtils.convertCount(item.getPlayCount()));
        holder.text_total_comment.setText(PKUtils.convertCount(item.getTotal_comment()));
        holder.text_total_praise.setText(PKUtils.convertCount(item.getTotal_liked()));

        holder.text_user_name.setText(item.getUser_name());
        holder.text_video_time.setText(PKUtils.formatDurationToString(item.getDuration()));
        return convertView;
    }

    private void goToPlay(String vid) {
        // Items without a vid are ignored on click.
        if (vid != null) {
            VideoInfoUtils.startVideoInfo(getContext(), vid);
        }
    }

    /**
     * Called with the total result count after each successful page, and with 0 after a failed
     * fetch.
     */
    public interface OnSearchFinishedListener{
        public void onFinish(int videoCount);
    }

    static class ViewHolder {
        public TextView text_create_time;
        public TextView text_title;
        public TextView text_total_play;
        public TextView text_total_comment;
        public TextView text_total_praise;
        public SimpleDraweeView video_thumbnail;
        public TextView topDivider;
        public TextView text_user_name;
        public TextView text_video_time;
    }
}
