// Stand-in for the socket.io client's error (io.socket.SocketIOException).
package io.socket;

public class SocketIOException extends Exception {

	private static final long serialVersionUID = 1L;

	public SocketIOException(String message) {
		super(message);
	}
}
