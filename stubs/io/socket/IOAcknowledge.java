// Stand-in for the socket.io client's acknowledgement (io.socket.IOAcknowledge) passed with each
// event.
package io.socket;

public interface IOAcknowledge {

	void ack(Object... args);
}
