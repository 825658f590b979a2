/*
 * One-column list of the media categories on the connected device. Each row shows the category's
 * item count and the first item's thumbnail. fetchMoreData asks HePlusStore for the media map,
 * stores it in mVideoMap and turns its keys into the list items, so row binding and clicks look up
 * each category in that map. Tapping a category pushes a VideoCategoryController page that shows
 * that category's media list.
 */
package com.youku.paike.ui.device;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.core.app.ManagedContext;
import com.app.core.app.ManagedContextBase;
import com.facebook.drawee.view.SimpleDraweeView;
import com.yk.heplus.core.DeviceManager;
import com.yk.heplus.device.Device;
import com.yk.heplus.domain.Media;
import com.yk.heplus.web.HePlusStore;
import com.youku.androidlib.net.ApiWebQueryHandler;
import com.youku.paike.PaiKeFrameFeature;
import com.youku.paike.R;
import com.youku.paike.ui.core.CustomWebListView;
import com.youku.paike.ui.core.HeaderView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 目录列表.
 */
public class VideoBrowserView extends CustomWebListView<String> {
    /**
     * Maps each category to its media, as returned by the last successful fetch. It stays null
     * until then and is replaced as a whole by each fetch.
     */
    private Map<String, List<Media>> mVideoMap;
    private Device mDevice;

    public VideoBrowserView(Context context, Device device) {
        super(context);
        mDevice = device;
        setNumColumns(1);
        setBackgroundColor(getResources().getColor(R.color.general__color__eeeeee));
        HeaderView headerView = new HeaderView(getContext());
        headerView.setCenterTitle(getResources().getString(R.string.device__shared__show_videoes));
        setTitleView(headerView);
        refresh();
    }

    @Override
    protected boolean isFetchDataFromNet() {
        return false;
    }

    @Override
    protected void onListItemClick(String category) {
        ManagedContextBase managedContext = ManagedContext.of(getContext());
        // The category's list is handed over straight from mVideoMap, so the next page shows the
        // media from the last fetch without querying again.
        VideoCategoryController browserController = new VideoCategoryController(managedContext, mDevice, category, mVideoMap.get(category));
        managedContext.queryFeature(PaiKeFrameFeature.class).pushPageSmoothly(browserController, null);
    }

    @Override
    protected void fetchMoreData(int suggestedCount) {
        // The fetch uses whichever device is connected now, not mDevice from the constructor. With
        // no connection the load completes with a null list and no more pages.
        Device device = DeviceManager.get().getConnectedDevice();
        if(device == null) {
            onFetchMoreDataDone(null, false);
        } else {
            HePlusStore.get().fetchMediaList(device, 0, new ApiWebQueryHandler<Map<String, List<Media>>>() {
                @Override
                public void onWebQueryError(String reason) {
                    onFetchMoreDataDone(null, false);
                }

                @Override
                public void onWebQueryOk(Map<String, List<Media>> result, boolean hasmore) {
                    // Categories appear in the map's own iteration order.
                    List<String> categories = new ArrayList<String>();
                    Iterator<Map.Entry<String, List<Media>>> iter = result.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, List<Media>> entry = iter.next();
                        categories.add(entry.getKey());
                    }
                    // The map is stored before onFetchMoreDataDone so that binding rows for the
                    // new categories can find their lists.
                    mVideoMap = result;
                    onFetchMoreDataDone(categories, false);
                }
            });
        }
    }

    @Override
    protected View getItemView(View oldView, ViewGroup parentView, String category, int position) {
        if(oldView == null) {
            oldView = LayoutInflater.from(getContext()).inflate(R.layout.device__video_browser_view, parentView, false);
        }
        TextView textView = (TextView)oldView.findViewById(R.id.device__video_browser_view__text);
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView)oldView.findViewById(R.id.device__video_browser_view__img);
        int itemCount = mVideoMap.get(category).size();
        // For example, a category "DCIM" holding 3 items reads "DCIM(3)".
        textView.setText(category + "(" + itemCount + ")");
        // With zero items no image URI is set, and the row shows only "name(0)".
        if(itemCount > 0) {
            simpleDraweeView.setImageURI(Uri.parse(mVideoMap.get(category).get(0).mThumbnail));
        }
        return oldView;
    }
}
