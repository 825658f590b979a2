/*
 * Stand-in for a GoPro camera as the app drives it (the app reaches it at the "gopro.host"
 * setting, 10.5.5.9 on a real GoPro's Wi-Fi). No camera firmware here: a small device
 * with its own state on one host address:
 *   port 8080: GET /gp/gpControl (its description: services, modes with their settings, status
 *     groups, info), /gp/gpMediaMetadata?p=/<d>/<n>&t=thm (thumbnail),
 *     GET|HEAD /videos/DCIM/<d>/<n> (files and their .LRV previews; Range, ETag, Last-Modified)
 *   port 80: GET /gp/gpControl/status, /gp/gpControl/command/shutter?p=1|0,
 *     /gp/gpControl/command/mode?p=0|1, /gp/gpControl/execute?p1=gpStream&c1=restart|stop,
 *     /gp/gpControl/setting/<id>/<value>, /gp/gpMediaList
 *   UDP 8554: the keep-alive packets the app sends while connected (received and dropped).
 * Commands answer "{}" as a GoPro does. Stopping a recording adds a video (with its .LRV).
 */
package device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoProDevice {
	public static final int HTTP_PORT = 80;
	public static final int MEDIA_PORT = 8080;
	public static final int STREAM_PORT = 8554;

	public static final String MODEL_NAME = "HERO4 Silver";

	private static final String DCIM_DIR = "100GOPRO";
	private static final int BYTES_PER_RECORDED_SECOND = 256 * 1024;

	/** modes[i] = { path_segment, display_name }, settings of mode i in SETTINGS[i]. */
	private static final String[][] MODES = { { "video", "Video" }, { "photo", "Photo" }, { "setup", "Setup" } };
	/** Per mode: { id, path_segment, display_name, value, name, value, name, ... } */
	private static final String[][][] SETTINGS = {
			{ { "2", "resolution", "Resolution", "1", "4K", "9", "1080", "12", "720" },
					{ "3", "fps", "Frames Per Second", "8", "30", "5", "60" },
					{ "4", "fov", "Field of View", "0", "Wide", "1", "Medium", "2", "Narrow" } },
			{ { "17", "megapixels", "Megapixels", "0", "12MP Wide", "1", "7MP Wide", "2", "7MP Medium" } },
			{ { "59", "auto_off", "Auto Power Off", "0", "Never", "1", "1 Min", "4", "5 Min" },
					{ "56", "beeps", "Beep", "0", "Off", "2", "On" } } };

	private final String mHost;
	private final DeviceFiles mFiles = new DeviceFiles();
	private final List<HttpServer> mServers = new ArrayList<HttpServer>();
	private DatagramSocket mStreamSocket;

	private int mMode = 0;
	private boolean mStreaming = false;
	private long mRecordingSince = 0;
	private int mNextFileNumber = 4;
	private final Map<String, String> mSettingValues = new LinkedHashMap<String, String>();

	private GoProDevice(String host) {
		mHost = host;
		for (String[][] mode : SETTINGS) {
			for (String[] setting : mode) {
				mSettingValues.put(setting[0], setting[3]);
			}
		}
		long now = System.currentTimeMillis();
		addVideo("GOPR0001.MP4", 1800 * 1024, now - 7200000L);
		addVideo("GOPR0002.MP4", 700 * 1024, now - 3600000L);
		mFiles.add(DCIM_DIR, "GOPR0003.JPG", DeviceFiles.picture("GOPR0003.JPG", 640, 480), now - 1800000L);
	}

	/** Starts the device on host at its fixed ports. */
	public static GoProDevice start(String host) throws IOException {
		return start(host, HTTP_PORT, MEDIA_PORT, STREAM_PORT);
	}

	public static GoProDevice start(String host, int httpPort, int mediaPort, int streamPort) throws IOException {
		final GoProDevice device = new GoProDevice(host);
		try {
			device.mServers.add(DeviceFiles.listen(host, httpPort, "gopro-http", new DeviceFiles.Route() {
				@Override
				public void handle(HttpExchange exchange) throws Exception {
					device.handleHttp(exchange);
				}
			}));
			device.mServers.add(DeviceFiles.listen(host, mediaPort, "gopro-media", new DeviceFiles.Route() {
				@Override
				public void handle(HttpExchange exchange) throws Exception {
					device.handleMedia(exchange);
				}
			}));
			// A real HERO4 sends its live preview as UDP to this port once gpStream is restarted.
			// Here the socket only takes in the client's packets and sends nothing back. A restart
			// only turns status field 32 on in status().
			device.mStreamSocket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(host), streamPort));
			Thread listener = new Thread(new Runnable() {
				@Override
				public void run() {
					device.receiveKeepAlives();
				}
			}, "gopro-udp-" + streamPort);
			listener.setDaemon(true);
			listener.start();
		} catch (IOException e) {
			device.stop();
			throw e;
		}
		return device;
	}

	public void stop() {
		DeviceFiles.stop(mServers);
		if (mStreamSocket != null) {
			mStreamSocket.close();
		}
	}

	public String getHost() {
		return mHost;
	}

	public synchronized boolean isRecording() {
		return mRecordingSince != 0;
	}

	private void receiveKeepAlives() {
		byte[] buffer = new byte[256];
		while (!mStreamSocket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				mStreamSocket.receive(packet);
			} catch (IOException e) {
				return;
			}
		}
	}

	// ------------------------------------------------------------------ port 80

	private void handleHttp(HttpExchange exchange) throws Exception {
		String path = DeviceFiles.path(exchange);
		Map<String, String> query = DeviceFiles.query(exchange);
		String[] parts = path.substring(1).split("/");
		synchronized (this) {
			if (path.equals("/gp/gpControl/status")) {
				DeviceFiles.sendJson(exchange, 200, status());
			} else if (path.equals("/gp/gpControl/command/shutter")) {
				shutter("1".equals(query.get("p")));
				DeviceFiles.sendJson(exchange, 200, new JSONObject());
			} else if (path.equals("/gp/gpControl/command/mode")) {
				if (mRecordingSince == 0 && query.containsKey("p")) {
					mMode = Integer.parseInt(query.get("p"));
				}
				DeviceFiles.sendJson(exchange, 200, new JSONObject());
			} else if (path.equals("/gp/gpControl/execute") && "gpStream".equals(query.get("p1"))) {
				mStreaming = "restart".equals(query.get("c1"));
				DeviceFiles.sendJson(exchange, 200, new JSONObject());
			} else if (parts.length == 5 && path.startsWith("/gp/gpControl/setting/")
					&& mSettingValues.containsKey(parts[3]) && isValue(parts[3], parts[4])) {
				mSettingValues.put(parts[3], parts[4]);
				DeviceFiles.sendJson(exchange, 200, new JSONObject());
			} else if (path.equals("/gp/gpMediaList")) {
				DeviceFiles.sendJson(exchange, 200, mediaList());
			} else {
				DeviceFiles.sendJson(exchange, 404, new JSONObject());
			}
		}
	}

	private JSONObject status() throws Exception {
		long recording = mRecordingSince == 0 ? 0 : (System.currentTimeMillis() - mRecordingSince) / 1000;
		JSONObject settings = new JSONObject();
		for (Map.Entry<String, String> entry : mSettingValues.entrySet()) {
			settings.put(entry.getKey(), Integer.parseInt(entry.getValue()));
		}
		return new JSONObject().put("status", new JSONObject().put("1", 1).put("8", mRecordingSince == 0 ? 0 : 1)
				.put("13", recording).put("43", mMode).put("32", mStreaming ? 1 : 0)).put("settings", settings);
	}

	private void shutter(boolean press) {
		long now = System.currentTimeMillis();
		if (mMode == 1) {
			if (press) {
				String name = String.format("GOPR%04d.JPG", mNextFileNumber++);
				mFiles.add(DCIM_DIR, name, DeviceFiles.picture(name, 640, 480), now);
			}
		} else if (press && mRecordingSince == 0) {
			mRecordingSince = now;
		} else if (!press && mRecordingSince != 0) {
			long seconds = Math.max(1, (now - mRecordingSince) / 1000);
			mRecordingSince = 0;
			// Unlike a real recording, whose size depends on the encoding, the size here is the
			// whole seconds recorded (at least 1) times 256 KiB of random bytes. For example, a
			// 10.4 s recording gives 10 × 262144 = 2621440 bytes, and addVideo gives it an .LRV of
			// 327680 bytes.
			addVideo(String.format("GOPR%04d.MP4", mNextFileNumber++), (int) seconds * BYTES_PER_RECORDED_SECOND, now);
		}
	}

	private boolean isValue(String id, String value) {
		for (String[][] mode : SETTINGS) {
			for (String[] setting : mode) {
				for (int i = 3; setting[0].equals(id) && i < setting.length; i += 2) {
					if (setting[i].equals(value)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private JSONObject mediaList() throws Exception {
		JSONArray fs = new JSONArray();
		for (DeviceFiles.MediaFile file : mFiles.list(DCIM_DIR)) {
			if (file.name.endsWith(".LRV")) {
				continue;
			}
			DeviceFiles.MediaFile preview = mFiles.get(DCIM_DIR + "/" + file.name.replaceAll("\\.MP4$", ".LRV"));
			JSONObject entry = new JSONObject().put("n", file.name).put("s", "" + file.data.length)
					.put("mod", "" + file.mtime / 1000);
			if (preview != null && preview != file) {
				entry.put("ls", "" + preview.data.length);
			}
			fs.put(entry);
		}
		return new JSONObject().put("id", "" + Math.abs(mHost.hashCode()))
				.put("media", new JSONArray().put(new JSONObject().put("d", DCIM_DIR).put("fs", fs)));
	}

	private void addVideo(String name, int size, long mtime) {
		mFiles.add(DCIM_DIR, name, DeviceFiles.videoBytes(name, size), mtime);
		String preview = name.replaceAll("\\.MP4$", ".LRV");
		mFiles.add(DCIM_DIR, preview, DeviceFiles.videoBytes(preview, Math.max(1, size / 8)), mtime);
	}

	// ------------------------------------------------------------------ port 8080

	private void handleMedia(HttpExchange exchange) throws Exception {
		String path = DeviceFiles.path(exchange);
		if (path.equals("/gp/gpControl")) {
			synchronized (this) {
				DeviceFiles.sendJson(exchange, 200, authen());
			}
		} else if (path.equals("/gp/gpMediaMetadata")) {
			String file = DeviceFiles.query(exchange).get("p");
			DeviceFiles.MediaFile media = file == null ? null : mFiles.get(file);
			if (media == null) {
				DeviceFiles.sendJson(exchange, 404, new JSONObject());
			} else {
				// Unlike a real thumbnail, which shows the file's picture, this is a new 160x120
				// plain-colour JPEG made from the file's name alone. The t parameter is never
				// read, so any path that exists on the card gets one, .LRV previews included.
				DeviceFiles.send(exchange, 200, "image/jpeg", DeviceFiles.picture(media.name, 160, 120));
			}
		} else if (path.startsWith("/videos/DCIM/")) {
			DeviceFiles.MediaFile media = mFiles.get(path.substring("/videos/DCIM/".length()));
			if (media == null) {
				DeviceFiles.sendJson(exchange, 404, new JSONObject());
			} else {
				mFiles.serve(exchange, media);
			}
		} else {
			DeviceFiles.sendJson(exchange, 404, new JSONObject());
		}
	}

	private JSONObject authen() throws Exception {
		String base = "http://" + mHost;
		JSONObject services = new JSONObject()
				.put("live_stream_start", new JSONObject().put("url", base + "/gp/gpControl/execute?p1=gpStream&c1=restart"))
				.put("live_stream_stop", new JSONObject().put("url", base + "/gp/gpControl/execute?p1=gpStream&c1=stop"))
				.put("media_list", new JSONObject().put("url", base + "/gp/gpMediaList"));

		JSONArray modes = new JSONArray();
		for (int m = 0; m < MODES.length; m++) {
			JSONArray settings = new JSONArray();
			for (String[] setting : SETTINGS[m]) {
				JSONArray options = new JSONArray();
				for (int i = 3; i < setting.length; i += 2) {
					options.put(new JSONObject().put("value", Integer.parseInt(setting[i])).put("display_name", setting[i + 1]));
				}
				settings.put(new JSONObject().put("id", Integer.parseInt(setting[0])).put("path_segment", setting[1])
						.put("display_name", setting[2]).put("options", options));
			}
			modes.put(new JSONObject().put("path_segment", MODES[m][0]).put("display_name", MODES[m][1])
					.put("settings", settings));
		}

		JSONObject status = new JSONObject().put("groups", new JSONArray().put(new JSONObject().put("group", "system")
				.put("fields", new JSONArray()
						.put(new JSONObject().put("id", 1).put("name", "internal_battery_present"))
						.put(new JSONObject().put("id", 8).put("name", "system_busy"))
						.put(new JSONObject().put("id", 13).put("name", "video_progress_counter"))
						.put(new JSONObject().put("id", 32).put("name", "stream_status"))
						.put(new JSONObject().put("id", 43).put("name", "current_mode")))));

		return new JSONObject().put("services", services).put("modes", modes).put("status", status)
				.put("info", new JSONObject().put("model_name", MODEL_NAME).put("firmware_version", "HD4.02.05.00.00"));
	}
}
