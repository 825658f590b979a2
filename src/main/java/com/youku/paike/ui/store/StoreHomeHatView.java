/*
 * Shows the header above the store home list: a banner carousel and a horizontal row of
 * recommended user icons. refresh loads both with two independent requests. A successful banner
 * load also stores the banners in mStoreBanners, which the banner click handler reads. Tapping a
 * banner pushes a WebController for that banner's HTML URI. Tapping the icon row or the rest of
 * the view pushes StoreChannelController.
 */
package com.youku.paike.ui.store;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.app.core.app.ManagedContext;
import com.app.core.app.ManagedContextBase;
import com.app.ui.utils.UiUtils;
import com.app.ui.view.LinearScrollView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.youku.androidlib.net.ApiWebQueryHandler;
import com.youku.androidlib.utils.Logger;
import com.youku.paike.PaiKeFrameFeature;
import com.youku.paike.R;
import com.youku.paike.domain.account.AccountIcon;
import com.youku.paike.domain.store.StoreBanner;
import com.youku.paike.ui.banner.BannerView;
import com.youku.paike.ui.banner.ImagePagerAdapter;
import com.youku.paike.web.YKWebStore;

import java.util.List;

public class StoreHomeHatView extends FrameLayout {
    private BannerView mBannerView;
    private LinearScrollView mPicsView;

    public StoreHomeHatView(Context context) {
        super(context);
        inflate(context, R.layout.store__home_hat_view, this);
        mBannerView = (BannerView) findViewById(R.id.store__home_hat_view__banner);
        // Hides the banner's play icon.
        mBannerView.findViewById(R.id.banner_play_icon).setVisibility(View.GONE);
        mPicsView = (LinearScrollView) findViewById(R.id.store__home_hat_view__contain);
        mPicsView.setOrientation(LinearLayout.HORIZONTAL);

        // Reads mStoreBanners when clicked, so it only acts after a banner fetch has succeeded.
        mBannerView.getImagePagerAdapter().setOnViewPagerItemClickListener(new ImagePagerAdapter.onViewPagerItemClickListener() {
            @Override
            public void onClick(int position) {
                Logger.d(" Banner onclick:" + position);

                // Ignores taps until banners are loaded and any position outside the stored list.
                // For example, with 3 banners, position 3 does nothing.
                if (mStoreBanners != null && mStoreBanners.size() > 0
                        && mStoreBanners.size() > position) {
                    ManagedContextBase context = (ManagedContextBase) ManagedContext
                            .of(getContext());

                    WebController controller = new WebController(context,
                            mStoreBanners.get(position).getHtmlUri());

                    PaiKeFrameFeature feature = (PaiKeFrameFeature) context
                            .queryFeature(PaiKeFrameFeature.class);
                    // Both this push and the channel pushes below take a page-stack feature from
                    // the managed context of this view.
                    feature.pushPageSmoothly(controller, null);
                }
            }
        });

        // The icon row and the whole hat view (below) open the same channel page.
        mPicsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ManagedContextBase context = (ManagedContextBase) ManagedContext
                        .of(getContext());

                StoreChannelController controller = new StoreChannelController(
                        context);

                PaiKeFrameFeature feature = (PaiKeFrameFeature) context
                        .queryFeature(PaiKeFrameFeature.class);
                feature.pushPageSmoothly(controller, null);
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ManagedContextBase context = (ManagedContextBase) ManagedContext
                        .of(getContext());

                StoreChannelController controller = new StoreChannelController(
                        context);

                PaiKeFrameFeature feature = (PaiKeFrameFeature) context
                        .queryFeature(PaiKeFrameFeature.class);
                feature.pushPageSmoothly(controller, null);
            }

        });
    }

    /**
     * Holds the last non-empty banner list, in the same order as the URIs given to the banner
     * view, so a pager position maps to its banner.
     */
    private List<StoreBanner> mStoreBanners;

    /**
     * Refreshes the banners and the icon row separately, so one request may fail while the other
     * updates.
     */
    public void refresh() {
        YKWebStore.get().FetchStoreBanner(
                new ApiWebQueryHandler<List<StoreBanner>>() {
                    @Override
                    public void onWebQueryError(String errorMsg) {

                    }

                    @Override
                    public void onWebQueryOk(
                            List<StoreBanner> storeBanners,
                            boolean hasMore) {
                        // A null or empty reply keeps the previous banners, their visibility and
                        // their click targets unchanged.
                        if (storeBanners != null && !storeBanners.isEmpty()) {
                            mStoreBanners = storeBanners;

                            // Both arrays match the banner count. Titles are left blank, so only
                            // the cover images show.
                            String[] uris = new String[storeBanners.size()];
                            String[] titles = new String[storeBanners.size()];

                            for (int i = 0; i < storeBanners.size(); i++) {
                                titles[i] = "";
                                uris[i] = storeBanners.get(i).getCoverUri();
                            }

                            mBannerView.setBannerData(uris, titles);
                            mBannerView.setVisibility(View.VISIBLE);
                            mBannerView.getImagePagerAdapter()
                                    .notifyDataSetChanged();
                            // Auto-scrolling starts only once data is present.
                            mBannerView.startAutoScroll();
                        }
                    }
                });

        YKWebStore.get().FetchStoreRecommend(
                new ApiWebQueryHandler<List<AccountIcon>>() {

                    @Override
                    public void onWebQueryError(String errorMsg) {
                        // On an error the icon row is emptied instead of keeping old icons.
                        mPicsView.removeAllViews();
                    }

                    @Override
                    public void onWebQueryOk(List<AccountIcon> icons,
                                             boolean hasMore) {
                        // Clears first, so repeated refreshes replace the icons rather than add to
                        // them.
                        mPicsView.removeAllViews();

                        if (icons != null && !icons.isEmpty()) {

                            // Each icon is a 30dp square with a left margin of half its width. For
                            // example, 30dp converting to 90px gives a 45px margin.
                            int width = UiUtils.dip2px(getContext(), 30);

                            LayoutInflater inflater = LayoutInflater
                                    .from(getContext());
                            for (AccountIcon eachIcon : icons) {
                                SimpleDraweeView view = (SimpleDraweeView) inflater
                                        .inflate(R.layout.general__pic_view,
                                                mPicsView, false);
                                view.setImageURI(Uri.parse(eachIcon.mSmallUri));

                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                        width, width);
                                lp.leftMargin = width >> 1;
                                // Adding at getChildCount() appends, so the icons keep the
                                // server's order.
                                mPicsView.addView(view, mPicsView.getChildCount(), lp);
                            }

                        }
                    }
                });
    }
}
