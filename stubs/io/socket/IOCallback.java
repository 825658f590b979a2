// Stand-in for the socket.io client's callback (io.socket.IOCallback): what a connection tells
// its user. Only the members the live room implements.
package io.socket;

public interface IOCallback {

	void onConnect();

	void onDisconnect();

	void on(String event, IOAcknowledge ack, Object... args);

	void onError(SocketIOException socketIOException);
}
