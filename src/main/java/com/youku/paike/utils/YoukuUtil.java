/*
 * Static helpers whose only shared state is three date formatters. They delete files, check
 * connectivity and storage, format durations and dates, validate input with regexes, download
 * images, look up a location through GPS and then Wi-Fi, make simple HTTP calls and query
 * installed packages. Most helpers stand alone: loadImage relies on copy, save on readStream, and
 * getSystemPlayerClassName intersects getShareTargets with the system apps returned by
 * queryFilterAppInfo. The network helpers run synchronously on the calling thread.
 */
package com.youku.paike.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;

import com.youku.paike.F;
import com.youku.paike.Youku;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YoukuUtil {

	/**
	 * Filter codes accepted by queryFilterAppInfo; any other value makes it return null.
	 */
	public static final int FILTER_ALL_APP = 0;
	public static final int FILTER_SYSTEM_APP = 1;
	public static final int FILTER_THIRD_APP = 2;
	public static final int FILTER_SDCARD_APP = 3;
	/**
	 * SDF gives millisecond-resolution stamps with no colons or spaces, SDF1 a readable date and
	 * time, and SDF2 the SDF pattern without milliseconds.
	 */
	public static SimpleDateFormat SDF = new SimpleDateFormat("yyMMdd_HHmmss_SSS", Locale.SIMPLIFIED_CHINESE);
	public static SimpleDateFormat SDF1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
	public static SimpleDateFormat SDF2 = new SimpleDateFormat("yyMMdd_HHmmss", Locale.SIMPLIFIED_CHINESE);

	/**
	 * Deletes depth-first: a directory's children go first, because File.delete fails on a
	 * non-empty directory. A missing path is ignored, and the results of delete are not checked.
	 */
	public static void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			// Removes the directory once it is empty; for a plain file this repeats the earlier
			// delete, which then returns false.
			file.delete();
		}
	}

	public static boolean hasInternet(Context context) {
		ConnectivityManager connMgr;
		connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr != null) {
			NetworkInfo[] info = connMgr.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// One connected network of any type is enough; whether it reaches the wider
					// internet is not tested.
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * @param second
	 *            秒数的持续时间
	 * @return 格式化之后的时间，小于1小时格式为 分:秒，大于1小时格式为 时:分:秒
	 */
	public static String formatDuration(long second) {
		// Splits the seconds into hours, minutes and the rest. For example, 3725 gives 1 h with
		// 125 s left, which is 2 min and 5 s, so the result is "01:02:05". 125 gives "02:05", and
		// 360000 gives "100:00:00" because hours are not capped.
		long hours = 0;
		long min = 0;
		if (second >= 3600) {
			hours = second / 3600;
		}
		if (second - 3600 * hours >= 60) {
			min = (second - 3600 * hours) / 60;
		}
		String Duration = "";
		if (hours == 0) {
			Duration = String.format("%1$02d:%2$02d", min, second - 3600 * hours - 60 * min);
		} else {
			Duration = String.format("%1$02d:%2$02d:%3$02d", hours, min, second - 3600 * hours - 60 * min);
		}
		return Duration;
	}

	/**
	 * Reformats a dot-separated duration: "3.5" becomes "03:05" and "1.2.5" becomes "01:02:05".
	 * Any other number of parts returns "", and a non-numeric part throws NumberFormatException.
	 */
	public static String formatDuration(String time) {
		String[] time_ = time.split("\\.");
		String Duration_ = "";
		if (time_.length == 2) {
			// 短视频
			Duration_ = String.format("%1$02d:%2$02d", Integer.parseInt(time_[0]), Integer.parseInt(time_[1]));
		} else if (time_.length == 3) {
			// 长视频
			Duration_ = String.format("%1$02d:%2$02d:%3$02d", Integer.parseInt(time_[0]), Integer.parseInt(time_[1]), Integer.parseInt(time_[2]));
		}
		return Duration_;
	}

	/**
	 * 检查mail栺式 \w任意字母、数字、下划线 @有且只有一个 \w
	 * +([-+.]\w+)任意数量、同时符合[-+.]\w+的字符组合。即可匹配多个\w？ \w+([-.]\w+)*最后必须要是一个\w
	 * 
	 * @param line
	 * @return
	 */
	public static boolean checkEmail(String line) {
		Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		Matcher m = p.matcher(line);
		return m.find();

	}

	public static boolean checkUserNickName(String line) {
		// Looks for any character outside ASCII letters, digits and the range U+4E00 to U+9FA5.
		// The name is valid only when none is found, so an empty string is valid.
		Pattern p = Pattern.compile("[^0-9a-zA-Z\u4E00-\u9FA5]+");
		Matcher m = p.matcher(line);
		return !m.find();

	}

	public static boolean isNumber(String text) {
		// matches() must cover the whole text, so the pattern means one or more ASCII digits:
		// "007" passes, while "" and "-1" fail.
		Pattern p = Pattern.compile("^[0-9]\\d*$");
		Matcher m = p.matcher(text);
		return m.matches();
	}

	public static boolean checkPassword(String line) {
		// Uses the same negative test as checkUserNickName, limited to ASCII letters and digits;
		// an empty string returns true.
		Pattern p = Pattern.compile("[^0-9a-zA-Z]+");
		Matcher m = p.matcher(line);
		return !m.find();

	}

	/**
	 * 
	 * @param str
	 * @return 返回字符串的长度：一个汉字算2个长度。
	 */
	public static int getEnNZhMixStringLength(String str) {

		// Each char counts once here, and getChineseCharCount adds one more for each wide char:
		// "ab中" gives 3 + 1 = 4.
		int enCount = str.length();

		int chCount = getChineseCharCount(str);

		return (enCount + chCount);
	}

	public static int getChineseCharCount(String str) {
		int count = 0;
		for (int i = 0; i < str.length(); i++) {
			String tempStr = String.valueOf(str.charAt(i));
			// Counts a char when the platform default charset encodes it in 3 bytes. Under UTF-8
			// that covers most chars from U+0800 upward, so other scripts count as well as
			// Chinese, while Latin letters (1 byte) do not.
			if (tempStr.getBytes().length == 3) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 
	 * @return true为存在
	 */
	public static boolean checkSDCard() {
		// True only in the MEDIA_MOUNTED state; a read-only mount reports a different state and
		// gives false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static String getDateTime() {
		return SDF.format(new Date());
	}

	public static String getDateTime(long time) {
		// time is in epoch milliseconds and is rendered in the device's default time zone.
		return SDF1.format(new Date(time));
	}

	public static String getDateTimeTitle() {
		return SDF2.format(new Date());
	}

	/**
	 * Copies bytes in 1 KB chunks until read returns -1. Neither stream is closed or flushed here,
	 * so the caller owns both.
	 */
	public static void copy(InputStream bis, OutputStream baos) throws IOException {
		byte[] buf = new byte[1024];
		for (;;) {
			int l = bis.read(buf);
			if (l < 0) {
				break;
			} else {
				baos.write(buf, 0, l);
			}
		}
	}

	public static Bitmap loadImage(String imageUrl) {
		// A null or whitespace-only URL returns null without touching the network.
		if (imageUrl == null || imageUrl.trim().equals("")) {
			return null;
		}
		// b stays null on any failure: an IOException is printed, and any other Throwable,
		// OutOfMemoryError included, is swallowed.
		Bitmap b = null;
		BufferedInputStream bis = null;
		try {
			// The whole response body is buffered in memory, because decodeByteArray needs the
			// complete byte array.
			bis = new BufferedInputStream(new URL(imageUrl).openStream(), 8192);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			BufferedOutputStream bos = new BufferedOutputStream(baos, 8192);
			copy(bis, bos);
			// Without this flush, up to 8 KB could stay in the BufferedOutputStream, and baos
			// would hold a truncated image.
			bos.flush();
			// decodeByteArray returns null when the bytes are not a decodable image.
			b = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable t) {
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
				}
			}
		}
		return b;
	}

	/**
	 * Returns null when storage is not mounted; otherwise returns {total bytes, available bytes}.
	 */
	public static long[] getSDCardMemory() {
		long[] sdCardInfo = null;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {

			sdCardInfo = new long[2];

			File sdcardDir = Environment.getExternalStorageDirectory();

			StatFs sf = new StatFs(sdcardDir.getPath());

			long bSize = sf.getBlockSize();

			long bCount = sf.getBlockCount();

			long availBlocks = sf.getAvailableBlocks();

			// The block size is held as a long before multiplying, so 4096-byte blocks times
			// 8,000,000 gives 32,768,000,000, a value that would overflow int arithmetic.
			sdCardInfo[0] = bSize * bCount;// 总大小

			sdCardInfo[1] = bSize * availBlocks;// 可用大小
		}
		return sdCardInfo;
	}

	/**
	 * Tries GPS first and then Wi-Fi, returning the first non-null fix from LBSByGPS or LBSByWIFI,
	 * or null. The LocationManager used comes from context.
	 */
	public static Location getLocation(Context context, LocationManager loctionManager) {
		Location loction = null;
		if (context == null) {
			return null;
		}
		LocationManager loctionManager1 = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// 判断GPS是否开启，如果开启则进行进行数据的抓取
		if (loctionManager1.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			loction = LBSByGPS.getLocation(loctionManager1);
			if (loction != null) {
				F.out("GPS_LOCATION::" + loction.getLatitude() + ">>" + loction.getLongitude());
				return loction;
			}
		}

		WifiManager mainWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (mainWifi.isWifiEnabled()) {
			// The Wi-Fi lookup runs only when startScan reports that the scan request was
			// accepted.
			if (mainWifi.startScan()) {
				loction = LBSByWIFI.getLocation(mainWifi);
				if (loction != null) {
					F.out("WIFI_LOCATION::" + loction.getLatitude() + ">>" + loction.getLongitude());
					return loction;
				}
			}
		}
		return null;
	}

	/**
	 * Reads to the end of the stream, closes inputStream, and decodes the bytes with the platform
	 * default charset.
	 */
	public static String readStream(InputStream inputStream) throws Exception {

		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();

		while ((len = inputStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}

		outStream.close();
		inputStream.close();

		return new String(outStream.toByteArray());
	}

	/**
	 * Sends a POST to url_ with the cookie and user agent taken from Youku and 20-second connect
	 * and read timeouts. Returns true only for HTTP 200.
	 */
	public static boolean save(String url_) {

		boolean result = false;

		F.out("HTTP SAVE::" + url_);

		try {
			URL url = new URL(url_);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setRequestProperty("Cookie", Youku.cookieString);
			conn.setRequestProperty("User-agent", Youku.User_Agent);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(20 * 1000);
			conn.setReadTimeout(20 * 1000);

			// Reading the body performs the request. getInputStream throws for status 400 and
			// above, so those cases land in the catch and return false.
			F.out("HTTP SAVE RESULT::" + conn.getResponseCode() + ">>" + readStream(conn.getInputStream()));


			// getResponseCode returns the status already read above, without sending a second
			// request.
			if(conn.getResponseCode() == 200) {
				result = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return result;
	}

	public static boolean goGoogleMarket(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Sends a HEAD request with redirects turned off, so a 3xx reply comes back unchanged, and
	 * returns its Location header. Returns null when the header is missing or the request fails.
	 */
	public static String getLocation(String url) {

		try {
			URL url_ = new URL(url);

			HttpURLConnection conn = (HttpURLConnection) url_.openConnection();
			conn.setInstanceFollowRedirects(false);
			conn.setRequestMethod("HEAD");

			return conn.getHeaderField("Location");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean isFlash(Context context) {

		// Scans the installed packages for the Flash Player package name and logs its version when
		// it is found.
		List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(PackageManager.GET_SERVICES);

		for (PackageInfo packageInfo : installedPackages) {
			if ("com.adobe.flashplayer".equals(packageInfo.packageName)) {
				F.out("flashplayer::" + packageInfo.versionName);
				return true;
			}
		}

		return false;
	}

	public static List<ResolveInfo> getShareTargets(Context context) {

		List<ResolveInfo> ris = new ArrayList<ResolveInfo>();

		Intent intent = new Intent(Intent.ACTION_VIEW, null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setDataAndType(Uri.parse("http://********/*.mp4"), "video/*");

		PackageManager pm = context.getPackageManager();

		ris = pm.queryIntentActivities(intent, 0);

		return ris;
	}

	/**
	 * Returns {packageName, activity class name} of the first matching viewer whose package is a
	 * system app, in the order queryIntentActivities returned them. Returns null when none
	 * matches.
	 */
	public static String[] getSystemPlayerClassName(Context context) {

		String[] ss = null;

		List<ResolveInfo> ris = getShareTargets(context);
		List<ApplicationInfo> list = queryFilterAppInfo(FILTER_SYSTEM_APP, context.getPackageManager());

		F.out("Player::" + ris.size() + ">>" + list.size());

		for (ResolveInfo info : ris) {
			for (ApplicationInfo ainfo : list) {
				if (ainfo.packageName.equals(info.activityInfo.packageName)) {
					F.out(">>" + info.activityInfo.packageName + ">>" + info.activityInfo.name + ">>" + ainfo.name);
					return new String[] { info.activityInfo.packageName, info.activityInfo.name };
				}
			}
		}

		return ss;
	}

	/**
	 * Lists the installed apps sorted by display label, then keeps those matching filter; an
	 * unknown filter returns null.
	 */
	private static List<ApplicationInfo> queryFilterAppInfo(int filter, PackageManager pm) {
		// 查询所有已经安装的应用程序
		List<ApplicationInfo> listAppcations = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		Collections.sort(listAppcations, new ApplicationInfo.DisplayNameComparator(pm));// 排序

		List<ApplicationInfo> appInfos = new ArrayList<ApplicationInfo>(); // 保存过滤查到的AppInfo
		switch (filter) {
			case FILTER_ALL_APP: // 所有应用程序
				appInfos.clear();
				for (ApplicationInfo app : listAppcations) {
					appInfos.add(app);
				}
				break;
			case FILTER_SYSTEM_APP: // 系统程序
				appInfos.clear();
				for (ApplicationInfo app : listAppcations) {
					// FLAG_SYSTEM marks apps installed on the system image.
					if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
						appInfos.add(app);
					}
				}
				break;
			case FILTER_THIRD_APP: // 第三方应用程序
				appInfos.clear();
				// An app counts as third-party when it lacks FLAG_SYSTEM, or when it is a system
				// app the user updated, which carries FLAG_UPDATED_SYSTEM_APP.
				for (ApplicationInfo app : listAppcations) {
					// 非系统程序
					if ((app.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
						appInfos.add(app);
					} else if ((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
						// 本来是系统程序，被用户手动更新后，该系统程序也成为第三方应用程序了
						appInfos.add(app);
					}
				}
				break;
			case FILTER_SDCARD_APP: // 安装在SDCard的应用程序
				appInfos.clear();
				for (ApplicationInfo app : listAppcations) {
					// FLAG_EXTERNAL_STORAGE marks apps installed on external storage.
					if ((app.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
						appInfos.add(app);
					}
				}
				break;
			default:
				appInfos = null;
				break;
		}
		return appInfos;
	}


}
