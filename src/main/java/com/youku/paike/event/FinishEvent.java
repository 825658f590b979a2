package com.youku.paike.event;

/**
 * 事件：收到的界面结束自己（用 EventBus 发出）。
 */
public class FinishEvent {
}
