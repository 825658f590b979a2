/*
 * ActivityTabMain uses the ordinals as indexes into its tab buttons and page classes, so the order
 * matters.
 */
package com.youku.paike.main;

/**
 * 主界面的标签：首页、消息、个人空间。
 */
public enum TabType {
	HOME, MESSAGE, PERSONAL
}
