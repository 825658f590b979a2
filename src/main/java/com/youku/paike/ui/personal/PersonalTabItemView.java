/*
 * Tab cell that shows a number and a title from its inflated layout. Its nested Item enum names
 * the tabs and is the key that IOnGetTotalVideos and updateItemView use to say which count
 * changed.
 */
package com.youku.paike.ui.personal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.youku.paike.R;

public class PersonalTabItemView
  extends FrameLayout
{
  private TextView mNumView;
  private TextView mTitleView;
  
  public PersonalTabItemView(Context context)
  {
    // Delegates with null attributes, so creating the view from code and from XML both go through
    // the same inflation.
    this(context, null);
  }
  
  public PersonalTabItemView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    inflate(context, R.layout.personal__tab_item_view, this);
    this.mNumView = ((TextView)findViewById(R.id.personal__tab_item_view__num));
    this.mTitleView = ((TextView)findViewById(R.id.personal__tab_item_view__title));
  }
  
  public void setNum(String num)
  {
    this.mNumView.setText(num);
  }
  
  public void setTitle(String title)
  {
    this.mTitleView.setText(title);
  }
  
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
