/*
 * Immutable EventBus message carrying the selected tab to the pages that subscribe to it.
 */
package com.youku.paike.main;

/**
 * 事件（用 EventBus 发出）：主界面的一个标签被选中；这个标签上的页面收到后重新加载自己的内容。
 */
public class TabSwitchEvent {
	/** 被选中的标签 */
	public final TabType tab;

	public TabSwitchEvent(TabType tab) {
		this.tab = tab;
	}
}
