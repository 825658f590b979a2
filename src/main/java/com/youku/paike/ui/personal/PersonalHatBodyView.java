/*
 * Draws the personal page header: avatar, nickname, fans and following labels, and four tiles
 * (videos, collection, devices, messages), each with a count and a red-dot badge. A tile tap maps
 * the view id to an index from 0 to 3, marks that tile selected and passes the index to the
 * OnItemClickListener. update() fills the header from the current account's detail, or resets it
 * to logged-out defaults. The setMy*Count methods and updateItemView let callers replace single
 * counts. The tile and red-dot id arrays must stay in Item enum order, because the constructor
 * pairs them by position.
 */
package com.youku.paike.ui.personal;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.youku.paike.R;
import com.youku.paike.domain.account.Account;
import com.youku.paike.domain.account.AccountDetail;
import com.youku.paike.domain.account.AccountManager;

import java.util.HashMap;
import java.util.Map;

public class PersonalHatBodyView
  extends FrameLayout
  implements View.OnClickListener
{
  /**
   * Number of Item constants (4); both id arrays must have at least this many entries for the
   * constructor loop.
   */
  private final int ITEM_SIZE = Item.size();
  private final RelativeLayout[] mItemLayouts;
  private final int[] mItemLayoutIds = { R.id.myspace__myvideo_layout, R.id.myspace__mycollection_layout, R.id.myspace__mydevice_layout, R.id.myspace__mymessage_layout };
  private final TextView mMyCollectionCountView;
  private final TextView mMyDeviceCountView;
  private final TextView mMyMessageCountView;
  private final TextView mMyVideoCountView;
  /**
   * Maps each Item to its red-dot view, so showRedPoint can find a badge by enum value.
   */
  private final Map<Item, View> mItemRedPointMap = new HashMap();
  private final int[] mRedPointIds = { R.id.myspace__myvideo_redpoint, R.id.myspace__mycollection_redpoint, R.id.myspace__mydevice_redpoint, R.id.myspace__mymessage_redpoint };
  private final View[] mRedPoints;
  private final TextView mAttentionView;
  private final Context mContext;
  /**
   * -1 means no tile has been selected yet.
   */
  private int mCurIndex = -1;
  private final TextView mFansView;
  private final TextView mNickView;
  private OnItemClickListener mOnItemClickListener;
  private final View mRoot;
  private final SimpleDraweeView mUserIconView;
  
  public PersonalHatBodyView(Context context)
  {
    super(context);
    this.mContext = context;
    this.mRoot = LayoutInflater.from(context).inflate(R.layout.myspace__account_view, this);
    this.mUserIconView = ((SimpleDraweeView)this.mRoot.findViewById(R.id.myspace__usericon));
    this.mNickView = ((TextView)this.mRoot.findViewById(R.id.myspace__nick));
    this.mFansView = ((TextView)this.mRoot.findViewById(R.id.myspace__fans_text));
    this.mAttentionView = ((TextView)this.mRoot.findViewById(R.id.myspace__attention_text));
    this.mMyVideoCountView = ((TextView)this.mRoot.findViewById(R.id.myspace__myvideo_count_text));
    this.mMyCollectionCountView = ((TextView)this.mRoot.findViewById(R.id.myspace__mycollection_count_text));
    this.mMyDeviceCountView = ((TextView)this.mRoot.findViewById(R.id.myspace__mydevice_count_text));
    this.mMyMessageCountView = ((TextView)this.mRoot.findViewById(R.id.myspace__mymessage_count_text));
    this.mRoot.findViewById(R.id.myspace__myvideo_layout).setOnClickListener(this);
    this.mRoot.findViewById(R.id.myspace__mycollection_layout).setOnClickListener(this);
    this.mRoot.findViewById(R.id.myspace__mydevice_layout).setOnClickListener(this);
    this.mRoot.findViewById(R.id.myspace__mymessage_layout).setOnClickListener(this);
    this.mRedPoints = new View[this.ITEM_SIZE];
    this.mItemLayouts = new RelativeLayout[this.ITEM_SIZE];
    Item[] items = Item.values();
    int i = 0;
    // Pairs entries by position: for i = 1, COLLECTION gets the mycollection red dot and the
    // mycollection layout.
    while (i < this.ITEM_SIZE)
    {
      this.mRedPoints[i] = this.mRoot.findViewById(this.mRedPointIds[i]);
      this.mItemRedPointMap.put(items[i], this.mRedPoints[i]);
      this.mItemLayouts[i] = ((RelativeLayout)this.mRoot.findViewById(this.mItemLayoutIds[i]));
      i += 1;
    }
  }
  
  public int getCurItemIndex()
  {
    return this.mCurIndex;
  }
  
  public void onClick(View v)
  {
    // Tile ids map to indexes in Item order: 0 VIDEO, 1 COLLECTION, 2 DEVICE, 3 MESSAGE.
    int index = -1;
    switch (v.getId())
    {
    case R.id.myspace__myvideo_layout:
      index = 0;
      break;
    case R.id.myspace__mycollection_layout:
      index = 1;
      break;
    case R.id.myspace__mydevice_layout:
      index = 2;
      break;
    case R.id.myspace__mymessage_layout:
      index = 3;
      break;
    default:
      break;
    }
    setCurItemIndex(index);
    performClick(index);
  }
  
  /**
   * Fires the item listener without changing the selection, so callers can trigger it from code;
   * it does nothing if no listener is set.
   */
  public void performClick(int index)
  {
    if (this.mOnItemClickListener != null) {
      this.mOnItemClickListener.onItemClick(index);
    }
  }
  
  /**
   * index must be between 0 and ITEM_SIZE - 1. Repeating the current index does nothing; otherwise
   * every tile is deselected before the new one is selected, so at most one tile is selected.
   */
  public void setCurItemIndex(int index)
  {
    if (this.mCurIndex == index) {
      return;
    }
    this.mCurIndex = index;
    int size = this.ITEM_SIZE;
    int i = 0;
    while (i < size)
    {
      this.mItemLayouts[i].setSelected(false);
      i += 1;
    }
    this.mItemLayouts[this.mCurIndex].setSelected(true);
  }
  
  public void setMyCollectionCount(String count)
  {
    this.mMyCollectionCountView.setText(count);
  }
  
  public void setMyDeviceCount(String count)
  {
    this.mMyDeviceCountView.setText(count);
  }
  
  public void setMyMessageCount(String count)
  {
    this.mMyMessageCountView.setText(count);
  }
  
  public void setMyVideoCount(String count)
  {
    this.mMyVideoCountView.setText(count);
  }
  
  /**
   * Overrides View.setOnClickListener: the listener goes on the header's child views (avatar,
   * fans, following, edit, setting, nickname) instead of this FrameLayout. A null listener is
   * ignored.
   */
  public void setOnClickListener(View.OnClickListener listener)
  {
    if ((listener == null) || (this.mRoot == null)) {
      return;
    }
    this.mRoot.findViewById(R.id.myspace__usericon_layout).setOnClickListener(listener);
    this.mRoot.findViewById(R.id.myspace__fans_text).setOnClickListener(listener);
    this.mRoot.findViewById(R.id.myspace__attention_text).setOnClickListener(listener);
    this.mRoot.findViewById(R.id.myspace__edit_text).setOnClickListener(listener);
    this.mRoot.findViewById(R.id.myspace__setting_text).setOnClickListener(listener);
    this.mNickView.setOnClickListener(listener);
  }
  
  public void setOnItemClickListener(OnItemClickListener listener)
  {
    this.mOnItemClickListener = listener;
  }
  
  public void showFansRedPoint(boolean shown)
  {
    if (this.mRoot != null) {
      // 0 and 8 are View.VISIBLE and View.GONE.
      this.mRoot.findViewById(R.id.myspace_fans_redpoint).setVisibility(shown ? 0 : 8);
    }
  }
  
  public void showRedPoint(Item item, boolean shown)
  {
    // An item with no red-dot entry in the map is ignored.
    View redPoint = (View)this.mItemRedPointMap.get(item);
    if (redPoint != null) {
      redPoint.setVisibility(shown ? 0 : 8);
    }
  }
  
  /**
   * When logged out, the fans and following labels show their bare format strings, and only the
   * video and collection counts are reset to "0"; device and message counts are kept. When logged
   * in, the raw counts are appended after two spaces.
   */
  public void update()
  {
    Account account = AccountManager.get().getAccount();
    if ((account == null) || (account.getAccountDetail() == null))
    {
      GenericDraweeHierarchy hierarchy = this.mUserIconView.getHierarchy();
      hierarchy.setPlaceholderImage(R.drawable.myspace__usericon_default);
      this.mUserIconView.setHierarchy(hierarchy);
      this.mUserIconView.setImageURI((Uri)null);
      this.mNickView.setText(this.mContext.getString(R.string.myspace__unlogin));
      this.mFansView.setText(this.mContext.getString(R.string.myspace__fans));
      this.mAttentionView.setText(this.mContext.getString(R.string.myspace__attention));
      this.mMyVideoCountView.setText("0");
      this.mMyCollectionCountView.setText("0");
      return;
    }
    AccountDetail detail = account.getAccountDetail();
    this.mUserIconView.setImageURI(Uri.parse(detail.getProfile_image_url().getBig()));
    this.mNickView.setText(detail.getName());
    this.mFansView.setText(this.mContext.getString(R.string.myspace__fans) + "  " + detail.getFollowers_count());
    this.mAttentionView.setText(this.mContext.getString(R.string.myspace__attention) + "  " + detail.getFriends_count());
    this.mMyVideoCountView.setText(detail.getStatuses_count() + "");
    this.mMyCollectionCountView.setText(detail.getFavourites_count() + "");
  }
  
  /**
   * Takes PersonalTabItemView.Item, not this class's Item. Only VIDEO and COLLECTION are updated;
   * other values are ignored.
   */
  public void updateItemView(PersonalTabItemView.Item item, String value)
  {
    switch (item)
    {
    case VIDEO:
      this.mMyVideoCountView.setText(value);
      break;
    case COLLECTION:
      this.mMyCollectionCountView.setText(value);
      break;
    default:
      break;
    }
  }
  
  /**
   * Receives the tile index from onClick or performClick; this includes -1 if the tapped view's id
   * matched no tile.
   */
  static abstract interface OnItemClickListener
  {
    public abstract void onItemClick(int index);
  }
  
  /**
   * Constant order must match mItemLayoutIds and mRedPointIds, because the constructor pairs them
   * by ordinal.
   */
  static enum Item
  {
    VIDEO,  COLLECTION,  DEVICE,  MESSAGE;
    
    private Item() {}
    
    static int size()
    {
      return values().length;
    }
  }
}
