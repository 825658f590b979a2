package com.youku.paike.pull;

/**
 * 事件（用 EventBus 发出）：未读的评论或 @ 数变了，显示未读数的地方从 UnreadManager 重新读取。
 */
public class UnreadChangedEvent {
}
