/*
 * Pages a signed-in user's collected videos into a list, twenty per request, and draws each one as
 * a video card. onLoadMoreItems starts a fetch. The fetch callback reports the server total to the
 * registered listener, adds the page length to a running size and passes the page to
 * onCollectionVideosDone. That method appends the page, advances the page index and tells the list
 * whether more remain. onClearAllItems resets the list and counters, so the next load starts again
 * from page one. deleteItem removes a video on the server and, on success, drops it locally and
 * reports the new count. The total listener must be set before any fetch or delete succeeds,
 * because both callbacks call it without a null check.
 */
package com.youku.paike.ui.personal;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.youku.androidlib.net.ApiWebQueryHandler;
import com.youku.paike.R;
import com.youku.paike.domain.account.AccountManager;
import com.youku.paike.domain.home.CoverData;
import com.youku.paike.domain.personal.CollectionVideosPo;
import com.youku.paike.ui.core.WebListView;
import com.youku.paike.utils.PKUtils;
import com.youku.paike.web.YKWebStore;

import java.util.ArrayList;

public class MyCollectionAdapter
  extends WebListView.ListAdapter
{
  private static final int COUNT = 20;
  private Context mContext;
  private CollectionVideosPo mCollectionVideosPo;
  /**
   * Running sum of page_length over every loaded page; it is compared with mTotalSize to decide
   * whether another page exists.
   */
  private int mCurrentSize;
  /**
   * Returned to the fetch handler's forceRefresh, so it decides whether the cached page is
   * bypassed; it is set only through setForceRefresh.
   */
  private boolean mForce;
  /**
   * Holder of the row bound most recently; getItemView reassigns it on every call.
   */
  PersonalVideosHolder mHolder;
  private LayoutInflater mInflater;
  /**
   * One-based page number for the next request; it advances only when a page with a non-null video
   * list arrives.
   */
  private int mPageIndex = 1;
  private int mTotalSize = 0;
  private IOnGetTotalVideos onGetTotalVideosListener;
  
  public MyCollectionAdapter(Context context)
  {
    this.mCurrentSize = 0;
    this.mCollectionVideosPo = new CollectionVideosPo();
    this.mContext = context;
    this.mInflater = LayoutInflater.from(context);
    // Starts from an empty list, so getItemCount returns 0 and the append in
    // onCollectionVideosDone has a list to add to before the first fetch.
    this.mCollectionVideosPo.setVideos(new ArrayList());
  }
  
  /**
   * Requests page mPageIndex with a page size of 20. The cache key is the account uid, so cached
   * pages are kept per user.
   */
  private void getMyCollectionVideos()
  {
    YKWebStore.get().FetchMyCollectionVideo(this.mPageIndex, 20, new ApiWebQueryHandler<CollectionVideosPo>()
    {
      public String getCacheKey()
      {
        return AccountManager.get().getAccount().getUid();
      }
      
      public boolean isCacheEnable()
      {
        return true;
      }
      
      public boolean forceRefresh()
      {
        return MyCollectionAdapter.this.mForce;
      }
      
      // A failed request ends loading with no more items; mPageIndex is unchanged, so a later load
      // asks for the same page again.
      public void onWebQueryError(String reason)
      {
        MyCollectionAdapter.this.onCollectionVideosDone(null, false);
      }
      
      public void onWebQueryOk(CollectionVideosPo collectionVideosPo, boolean hasMore)
      {
        MyCollectionAdapter.this.mTotalSize = collectionVideosPo.getTotal();
        MyCollectionAdapter.this.onGetTotalVideosListener.onTotal(PersonalTabItemView.Item.COLLECTION, MyCollectionAdapter.this.mTotalSize);
        // Example: with a total of 45, two pages of 20 give mCurrentSize 40, and 45 > 40 means
        // more remain; a third page of 5 gives 45, which is not > 45, so loading stops.
        MyCollectionAdapter.this.mCurrentSize += collectionVideosPo.getPage_length();
        // more pages remain while fewer items than the reported total have been loaded
        hasMore = MyCollectionAdapter.this.mTotalSize > MyCollectionAdapter.this.mCurrentSize;
        MyCollectionAdapter.this.onCollectionVideosDone(collectionVideosPo, hasMore);
      }
    });
  }
  
  /**
   * Only a non-null page with a non-null list is appended and moves the page index.
   * notifyLoadingDone runs in every case, so the list always leaves its loading state, even after
   * an error or when no user is signed in.
   */
  private void onCollectionVideosDone(CollectionVideosPo collectionVideosPo, boolean hasMore)
  {
    if ((collectionVideosPo != null) && (collectionVideosPo.getVideos() != null))
    {
      this.mCollectionVideosPo.getVideos().addAll(collectionVideosPo.getVideos());
      this.mPageIndex += 1;
    }
    notifyLoadingDone(hasMore);
  }
  
  /**
   * index is a position in the current local list. The item is removed locally only after the
   * server confirms. The listener then gets the size of the loaded list rather than the server
   * total: with a total of 45 and 20 loaded, deleting one reports 19.
   */
  public void deleteItem(final int index)
  {
    YKWebStore.get().UnCollectVideo(((CoverData)this.mCollectionVideosPo.getVideos().get(index)).getVid(), new ApiWebQueryHandler<String>()
    {
      public void onWebQueryError(String reason)
      {
        PKUtils.showTips(R.string.myspace__delete_video_failed);
      }
      
      public void onWebQueryOk(String result, boolean hasMore)
      {
        PKUtils.showTips(R.string.myspace__delete_video_success);
        MyCollectionAdapter.this.mCollectionVideosPo.getVideos().remove(index);
        MyCollectionAdapter.this.onGetTotalVideosListener.onTotal(PersonalTabItemView.Item.COLLECTION, MyCollectionAdapter.this.mCollectionVideosPo.getVideos().size());
        MyCollectionAdapter.this.notifyItemsChanged();
      }
    });
  }
  
  /**
   * Tapping the empty view calls adapterRefresh, so the user can retry a load that came back empty
   * or failed.
   */
  public View getEmptyView(View oldView, ViewGroup parentView)
  {
    View view = LayoutInflater.from(this.mContext).inflate(R.layout.general__web_empty_view, parentView, false);
    view.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        MyCollectionAdapter.this.adapterRefresh();
      }
    });
    return view;
  }
  
  public Object getItem(int index)
  {
    return this.mCollectionVideosPo.getVideos().get(index);
  }
  
  public int getItemCount()
  {
    return this.mCollectionVideosPo.getVideos().size();
  }
  
  public View getItemView(int index, View oldView, ViewGroup parentView)
  {
    // A recycled row is reused only if its tag holds a holder whose play-count view was found;
    // otherwise a new row is inflated and its holder is stored as the tag.
    if ((oldView == null) || (((PersonalVideosHolder)oldView.getTag()).mPlayCountView == null))
    {
      this.mHolder = new PersonalVideosHolder();
      oldView = this.mInflater.inflate(R.layout.myspace__myvideo_item_view, null);
      this.mHolder.mVideoImageView = ((SimpleDraweeView)oldView.findViewById(R.id.myspace_video_image));
      this.mHolder.mVideoDurationView = ((TextView)oldView.findViewById(R.id.myspace_video_duration));
      this.mHolder.mTitleView = ((TextView)oldView.findViewById(R.id.myspace_video_title));
      this.mHolder.mPlayCountView = ((TextView)oldView.findViewById(R.id.myspace_video_play_count));
      this.mHolder.mPraiseCountView = ((TextView)oldView.findViewById(R.id.myspace_video_praise_count));
      this.mHolder.mCommentCountView = ((TextView)oldView.findViewById(R.id.myspace_video_comment_count));
      this.mHolder.mPublishTimeView = ((TextView)oldView.findViewById(R.id.myspace_video_publish_time));
      this.mHolder.mItemCountLayout = oldView.findViewById(R.id.myspace_item_count_layout);
      oldView.setTag(this.mHolder);
    }
    else
    {
      this.mHolder = ((PersonalVideosHolder)oldView.getTag());
    }
    // index is a list position, so it must be below getItemCount. The counts are shortened with
    // convertCount and the duration is formatted as text.
    CoverData coverData = (CoverData)this.mCollectionVideosPo.getVideos().get(index);
    this.mHolder.mVideoImageView.setImageURI(Uri.parse(coverData.getCoverURL()));
    this.mHolder.mVideoDurationView.setText(PKUtils.formatDurationToString(coverData.getDuration()));
    this.mHolder.mTitleView.setText(coverData.getTitle());
    this.mHolder.mPlayCountView.setText(PKUtils.convertCount(coverData.getPlayCount()));
    this.mHolder.mPraiseCountView.setText(PKUtils.convertCount(coverData.getTotal_liked()));
    this.mHolder.mCommentCountView.setText(PKUtils.convertCount(coverData.getTotal_comment()));
    this.mHolder.mPublishTimeView.setText(PKUtils.convertTime(coverData.getPubtime()));
    // The count layout is set visible on every bind, so a recycled row is never left hidden.
    this.mHolder.mItemCountLayout.setVisibility(View.VISIBLE);
    return oldView;
  }
  
  /**
   * Clears the list and all three counters, so the next onLoadMoreItems asks for page 1 and
   * mTotalSize is taken again from that response.
   */
  protected void onClearAllItems()
  {
    this.mCollectionVideosPo.getVideos().clear();
    this.mPageIndex = 1;
    this.mCurrentSize = 0;
    this.mTotalSize = 0;
  }
  
  /**
   * suggestedCount is ignored and the page size stays at 20. Without an account, loading ends at
   * once with no request and a "not logged in" tip.
   */
  protected void onLoadMoreItems(int suggestedCount)
  {
    if (!AccountManager.get().hasAccount())
    {
      onCollectionVideosDone(null, false);
      PKUtils.showTips(R.string.myspace__not_logined);
      return;
    }
    getMyCollectionVideos();
  }
  
  /**
   * item is a list position; the video at that position is opened in the player by its vid.
   */
  public void onItemClick(int item)
  {
    PKUtils.go2Player(this.mContext, ((CoverData)getItem(item)).getVid());
  }
  
  public void setForceRefresh(boolean force)
  {
    this.mForce = force;
  }
  
  public void setOnGetTotalVideosListener(IOnGetTotalVideos listener)
  {
    this.onGetTotalVideosListener = listener;
  }
}
