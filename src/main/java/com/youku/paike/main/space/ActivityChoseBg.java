/*
 * Lets the user pick a space background from a pull-to-refresh grid and hands the chosen id back
 * to the calling screen. loadData requests the user's uploaded cover images. CoverImagesCallback
 * puts the four built-in backgrounds first and the uploaded ones after them into the adapter's
 * items, and BackgroundItemListener draws each item as a cell. Tapping a cell stores its position
 * in selectedIndex and redraws the grid; the confirm area in the title bar then calls
 * finishWithSelection, which returns the id at that position. systemBackgrounds and
 * userBackgrounds are static, so every instance shares them.
 */
package com.youku.paike.main.space;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.youku.framework.BaseListActivity;
import com.youku.framework.ImageOptions;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.settings.ApiConfig;
import com.youku.paike.users.UserSession;
import com.youku.paike.utils.DimenUtils;
import com.youku.paike.widget.pulltorefresh.PullToRefreshGridView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ActivityChoseBg extends BaseListActivity {
   /**
    * Built-in backgrounds, filled once by the static initializer below. parse and onLoaded copy
    * them to the front of the list, so whenever they are present they hold positions 0 to 3.
    */
   public static final List<BackgroundItem> systemBackgrounds = new ArrayList();
   /**
    * The uploaded backgrounds from the latest response. parse clears and refills it on each load,
    * so a pull-to-refresh doesn't pile up duplicates.
    */
   public static final List<BackgroundItem> userBackgrounds = new ArrayList();
   private GridView gridView;
   PullToRefreshGridView refreshGridView;
   private TextView titleView;
   private TextView confirmView;
   private RelativeLayout backLayout;
   boolean dataLoaded;
   /**
    * Position in the adapter's items of the tapped cell, or -1 while nothing is tapped. getView
    * compares it with each cell's position to draw the highlight.
    */
   int selectedIndex = -1;


   /**
    * With no selection it just finishes, so the caller gets the activity's default
    * RESULT_CANCELED. Otherwise it returns RESULT_OK with the chosen id under "CHOSE_BG_PARAM".
    */
   static void finishWithSelection(ActivityChoseBg activity) {
      if(activity.selectedIndex < 0) {
         activity.finish();
      } else {
         Intent intent = new Intent();
         // The index is read against the current items. With the four built-ins first,
         // selectedIndex 5 returns the id of the second uploaded background.
         intent.putExtra("CHOSE_BG_PARAM", ((BackgroundItem)activity.getDataAdapter().getItems().get(activity.selectedIndex)).id);
         activity.setResult(Activity.RESULT_OK, intent);
         activity.finish();
      }
   }

   static void refreshGrid(ActivityChoseBg activity) {
      activity.getAdapter().notifyDataSetChanged();
   }

   /**
    * Always returns true; the caller here ignores the value.
    */
   static boolean markDataLoaded(ActivityChoseBg activity) {
      activity.dataLoaded = true;
      return true;
   }

   @Override
   public final void bindList() {
      // Uses gridView, which initView assigns, so initView must have run before the list is bound.
      super.bindGridView(this.gridView, new BackgroundItemListener(this));
   }

   @Override
   public final void loadData() {
      // The query carries the session uid and the device uuid; the response goes through
      // CoverImagesCallback.parse and then onLoaded.
      String url = ApiConfig.apiDomain + "v1/common/user-space-cover-images?uid=" + UserSession.getUid() + "&uuid=" + Youku.uuid;
      super.setDataSource(url, new CoverImagesCallback(this));
   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   public void initView() {
      super.setContentView(R.layout.space_activity_chose_bg);
      this.titleView = (TextView)super.findViewById(R.id.space_title_text);
      this.titleView.setText(R.string.space_chose_bg_title);
      this.confirmView = (TextView)super.findViewById(R.id.space_title_right_text);
      this.confirmView.setText(R.string.space_confirm);
      // backLayout is the right-hand title area that holds the confirm text; tapping it ends the
      // screen through finishWithSelection.
      this.backLayout = (RelativeLayout)super.findViewById(R.id.space_title_right_layout);
      this.backLayout.setOnClickListener(new BackClickListener(this));
      this.refreshGridView = (PullToRefreshGridView)super.findViewById(R.id.space_bg_grid);
      this.gridView = (GridView)this.refreshGridView.getRefreshableView();
      this.refreshGridView.setOnRefreshListener(new RefreshListener(this));
   }

   static {
      ActivityChoseBg owner = new ActivityChoseBg();
      // Each built-in has an empty url and time 0, so getView always draws it from its drawable.
      systemBackgrounds.add(new BackgroundItem(owner, "system:05320108503E2010670D900005211174", Integer.valueOf(R.drawable.space_bg_system_1), "", 0L));
      systemBackgrounds.add(new BackgroundItem(owner, "system:05320108503E2016670D900005C8A76A", Integer.valueOf(R.drawable.space_bg_system_2), "", 0L));
      systemBackgrounds.add(new BackgroundItem(owner, "system:05320108503E2017670D90000520A793", Integer.valueOf(R.drawable.space_bg_system_3), "", 0L));
      systemBackgrounds.add(new BackgroundItem(owner, "system:05320108503E2018670D9000051567ED", Integer.valueOf(R.drawable.space_bg_system_4), "", 0L));
   }

   /**
    * A selectable background: a built-in one has a local drawable, an uploaded one has an image
    * URL; id is the value returned when it is chosen.
    */
   public static class BackgroundItem implements ListItem {
      private static final long serialVersionUID = 1L;
      public String id;
      public Integer drawableId;
      public String url;
      /**
       * Creation time from the response's create_time; 0 for built-ins and when the field is
       * missing.
       */
      public long time;

      /** owner: screen listing this background (built-in: a placeholder made at class init). */
      BackgroundItem(ActivityChoseBg owner, String id, Integer drawableId, String url, long time) {
         this.id = id;
         this.drawableId = drawableId;
         this.url = url;
         this.time = time;
      }
   }

   /** One grid cell: a square background image; the selected cell gets a highlighted border. */
   static class BackgroundItemListener extends ListDataProvider {
      final ActivityChoseBg activity;

      BackgroundItemListener(ActivityChoseBg activity) {
         this.activity = activity;
      }

      @Override
      public View getView(final int position, Object item, View convertView, ViewGroup parent) {
         ImageView imageView = convertView instanceof ImageView ? (ImageView)convertView : new ImageView(activity);
         // Cell height is a third of the grid's width. Before the grid is measured its width is 0,
         // so 100 dp is used instead. Example: a 1080 px wide grid gives 360 px tall cells.
         int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : DimenUtils.dp2px(100);
         imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
         imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
         int padding = DimenUtils.dp2px(3);
         // The 3 dp padding leaves a margin where the background colour shows through. That margin
         // draws the orange border on the selected cell and nothing on the others.
         imageView.setPadding(padding, padding, padding, padding);
         imageView.setBackgroundColor(position == activity.selectedIndex ? Color.rgb(255, 138, 0) : Color.TRANSPARENT);
         BackgroundItem background = (BackgroundItem)item;
         // A non-zero drawableId marks a built-in; uploaded items have a null drawableId and load
         // from their url.
         if(background.drawableId != null && background.drawableId.intValue() != 0) {
            imageView.setImageResource(background.drawableId.intValue());
         } else if(ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(background.url, imageView, ImageOptions.getDisplayOptions());
         }
         imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // position is the one captured when this view was bound. The grid redraw moves the
               // highlight from the old cell to the new one.
               activity.selectedIndex = position;
               refreshGrid(activity);
            }
         });
         return imageView;
      }
   }

   /**
    * Background list response: built-in backgrounds first, then the user's uploaded ones (id, url
    * and create_time in results). If nothing is loaded, only the built-in ones are listed.
    */
   static class CoverImagesCallback extends DataSourceHandler {
      final ActivityChoseBg activity;

      CoverImagesCallback(ActivityChoseBg activity) {
         this.activity = activity;
      }

      @Override
      public void parse(List<Object> items, JSONObject json, Class<?> itemType) {
         // Built-ins go in first so their positions stay fixed at 0 to 3, ahead of the uploaded
         // items.
         items.addAll(systemBackgrounds);
         userBackgrounds.clear();
         JSONArray results = json.optJSONArray("results");
         // A response without a "results" array skips the loop and leaves only the built-ins;
         // entries that are not objects are skipped.
         for(int i = 0; results != null && i < results.length(); i++) {
            JSONObject result = results.optJSONObject(i);
            if(result != null) {
               // optString and optLong fill a missing id or url with "" and a missing create_time
               // with 0.
               userBackgrounds.add(new BackgroundItem(activity, result.optString("id"), null, result.optString("url"),
                     result.optLong("create_time")));
            }
         }
         items.addAll(userBackgrounds);
      }

      @Override
      public void onLoaded(boolean success) {
         // Runs whether or not the load succeeded; success is not read.
         markDataLoaded(activity);
         List<Object> items = activity.getDataAdapter().getItems();
         // When parse added nothing, for example after a failed request, the built-ins are put in
         // so the grid still offers them.
         if(items.isEmpty()) {
            items.addAll(systemBackgrounds);
         }
         // Ends the pull-to-refresh indicator before redrawing with the new items.
         activity.refreshGridView.onRefreshComplete();
         refreshGrid(activity);
      }
   }

   /** OK on the right of the title bar: returns with the selected background. */
   static class BackClickListener implements View.OnClickListener {
      final ActivityChoseBg activity;

      BackClickListener(ActivityChoseBg activity) {
         this.activity = activity;
      }

      @Override
      public void onClick(View v) {
         finishWithSelection(activity);
      }
   }

   /** Pull to refresh: reloads the background list. */
   static class RefreshListener implements PullToRefreshGridView.OnRefreshListener {
      final ActivityChoseBg activity;

      RefreshListener(ActivityChoseBg activity) {
         this.activity = activity;
      }

      @Override
      public void onRefresh() {
         // With no data provider there is nothing to reload, so the indicator is stopped at once
         // instead of spinning.
         if(activity.getDataProvider() != null) {
            activity.refresh();
         } else {
            activity.refreshGridView.onRefreshComplete();
         }
      }
   }
}
