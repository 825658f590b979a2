/*
 * Part of the stand-ins for the action cameras (HpDevice, GoProDevice): the media files a stand-in
 * camera holds on its card, and the HTTP plumbing both use. Files are made up (bytes derived from
 * their name, photos and thumbnails one plain colour); they are served like a camera's web server
 * does: GET and HEAD, Range requests answered with 206, ETag, Last-Modified, Content-Length.
 */
package device;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONObject;

final class DeviceFiles {

	/** One file on the card. */
	static final class MediaFile {
		final String dir;
		final String name;
		final byte[] data;
		final long mtime;
		final String etag;

		MediaFile(String dir, String name, byte[] data, long mtime) {
			this.dir = dir;
			this.name = name;
			this.data = data;
			this.mtime = mtime;
			this.etag = "\"" + Integer.toHexString((dir + "/" + name).hashCode()) + "-"
					+ Long.toHexString(mtime) + "-" + data.length + "\"";
		}

		String path() {
			return dir + "/" + name;
		}

		String contentType() {
			String lower = name.toLowerCase(Locale.US);
			return lower.endsWith(".jpg") ? "image/jpeg" : "video/mp4";
		}
	}

	private final Map<String, MediaFile> mFiles = new LinkedHashMap<String, MediaFile>();
	private long mBytesServed = 0;

	synchronized void add(String dir, String name, byte[] data, long mtime) {
		MediaFile file = new MediaFile(dir, name, data, mtime);
		mFiles.put(file.path(), file);
	}

	/** path is "dir/name", with or without leading slashes. */
	synchronized MediaFile get(String path) {
		return mFiles.get(trimSlashes(path));
	}

	synchronized boolean delete(String path) {
		return mFiles.remove(trimSlashes(path)) != null;
	}

	synchronized List<String> dirs() {
		Set<String> dirs = new LinkedHashSet<String>();
		for (MediaFile file : mFiles.values()) {
			dirs.add(file.dir);
		}
		return new ArrayList<String>(dirs);
	}

	synchronized List<MediaFile> list(String dir) {
		List<MediaFile> files = new ArrayList<MediaFile>();
		for (MediaFile file : mFiles.values()) {
			if (file.dir.equals(dir)) {
				files.add(file);
			}
		}
		return files;
	}

	synchronized int count(String dir) {
		return list(dir).size();
	}

	/** Body bytes of files sent so far (HEAD and error answers send none). */
	synchronized long getBytesServed() {
		return mBytesServed;
	}

	private synchronized void served(long length) {
		mBytesServed += length;
	}

	/** Made-up video bytes, the same for the same name. */
	static byte[] videoBytes(String name, int size) {
		byte[] data = new byte[size];
		// Unlike a camera's recording, these bytes are plain pseudo-random data from a Random
		// seeded with the name's hash. They form no MP4 or other container, though serve labels
		// every non-.jpg file video/mp4, so a player given them cannot decode them.
		new Random(name.hashCode()).nextBytes(data);
		return data;
	}

	/** A plain picture in a colour of the name's own, as JPEG. */
	static byte[] picture(String name, int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((Math.abs(name.hashCode()) % 360) / 360f, 0.5f, 0.75f)));
		g.fillRect(0, 0, width, height);
		g.dispose();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Answers GET or HEAD for a file, honouring Range (and If-Range). */
	void serve(HttpExchange exchange, MediaFile file) throws IOException {
		Headers headers = exchange.getResponseHeaders();
		String lastModified = httpDate(file.mtime);
		headers.set("Content-Type", file.contentType());
		headers.set("Accept-Ranges", "bytes");
		headers.set("ETag", file.etag);
		headers.set("Last-Modified", lastModified);

		long total = file.data.length;
		long start = 0;
		long end = total - 1;
		int code = 200;
		String range = exchange.getRequestHeaders().getFirst("Range");
		String ifRange = exchange.getRequestHeaders().getFirst("If-Range");
		boolean rangeApplies = range != null
				&& (ifRange == null || ifRange.equals(file.etag) || ifRange.equals(lastModified));
		Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range == null ? "" : range.trim());
		if (rangeApplies && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
			if (m.group(1).isEmpty()) {
				start = Math.max(0, total - Long.parseLong(m.group(2)));
			} else {
				start = Long.parseLong(m.group(1));
				end = m.group(2).isEmpty() ? total - 1 : Math.min(Long.parseLong(m.group(2)), total - 1);
			}
			if (start > end || start >= total) {
				headers.set("Content-Range", "bytes */" + total);
				exchange.sendResponseHeaders(416, -1);
				exchange.close();
				return;
			}
			code = 206;
			headers.set("Content-Range", "bytes " + start + "-" + end + "/" + total);
		}

		long length = end - start + 1;
		if ("HEAD".equals(exchange.getRequestMethod())) {
			headers.set("Content-Length", "" + length);
			exchange.sendResponseHeaders(code, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(code, length == 0 ? -1 : length);
		OutputStream out = exchange.getResponseBody();
		try {
			out.write(file.data, (int) start, (int) length);
			served(length);
		} finally {
			exchange.close();
		}
	}

	static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		if (head) {
			exchange.getResponseHeaders().set("Content-Length", "" + body.length);
		}
		exchange.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
		if (!head) {
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	static void sendJson(HttpExchange exchange, int code, JSONObject json) throws IOException {
		send(exchange, code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	static byte[] readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[32 * 1024];
		int count;
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}

	/** The query's parameters, decoded; later ones win. */
	static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query == null) {
			return params;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (Exception e) {
				params.put(key, value);
			}
		}
		return params;
	}

	/** The request path with runs of "/" collapsed and no trailing "/". */
	static String path(HttpExchange exchange) {
		// From the raw target: URI.getPath() would take "//command/57" for an authority and a path.
		String target = exchange.getRequestURI().toString().replaceAll("[?#].*$", "");
		String path;
		try {
			path = URLDecoder.decode(target.replace("+", "%2B"), "UTF-8").replaceAll("/+", "/");
		} catch (Exception e) {
			path = target.replaceAll("/+", "/");
		}
		return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
	}

	static String trimSlashes(String path) {
		return path.replaceAll("/+", "/").replaceAll("^/", "").replaceAll("/$", "");
	}

	static String httpDate(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date(millis));
	}

	/** What answers a port's requests. */
	interface Route {
		void handle(HttpExchange exchange) throws Exception;
	}

	/** An HTTP server on host:port whose one route answers every path. */
	static HttpServer listen(String host, int port, final String name, final Route route) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					route.handle(exchange);
				} catch (IOException e) {
					// The client went away (an aborted download): nothing to answer.
				} catch (Exception e) {
					e.printStackTrace();
					try {
						send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
					} catch (IOException alreadyAnswered) {
					}
				} finally {
					exchange.close();
				}
			}
		});
		server.setExecutor(daemonPool(name + "-" + port));
		server.start();
		return server;
	}

	/** Stops servers made by listen, with their threads. */
	static void stop(List<HttpServer> servers) {
		for (HttpServer server : servers) {
			server.stop(0);
			((ExecutorService) server.getExecutor()).shutdownNow();
		}
		servers.clear();
	}

	static ExecutorService daemonPool(final String name) {
		return Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, name);
				thread.setDaemon(true);
				return thread;
			}
		});
	}
}
