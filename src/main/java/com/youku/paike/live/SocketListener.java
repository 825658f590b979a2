/*
 * Package-private callbacks: one when the connection is established, one per received event name
 * with its JSON payload.
 */
package com.youku.paike.live;

import org.json.JSONObject;

/**
 * 直播间聊天连接（ActivityLive.HeartbeatTask）告诉直播间的两件事：连上了，收到一个事件。
 */
interface SocketListener {

	void onConnected();

	void onSocketMessage(String event, JSONObject json);
}
