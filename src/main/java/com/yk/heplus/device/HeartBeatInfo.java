/*
 * Immutable holder for the host, port and payload string of one heartbeat.
 */
package com.yk.heplus.device;

public class HeartBeatInfo {

	private String mHost;
	private int mPort;
	private String mData;

	public HeartBeatInfo(String host, int port, String data) {
		mHost = host;
		mPort = port;
		mData = data;
	}

	public String getHost() {
		return mHost;
	}

	public int getPort() {
		return mPort;
	}

	public String getData() {
		return mData;
	}
}
