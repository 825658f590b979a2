/*
 * Immutable EventBus message; ActivityTabMain passes its tab straight to switchTab.
 */
package com.youku.paike.main;

/**
 * 事件（用 EventBus 发出）：上传交给上传队列后，主界面切换到个人空间标签，在那里看上传进度。
 */
public class SpaceSwitchEvent {
	/** 要切换到的标签 */
	public final TabType tab;

	public SpaceSwitchEvent(TabType tab) {
		this.tab = tab;
	}
}
