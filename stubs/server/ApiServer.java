/*
 * Stand-in for the app's API server. One small HTTP server on this machine (the JDK's
 * com.sun.net.httpserver) answers, from its own state, every web call the app makes
 * (the service host, the account host, the upload API with its slice server, and the service
 * host's upload side calls /v3/upload/start and /v3/upload/add), and serves the pictures, pages
 * and firmware packages its answers point at. The state is seeded from seed.json beside this file:
 * categories, banners, recommendations, users, videos, comments, favourites, friendships, device
 * brands and firmware. What a call changes, later calls see.
 *
 * Who is calling: logging in (/v3/users/login) checks the md5 password and the captcha the server
 * drew for this client (cookie PKSESSID) and sets the cookie yktk, by which later calls know the
 * user; the access_token it hands out identifies the user to the upload calls. Errors are non-2xx
 * answers with {"error":<int>,"message":"..."}, on the upload API {"error":{"code":..,...}}.
 *
 * Start: new ApiServer(port, seedFile).start() (port 0 = a free port), or
 * java ... server.ApiServer [port] [seed.json].
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
	/** The seed file, relative to the project directory. */
	public static final String DEFAULT_SEED = "stubs/server/seed.json";

	/** Login tokens live this long (seconds). */
	static final long EXPIRES_IN = 7 * 24 * 3600;
	/** Videos per page of the brand list (#35) and users per page of the timeline (#36). */
	static final int BRAND_PAGE_SIZE = 10;
	static final int TIMELINE_PAGE_SIZE = 5;
	/** Videos per recommendation group and per brand on the discovery page. */
	static final int GROUP_SIZE = 4;
	/** The captcha a freshly registered user's first login may carry (ReloginDialog logs in with it). */
	static final String REGISTER_LOGIN_CODE = "1234";

	private final int mWantedPort;
	private final File mSeedFile;
	private HttpServer mServer;
	private ExecutorService mExecutor;
	private String mBase;
	private File mFilesDir;

	private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
	private final Random mRandom = new SecureRandom();
	private final long mStartTime = System.currentTimeMillis() / 1000;

	// ---- state ----
	private final Map<Integer, Category> mCategories = new LinkedHashMap<Integer, Category>();
	private Map<String, List<String>> mBanners = new HashMap<String, List<String>>();
	private Map<String, List<RecGroup>> mRecommend = new HashMap<String, List<RecGroup>>();
	private final Map<String, User> mUsers = new LinkedHashMap<String, User>();
	private final Map<String, Video> mVideos = new LinkedHashMap<String, Video>();
	private final Map<String, Comment> mComments = new LinkedHashMap<String, Comment>();
	private final Map<String, LinkedHashSet<String>> mFavourites = new HashMap<String, LinkedHashSet<String>>();
	private final Map<String, LinkedHashSet<String>> mFollowing = new HashMap<String, LinkedHashSet<String>>();
	private final Map<String, Map<String, Integer>> mVotes = new HashMap<String, Map<String, Integer>>();
	private List<Brand> mBrands = new ArrayList<Brand>();
	private List<Firmware> mFirmware = new ArrayList<Firmware>();
	private List<String> mHotWords = new ArrayList<String>();
	private List<StoreTag> mStoreTags = new ArrayList<StoreTag>();
	private List<DiscoveryBanner> mDiscoveryBanners = new ArrayList<DiscoveryBanner>();

	private final Map<String, Session> mSessions = new HashMap<String, Session>();
	private final Map<String, String> mLogins = new HashMap<String, String>(); // yktk cookie -> uid
	private final Map<String, Token> mAccessTokens = new HashMap<String, Token>();
	private final Map<String, String> mRefreshTokens = new HashMap<String, String>(); // -> uid
	private final Map<String, String> mSmsCodes = new HashMap<String, String>(); // phone -> code
	private final Map<String, Upload> mUploads = new HashMap<String, Upload>(); // upload_token -> upload
	private final Map<String, byte[]> mPictures = new HashMap<String, byte[]>();
	private String mLastCaptcha;
	private int mNextUid = 1000001;
	private int mNextVid = 2001;
	private int mNextCid = 1;

	public ApiServer(int port, File seedFile) {
		mWantedPort = port;
		mSeedFile = seedFile;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		File seed = new File(args.length > 1 ? args[1] : DEFAULT_SEED);
		ApiServer server = new ApiServer(port, seed).start();
		System.out.println("[api-server] stand-in API server on " + server.getBaseUrl());
		Thread.currentThread().join();
	}

	// ======================================================================== start / stop

	public synchronized ApiServer start() throws IOException {
		loadSeed();
		mFilesDir = Files.createTempDirectory("paike-server-files").toFile();
		mFilesDir.deleteOnExit();
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), mWantedPort), 0);
		mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "api-server");
				t.setDaemon(true);
				return t;
			}
		});
		mServer.setExecutor(mExecutor);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		mServer.start();
		mBase = "http://127.0.0.1:" + getPort();
		return this;
	}

	public synchronized void stop() {
		if (mServer != null) {
			mServer.stop(0);
			mExecutor.shutdownNow();
			mServer = null;
		}
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/** http://127.0.0.1:port, the root of every call and of the pictures it serves. */
	public String getBaseUrl() {
		return mBase;
	}

	// ======================================================================== for tests

	/** The SMS code last sent to this phone, or null. */
	public synchronized String getSmsCode(String phone) {
		return mSmsCodes.get(phone);
	}

	/** The text of the captcha drawn last. */
	public synchronized String getLastCaptcha() {
		return mLastCaptcha;
	}

	/** The uid of the user registered under this phone, or null. */
	public synchronized String getUid(String passport) {
		for (User u : mUsers.values()) {
			if (u.passport.equals(passport)) {
				return u.uid;
			}
		}
		return null;
	}

	/** The vids this user keeps as favourites, newest first. */
	public synchronized List<String> getFavourites(String uid) {
		return newestFirst(setOf(mFavourites, uid));
	}

	/** The uids this user follows, newest first. */
	public synchronized List<String> getFollowing(String uid) {
		return newestFirst(setOf(mFollowing, uid));
	}

	/** The texts of a video's comments, newest first. */
	public synchronized List<String> getComments(String vid) {
		List<String> texts = new ArrayList<String>();
		for (Comment c : commentsOf(vid)) {
			texts.add(c.content);
		}
		return texts;
	}

	/** The video as GET /v3/video/{vid} shows it to its owner, or null when there is none. */
	public synchronized Map<String, Object> getVideo(String vid) {
		Video v = mVideos.get(vid);
		return v == null ? null : videoInfo(v, v.owner);
	}

	/** The vids of a user's videos, newest first. */
	public synchronized List<String> getVideosOf(String uid) {
		List<String> vids = new ArrayList<String>();
		for (Video v : videosOf(uid, uid)) {
			vids.add(v.vid);
		}
		return vids;
	}

	/** The file an upload stored for this video, or null. */
	public synchronized File getUploadedFile(String vid) {
		Video v = mVideos.get(vid);
		return v == null || v.file == null ? null : new File(v.file);
	}

	// ======================================================================== HTTP

	private void serve(HttpExchange exchange) throws IOException {
		Req r = new Req(exchange);
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] bytes;
		try {
			Object answer;
			synchronized (this) {
				answer = route(r);
			}
			if (answer instanceof Raw) {
				type = ((Raw) answer).type;
				bytes = ((Raw) answer).bytes;
			} else {
				bytes = mGson.toJson(answer).getBytes(StandardCharsets.UTF_8);
			}
		} catch (ApiError e) {
			status = e.status;
			Object body = e.upload
					? obj("error", obj("code", e.code, "type", "UploadException", "description", e.getMessage()))
					: obj("error", e.code, "message", e.getMessage());
			bytes = mGson.toJson(body).getBytes(StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			bytes = mGson.toJson(obj("error", 1099, "message", "服务器错误")).getBytes(StandardCharsets.UTF_8);
		}
		for (String cookie : r.setCookies) {
			exchange.getResponseHeaders().add("Set-Cookie", cookie);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		// HEAD: a GET's answer without its body (the downloader asks the firmware's length so).
		boolean head = r.method.equals("HEAD");
		if (head) {
			exchange.getResponseHeaders().set("Content-Length", "" + bytes.length);
		}
		exchange.sendResponseHeaders(status, bytes.length == 0 || head ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		if (!head) {
			out.write(bytes);
		}
		out.close();
	}

	private Object route(Req r) throws ApiError {
		// account (service host and account host)
		if (r.is("GET", "/v3/captcha/new")) return captcha(r);
		if (r.is("GET", "/v3/smscode/new")) return smsCode(r);
		if (r.is("POST", "/v3/users/register")) return register(r);
		if (r.is("POST", "/v3/users/login")) return login(r);
		if (r.is("GET", "/v3/users/info")) return userJson(user(r));
		// home
		if (r.is("GET", "/v3/categories")) return categories();
		if (r.is("GET", "/v3/recommend/(\\d+)")) return recommend(r.intGroup(1));
		if (r.is("GET", "/v3/category/(\\d+)")) return categoryVideos(r.intGroup(1));
		if (r.is("GET", "/v3/banner/(\\d+)")) return banner(r.intGroup(1));
		if (r.is("GET", "/v3/mallpage")) return obj("page", mBase + "/mall");
		// video details, comments, favourites, likes
		if (r.is("GET", "/v3/videocomment/([^/]+)")) return comments(r, r.group(1));
		if (r.is("GET", "/v3/video/([^/]+)")) return videoInfo(visibleVideo(r, r.group(1)), r.uid());
		if (r.is("POST", "/v3/videocomment/([^/]+)/add")) return addComment(r, r.group(1));
		if (r.is("POST", "/v3/videocomment/([^/]+)/del")) return delComment(r, r.group(1));
		if (r.is("GET", "/v3/favorite/get")) return favourites(r);
		if (r.is("POST", "/v3/favorite/([^/]+)/add")) return favourite(r, r.group(1), true);
		if (r.is("POST", "/v3/favorite/([^/]+)/del")) return favourite(r, r.group(1), false);
		if (r.is("POST", "/v3/videolike/([^/]+)")) return like(r, r.group(1));
		// users
		if (r.is("GET", "/v3/users/upload")) return myUploads(r);
		if (r.is("GET", "/v3/users/([^/]+)/upload")) return userUploads(r, r.group(1));
		if (r.is("GET", "/v3/users/([^/]+)/info")) return userJson(userById(r.group(1)));
		if (r.is("GET", "/v3/users/recommend")) return recommendUsers();
		if (r.is("GET", "/v3/friendships")) return friendships(r);
		if (r.is("POST", "/v3/friendships/add")) return follow(r, true);
		if (r.is("POST", "/v3/friendships/del")) return follow(r, false);
		// search
		if (r.is("GET", "/v3/search/recommend")) return obj("data", mHotWords);
		if (r.is("GET", "/v3/search/suggest")) return suggest(r);
		if (r.is("GET", "/v3/search/videos")) return search(r);
		// my videos
		if (r.is("GET", "/v3/videos/transcoded")) return transcoded(r);
		if (r.is("POST", "/v3/video/([^/]+)/del")) return deleteVideo(r, r.group(1));
		if (r.is("POST", "/v3/devicevideo/([^/]+)")) return deviceVideo(r, r.group(1));
		// store
		if (r.is("GET", "/v3/discovery/banner")) return discoveryBanners();
		if (r.is("GET", "/v3/devicevideo/discovery/recommend/1")) return storeRecommend();
		if (r.is("GET", "/v3/devicevideo/discovery/1")) return brandsDiscovery();
		if (r.is("GET", "/v3/devicevideo/brand/(.+)")) return brandVideos(r, r.group(1));
		if (r.is("GET", "/v3/users/videos/timeline")) return timeline(r);
		if (r.is("GET", "/v3/fmupgrade")) return firmwareUpgrade(r);
		// upload: side calls, upload API, slice server
		if (r.is("POST", "/v3/upload/start")) return uploadStart(r);
		if (r.is("POST", "/v3/upload/add")) return uploadAdd(r);
		if (r.is("POST", "/oauth2/token")) return oauthToken(r);
		if (r.is("POST", "/uploads/create.json")) return uploadCreate(r);
		if (r.is("POST", "/uploads/update.json")) return uploadUpdate(r);
		if (r.is("POST", "/uploads/commit.json")) return uploadCommit(r);
		if (r.is("POST", "/uploads/cancel.json")) return uploadCancel(r);
		if (r.is("POST", "/gupload/create_file")) return createFile(r);
		if (r.is("GET", "/gupload/new_slice")) return nextSlice(upload(r));
		if (r.is("POST", "/gupload/upload_slice")) return uploadSlice(r);
		if (r.is("GET", "/gupload/check")) return check(r);
		if (r.is("GET", "/gupload/get_slice")) return slices(r);
		if (r.is("POST", "/gupload/reset_slice")) return resetSlices(r);
		// what the answers point at
		if (r.is("GET", "/img/cover/([^/_]+)(_big)?\\.jpg")) return coverPicture(r);
		if (r.is("GET", "/img/avatar/([^/_]+)_(small|middle|big|large)\\.png")) return avatarPicture(r);
		if (r.is("GET", "/img/device/([^/]+)\\.png")) return devicePicture(r);
		if (r.is("GET", "/img/banner/(\\d+)\\.jpg")) return bannerPicture(r);
		if (r.is("GET", "/mall")) return mallPage(null);
		if (r.is("GET", "/mall/([^/]+)")) return mallPage(r.group(1));
		if (r.is("GET", "/page/discovery/(\\d+)")) return discoveryPage(r.intGroup(1));
		if (r.is("GET", "/firmware/([^/]+)/([^/]+)\\.zip")) return firmwareFile(r.group(1), r.group(2));
		throw new ApiError(404, 1000, "没有这个接口: " + r.method + " " + r.path);
	}

	// ======================================================================== account

	private Object captcha(Req r) {
		Session s = session(r, true);
		StringBuilder text = new StringBuilder();
		String letters = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
		for (int i = 0; i < 4; i++) {
			text.append(letters.charAt(mRandom.nextInt(letters.length())));
		}
		s.captcha = text.toString();
		mLastCaptcha = s.captcha;
		String png = Base64.getEncoder().encodeToString(Pictures.captcha(s.captcha, mRandom));
		return obj("results", obj("img_base64", png));
	}

	private Object smsCode(Req r) throws ApiError {
		String phone = r.need("phone");
		if (!phone.matches("\\d{11}")) {
			throw new ApiError(400, 1002, "手机号格式不正确");
		}
		String code = String.format("%06d", mRandom.nextInt(1000000));
		mSmsCodes.put(phone, code);
		System.out.println("[api-server] SMS code for " + phone + ": " + code);
		return obj("phone", phone);
	}

	private Object register(Req r) throws ApiError {
		String passport = r.need("passport");
		String smscode = r.need("smscode");
		String nickname = r.need("nickname");
		String pwd = r.need("pwd");
		if (!smscode.equals(mSmsCodes.get(passport))) {
			throw new ApiError(400, 1007, "短信验证码错误");
		}
		if (getUid(passport) != null) {
			throw new ApiError(400, 1008, "该手机号已注册");
		}
		mSmsCodes.remove(passport);
		User u = new User();
		u.uid = String.valueOf(mNextUid++);
		u.passport = passport;
		u.pwd = pwd.toLowerCase(Locale.ENGLISH);
		u.name = nickname;
		u.description = "";
		u.gender = "";
		u.city = "";
		u.created = System.currentTimeMillis() / 1000;
		mUsers.put(u.uid, u);
		// The app logs the new user in at once with the fixed captcha "1234"
		// (ReloginDialog.onRegistOk): this client's next login of this passport may carry it once.
		session(r, true).registered = passport;
		return obj("uid", u.uid);
	}

	private Object login(Req r) throws ApiError {
		String passport = r.need("passport");
		String pwd = r.need("pwd");
		String code = r.need("code");
		Session s = session(r, false);
		boolean codeOk;
		if (s != null && passport.equals(s.registered) && REGISTER_LOGIN_CODE.equals(code)) {
			codeOk = true;
			s.registered = null;
		} else {
			codeOk = s != null && s.captcha != null && s.captcha.equalsIgnoreCase(code);
		}
		if (s != null) {
			// a captcha serves one attempt; the app draws a new one after a failure
			s.captcha = null;
		}
		if (!codeOk) {
			throw new ApiError(400, 1005, "验证码错误");
		}
		String uid = getUid(passport);
		if (uid == null || !mUsers.get(uid).pwd.equalsIgnoreCase(pwd)) {
			throw new ApiError(400, 1006, "用户名或密码错误");
		}
		String cookie = newToken();
		mLogins.put(cookie, uid);
		r.setCookies.add("yktk=" + cookie + "; Path=/");
		Map<String, Object> tokens = issueTokens(uid);
		tokens.put("nickname", mUsers.get(uid).name);
		tokens.put("uid", uid);
		return tokens;
	}

	private Map<String, Object> issueTokens(String uid) {
		Token t = new Token();
		t.uid = uid;
		t.expires = System.currentTimeMillis() / 1000 + EXPIRES_IN;
		String access = newToken();
		String refresh = newToken();
		mAccessTokens.put(access, t);
		mRefreshTokens.put(refresh, uid);
		return obj("access_token", access, "refresh_token", refresh, "expires_in", EXPIRES_IN);
	}

	private Session session(Req r, boolean create) {
		String id = r.cookies.get("PKSESSID");
		Session s = id == null ? null : mSessions.get(id);
		if (s == null && create) {
			id = newToken();
			s = new Session();
			mSessions.put(id, s);
			r.setCookies.add("PKSESSID=" + id + "; Path=/");
		}
		return s;
	}

	/** The logged-in user of this call. */
	private User user(Req r) throws ApiError {
		String uid = r.uid();
		if (uid == null) {
			throw new ApiError(401, 1001, "请先登录");
		}
		return mUsers.get(uid);
	}

	private User userById(String uid) throws ApiError {
		User u = mUsers.get(uid);
		if (u == null) {
			throw new ApiError(404, 1004, "用户不存在");
		}
		return u;
	}

	private Map<String, Object> userJson(User u) {
		Map<String, Object> json = obj("uid", u.uid, "id", Integer.parseInt(u.uid), "name", u.name,
				"screen_name", u.name, "profile_image_url", avatars(u), "description", u.description,
				"gender", u.gender, "location", u.city, "province", "", "city", u.city,
				"created_at", date(u.created), "verified", 0, "user_type", 0, "birthday", 0,
				"interact", "0", "active", "true");
		json.put("followers_count", followers(u.uid).size());
		json.put("friends_count", setOf(mFollowing, u.uid).size());
		json.put("statuses_count", videosOf(u.uid, null).size());
		json.put("favourites_count", setOf(mFavourites, u.uid).size());
		return json;
	}

	private Map<String, Object> avatars(User u) {
		String a = mBase + "/img/avatar/" + u.uid;
		return obj("small", a + "_small.png", "middle", a + "_middle.png", "big", a + "_big.png",
				"large", a + "_large.png");
	}

	private List<String> followers(String uid) {
		List<String> result = new ArrayList<String>();
		for (User u : mUsers.values()) {
			if (setOf(mFollowing, u.uid).contains(uid)) {
				result.add(u.uid);
			}
		}
		return result;
	}

	// ======================================================================== home

	private Object categories() {
		List<Object> data = new ArrayList<Object>();
		for (Category c : mCategories.values()) {
			data.add(obj("id", c.id, "name", c.name, "homepage", c.homepage));
		}
		return obj("data", data);
	}

	private Object recommend(int categoryId) throws ApiError {
		category(categoryId);
		List<Object> groups = new ArrayList<Object>();
		List<RecGroup> seeded = mRecommend.get(String.valueOf(categoryId));
		for (RecGroup g : seeded == null ? new ArrayList<RecGroup>() : seeded) {
			List<Video> videos = publicVideos();
			List<Video> inGroup = new ArrayList<Video>();
			for (Video v : videos) {
				if (v.category == g.id) {
					inGroup.add(v);
				}
			}
			sort(inGroup, "total_pv");
			groups.add(obj("id", g.id, "name", g.name, "subtitle", g.subtitle,
					"videos", coverList(inGroup.subList(0, Math.min(GROUP_SIZE, inGroup.size())))));
		}
		return obj("category_id", categoryId, "data", groups);
	}

	/** A channel's videos, newest first; the call takes no page, so the whole list comes at once. */
	private Object categoryVideos(int categoryId) throws ApiError {
		Category c = category(categoryId);
		List<Video> videos = new ArrayList<Video>();
		for (Video v : publicVideos()) {
			if (v.category == categoryId) {
				videos.add(v);
			}
		}
		return obj("total", videos.size(), "ver", c.ver, "category_id", categoryId, "more", false,
				"data", coverList(videos));
	}

	private Object banner(int categoryId) throws ApiError {
		category(categoryId);
		List<Video> videos = new ArrayList<Video>();
		List<String> vids = mBanners.get(String.valueOf(categoryId));
		for (String vid : vids == null ? new ArrayList<String>() : vids) {
			Video v = mVideos.get(vid);
			if (v != null && v.isVisibleTo(null)) {
				videos.add(v);
			}
		}
		return obj("total", videos.size(), "category_id", categoryId,
				"expire_at", System.currentTimeMillis() / 1000 + 24 * 3600, "data", coverList(videos));
	}

	private Category category(int id) throws ApiError {
		Category c = mCategories.get(id);
		if (c == null) {
			throw new ApiError(404, 1004, "频道不存在");
		}
		return c;
	}

	// ======================================================================== video details

	private Video video(String vid) throws ApiError {
		Video v = mVideos.get(vid);
		if (v == null) {
			throw new ApiError(404, 1004, "视频不存在");
		}
		return v;
	}

	private Video visibleVideo(Req r, String vid) throws ApiError {
		Video v = video(vid);
		if (!v.isVisibleTo(r.uid())) {
			throw new ApiError(404, 1004, "视频不存在");
		}
		return v;
	}

	private Map<String, Object> videoInfo(Video v, String viewer) {
		Map<String, Object> json = obj("videoid", v.vid, "title", v.title, "desc", v.desc,
				"userid", v.owner, "username", userName(v.owner), "cover", bigCover(v),
				"duration", (int) Math.round(v.duration), "total_played", v.played, "total_pv", v.played,
				"total_comment", commentsOf(v.vid).size(), "total_liked", votes(v, 1),
				"total_disliked", votes(v, 2), "pubdate", date(v.pubtime), "cats", categoryName(v),
				"source", v.brand == null ? 0 : 1, "state", v.state, "publicType", v.publicType,
				"device_upload", v.brand == null ? 0 : 1, "tags", v.tags);
		json.put("is_favorite", viewer != null && setOf(mFavourites, viewer).contains(v.vid));
		Brand b = brand(v.brand);
		if (b != null) {
			json.put("buy_info", obj("device_name", b.device_name, "device_model", b.device_model,
					"device_img", mBase + "/img/device/" + enc(b.brand) + ".png",
					"buy_url", mBase + "/mall/" + enc(b.brand)));
		}
		if (v.file != null) {
			json.put("file_size", v.fileSize);
			json.put("md5", v.md5);
			json.put("shoot_type", v.shootType);
			json.put("longitude", v.longitude);
			json.put("latitude", v.latitude);
			json.put("loc_name", v.locName);
			json.put("loc_address", v.locAddress);
		}
		return json;
	}

	/** Comments, newest first; page starts at 0. */
	private Object comments(Req r, String vid) throws ApiError {
		visibleVideo(r, vid);
		int page = r.intParam("page", 0);
		int count = r.intParam("count", 30);
		List<Comment> all = commentsOf(vid);
		List<Object> datas = new ArrayList<Object>();
		for (Comment c : page(all, page * count, count)) {
			User u = mUsers.get(c.uid);
			datas.add(obj("id", c.id, "video_id", c.vid, "user_id", c.uid, "username", u.name,
					"poster", avatars(u).get("middle"), "create_at", (int) c.created, "content", c.content));
		}
		return obj("total", String.valueOf(all.size()), "pl", count, "pg", page, "datas", datas);
	}

	private Object addComment(Req r, String vid) throws ApiError {
		User u = user(r);
		visibleVideo(r, vid);
		String content = r.need("comment");
		String replyCid = r.param("reply_cid");
		if (replyCid != null && !mComments.containsKey(replyCid)) {
			throw new ApiError(404, 1004, "评论不存在");
		}
		Comment c = new Comment();
		c.id = String.valueOf(mNextCid++);
		c.vid = vid;
		c.uid = u.uid;
		c.content = content;
		c.replyCid = replyCid;
		c.created = System.currentTimeMillis() / 1000;
		mComments.put(c.id, c);
		return obj("id", c.id);
	}

	/** Its author or the video's uploader may delete a comment. */
	private Object delComment(Req r, String cid) throws ApiError {
		User u = user(r);
		Comment c = mComments.get(cid);
		if (c == null) {
			throw new ApiError(404, 1004, "评论不存在");
		}
		Video v = mVideos.get(c.vid);
		if (!u.uid.equals(c.uid) && (v == null || !u.uid.equals(v.owner))) {
			throw new ApiError(403, 1003, "只能删除自己的评论或自己视频下的评论");
		}
		mComments.remove(cid);
		return obj("id", cid);
	}

	private Object favourite(Req r, String vid, boolean add) throws ApiError {
		User u = user(r);
		LinkedHashSet<String> set = setOf(mFavourites, u.uid);
		if (add) {
			visibleVideo(r, vid);
			set.remove(vid);
			set.add(vid);
		} else {
			set.remove(vid);
		}
		return obj("vid", vid);
	}

	/** The user's favourites, newest first; page starts at 1. */
	private Object favourites(Req r) throws ApiError {
		User u = user(r);
		int page = Math.max(1, r.intParam("page", 1));
		int count = r.intParam("count", 20);
		List<Video> videos = new ArrayList<Video>();
		for (String vid : newestFirst(setOf(mFavourites, u.uid))) {
			Video v = mVideos.get(vid);
			if (v != null && v.isVisibleTo(u.uid)) {
				videos.add(v);
			}
		}
		return obj("page_length", count, "total", videos.size(), "page", page,
				"videos", coverList(page(videos, (page - 1) * count, count)));
	}

	/** flag 1 likes, 2 takes the caller's like back (PraiseVideo: like or take it back); counted in total_liked. */
	private Object like(Req r, String vid) throws ApiError {
		User u = user(r);
		Video v = visibleVideo(r, vid);
		int flag = r.intParam("flag", 0);
		if (flag != 1 && flag != 2) {
			throw new ApiError(400, 1002, "flag 只能是 1 或 2");
		}
		Map<String, Integer> votes = mVotes.get(vid);
		if (votes == null) {
			votes = new HashMap<String, Integer>();
			mVotes.put(vid, votes);
		}
		if (flag == 1) {
			votes.put(u.uid, flag);
		} else {
			votes.remove(u.uid);
		}
		return obj("total_liked", votes(v, 1), "total_disliked", votes(v, 2));
	}

	// ======================================================================== users

	/** The caller's own videos in every state, newest first; page starts at 1. */
	private Object myUploads(Req r) throws ApiError {
		User u = user(r);
		return uploadedPage(r, videosOf(u.uid, u.uid), 20);
	}

	private Object userUploads(Req r, String uid) throws ApiError {
		userById(uid);
		return uploadedPage(r, videosOf(uid, r.uid()), 10);
	}

	private Object uploadedPage(Req r, List<Video> videos, int defaultCount) {
		int page = Math.max(1, r.intParam("page", 1));
		int count = r.intParam("count", defaultCount);
		List<Object> items = new ArrayList<Object>();
		for (Video v : page(videos, (page - 1) * count, count)) {
			items.add(obj("id", v.vid, "title", v.title, "thumbnail", cover(v), "bigThumbnail", bigCover(v),
					"duration", v.duration, "state", v.state, "pubtime", (int) v.pubtime,
					"published", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(v.pubtime * 1000)),
					"total_played", v.played, "up_count", votes(v, 1), "comment_count", commentsOf(v.vid).size()));
		}
		return obj("total", videos.size(), "count", items.size(), "page", page, "videos", items);
	}

	/** Users with the most followers first. */
	private Object recommendUsers() {
		List<User> users = new ArrayList<User>(mUsers.values());
		Collections.sort(users, new Comparator<User>() {
			@Override
			public int compare(User a, User b) {
				return followers(b.uid).size() - followers(a.uid).size();
			}
		});
		List<Object> result = new ArrayList<Object>();
		for (User u : users.subList(0, Math.min(10, users.size()))) {
			Map<String, Object> json = avatars(u);
			json.put("uid", u.uid);
			json.put("name", u.name);
			result.add(json);
		}
		return result;
	}

	private Object friendships(Req r) throws ApiError {
		User u = user(r);
		List<Object> result = new ArrayList<Object>();
		for (String uid : newestFirst(setOf(mFollowing, u.uid))) {
			User f = mUsers.get(uid);
			result.add(obj("uid", f.uid, "name", f.name, "profile_image_url", avatars(f)));
		}
		return result;
	}

	private Object follow(Req r, boolean add) throws ApiError {
		User u = user(r);
		String friend = r.need("friend_id");
		userById(friend);
		if (friend.equals(u.uid)) {
			throw new ApiError(400, 1002, "不能关注自己");
		}
		LinkedHashSet<String> set = setOf(mFollowing, u.uid);
		set.remove(friend);
		if (add) {
			set.add(friend);
		}
		return obj("friend_id", friend);
	}

	// ======================================================================== search

	private Object suggest(Req r) throws ApiError {
		String k = r.need("k").toLowerCase(Locale.ROOT);
		List<String> words = new ArrayList<String>();
		for (Video v : publicVideos()) {
			if (v.title.toLowerCase(Locale.ROOT).contains(k) && !words.contains(v.title) && words.size() < 10) {
				words.add(v.title);
			}
		}
		return obj("data", words);
	}

	/**
	 * Videos whose title, description or tags hold k; currpage starts at 0. orderfield total_pv,
	 * total_comment, total_fav or createtime sorts by that, most first; without it title matches
	 * come first, newest first within each. limit_date n (above 0) keeps only the last n days' videos.
	 */
	private Object search(Req r) throws ApiError {
		final String k = r.need("k").toLowerCase(Locale.ROOT);
		int page = Math.max(0, r.intParam("currpage", 0));
		int size = Math.max(1, r.intParam("pagesize", 25));
		String order = r.param("orderfield");
		int days = r.intParam("limit_date", 0);
		long since = days > 0 ? System.currentTimeMillis() / 1000 - days * 24 * 3600L : Long.MIN_VALUE;
		List<Video> found = new ArrayList<Video>();
		for (Video v : publicVideos()) {
			if (v.pubtime >= since && (v.title.toLowerCase(Locale.ROOT).contains(k) || v.desc.toLowerCase(Locale.ROOT).contains(k)
					|| v.tags.toLowerCase(Locale.ROOT).contains(k))) {
				found.add(v);
			}
		}
		if (order == null || order.isEmpty()) {
			final List<Video> byTime = new ArrayList<Video>(found);
			Collections.sort(found, new Comparator<Video>() {
				@Override
				public int compare(Video a, Video b) {
					boolean ta = a.title.toLowerCase(Locale.ROOT).contains(k);
					boolean tb = b.title.toLowerCase(Locale.ROOT).contains(k);
					return ta == tb ? byTime.indexOf(a) - byTime.indexOf(b) : (ta ? -1 : 1);
				}
			});
		} else if (Arrays.asList("total_pv", "total_comment", "total_fav", "createtime").contains(order)) {
			sort(found, order);
		} else {
			throw new ApiError(400, 1002, "不支持的排序: " + order);
		}
		return obj("total", found.size(), "pagesize", size, "data", coverList(page(found, page * size, size)));
	}

	// ======================================================================== my videos

	/**
	 * Reports each video's state. A video that has passed the upload pipeline reports "checking"
	 * (under review) once, and its review is then done: later reports and lists show "normal".
	 */
	private Object transcoded(Req r) throws ApiError {
		List<Object> result = new ArrayList<Object>();
		for (String vid : r.need("vids").split(",")) {
			Video v = mVideos.get(vid.trim());
			if (v != null) {
				result.add(obj("videoid", v.vid, "state", v.state, "pk_video", 1));
				if ("checking".equals(v.state)) {
					v.state = "normal";
				}
			}
		}
		return result;
	}

	/** The owner, known by cookie or by the access_token the call carries, deletes a video. */
	private Object deleteVideo(Req r, String vid) throws ApiError {
		String uid = r.uid();
		Token t = mAccessTokens.get(r.param("access_token"));
		if (uid == null && t != null && t.isValid()) {
			uid = t.uid;
		}
		if (uid == null) {
			throw new ApiError(401, 1001, "请先登录");
		}
		Video v = video(vid);
		if (!uid.equals(v.owner)) {
			throw new ApiError(403, 1003, "只能删除自己的视频");
		}
		mVideos.remove(vid);
		for (String cid : new ArrayList<String>(mComments.keySet())) {
			if (mComments.get(cid).vid.equals(vid)) {
				mComments.remove(cid);
			}
		}
		for (LinkedHashSet<String> set : mFavourites.values()) {
			set.remove(vid);
		}
		mVotes.remove(vid);
		return obj("vid", vid);
	}

	/** The app tells which device (platform id) shot a video; it then counts as that brand's video. */
	private Object deviceVideo(Req r, String platformId) throws ApiError {
		Video v = video(r.need("vid"));
		Brand b = null;
		for (Brand each : mBrands) {
			if (each.platforms.contains(platformId)) {
				b = each;
			}
		}
		if (b == null) {
			throw new ApiError(404, 1004, "未知的设备: " + platformId);
		}
		v.brand = b.brand;
		return obj("vid", v.vid, "brand", b.brand);
	}

	// ======================================================================== store

	private Object discoveryBanners() {
		List<Object> data = new ArrayList<Object>();
		for (int i = 0; i < mDiscoveryBanners.size(); i++) {
			data.add(obj("title", mDiscoveryBanners.get(i).title, "image_url", mBase + "/img/banner/" + i + ".jpg",
					"html5_url", mBase + "/page/discovery/" + i));
		}
		return obj("data", data);
	}

	/** Per hot tag, the most played device videos carrying it. */
	private Object storeRecommend() {
		List<Object> result = new ArrayList<Object>();
		for (StoreTag t : mStoreTags) {
			List<Video> videos = new ArrayList<Video>();
			for (Video v : publicVideos()) {
				if (v.brand != null && Arrays.asList(v.tags.split(",")).contains(t.tag)) {
					videos.add(v);
				}
			}
			sort(videos, "total_pv");
			result.add(obj("id", t.id, "name", t.name, "subtitle", t.subtitle,
					"videos", coverList(videos.subList(0, Math.min(GROUP_SIZE, videos.size())))));
		}
		return result;
	}

	private Object brandsDiscovery() {
		List<Object> result = new ArrayList<Object>();
		for (Brand b : mBrands) {
			List<Video> videos = brandVideos(b.brand);
			result.add(obj("brand", b.brand, "videos", coverList(videos.subList(0, Math.min(GROUP_SIZE, videos.size())))));
		}
		return result;
	}

	/** A brand's device videos, newest first; currpage starts at 0. */
	private Object brandVideos(Req r, String brand) throws ApiError {
		if (brand(brand) == null) {
			throw new ApiError(404, 1004, "品牌不存在");
		}
		int page = Math.max(0, r.intParam("currpage", 0));
		List<Video> videos = brandVideos(brand);
		return obj("currpage", page, "pagesize", BRAND_PAGE_SIZE, "total", videos.size(),
				"data", coverList(page(videos, page * BRAND_PAGE_SIZE, BRAND_PAGE_SIZE)));
	}

	private List<Video> brandVideos(String brand) {
		List<Video> videos = new ArrayList<Video>();
		for (Video v : publicVideos()) {
			if (brand.equals(v.brand)) {
				videos.add(v);
			}
		}
		return videos;
	}

	/**
	 * Users' channels, each with its videos newest first: the users the caller follows first (the
	 * latest followed first), then the others by their newest video. page starts at 0.
	 */
	private Object timeline(Req r) {
		int page = Math.max(0, r.intParam("page", 0));
		final Map<String, List<Video>> byUser = new LinkedHashMap<String, List<Video>>();
		for (Video v : publicVideos()) {
			if (!byUser.containsKey(v.owner)) {
				byUser.put(v.owner, new ArrayList<Video>());
			}
			byUser.get(v.owner).add(v);
		}
		List<String> order = new ArrayList<String>();
		String me = r.uid();
		if (me != null) {
			for (String uid : newestFirst(setOf(mFollowing, me))) {
				if (byUser.containsKey(uid)) {
					order.add(uid);
				}
			}
		}
		for (String uid : byUser.keySet()) {
			if (!order.contains(uid)) {
				order.add(uid);
			}
		}
		List<Object> data = new ArrayList<Object>();
		for (String uid : page(order, page * TIMELINE_PAGE_SIZE, TIMELINE_PAGE_SIZE)) {
			User u = mUsers.get(uid);
			data.add(obj("uid", uid, "name", u.name, "profile_image_url", avatars(u), "videos", coverList(byUser.get(uid))));
		}
		return obj("page", page, "data", data);
	}

	/** status 0 with the package when this product has a newer version (String order, as the app compares). */
	private Object firmwareUpgrade(Req r) throws ApiError {
		String product = r.need("product");
		String version = r.param("version");
		Firmware newest = null;
		for (Firmware f : mFirmware) {
			if (f.product.equals(product) && (newest == null || f.version.compareTo(newest.version) > 0)) {
				newest = f;
			}
		}
		if (newest == null || (version != null && newest.version.compareTo(version) <= 0)) {
			return obj("status", 1, "message", "已经是最新版本");
		}
		byte[] zip = firmwareBytes(newest);
		String path = "/firmware/" + enc(product) + "/" + enc(newest.version) + ".zip";
		return obj("status", 0, "data", obj("version", newest.version, "notes", newest.notes,
				"cdnurl", mBase + path, "filemd5", md5(zip), "filelength", (long) zip.length,
				"filepath", path, "devptfId", product));
	}

	private byte[] firmwareBytes(Firmware f) {
		String key = "firmware:" + f.product + "/" + f.version;
		byte[] zip = mPictures.get(key);
		if (zip == null) {
			zip = Pictures.firmwareZip(f.product + "-" + f.version, f.size);
			mPictures.put(key, zip);
		}
		return zip;
	}

	// ======================================================================== upload: side calls

	private Object uploadStart(Req r) throws ApiError {
		Upload u = upload(r);
		String action = r.need("actions");
		u.action = action;
		if ("cancel".equals(action)) {
			mUploads.remove(u.token);
		}
		return obj();
	}

	/** What the app knows of the file after commit (place, tags, shoot type, md5, duration). */
	private Object uploadAdd(Req r) throws ApiError {
		Video v = video(r.need("vid"));
		v.duration = r.doubleParam("duration", v.duration);
		v.longitude = r.param("longitude");
		v.latitude = r.param("latitude");
		// these three come URL-encoded once before the form encoding
		v.locName = dec(r.param("loc_name"));
		v.locAddress = dec(r.param("loc_address"));
		String tags = dec(r.param("tags"));
		if (tags != null && !tags.isEmpty()) {
			v.tags = tags;
		}
		v.shootType = r.param("shoot_type");
		v.md5 = r.param("md5");
		return obj();
	}

	// ======================================================================== upload API

	private Object oauthToken(Req r) throws ApiError {
		String grant = r.need("grant_type");
		if ("password".equals(grant)) {
			String uid = getUid(r.need("username"));
			String password = r.need("password");
			User u = uid == null ? null : mUsers.get(uid);
			// the password as the app keeps it (md5 hex) or as typed
			if (u == null || !(u.pwd.equalsIgnoreCase(password) || u.pwd.equals(md5(password.getBytes(StandardCharsets.UTF_8))))) {
				throw new ApiError(400, 1007, "用户名或密码错误", true);
			}
			return issueTokens(uid);
		} else if ("refresh_token".equals(grant)) {
			String uid = mRefreshTokens.remove(r.need("refresh_token"));
			if (uid == null) {
				throw new ApiError(400, 1007, "refresh_token 无效", true);
			}
			return issueTokens(uid);
		}
		throw new ApiError(400, 1002, "不支持的 grant_type", true);
	}

	private String tokenUser(Req r) throws ApiError {
		Token t = mAccessTokens.get(r.param("access_token"));
		if (t == null || !t.isValid()) {
			throw new ApiError(401, 1009, "access_token 无效或已过期", true);
		}
		return t.uid;
	}

	private Object uploadCreate(Req r) throws ApiError {
		String uid = tokenUser(r);
		Upload u = new Upload();
		u.token = newToken();
		u.uid = uid;
		u.meta.putAll(r.params);
		u.meta.remove("access_token");
		u.meta.remove("client_id");
		if (!u.meta.containsKey("title") || u.meta.get("title").isEmpty()) {
			throw new ApiError(400, 1002, "缺少标题", true);
		}
		mUploads.put(u.token, u);
		return obj("upload_token", u.token, "upload_server_uri", "127.0.0.1", "instant_upload_ok", "no");
	}

	private Object uploadUpdate(Req r) throws ApiError {
		String uid = tokenUser(r);
		Upload u = upload(r);
		ownUpload(u, uid);
		for (Map.Entry<String, String> e : r.params.entrySet()) {
			if (!e.getKey().equals("access_token") && !e.getKey().equals("client_id") && !e.getKey().equals("upload_token")) {
				u.meta.put(e.getKey(), e.getValue());
			}
		}
		if (u.vid != null && mVideos.containsKey(u.vid)) {
			fillFromMeta(mVideos.get(u.vid), u);
		}
		return obj("upload_token", u.token);
	}

	/** All slices in: the file is put together and stored, and the video is made, under review. */
	private Object uploadCommit(Req r) throws ApiError {
		String uid = tokenUser(r);
		Upload u = upload(r);
		ownUpload(u, uid);
		if (u.vid == null) {
			if (u.status == null || u.missing() > 0) {
				throw new ApiError(400, 120010221, "还有分片未上传", true);
			}
			Video v = new Video();
			v.vid = "v" + mNextVid++;
			v.owner = uid;
			v.state = "checking";
			v.pubtime = System.currentTimeMillis() / 1000;
			fillFromMeta(v, u);
			File file = new File(mFilesDir, v.vid + (u.ext == null || u.ext.isEmpty() ? "" : "." + u.ext));
			try {
				OutputStream out = Files.newOutputStream(file.toPath());
				for (byte[] slice : u.data) {
					out.write(slice);
				}
				out.close();
				file.deleteOnExit();
				v.md5 = md5(Files.readAllBytes(file.toPath()));
			} catch (IOException e) {
				throw new ApiError(500, 1099, "保存文件失败: " + e.getMessage(), true);
			}
			v.file = file.getPath();
			v.fileSize = file.length();
			mVideos.put(v.vid, v);
			u.vid = v.vid;
			u.data = null;
		}
		return obj("video_id", u.vid);
	}

	private void fillFromMeta(Video v, Upload u) {
		v.title = u.meta.get("title");
		v.desc = u.meta.containsKey("description") ? u.meta.get("description") : "";
		v.tags = u.meta.containsKey("tags") ? u.meta.get("tags") : "";
		v.publicType = u.meta.containsKey("public_type") ? u.meta.get("public_type") : "all";
		v.watchPassword = u.meta.get("watch_password");
		v.longitude = u.meta.get("longitude");
		v.latitude = u.meta.get("latitude");
	}

	private Object uploadCancel(Req r) throws ApiError {
		String uid = tokenUser(r);
		Upload u = upload(r);
		ownUpload(u, uid);
		mUploads.remove(u.token);
		return obj();
	}

	private Upload upload(Req r) throws ApiError {
		Upload u = mUploads.get(r.need("upload_token"));
		if (u == null) {
			throw new ApiError(400, 120010223, "upload_token 无效", true);
		}
		return u;
	}

	private void ownUpload(Upload u, String uid) throws ApiError {
		if (!u.uid.equals(uid)) {
			throw new ApiError(403, 1003, "不是你的上传", true);
		}
	}

	// ======================================================================== slice server

	private Object createFile(Req r) throws ApiError {
		Upload u = upload(r);
		long size = r.longParam("file_size", -1);
		int sliceKb = r.intParam("slice_length", 0);
		if (size < 0 || sliceKb <= 0) {
			throw new ApiError(400, 1002, "file_size 或 slice_length 不正确", true);
		}
		u.fileSize = size;
		u.ext = r.param("ext");
		u.sliceLength = sliceKb * 1024;
		int slices = (int) ((size + u.sliceLength - 1) / u.sliceLength);
		u.status = new int[slices];
		u.data = new byte[slices][];
		return obj();
	}

	/** The next slice nobody has yet; slice_task_id 0 when none is left. */
	private Object nextSlice(Upload u) throws ApiError {
		if (u.status == null) {
			throw new ApiError(400, 120010223, "文件未创建", true);
		}
		for (int i = 0; i < u.status.length; i++) {
			if (u.status[i] == Upload.FREE) {
				u.status[i] = Upload.SENDING;
				return obj("slice_task_id", i + 1, "offset", u.offset(i), "length", u.length(i),
						"transferred", u.received(), "finished", false);
			}
		}
		return obj("slice_task_id", 0, "offset", 0L, "length", 0, "transferred", u.received(),
				"finished", u.missing() == 0);
	}

	private Object uploadSlice(Req r) throws ApiError {
		Upload u = upload(r);
		int sid = r.intParam("slice_task_id", 0);
		if (u.status == null || sid < 1 || sid > u.status.length) {
			throw new ApiError(400, 1002, "slice_task_id 不正确", true);
		}
		int i = sid - 1;
		String hash = r.param("hash");
		if (r.longParam("offset", -1) != u.offset(i) || r.body.length != u.length(i)
				|| hash == null || !hash.equalsIgnoreCase(md5(r.body))) {
			// the slice is handed out again; check tells the client it is missing
			u.status[i] = Upload.FREE;
			throw new ApiError(400, 120010221, "分片校验失败: " + sid, true);
		}
		u.data[i] = r.body;
		u.status[i] = Upload.RECEIVED;
		return nextSlice(u);
	}

	/** status 1 all in, 2 slices still being sent (empty_tasks = slices nobody has), 4 slices missing. */
	private Object check(Req r) throws ApiError {
		Upload u = upload(r);
		if (u.status == null) {
			throw new ApiError(400, 120010223, "文件未创建", true);
		}
		int free = 0, sending = 0;
		for (int s : u.status) {
			free += s == Upload.FREE ? 1 : 0;
			sending += s == Upload.SENDING ? 1 : 0;
		}
		int status = free + sending == 0 ? 1 : (sending > 0 ? 2 : 4);
		int percent = u.fileSize == 0 ? 100 : (int) (u.received() * 100 / u.fileSize);
		return obj("status", status, "upload_server_ip", "127.0.0.1", "empty_tasks", free,
				"transferred_percent", percent, "confirmed_percent", percent);
	}

	/**
	 * Each slice's status: 0 nobody has it, 1 handed out and not yet received (the client resets
	 * these when check says 2 with no empty tasks), 2 received.
	 */
	private Object slices(Req r) throws ApiError {
		Upload u = upload(r);
		List<Object> slices = new ArrayList<Object>();
		for (int i = 0; u.status != null && i < u.status.length; i++) {
			slices.add(obj("sid", i + 1, "status", u.status[i]));
		}
		return obj("slices", slices);
	}

	private Object resetSlices(Req r) throws ApiError {
		Upload u = upload(r);
		String sids = r.param("slice_task_id");
		for (String each : sids == null ? new String[0] : sids.split(",")) {
			try {
				int i = Integer.parseInt(each.trim()) - 1;
				if (u.status != null && i >= 0 && i < u.status.length && u.status[i] != Upload.RECEIVED) {
					u.status[i] = Upload.FREE;
				}
			} catch (NumberFormatException e) {
				// an empty list resets nothing
			}
		}
		return obj();
	}

	// ======================================================================== pictures and pages

	private Object coverPicture(Req r) throws ApiError {
		Video v = video(r.group(1));
		boolean big = r.group(2) != null;
		return picture("cover:" + v.vid + big, big ? 640 : 320, big ? 360 : 180, v.colour(), "jpg");
	}

	private Object avatarPicture(Req r) throws ApiError {
		User u = userById(r.group(1));
		String size = r.group(2);
		int px = size.equals("small") ? 30 : size.equals("middle") ? 50 : size.equals("big") ? 100 : 180;
		return picture("avatar:" + u.uid + size, px, px, u.colour(), "png");
	}

	private Object devicePicture(Req r) throws ApiError {
		Brand b = brand(r.group(1));
		if (b == null) {
			throw new ApiError(404, 1004, "品牌不存在");
		}
		return picture("device:" + b.brand, 200, 200, hex(b.color, b.brand), "png");
	}

	private Object bannerPicture(Req r) throws ApiError {
		int i = r.intGroup(1);
		if (i >= mDiscoveryBanners.size()) {
			throw new ApiError(404, 1004, "没有这个横幅");
		}
		return picture("banner:" + i, 640, 240, hex(mDiscoveryBanners.get(i).color, "banner" + i), "jpg");
	}

	private Raw picture(String key, int w, int h, int rgb, String format) {
		byte[] bytes = mPictures.get(key);
		if (bytes == null) {
			bytes = Pictures.solid(w, h, rgb, format);
			mPictures.put(key, bytes);
		}
		return new Raw(format.equals("png") ? "image/png" : "image/jpeg", bytes);
	}

	private Object mallPage(String brand) throws ApiError {
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>设备商城</title></head><body><h1>设备商城</h1>");
		for (Brand b : mBrands) {
			if (brand == null || b.brand.equals(brand)) {
				html.append("<p><img src=\"").append(mBase).append("/img/device/").append(enc(b.brand))
						.append(".png\" width=\"100\"/> ").append(b.device_name).append(" (").append(b.device_model)
						.append(") <a href=\"").append(mBase).append("/mall/").append(enc(b.brand)).append("\">购买</a></p>");
			}
		}
		return new Raw("text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private Object discoveryPage(int i) throws ApiError {
		if (i >= mDiscoveryBanners.size()) {
			throw new ApiError(404, 1004, "没有这个页面");
		}
		String title = mDiscoveryBanners.get(i).title;
		return new Raw("text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body><h1>" + title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private Object firmwareFile(String product, String version) throws ApiError {
		for (Firmware f : mFirmware) {
			if (f.product.equals(product) && f.version.equals(version)) {
				return new Raw("application/zip", firmwareBytes(f));
			}
		}
		throw new ApiError(404, 1004, "没有这个固件");
	}

	// ======================================================================== helpers over the state

	/** Videos everybody may see, newest first. */
	private List<Video> publicVideos() {
		return videosOf(null, null);
	}

	/** Videos of owner (all owners when null) that viewer may see, newest first. */
	private List<Video> videosOf(String owner, String viewer) {
		List<Video> result = new ArrayList<Video>();
		for (Video v : mVideos.values()) {
			if ((owner == null || owner.equals(v.owner)) && v.isVisibleTo(viewer)) {
				result.add(v);
			}
		}
		sort(result, "createtime");
		return result;
	}

	private void sort(List<Video> videos, final String field) {
		Collections.sort(videos, new Comparator<Video>() {
			@Override
			public int compare(Video a, Video b) {
				return Long.compare(measure(b, field), measure(a, field));
			}
		});
	}

	private long measure(Video v, String field) {
		if (field.equals("total_pv")) return v.played;
		if (field.equals("total_comment")) return commentsOf(v.vid).size();
		if (field.equals("total_fav")) {
			int n = 0;
			for (Set<String> set : mFavourites.values()) {
				n += set.contains(v.vid) ? 1 : 0;
			}
			return n;
		}
		return v.pubtime;
	}

	private List<Comment> commentsOf(String vid) {
		List<Comment> result = new ArrayList<Comment>();
		for (Comment c : mComments.values()) {
			if (c.vid.equals(vid)) {
				result.add(c);
			}
		}
		Collections.reverse(result);
		return result;
	}

	private int votes(Video v, int flag) {
		int n = flag == 1 ? v.liked : v.disliked;
		Map<String, Integer> votes = mVotes.get(v.vid);
		if (votes != null) {
			for (int each : votes.values()) {
				n += each == flag ? 1 : 0;
			}
		}
		return n;
	}

	private List<Object> coverList(List<Video> videos) {
		List<Object> list = new ArrayList<Object>();
		for (Video v : videos) {
			list.add(obj("title", v.title, "subtitle", v.subtitle, "vid", v.vid, "cover", cover(v),
					"duration", v.duration, "total_played", v.played, "device_upload", v.brand == null ? 0 : 1,
					"total_liked", votes(v, 1), "total_disliked", votes(v, 2), "total_comment", commentsOf(v.vid).size(),
					"user_id", v.owner, "user_name", userName(v.owner), "pubtime", (int) v.pubtime, "type", "video"));
		}
		return list;
	}

	private String cover(Video v) {
		return mBase + "/img/cover/" + v.vid + ".jpg";
	}

	private String bigCover(Video v) {
		return mBase + "/img/cover/" + v.vid + "_big.jpg";
	}

	private String userName(String uid) {
		User u = mUsers.get(uid);
		return u == null ? "" : u.name;
	}

	private String categoryName(Video v) {
		Category c = mCategories.get(v.category);
		return c == null ? "原创" : c.name;
	}

	private Brand brand(String name) {
		for (Brand b : mBrands) {
			if (b.brand.equals(name)) {
				return b;
			}
		}
		return null;
	}

	private static <K> LinkedHashSet<String> setOf(Map<K, LinkedHashSet<String>> map, K key) {
		LinkedHashSet<String> set = map.get(key);
		if (set == null) {
			set = new LinkedHashSet<String>();
			map.put(key, set);
		}
		return set;
	}

	private static List<String> newestFirst(Set<String> set) {
		List<String> list = new ArrayList<String>(set);
		Collections.reverse(list);
		return list;
	}

	private static <T> List<T> page(List<T> all, int start, int size) {
		if (start >= all.size() || size <= 0 || start < 0) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(start, Math.min(all.size(), start + size)));
	}

	private String newToken() {
		return Long.toHexString(mRandom.nextLong() & Long.MAX_VALUE) + Long.toHexString(mRandom.nextLong() & Long.MAX_VALUE);
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1]);
		}
		return map;
	}

	static String md5(byte[] bytes) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String date(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(seconds * 1000));
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String dec(String s) {
		try {
			return s == null ? null : URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static int hex(String colour, String name) {
		return colour == null ? Pictures.colourOf(name) : Integer.parseInt(colour, 16);
	}

	// ======================================================================== seed

	private void loadSeed() throws IOException {
		Reader in = new InputStreamReader(new java.io.FileInputStream(mSeedFile), StandardCharsets.UTF_8);
		Seed seed = mGson.fromJson(in, Seed.class);
		in.close();
		long now = mStartTime;
		for (Category c : seed.categories) {
			mCategories.put(c.id, c);
		}
		mBanners = seed.banners;
		mRecommend = seed.recommend;
		for (User u : seed.users) {
			u.pwd = md5(u.password.getBytes(StandardCharsets.UTF_8));
			u.password = null;
			u.created = now - u.age_days * 24 * 3600L;
			mUsers.put(u.uid, u);
			mNextUid = Math.max(mNextUid, Integer.parseInt(u.uid) + 1);
		}
		for (Video v : seed.videos) {
			v.pubtime = now - v.age_hours * 3600L;
			mVideos.put(v.vid, v);
		}
		List<Comment> comments = new ArrayList<Comment>(seed.comments);
		Collections.sort(comments, new Comparator<Comment>() {
			@Override
			public int compare(Comment a, Comment b) {
				return b.age_minutes - a.age_minutes;
			}
		});
		for (Comment c : comments) {
			c.id = String.valueOf(mNextCid++);
			c.created = now - c.age_minutes * 60L;
			mComments.put(c.id, c);
		}
		for (Pair p : seed.favorites) {
			setOf(mFavourites, p.uid).add(p.vid);
		}
		for (Pair p : seed.friendships) {
			setOf(mFollowing, p.uid).add(p.friend_id);
		}
		mBrands = seed.brands;
		mFirmware = seed.firmware;
		mHotWords = seed.hot_words;
		mStoreTags = seed.store_tags;
		mDiscoveryBanners = seed.discovery_banners;
	}

	// ======================================================================== model

	static class Seed {
		List<Category> categories;
		Map<String, List<String>> banners;
		Map<String, List<RecGroup>> recommend;
		List<User> users;
		List<Video> videos;
		List<Comment> comments;
		List<Pair> favorites;
		List<Pair> friendships;
		List<Brand> brands;
		List<Firmware> firmware;
		List<String> hot_words;
		List<StoreTag> store_tags;
		List<DiscoveryBanner> discovery_banners;
	}

	static class Category {
		int id;
		String name;
		int homepage;
		int ver = 1;
	}

	static class RecGroup {
		int id;
		String name;
		String subtitle;
	}

	static class User {
		String uid, passport, password, pwd, name, description, gender, city, color;
		int age_days;
		long created;

		int colour() {
			return hex(color, uid);
		}
	}

	static class Video {
		String vid, title, subtitle = "", desc = "", owner, tags = "", brand, color;
		String state = "normal", publicType = "all", watchPassword;
		int category, played, liked, disliked, age_hours;
		double duration;
		long pubtime;
		// from an upload
		String file, md5, shootType, longitude, latitude, locName, locAddress;
		long fileSize;

		/** Under review or private: only its owner sees it. */
		boolean isVisibleTo(String viewer) {
			if (owner.equals(viewer)) {
				return true;
			}
			return ("normal".equals(state) || "limited".equals(state))
					&& (publicType == null || publicType.isEmpty() || "all".equals(publicType));
		}

		int colour() {
			return hex(color, vid);
		}
	}

	static class Comment {
		String id, vid, uid, content, replyCid;
		int age_minutes;
		long created;
	}

	static class Pair {
		String uid, vid, friend_id;
	}

	static class Brand {
		String brand, device_name, device_model, color;
		List<String> platforms;
	}

	static class Firmware {
		String product, brand, version, notes;
		int size;
	}

	static class StoreTag {
		int id;
		String name, subtitle, tag;
	}

	static class DiscoveryBanner {
		String title, color;
	}

	static class Session {
		String captcha;
		/** The passport this client registered last, whose first login may carry "1234". */
		String registered;
	}

	static class Token {
		String uid;
		long expires;

		boolean isValid() {
			return System.currentTimeMillis() / 1000 < expires;
		}
	}

	static class Upload {
		static final int FREE = 0, SENDING = 1, RECEIVED = 2;
		String token, uid, ext, vid, action;
		final Map<String, String> meta = new HashMap<String, String>();
		long fileSize;
		int sliceLength;
		int[] status;
		byte[][] data;

		long offset(int i) {
			return (long) i * sliceLength;
		}

		int length(int i) {
			return (int) Math.min(sliceLength, fileSize - offset(i));
		}

		long received() {
			long n = 0;
			for (int i = 0; status != null && i < status.length; i++) {
				n += status[i] == RECEIVED ? length(i) : 0;
			}
			return n;
		}

		int missing() {
			int n = 0;
			for (int s : status) {
				n += s == RECEIVED ? 0 : 1;
			}
			return n;
		}
	}

	static class Raw {
		final String type;
		final byte[] bytes;

		Raw(String type, byte[] bytes) {
			this.type = type;
			this.bytes = bytes;
		}
	}

	static class ApiError extends Exception {
		final int status, code;
		final boolean upload;

		ApiError(int status, int code, String message) {
			this(status, code, message, false);
		}

		ApiError(int status, int code, String message, boolean upload) {
			super(message);
			this.status = status;
			this.code = code;
			this.upload = upload;
		}
	}

	/** One call: method, decoded path, query and form parameters, cookies, body. */
	class Req {
		final String method, path;
		final Map<String, String> params = new LinkedHashMap<String, String>();
		final Map<String, String> cookies = new HashMap<String, String>();
		final List<String> setCookies = new ArrayList<String>();
		byte[] body;
		private Matcher mMatch;

		Req(HttpExchange exchange) throws IOException {
			method = exchange.getRequestMethod();
			path = exchange.getRequestURI().getPath();
			parse(exchange.getRequestURI().getRawQuery());
			body = readAll(exchange.getRequestBody());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(body, StandardCharsets.UTF_8));
			}
			List<String> cookieHeaders = exchange.getRequestHeaders().get("Cookie");
			for (String header : cookieHeaders == null ? new ArrayList<String>() : cookieHeaders) {
				for (String pair : header.split(";")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
					}
				}
			}
		}

		private void parse(String query) {
			if (query == null || query.isEmpty()) {
				return;
			}
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String key = dec(eq < 0 ? pair : pair.substring(0, eq));
				if (!key.isEmpty()) {
					params.put(key, eq < 0 ? "" : dec(pair.substring(eq + 1)));
				}
			}
		}

		boolean is(String m, String regex) {
			if (!method.equals(m) && !(method.equals("HEAD") && m.equals("GET"))) {
				return false;
			}
			mMatch = Pattern.compile(regex).matcher(path);
			return mMatch.matches();
		}

		String group(int i) {
			return mMatch.group(i);
		}

		int intGroup(int i) {
			return Integer.parseInt(mMatch.group(i));
		}

		/** The user this call's yktk cookie belongs to, or null. */
		String uid() {
			String cookie = cookies.get("yktk");
			return cookie == null ? null : mLogins.get(cookie);
		}

		String param(String name) {
			return params.get(name);
		}

		String need(String name) throws ApiError {
			String value = params.get(name);
			if (value == null || value.trim().isEmpty()) {
				throw new ApiError(400, 1002, "缺少参数 " + name, path.startsWith("/uploads/")
						|| path.startsWith("/gupload/") || path.startsWith("/oauth2/"));
			}
			return value.trim();
		}

		int intParam(String name, int def) {
			return (int) longParam(name, def);
		}

		long longParam(String name, long def) {
			try {
				return Long.parseLong(params.get(name).trim());
			} catch (Exception e) {
				return def;
			}
		}

		double doubleParam(String name, double def) {
			try {
				return Double.parseDouble(params.get(name).trim());
			} catch (Exception e) {
				return def;
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
