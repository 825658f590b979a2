/*
 * Shows a full-width 16:9 banner that pages through cover images on an auto-scrolling pager, with
 * one dot per page and a caption bar for the current title. It starts with a single placeholder
 * page and an empty title. setBannerData then replaces the titles, the dots and the adapter's URLs
 * together, so titleList, dotsViewList and the adapter's page count stay the same length. The
 * adapter reports a huge looped page count, and the page listener maps each pager position back to
 * a title and a dot by modulo.
 */
package com.youku.paike.ui.banner;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.paike.R;
import com.youku.paike.utils.PKUtils;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends RelativeLayout{
    private Context context;
    private View mBottomBar;
    LinearLayout.LayoutParams dotsLp;
    private List<String> titleList;
    private List<Integer> imageIdList;
    private List<ImageView> dotsViewList;
    private AutoScrollViewPager viewPager;
    private LinearLayout dotsLayout;
    private RelativeLayout bannerLayout;
    private TextView tvBannerDesc;
    private ImagePagerAdapter imagePagerAdapter;
    private LayoutInflater inflater;
    public BannerView(Context context) {
        super(context);
        this.context = context;
        init();
    }
    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Order matters: bannerLayout must be added before initBannerData looks up the dots layout,
     * and titleList must exist before the starting page is computed.
     */
    public void init(){
        inflater = LayoutInflater.from(context);
        bannerLayout = (RelativeLayout) inflater.inflate(R.layout.general__banner_view, null);
        addView(bannerLayout);
        initBannerData();
        viewPager = (AutoScrollViewPager) findViewById(R.id.view_pager);
        tvBannerDesc = (TextView)findViewById(R.id.banner_desc);
        mBottomBar = findViewById(R.id.banner_bottombar);
        // The adapter's page count comes from the one placeholder image here; setBannerData later
        // changes it through setPagerSize.
        imagePagerAdapter = new ImagePagerAdapter(context, imageIdList).setInfiniteLoop(true);
        viewPager.setAdapter(imagePagerAdapter);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        viewPager.setInterval(2500);
        viewPager.setScrollDurationFactor(2.0);
        // Starts near the middle of the looped range, at a multiple of the title count, so the
        // page maps to the first title and the user can swipe both ways; with 5 titles, 1073741823
        // - 1073741823 % 5 = 1073741820, and 1073741820 % 5 = 0.
        viewPager.setCurrentItem(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % titleList.size());
    }

    public void setBannerData(String[] coverUries, String[] titles) {
        // Covers and titles must be non-null and equal in length, since page i shows cover i with
        // title i; otherwise the call changes nothing.
        if (coverUries == null || titles == null || coverUries.length != titles.length) {
            return;
        }
        List<String> coverUrlList = new ArrayList<>();
        // Old dots and titles are cleared first so the lists are rebuilt to exactly the new count,
        // with one dot added per cover.
        dotsLayout.removeAllViews();
        dotsViewList.clear();
        titleList.clear();

        for (int i = 0;i < coverUries.length; i++){
            coverUrlList.add(coverUries[i]);
            titleList.add(titles[i]);
            addDot(dotsViewList);
        }
        imagePagerAdapter.setCoverUrlList(coverUrlList);
        imagePagerAdapter.setPagerSize(coverUrlList.size());
    }

    /**
     * Placeholder data: one drawable and one empty title, giving one unselected dot; the empty
     * title makes the caption bar transparent once that page is selected.
     */
    public void initBannerData(){
        imageIdList = new ArrayList<Integer>();
        imageIdList.add(R.drawable.general__play);
        titleList = new ArrayList<String>();
        titleList.add("");
        dotsLayout = (LinearLayout)bannerLayout.findViewById(R.id.banner_dots_layout);
        dotsLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dotsViewList = new ArrayList<>();
        for (int i =0; i < titleList.size(); i++){
            addDot(dotsViewList);
        }
    }

    private void addDot(List<ImageView> list){
        ImageView  dotView = new ImageView(context);
        // Each dot gets 2dp of padding on all four sides, converted to pixels with dip2px.
        dotView.setPadding(dip2px(context,2),dip2px(context,2),dip2px(context,2),dip2px(context,2));
        dotView.setLayoutParams(dotsLp);
        dotView.setImageResource(R.drawable.home__banner_dot_unselected);
        list.add(dotView);
        dotsLayout.addView(dotView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and forces the banner to the screen's real width at a 16:9
        // height; for example, width 1080 gives 1080 * 9 / 16 = 607.5, truncated to 607.
        int screenWidth = PKUtils.getScreenRealWidth();
        int bannerHeight = (int)(screenWidth * 9f / 16f);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(bannerHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example, 2dp at density
        // 2.75 is 5.5 + 0.5 = 6.0, giving 6 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Maps the looped pager position to a title index; for example, position 1073741822
            // with 5 titles gives 2. Only that dot is marked selected, and every other dot is
            // reset.
            int real_position = position % titleList.size() ;
            for (int i = 0 ; i < titleList.size() ; i++){
                if (real_position == i) {
                    dotsViewList.get(i).setImageResource(R.drawable.home__banner_dot_selected);
                    tvBannerDesc.setText(titleList.get(i));
                    // An empty title leaves the bottom bar fully transparent (color 0); any other
                    // title gets a translucent black background behind the text.
                    mBottomBar.setBackgroundColor(TextUtils.isEmpty(titleList.get(i)) ? 0 : Color.parseColor("#a0000000"));
                } else {
                    dotsViewList.get(i).setImageResource(R.drawable.home__banner_dot_unselected);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    /**
     * Pause and resume only stop and start auto-scroll, the same as the public stopAutoScroll and
     * startAutoScroll.
     */
    protected void onPause() {
        viewPager.stopAutoScroll();
    }

    protected void onResume() {
        viewPager.startAutoScroll();
    }

    public ImagePagerAdapter getImagePagerAdapter(){
        return imagePagerAdapter;
    }

    public AutoScrollViewPager getViewPager(){
        return viewPager;
    }

    public void startAutoScroll(){
        viewPager.startAutoScroll();
    }

    public void stopAutoScroll(){
        viewPager.stopAutoScroll();
    }

}
