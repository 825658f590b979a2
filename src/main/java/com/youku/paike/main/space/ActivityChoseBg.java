package com.youku.paike.main.space;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.framework.BaseListActivity;
import com.youku.paike.Youku;
import com.youku.paike.settings.ApiConfig;
import com.youku.paike.users.UserSession;
import com.youku.paike.widget.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

public class ActivityChoseBg extends BaseListActivity {
   public static final List<BackgroundItem> systemBackgrounds = new ArrayList();
   public static final List<BackgroundItem> userBackgrounds = new ArrayList();
   private GridView gridView;
   PullToRefreshGridView refreshGridView;
   private TextView titleView;
   private TextView confirmView;
   private RelativeLayout backLayout;
   boolean dataLoaded;
   /**
    * -1 means nothing is selected yet; finishWithSelection relies on this.
    */
   int selectedIndex = -1;


   /**
    * Without a selection the activity just finishes with no result. Otherwise it returns the
    * chosen item's id under "CHOSE_BG_PARAM" with result code -1, which is Activity.RESULT_OK.
    */
   static void finishWithSelection(ActivityChoseBg activity) {
      if(activity.selectedIndex < 0) {
         activity.finish();
      } else {
         Intent intent = new Intent();
         intent.putExtra("CHOSE_BG_PARAM", ((BackgroundItem)activity.getDataAdapter().getItems().get(activity.selectedIndex)).id);
         activity.setResult(-1, intent);
         activity.finish();
      }
   }

   static void refreshGrid(ActivityChoseBg activity) {
      activity.getAdapter().notifyDataSetChanged();
   }

   /**
    * Always returns true after setting the flag.
    */
   static boolean markDataLoaded(ActivityChoseBg activity) {
      activity.dataLoaded = true;
      return true;
   }

   @Override
   public final void bindList() {
      super.bindGridView(this.gridView, new BackgroundItemListener(this));
   }

   @Override
   public final void loadData() {
      // Loads cover images for the current session user. Both uid and uuid go into the query as
      // they are.
      String url = ApiConfig.apiDomain + "v1/common/user-space-cover-images?uid=" + UserSession.getUid() + "&uuid=" + Youku.uuid;
      super.setDataSource(url, new CoverImagesCallback(this));
   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   public void initView() {
      super.setContentView(2130903070);
      this.titleView = (TextView)super.findViewById(2131297108);
      this.titleView.setText(2131493257);
      this.confirmView = (TextView)super.findViewById(2131297110);
      this.confirmView.setText(2131493496);
      this.backLayout = (RelativeLayout)super.findViewById(2131297109);
      this.backLayout.setOnClickListener(new BackClickListener(this));
      this.refreshGridView = (PullToRefreshGridView)super.findViewById(2131296524);
      this.gridView = (GridView)this.refreshGridView.getRefreshableView();
      this.refreshGridView.setOnRefreshListener(new RefreshListener(this));
   }

   static {
      // BackgroundItem needs an owner instance. This one is built by the constructor only and is
      // never started as an activity.
      ActivityChoseBg owner = new ActivityChoseBg();
      // Each built-in background pairs a "system:" id with a drawable resource, an empty string
      // and 0.
      systemBackgrounds.add(new BackgroundItem(owner, "system:05320108503E2010670D900005211174", Integer.valueOf(2130837946), "", 0L));
      systemBackgrounds.add(new BackgroundItem(owner, "system:05320108503E2016670D900005C8A76A", Integer.valueOf(2130837947), "", 0L));
      systemBackgrounds.add(new BackgroundItem(owner, "system:05320108503E2017670D90000520A793", Integer.valueOf(2130837948), "", 0L));
      systemBackgrounds.add(new BackgroundItem(owner, "system:05320108503E2018670D9000051567ED", Integer.valueOf(2130837949), "", 0L));
   }
}
