package com.youku.paike.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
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

/**
 * Full-screen guide pages with a radio-button indicator. When there are no pages it moves straight
 * on.
 */
public class ActivityHelp extends BaseActivity {

    private final int backgroundColor = 0xff72c7dc;
    /**
     * Empty, so onCreate always takes the navigateNext branch and the paging setup below is
     * reached only if images are listed here.
     */
    private Integer[] imageResIds = new Integer[] {};
    int currentIndex = 0;
    int selectedIndex = 0;

    @Override
    public void initView() {

    }

    ViewPager pager;
    RadioGroup indicatorGroup;
    boolean isFromNotification;
    boolean isFromSetting = false;

    /**
     * When opened from settings this only closes. Otherwise it opens the login guide or the main
     * tabs, depending on the session, and then closes.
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
        // The extra key is read exactly as spelled here, so the sender must use the same string.
        this.isFromNotification = getIntent().getBooleanExtra(
                "isFromNitification", false);
        this.isFromSetting = getIntent().getBooleanExtra("isFromSetting",
                false);
        pagerAdapter = new HelpPagerAdapter(this, (byte) 0);
        pager = (ViewPager) this.findViewById(R.id.help_viewpage);
        indicatorGroup = (RadioGroup) this.findViewById(R.id.help_indicator);
        pager.setBackgroundColor(backgroundColor);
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

                // One 18dp square indicator per page, not clickable, so it only reflects the
                // current page.
                indicator.setLayoutParams(new ViewGroup.LayoutParams(DimenUtils
                        .dpToPx(18.0F), DimenUtils.dpToPx(18.0F)));
                indicator.setButtonDrawable(2131361795);
                indicator.setBackgroundResource(R.drawable.help_nav_bg);
                indicator.setClickable(false);
                indicatorGroup.addView(indicator);
            }

            // The adapter is told about the pages only after every page view has been added.
            pagerAdapter.notifyPagesChanged();

            pager.setCurrentItem(0);
            ((RadioButton) indicatorGroup.getChildAt(0)).setChecked(true);

            // Touch areas are a third of the screen width, for example 1080 px gives 360.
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
        // Back leaves the guide the same way finishing it does. navigateNext picks the next screen
        // and finishes this one.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            navigateNext();
        }
        return false;
    }
}
