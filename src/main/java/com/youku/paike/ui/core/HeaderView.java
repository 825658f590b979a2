/*
 * A title bar that inflates a fixed layout holding a back image, a center frame, a center title
 * and a right-side title and icon. The center title, right title and right icon start hidden. Each
 * of their setters fills in the view, shows it and returns it so the caller can style it further.
 * A back click first asks the optional OnBackListener. If no listener is set, or it returns false,
 * a system back key press is injected from a background thread. Otherwise nothing else happens.
 */
package com.youku.paike.ui.core;

import android.app.Instrumentation;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.paike.R;

/**
 * 页面标题栏
 * <br/>开发者需要在头部添加<com.youku.paike.ui.core.HeaderView
          android:id="@+id/header_view"
          android:layout_width="fill_parent"
          android:layout_height="wrap_content"/>
          设置setOnBackListener;
 */
public class HeaderView extends FrameLayout{

    /**
     * Return true when the back action has been fully handled here; false lets the header fall
     * through to injecting a BACK key press.
     */
    public interface OnBackListener{
        public boolean onBack();
    }

    private ImageView mBackView;
    private FrameLayout mCenterFrame;
    private TextView mCenterTitleView;
    private ImageView mRightIconView;
    private TextView mRightTitleView;

    private OnBackListener mListener;

    public HeaderView(Context context) {
        this(context, null);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //render view
        inflate(context, R.layout.general__header_view, this);
        //init view
        mBackView = (ImageView) findViewById(R.id.general__header_view__back);
        mRightTitleView = (TextView)findViewById(R.id.general__header_view__right_title);
        mRightIconView = (ImageView)findViewById(R.id.general__header_view__right_icon);
        mCenterTitleView = (TextView)findViewById(R.id.general__header_view__center_title);
        mCenterFrame = (FrameLayout)findViewById(R.id.general__header_view__center_frame);
        //init listener
        mBackView.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Both a null listener and a false result lead to the default back behaviour, so a
                // listener can choose case by case whether to take over.
                if(mListener==null || !mListener.onBack()){
                    // Instrumentation.sendKeyDownUpSync blocks until the key event is handled and
                    // may not be called on the main thread, so the key press is sent from a new
                    // thread on every default back click.
                    new Thread(){
                        @Override
                        public void run() {
                            try {
                                Instrumentation inst = new Instrumentation();
                                // Any exception from the key injection is caught and ignored, so a
                                // failed injection leaves the page as it is without any report.
                                inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                            } catch (Exception e) {
                            }
                        }
                    }.start();
                }
            }
        });
        //其他初始化
        mRightIconView.setVisibility(GONE);
        mRightTitleView.setVisibility(GONE);
        mCenterTitleView.setVisibility(GONE);
    }

    /**
     * 设置返回按钮的监听器，如果该监听器的唯一方法返回
     * false表示执行默认的返回上一页操作，返回true表示使用
     * 自己的自定义方法
     * @param l 监听器，如果为null表示使用默认的方法
     */
    public void setOnBackListener(OnBackListener l){
        // Passing null restores the default key-injection behaviour on the next back click.
        mListener = l;
    }

    /**
     * 设置返回按钮的资源
     */
    public void setOnBackRes(int resId){
        mBackView.setImageResource(resId);
    }

    /**
     * 设置中间显示的内容
     * @param view 加入中间的view将完全替换原先的content
     */
    public void setCenterView(View view){
        // Every existing child of the center frame is removed first, so only the given view
        // remains there, centered at its wrap-content size.
        mCenterFrame.removeAllViews();
        mCenterFrame.addView(view, new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * 设置中间的title
     */
    public View setCenterTitle(String text){
        mCenterTitleView.setText(text);
        mCenterTitleView.setVisibility(VISIBLE);
        return mCenterTitleView;
    }

    /**
     * 设置中间的title
     */
    public View setCenterTitle(int resId){
        // The resource is resolved to a string and handed to the String overload, so both
        // overloads share the same show-and-return steps.
        return setCenterTitle(getResources().getString(resId));
    }

    /**
     * 设置文字
     */
    public View setRightTitle(String text){
        mRightTitleView.setText(text);
        mRightTitleView.setVisibility(VISIBLE);
        return mRightTitleView;
    }

    /**
     * 设置图标
     */
    public View setRightIcon(int resid){
        mRightIconView.setImageResource(resid);
        mRightIconView.setVisibility(VISIBLE);
        return mRightIconView;
    }

    /**
     * 设置右边图标监听事件
     */
    public void setRightIconOnclickListener(OnClickListener l){
        // The listener is attached whether or not the icon is visible; it only receives clicks
        // once setRightIcon has shown the icon.
        mRightIconView.setOnClickListener(l);
    }
}
