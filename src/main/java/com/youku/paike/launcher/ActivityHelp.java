/*
 * Full-screen help pages that are swiped through, with a row of indicator dots. Leaving opens the
 * login guide or the main screen depending on login state, or simply closes the screen when it was
 * opened from settings. onCreate builds one page image and one non-clickable dot for each entry in
 * imageResIds, and leaves at once when the array is empty. HelpPagerAdapter reads pageViews from
 * the activity, and HelpPageChangeListener keeps selectedIndex and the checked dot in step.
 * HelpTouchListener uses selectedIndex to leave on a tap in the right third of the last page, and
 * back also leaves.
 */
package com.youku.paike.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.youku.framework.BaseActivity;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.main.ActivityTabMain;
import com.youku.paike.users.UserSession;
import com.youku.paike.utils.DimenUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityHelp extends BaseActivity {

    private final int backgroundColor = 0xff72c7dc;
    /**
     * As given, the array is empty, so onCreate takes the navigateNext branch and the screen
     * closes at once.
     */
    private Integer[] imageResIds = new Integer[] {};
    /**
     * Updated on every scroll callback; not read in this class.
     */
    int currentIndex = 0;
    /**
     * The last selected page; HelpTouchListener compares it with the last index.
     */
    int selectedIndex = 0;

    @Override
    public void initView() {

    }

    ViewPager pager;
    RadioGroup indicatorGroup;
    boolean isFromNotification;
    /**
     * When true, navigateNext only finishes the screen, returning to whatever opened it.
     */
    boolean isFromSetting = false;

    /**
     * Logged out leads to the login guide and logged in to the main screen, unless the screen came
     * from settings. In every case the help screen finishes.
     */
    final void navigateNext() {
        if (!isFromSetting) {
            if (!UserSession.isLoggedIn()) {
                startActivity(new Intent(ActivityHelp.this,
                        ActivityGuideLogin.class));
            } else {
                startActivity(new Intent(ActivityHelp.this,
                        ActivityTabMain.class));
            }
        }

        finish();
    }

    private HelpPagerAdapter pagerAdapter;
    List<View> pageViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);// 隐藏状态栏
        setContentView(R.layout.help_layout);
        // The extra key must match the sender's spelling exactly.
        this.isFromNotification = getIntent().getBooleanExtra(
                "isFromNitification", false);
        this.isFromSetting = getIntent().getBooleanExtra("isFromSetting",
                false);
        pagerAdapter = new HelpPagerAdapter(this);
        pager = (ViewPager) this.findViewById(R.id.help_viewpage);
        indicatorGroup = (RadioGroup) this.findViewById(R.id.help_indicator);
        pager.setBackgroundColor(backgroundColor);
        // pageViews must exist before setAdapter, since getCount reads it. The adapter is set
        // while the list is still empty, so notifyPagesChanged is needed after the pages are
        // added.
        pageViews = new ArrayList<View>();
        pager.setAdapter(pagerAdapter);
        if (imageResIds.length == 0) {
            navigateNext();
        } else {
            ImageView imageView;
            for (int i = 0; i < imageResIds.length; i++) {
                imageView = new ImageView(this);
                imageView.setImageResource(imageResIds[i]);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                pageViews.add(imageView);
                RadioButton indicator = new RadioButton(this);

                indicator.setLayoutParams(new ViewGroup.LayoutParams(DimenUtils
                        .dpToPx(18.0F), DimenUtils.dpToPx(18.0F)));
                // A clear drawable hides the radio circle, so only the background drawable shows
                // the checked state.
                indicator.setButtonDrawable(R.color.clear_highlight);
                indicator.setBackgroundResource(R.drawable.help_nav_bg);
                // Dots only mirror the pager; they cannot be tapped to change the page.
                indicator.setClickable(false);
                indicatorGroup.addView(indicator);
            }

            pagerAdapter.notifyPagesChanged();

            pager.setCurrentItem(0);
            ((RadioButton) indicatorGroup.getChildAt(0)).setChecked(true);

            // A third of the screen width. For a 720-pixel screen, that is 240: a tap must move
            // less than 60 pixels and end beyond 480 to leave.
            int sectionWidth = Youku.screenWidth / 3;

            pager.setOnTouchListener(new HelpTouchListener(this, sectionWidth));
            // 监听页面滑动事件
            pager.setOnPageChangeListener(new HelpPageChangeListener(this));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back routes through navigateNext, the same exit as the last-page tap.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            navigateNext();
        }
        return false;
    }

    /** 引导页的各页：pageViews 里的图片 */
    static class HelpPagerAdapter extends PagerAdapter {
        private final ActivityHelp mActivity;

        HelpPagerAdapter(ActivityHelp activity) {
            mActivity = activity;
        }

        /** 页面加完后调用，让 ViewPager 重新取页数 */
        void notifyPagesChanged() {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Returns 0 until pageViews exists.
            return mActivity.pageViews == null ? 0 : mActivity.pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its view itself, so an identity comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The stored view is added to the pager and removed again in destroyItem, so the same
            // view is reused when the page comes back.
            View page = mActivity.pageViews.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /** 翻页时记下当前页，选中对应的指示点 */
    static class HelpPageChangeListener implements ViewPager.OnPageChangeListener {
        private final ActivityHelp mActivity;

        HelpPageChangeListener(ActivityHelp activity) {
            mActivity = activity;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mActivity.currentIndex = position;
        }

        @Override
        public void onPageSelected(int position) {
            mActivity.selectedIndex = position;
            // The instanceof check also covers a position with no dot, where getChildAt returns
            // null.
            View indicator = mActivity.indicatorGroup.getChildAt(position);
            if (indicator instanceof RadioButton) {
                ((RadioButton) indicator).setChecked(true);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * 最后一页上点右边三分之一（不是滑动）时离开引导页；其他情况交给 ViewPager 翻页
     */
    static class HelpTouchListener implements View.OnTouchListener {
        private final ActivityHelp mActivity;
        private final int mSectionWidth;
        private float mDownX;

        HelpTouchListener(ActivityHelp activity, int sectionWidth) {
            mActivity = activity;
            mSectionWidth = sectionWidth;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Start point for the ACTION_UP test below.
                mDownX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // A tap is an up event less than a quarter section (integer division) from the
                // down point. It must land on the last page, to the right of two sections.
                boolean tap = Math.abs(event.getX() - mDownX) < mSectionWidth / 4;
                boolean lastPage = mActivity.selectedIndex == mActivity.pageViews.size() - 1;
                if (tap && lastPage && event.getX() > mSectionWidth * 2) {
                    mActivity.navigateNext();
                    return true;
                }
                break;
            default:
                break;
            }
            // Returning false lets the ViewPager still get every event and page normally.
            return false;
        }
    }
}
