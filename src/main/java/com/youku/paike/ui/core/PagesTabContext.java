package com.youku.paike.ui.core;

import android.graphics.Rect;

import com.app.ui.gesture.Scrollable;

import java.util.List;

/*
 * 用于可以使得PagesTabBar中的标签可以和指定页面联动的容器.
 */
public interface PagesTabContext {
    /**
     * 在滑动位置改变时以回调的形式通知PagesTabBar进行重绘
     */
    void addOnScrollListener(Scrollable.OnScrollListener l);

    /**
     * 在页面大概改变时以回调的形式通知PagesTabBar更新其滑动容器
     */
    void addOnPageGoingToListener(OnPageGoingToListener l);

    /**
     * 获取容器目前的显示区域大小
     */
    Rect getViewportBounds();

    /**
     * 获取容器child页在容器的坐标
     * @param child 页容器的index
     */
    Rect getViewBounds(int child);

    /**
     * 获取目前可视区域内的页面索引，一般包含两个index值
     */
    List<Integer> getVisiableViewIndex();

    /**
     * 获取容器一页内容的宽度
     */
    int getContentWidth();

    /**
     * 获取当前容器正在显示页的索引值
     */
    int getShowingPageIndex();

    /**
     * 滚动到指定页
     * @param index 指定页的索引值
     */
    void showPage(int index);
}
