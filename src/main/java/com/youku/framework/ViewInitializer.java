package com.youku.framework;

/**
 * 界面初始化：基类在 onCreate 里调用 initView()，子类在这里设置布局、查找控件、挂监听。
 */
public interface ViewInitializer {

	void initView();
}
