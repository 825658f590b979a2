// Stand-in for the socket.io client (io.socket, socket.io-java-client) that the live room's chat
// uses. There is no socket.io server here: connect() keeps the callback and never connects, so
// emit() has nobody to send to and drops the event; the room still plays and posts over HTTP.
package io.socket;

import java.net.MalformedURLException;
import java.net.URL;

public class SocketIO {

	private IOCallback mCallback;
	private boolean mConnected;

	public SocketIO(String url) throws MalformedURLException {
		// the real client rejects a malformed address here too
		new URL(url);
	}

	public void connect(IOCallback callback) {
		mCallback = callback;
	}

	/** 没有连上的服务器，事件无处可发，丢掉 */
	public void emit(String event, Object... args) {
	}

	public void disconnect() {
		if (mConnected && mCallback != null) {
			mCallback.onDisconnect();
		}
		mConnected = false;
		mCallback = null;
	}

	public boolean isConnected() {
		return mConnected;
	}
}
