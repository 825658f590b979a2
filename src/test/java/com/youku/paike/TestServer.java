package com.youku.paike;

import java.io.File;
import java.io.IOException;

import server.ApiServer;

/**
 * The stand-in API server (stubs/server) for tests: started in-process on a free port the first
 * time get() is called (once per JVM, or per Robolectric sandbox, which loads its own copy of this
 * class), together with the settings that point the app at it: server.url (WebConfig.SERVER_URL
 * and the upload side calls), account.url (the account host of YKWebServer), upload.api.url and
 * upload.server.port (the upload library). The app reads them when its classes load, so call get()
 * before the application starts, e.g. from a @BeforeClass method or a static initializer.
 */
public final class TestServer {
	private static ApiServer sServer;

	public static synchronized ApiServer get() {
		if (sServer == null) {
			try {
				sServer = new ApiServer(0, new File(ApiServer.DEFAULT_SEED)).start();
			} catch (IOException e) {
				throw new IllegalStateException("the stand-in API server did not start", e);
			}
		}
		// Set on every call: a test class in another sandbox may have pointed them at its own server.
		String url = sServer.getBaseUrl();
		System.setProperty("server.url", url);
		System.setProperty("account.url", url);
		System.setProperty("upload.api.url", url);
		System.setProperty("upload.server.port", String.valueOf(sServer.getPort()));
		return sServer;
	}

	private TestServer() {
	}
}
