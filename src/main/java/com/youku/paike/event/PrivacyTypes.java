package com.youku.paike.event;

/**
 * 事件：帐号或隐私设置变了，收到的界面刷新显示（用 EventBus 发出）。
 */
public class PrivacyTypes {
}
