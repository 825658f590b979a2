/*
 * Builds the store home page: a two-column grouped list of recommended videos under a
 * StoreHomeHatView banner area. Each fetchData refreshes the hat, then replaces mRecommendDatas
 * with the returned categories. Each category becomes one group, and every video in its data list
 * becomes a child cell. Tapping a group title opens the brands page; tapping a video plays it.
 */
package com.youku.paike.ui.store;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.core.app.ManagedContext;
import com.app.core.app.ManagedContextBase;
import com.facebook.drawee.view.SimpleDraweeView;
import com.youku.androidlib.net.ApiWebQueryHandler;
import com.youku.paike.PaiKeFrameFeature;
import com.youku.paike.R;
import com.youku.paike.domain.home.CoverData;
import com.youku.paike.domain.home.RecommendData;
import com.youku.paike.ui.core.GroupWebListView;
import com.youku.paike.ui.core.HeaderView;
import com.youku.paike.utils.PKUtils;
import com.youku.paike.web.YKWebStore;

import java.util.List;

public class StoreHomeView extends GroupWebListView {

    /**
     * Null before the first load and after a failed one. getGroupNum then returns 0 and no cells
     * are built.
     */
    private List<RecommendData> mRecommendDatas;

    private CustomGroupTitleViewHolder mCustomGroupTitleViewHolder;
    private CustomGroupItemViewHolder mCustomGroupItemViewHolder;

    /**
     * Holds only the group title text, stored in each header view's tag.
     */
    static class CustomGroupTitleViewHolder {
        TextView tvGroupName;
    }

    LayoutInflater mInflater;
    private StoreHomeHatView mHatView;

    public StoreHomeView(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);

        HeaderView headerView = new HeaderView(getContext());
        headerView.setCenterTitle(getResources().getString(R.string.surfing__anchor_view__store));
        headerView.setOnBackRes(R.drawable.general__header_view__logo);
        // The header's back slot shows the logo, and its listener returns true for every press.
        headerView.setOnBackListener(new HeaderView.OnBackListener() {
            @Override
            public boolean onBack() {
                return true;
            }
        });
        // Two columns, so the child cells of a group are laid out two per row.
        setNumColumns(2);
        setTitleView(headerView);

        mHatView = new StoreHomeHatView(getContext());

        setHatBodyView(mHatView);
        setBackgroundColor(Color.WHITE);
    }

    /**
     * pageIndex is not passed on: every fetch reloads the full category list and replaces the old
     * one instead of appending.
     */
    @Override
    protected void fetchData(int pageIndex) {
        mHatView.refresh();
        YKWebStore
                .get()
                .FetchStoreRecommendCategories(
                        new ApiWebQueryHandler<List<RecommendData>>() {
                            @Override
                            public void onWebQueryError(String errorMsg) {
                                // A failed load clears the list, so the page shows no groups
                                // rather than stale data.
                                mRecommendDatas = null;
                                onFetchDateDone();
                            }

                            @Override
                            public void onWebQueryOk(List<RecommendData> result,
                                                     boolean hasMore) {

                                mRecommendDatas = result;

                                onFetchDateDone();
                            }
                        });
    }


    @Override
    protected int getGroupNum() {
        return mRecommendDatas == null ? 0 : mRecommendDatas.size();
    }

    @Override
    protected int getGroupSpace(int groupIndex) {
        // Every video in a category is shown; groups here do not collapse.
        return mRecommendDatas == null ? 0
                : mRecommendDatas.get(groupIndex).getDataList().size();
    }

    @Override
    protected View getGroupView(int groupIndex, View convertView, ViewGroup parent) {
        if (convertView == null) {
            mCustomGroupTitleViewHolder = new CustomGroupTitleViewHolder();

            convertView = mInflater.inflate(
                    R.layout.store__share_list__group_view, null);

            // The title view is looked up once per inflated header. Recycled headers reuse it from
            // the tag.
            mCustomGroupTitleViewHolder.tvGroupName = (TextView) (convertView
                    .findViewById(R.id.channel_group_name));

            convertView.setTag(mCustomGroupTitleViewHolder);
        } else {
            mCustomGroupTitleViewHolder = (CustomGroupTitleViewHolder) convertView
                    .getTag();
        }

        mCustomGroupTitleViewHolder.tvGroupName
                .setText(mRecommendDatas.get(groupIndex).getName());

        return convertView;

    }

    @Override
    protected View getChildItemView(int groupIndex, int childIndex, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.store__share_list__item_view, null);
            mCustomGroupItemViewHolder = new CustomGroupItemViewHolder(
                    convertView);

            convertView.setTag(mCustomGroupItemViewHolder);
        } else {
            mCustomGroupItemViewHolder = (CustomGroupItemViewHolder) convertView
                    .getTag();
        }
        mCustomGroupItemViewHolder.update(groupIndex, childIndex);

        // Even child indexes get 5dp left padding and odd ones get 5dp right padding; for example,
        // index 2 gets left and index 3 gets right. Each branch sets all four sides, so a recycled
        // cell loses its earlier padding.
        if (childIndex % 2 == 0) {
            convertView.setPadding(PKUtils.dip2px(5), 0, 0, 0);
        } else {
            convertView.setPadding(0, 0, PKUtils.dip2px(5), 0);
        }

        return convertView;
    }

    /**
     * Every group title opens the same brands page; the position is not used.
     */
    @Override
    protected void onGroupItemClick(View view, int position) {

        ManagedContextBase context = (ManagedContextBase) ManagedContext
                .of(getContext());

        StoreBrandsController controller = new StoreBrandsController(context);

        PaiKeFrameFeature feature = (PaiKeFrameFeature) context
                .queryFeature(PaiKeFrameFeature.class);
        feature.pushPageSmoothly(controller, null);


    }

    @Override
    protected void onChildItemClick(View view, int groupIndex, int childIndex) {
        // The child index maps one-to-one onto the group's data list, the same index used when
        // binding the cell.
        PKUtils.go2Player(getContext(), mRecommendDatas.get(groupIndex)
                .getDataList().get(childIndex).getVid());

    }

    /**
     * Binds one video cell. Every view is set on each call, because cells are recycled across
     * groups.
     */
    public class CustomGroupItemViewHolder {
        private SimpleDraweeView videoCover; // 视频封面
        private ImageView deviceUploadView;
        private TextView videoSubTitle; // 视频副标题 时间副标题 或者其他
        private TextView videoDuration; // 视频时长
        private TextView videoTitle; // 视频名字
        private TextView videoPlayCount; // 视频播放次数

        public CustomGroupItemViewHolder(View convertView) {
            videoCover = (SimpleDraweeView) convertView
                    .findViewById(R.id.video_cover); // 视频封面
            deviceUploadView = (ImageView) convertView
                    .findViewById(R.id.device_upload_indicator);
            videoSubTitle = (TextView) convertView.findViewById(R.id.video_desc); // 副标题
            videoDuration = (TextView) convertView
                    .findViewById(R.id.video_duration); // 视频时长
            videoTitle = (TextView) convertView.findViewById(R.id.video_title); // 视频名字
            videoPlayCount = (TextView) convertView
                    .findViewById(R.id.video_playcount);// 视频播放次数
        }

        public void update(int groupIndex, int childIndex) {

            List<RecommendData> recommendDataList = StoreHomeView.this.mRecommendDatas;

            List<CoverData> groupItemList = recommendDataList.get(groupIndex)
                    .getDataList();

            videoTitle.setText(groupItemList.get(childIndex)
                    .getTitle());
            String videoSubTitleStr = groupItemList.get(childIndex)
                    .getSubtitle();
            // Both null and the literal text "null" hide the subtitle. INVISIBLE keeps its space,
            // so cells with and without a subtitle stay the same height.
            if (videoSubTitleStr == null || videoSubTitleStr.equals("null")) {
                videoSubTitle.setVisibility(View.INVISIBLE);
            } else {
                videoSubTitle.setText(videoSubTitleStr);
                videoSubTitle.setVisibility(View.VISIBLE);
            }

            videoPlayCount.setText("播放: "
                    + PKUtils.convertCount(groupItemList.get(childIndex)
                    .getPlayCount())); // 播放次数

            // The duration is formatted by PKUtils before it is shown.
            videoDuration.setText(PKUtils.formatDurationToString(groupItemList
                    .get(childIndex).getDuration()));

            videoCover.setImageURI(Uri.parse(groupItemList.get(childIndex)
                    .getCoverURL()));

            // The device-upload marker shows only when the value is exactly 1.
            if (groupItemList.get(childIndex).getDeviceUpload() == 1) {
                deviceUploadView.setVisibility(View.VISIBLE);
            } else {
                //如果 item View有复用 ， 必须设为GONE
                deviceUploadView.setVisibility(View.GONE);
            }

        }
    }

}
