package com.youku.paike.ui.core;

/**
 * 因为不想让context持有catalogView对象,所以采用这种反向持有关系
 * 当PagesCatalogView正在滑动到某页但未到达时,会触发这个回调
 * 捕获到这个回调后,PagesTabBar需要立即更新其对应滑动页面容器的位置
 */
public interface OnPageGoingToListener {
    /**
     * 以回调的形式通知catalog将要滑动到某页，<strong>注意：该回调是在每次catalog发生滚动时都会调用</strong>，对于滚动距离很少的情况也会被调用
     */
    void onPageGoingTo(int page);
}
