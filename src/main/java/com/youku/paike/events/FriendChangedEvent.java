/*
 * Immutable payload: which user changed, and whether that user is now a friend.
 */
package com.youku.paike.events;

/**
 * 事件：一个用户的好友（关注）状态变了（用 EventBus 发出，列表据此更新该行）。
 */
public class FriendChangedEvent {

	public final String userId;

	public final boolean isFriend;

	public FriendChangedEvent(String userId, boolean isFriend) {
		this.userId = userId;
		this.isFriend = isFriend;
	}
}
