/*
 * Stand-in for the HP ("HePlus") action camera the app drives over its Wi-Fi.
 * No camera firmware here: a small HTTP device with its own state, on three ports of one host
 * address (the phone sees it as its Wi-Fi gateway):
 *   control, 8010: GET /authen (its description: server keys, status groups, settings),
 *     /devinfo, /status, /time?time=, /live/start, /live/stop, /shutter/1|0, /mode/1|0, /media,
 *     /thumb?path=, /delete?path=, /settings/<id>/<value>, /command/<id>/<value>
 *   files, 8080: GET|HEAD /<dir>/<name> (Range, ETag, Last-Modified, Content-Length)
 *   OTA, 8050: POST /command/57 (the firmware package), GET /command/58 (install it)
 * Replies carry "status" codes as ErrorCodeHelper reads them (0 ok, 1 unsupported, 2 not in this
 * mode, 3 bad parameter, 12 file error, 13 no such file). Recording counts seconds in the status;
 * stopping it adds a video file, a shutter in photo mode adds a photo.
 */
package device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HpDevice {
	public static final int CONTROL_PORT = 8010;
	public static final int FILE_PORT = 8080;
	public static final int OTA_PORT = 8050;

	public static final String MODEL_NAME = "HP-Sim";
	public static final String BRAND_NAME = "HePlus";
	public static final String PLATFORM_ID = "SIM0001";

	// Status fields of the "system" group.
	private static final int STATUS_BATTERY = 1;
	private static final int STATUS_RECORDING_SECONDS = 13;

	private static final int BYTES_PER_RECORDED_SECOND = 256 * 1024;

	/** One setting: its id, name, widget and the values it takes with their names. */
	private static final class Setting {
		final int group;
		final int id;
		final String name;
		final String widget;
		final int[] values;
		final String[] valueNames;

		Setting(int group, int id, String name, String widget, int[] values, String[] valueNames) {
			this.group = group;
			this.id = id;
			this.name = name;
			this.widget = widget;
			this.values = values;
			this.valueNames = valueNames;
		}
	}

	private static final String[][] GROUPS = { { "1", "video", "Video" }, { "2", "setup", "Setup" } };
	private static final Setting[] SETTINGS = {
			new Setting(1, 2, "Video Resolution", "select", new int[] { 0, 1, 2 },
					new String[] { "1080p30", "1080p60", "720p120" }),
			new Setting(1, 3, "Field of View", "select", new int[] { 0, 1, 2 },
					new String[] { "Wide", "Medium", "Narrow" }),
			new Setting(1, 40, "Time Stamp", "toggle", new int[] { 0, 1 }, new String[] { "Off", "On" }),
			new Setting(2, 38, "Beep", "toggle", new int[] { 0, 1 }, new String[] { "Off", "On" }),
			new Setting(2, 39, "Auto Power Off", "select", new int[] { 0, 1, 5 },
					new String[] { "Never", "1 Min", "5 Min" }),
	};

	private final String mHost;
	private final DeviceFiles mFiles = new DeviceFiles();
	private final List<HttpServer> mServers = new ArrayList<HttpServer>();

	private String mFirmwareVersion = "1.0.0";
	private boolean mVideoMode = true;
	private boolean mLiveStreaming = false;
	private long mRecordingSince = 0;
	private long mRecordedSeconds = 0;
	private long mClockOffset = 0;
	private int mNextFileNumber = 4;
	private byte[] mOtaPackage = null;
	private final Map<Integer, Integer> mSettingValues = new LinkedHashMap<Integer, Integer>();

	private HpDevice(String host) {
		mHost = host;
		for (Setting setting : SETTINGS) {
			mSettingValues.put(setting.id, setting.values[setting.widget.equals("toggle") ? 1 : 0]);
		}
		long now = System.currentTimeMillis();
		addFile("video", "VID_0001.mp4", DeviceFiles.videoBytes("VID_0001.mp4", 2500 * 1024), now - 86400000L);
		addFile("video", "VID_0002.mp4", DeviceFiles.videoBytes("VID_0002.mp4", 600 * 1024), now - 3600000L);
		addFile("photo", "IMG_0003.jpg", DeviceFiles.picture("IMG_0003.jpg", 640, 360), now - 1800000L);
	}

	/** Starts the device on host at its fixed ports. */
	public static HpDevice start(String host) throws IOException {
		return start(host, CONTROL_PORT, FILE_PORT, OTA_PORT);
	}

	public static HpDevice start(String host, int controlPort, int filePort, int otaPort) throws IOException {
		final HpDevice device = new HpDevice(host);
		try {
			device.mServers.add(DeviceFiles.listen(host, controlPort, "hp-control", new DeviceFiles.Route() {
				@Override
				public void handle(HttpExchange exchange) throws Exception {
					device.handleControl(exchange);
				}
			}));
			device.mServers.add(DeviceFiles.listen(host, filePort, "hp-files", new DeviceFiles.Route() {
				@Override
				public void handle(HttpExchange exchange) throws Exception {
					device.handleFile(exchange);
				}
			}));
			device.mServers.add(DeviceFiles.listen(host, otaPort, "hp-ota", new DeviceFiles.Route() {
				@Override
				public void handle(HttpExchange exchange) throws Exception {
					device.handleOta(exchange);
				}
			}));
		} catch (IOException e) {
			device.stop();
			throw e;
		}
		return device;
	}

	public void stop() {
		DeviceFiles.stop(mServers);
	}

	public String getHost() {
		return mHost;
	}

	/** Bytes of the named file ("dir/name"), or null. */
	public byte[] getFile(String path) {
		DeviceFiles.MediaFile file = mFiles.get(path);
		return file == null ? null : file.data;
	}

	public long getBytesServed() {
		return mFiles.getBytesServed();
	}

	public synchronized int getSettingValue(int id) {
		Integer value = mSettingValues.get(id);
		return value == null ? -1 : value;
	}

	public synchronized String getFirmwareVersion() {
		return mFirmwareVersion;
	}

	public synchronized boolean isRecording() {
		return mRecordingSince != 0;
	}

	public synchronized boolean isLiveStreaming() {
		return mLiveStreaming;
	}

	// ------------------------------------------------------------------ port 8010

	private void handleControl(HttpExchange exchange) throws Exception {
		String path = DeviceFiles.path(exchange);
		Map<String, String> query = DeviceFiles.query(exchange);
		String[] parts = path.substring(1).split("/");
		synchronized (this) {
			if (path.equals("/authen")) {
				DeviceFiles.sendJson(exchange, 200, authen());
			} else if (path.equals("/devinfo")) {
				DeviceFiles.sendJson(exchange, 200, new JSONObject()
						.put("firmware_version", mFirmwareVersion)
						.put("video_ms_url", "rtsp://" + mHost + ":8554/live")
						.put("model_name", MODEL_NAME));
			} else if (path.equals("/status")) {
				DeviceFiles.sendJson(exchange, 200, status());
			} else if (path.equals("/time") && query.containsKey("time")) {
				// The phone sends its local wall-clock time in milliseconds.
				mClockOffset = Long.parseLong(query.get("time")) - System.currentTimeMillis();
				sendStatus(exchange, 0);
			} else if (path.equals("/live/start") || path.equals("/live/stop")) {
				mLiveStreaming = path.equals("/live/start");
				sendStatus(exchange, 0);
			} else if (parts.length == 2 && parts[0].equals("mode")) {
				if (mRecordingSince != 0) {
					sendStatus(exchange, 2);
				} else {
					mVideoMode = parts[1].equals("1");
					sendStatus(exchange, 0);
				}
			} else if (parts.length == 2 && parts[0].equals("shutter")) {
				sendStatus(exchange, shutter(parts[1].equals("1")));
			} else if (path.equals("/media")) {
				DeviceFiles.sendJson(exchange, 200, mediaList());
			} else if (path.equals("/thumb")) {
				DeviceFiles.MediaFile file = mFiles.get(query.containsKey("path") ? query.get("path") : "");
				if (file == null) {
					sendStatus(exchange, 404, 13);
				} else {
					DeviceFiles.send(exchange, 200, "image/jpeg", DeviceFiles.picture(file.name, 160, 90));
				}
			} else if (path.equals("/delete")) {
				sendStatus(exchange, mFiles.delete(query.containsKey("path") ? query.get("path") : "") ? 0 : 13);
			} else if (parts.length == 3 && (parts[0].equals("settings") || parts[0].equals("command"))) {
				sendStatus(exchange, setSetting(parts[1], parts[2]));
			} else {
				sendStatus(exchange, 404, 1);
			}
		}
	}

	private JSONObject authen() throws JSONException {
		JSONArray server = new JSONArray();
		String[][] actions = { { "live_stream_start", "/live/start", "Start Live" },
				{ "live_stream_stop", "/live/stop", "Stop Live" }, { "camera_shutter", "/shutter", "Shutter" },
				{ "set_camera_mode", "/mode", "Camera Mode" }, { "media_list", "/media", "Media List" },
				{ "media_thumb_get", "/thumb", "Thumbnail" }, { "get_devinfo", "/devinfo", "Device Info" },
				{ "sync_camera_date", "/time", "Sync Time" }, { "delete_file", "/delete", "Delete File" } };
		for (String[] action : actions) {
			server.put(new JSONObject().put("key", action[0]).put("url", action[1]).put("display_name", action[2]));
		}

		JSONArray status = new JSONArray().put(new JSONObject().put("group", "system").put("fields", new JSONArray()
				.put(new JSONObject().put("id", STATUS_BATTERY).put("name", "internal_battery_present"))
				.put(new JSONObject().put("id", STATUS_RECORDING_SECONDS).put("name", "video_progress_counter"))));

		JSONArray header = new JSONArray();
		JSONArray settings = new JSONArray();
		for (String[] group : GROUPS) {
			int groupId = Integer.parseInt(group[0]);
			header.put(new JSONObject().put("key", group[1]).put("display_name", group[2]).put("id", groupId));
			JSONArray options = new JSONArray();
			for (Setting setting : SETTINGS) {
				if (setting.group != groupId) {
					continue;
				}
				JSONArray values = new JSONArray();
				for (int i = 0; i < setting.values.length; i++) {
					values.put(new JSONObject().put("value", setting.values[i]).put("display_name", setting.valueNames[i]));
				}
				options.put(new JSONObject().put("id", setting.id).put("display_name", setting.name)
						.put("path_segment", "" + setting.id).put("widget_type", setting.widget)
						.put("support", 1).put("options", values));
			}
			settings.put(new JSONObject().put("value", groupId).put("display_name", group[2])
					.put("path_segment", group[1]).put("settings", options));
		}

		return new JSONObject()
				.put("dev_info", new JSONObject().put("model_name", MODEL_NAME).put("brand_name", BRAND_NAME)
						.put("platformid", PLATFORM_ID))
				.put("server", server).put("status", status).put("setting_header", header).put("settings", settings);
	}

	private JSONObject status() throws JSONException {
		JSONObject settings = new JSONObject();
		for (Map.Entry<Integer, Integer> entry : mSettingValues.entrySet()) {
			settings.put("" + entry.getKey(), "" + entry.getValue());
		}
		long recording = mRecordingSince == 0 ? 0 : (System.currentTimeMillis() - mRecordingSince) / 1000;
		// The battery drains a percent per recorded minute.
		long battery = Math.max(5, 87 - (mRecordedSeconds + recording) / 60);
		return new JSONObject().put("settings", settings).put("device", new JSONObject()
				.put("" + STATUS_BATTERY, "" + battery).put("" + STATUS_RECORDING_SECONDS, "" + recording));
	}

	private int shutter(boolean press) {
		long now = System.currentTimeMillis();
		if (!mVideoMode) {
			if (!press) {
				return 2;
			}
			String name = String.format("IMG_%04d.jpg", mNextFileNumber++);
			addFile("photo", name, DeviceFiles.picture(name, 640, 360), now + mClockOffset);
			return 0;
		}
		if (press == (mRecordingSince != 0)) {
			return 2;
		}
		if (press) {
			mRecordingSince = now;
			return 0;
		}
		long seconds = Math.max(1, (now - mRecordingSince) / 1000);
		mRecordingSince = 0;
		mRecordedSeconds += seconds;
		String name = String.format("VID_%04d.mp4", mNextFileNumber++);
		addFile("video", name, DeviceFiles.videoBytes(name, (int) seconds * BYTES_PER_RECORDED_SECOND), now + mClockOffset);
		return 0;
	}

	private int setSetting(String id, String value) {
		for (Setting setting : SETTINGS) {
			if (("" + setting.id).equals(id)) {
				for (int v : setting.values) {
					if (("" + v).equals(value)) {
						mSettingValues.put(setting.id, v);
						return 0;
					}
				}
				return 3;
			}
		}
		return 1;
	}

	private JSONObject mediaList() throws JSONException {
		JSONArray media = new JSONArray();
		for (String dir : mFiles.dirs()) {
			JSONArray fs = new JSONArray();
			for (DeviceFiles.MediaFile file : mFiles.list(dir)) {
				fs.put(new JSONObject().put("mname", file.name).put("msize", file.data.length)
						.put("mtime", file.mtime / 1000));
			}
			media.put(new JSONObject().put("dir", "/" + dir).put("fs", fs));
		}
		return new JSONObject().put("media", media);
	}

	private void addFile(String dir, String name, byte[] data, long mtime) {
		mFiles.add(dir, name, data, mtime);
	}

	// ------------------------------------------------------------------ port 8080

	private void handleFile(HttpExchange exchange) throws Exception {
		DeviceFiles.MediaFile file = mFiles.get(DeviceFiles.path(exchange));
		if (file == null) {
			sendStatus(exchange, 404, 13);
		} else {
			mFiles.serve(exchange, file);
		}
	}

	// ------------------------------------------------------------------ port 8050

	private void handleOta(HttpExchange exchange) throws Exception {
		String path = DeviceFiles.path(exchange);
		if (path.equals("/command/57") && "POST".equals(exchange.getRequestMethod())) {
			byte[] body = DeviceFiles.readBody(exchange);
			synchronized (this) {
				mOtaPackage = body.length == 0 ? null : body;
			}
			sendStatus(exchange, body.length == 0 ? 400 : 200, body.length == 0 ? 12 : 0);
		} else if (path.equals("/command/58")) {
			sendStatus(exchange, installOtaPackage());
		} else {
			sendStatus(exchange, 404, 1);
		}
	}

	/** Installs the pushed package: it must be a zip; a version in an entry's name becomes the firmware's. */
	private synchronized int installOtaPackage() {
		if (mOtaPackage == null) {
			return 13;
		}
		byte[] otaPackage = mOtaPackage;
		mOtaPackage = null;
		try {
			ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(otaPackage));
			ZipEntry entry = zip.getNextEntry();
			if (entry == null) {
				return 12;
			}
			for (; entry != null; entry = zip.getNextEntry()) {
				Matcher version = Pattern.compile("\\d+(\\.\\d+)+").matcher(entry.getName());
				if (version.find()) {
					mFirmwareVersion = version.group();
				}
			}
			return 0;
		} catch (IOException e) {
			return 12;
		}
	}

	private static void sendStatus(HttpExchange exchange, int status) throws Exception {
		sendStatus(exchange, 200, status);
	}

	private static void sendStatus(HttpExchange exchange, int code, int status) throws Exception {
		DeviceFiles.sendJson(exchange, code, new JSONObject().put("status", status));
	}
}
