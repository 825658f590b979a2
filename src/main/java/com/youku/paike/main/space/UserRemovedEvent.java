/*
 * Carries one user id to EventBus subscribers; the id cannot change after the event is built.
 */
package com.youku.paike.main.space;

/**
 * 事件：当前用户取消了对一个用户的关注（用 EventBus 发出）。
 */
public class UserRemovedEvent {

	private final String mUserId;

	public UserRemovedEvent(String userId) {
		mUserId = userId;
	}

	public String getUserId() {
		return mUserId;
	}
}
