/*
 * Static helpers used across the app: logcat wrappers under one tag, JSON getters that return
 * empty or zero on null input, stream and string utilities, access to the default
 * SharedPreferences, a Handler message shortcut and a CPU probe. readCPUInfo stores its result in
 * Youku's static flags, so those flags only hold real values after it has run.
 */
package com.youku.paike;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONObject;

import com.youku.androidlib.utils.YkUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

/**
 * 公共小工具：日志输出、JSON取值、流转字符串、URL编码、偏好设置存取、MD5、CPU信息.
 */
public class F {
	private static final String TAG = "F";

	/** CPU最高频率达到这个值(kHz)才播放m3u8流 */
	private static final long CPU_FREQ_FIT = 1000000;

	// ========== 日志 ==========

	public static void print(String msg) {
		// String.valueOf turns a null message into the text null, because Log rejects a null
		// message.
		Log.d(TAG, String.valueOf(msg));
	}

	public static void out(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void ot(String msg) {
		Log.v(TAG, String.valueOf(msg));
	}

	public static void p(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	// ========== JSON ==========

	/** 取字符串值，没有该字段或为null时返回"" */
	public static String getJsonValue(JSONObject json, String key) {
		// isNull covers both a missing key and an explicit JSON null. Without it, optString would
		// return the text null for a JSON null.
		if (json == null || key == null || json.isNull(key))
			return "";
		return json.optString(key, "");
	}

	public static int getJsonInt(JSONObject json, String key) {
		if (json == null || key == null)
			return 0;
		return json.optInt(key, 0);
	}

	public static boolean getJsonBoolean(JSONObject json, String key) {
		if (json == null || key == null)
			return false;
		return json.optBoolean(key, false);
	}

	/**
	 * The value is narrowed from double to float, so precision beyond about seven digits is lost.
	 */
	public static float getJsonDouble(JSONObject json, String key) {
		if (json == null || key == null)
			return 0;
		return (float) json.optDouble(key, 0);
	}

	// ========== 字符串 ==========

	/** 按UTF-8读完并关闭流；流为null时返回"" */
	public static String convertStreamToString(InputStream is) {
		if (is == null)
			return "";
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// Reads in 4 KB chunks until read returns -1. The stream is closed in finally even
			// when reading fails, so callers cannot reuse it afterwards.
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			return baos.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/** 按UTF-8做URL编码，null返回"" */
	public static String URLEncoder(String s) {
		return YkUtils.URLEncoder(s);
	}

	public static boolean isStringValid(String s) {
		return s != null && s.trim().length() > 0;
	}

	public static String getMD5Str(String s) {
		// A null input is hashed as the empty string instead of being passed through.
		return YkUtils.md5(s == null ? "" : s);
	}

	/** 当前时间(毫秒) */
	public static long getTime() {
		return System.currentTimeMillis();
	}

	// ========== 偏好设置 ==========

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getValue(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static int getValue(Context context, String key, int defValue) {
		return getPreferences(context).getInt(key, defValue);
	}

	public static void setValue(Context context, String key, String value) {
		// commit() writes synchronously, so the calling thread waits until the value is saved.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static void setValue(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	public static void removeValue(Context context, String key) {
		if (key == null)
			return;
		getPreferences(context).edit().remove(key).commit();
	}

	// ========== 其它 ==========

	/** 发送what消息，arg1带上值 */
	public static void sendMessage(Handler handler, int what, int arg1) {
		if (handler == null)
			return;
		// Message.obtain takes a pooled message with the handler as its target, and sendToTarget
		// queues it there.
		Message msg = Message.obtain(handler, what);
		msg.arg1 = arg1;
		msg.sendToTarget();
	}

	/**
	 * 读CPU信息：/proc/cpuinfo里的neon特性和cpu0的最高频率，
	 * 结果放在Youku.isCpuSupportNEON、Youku.isCpuFreqFit、Youku.isHighEnd. 读不到时保持false.
	 */
	public static void readCPUInfo() {
		String features = readFile("/proc/cpuinfo");
		// Any mention of neon in the file, in any letter case, counts. An unreadable file leaves
		// the flag false.
		Youku.isCpuSupportNEON = features != null && features.toLowerCase().contains("neon");

		String maxFreq = readFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
		long freq = 0;
		if (maxFreq != null) {
			try {
				// The file holds kHz. For example, 1200000 for a 1.2 GHz cpu0 passes the 1000000
				// threshold. Text that is not a number counts as 0.
				freq = Long.parseLong(maxFreq.trim());
			} catch (NumberFormatException e) {
				freq = 0;
			}
		}
		Youku.isCpuFreqFit = freq >= CPU_FREQ_FIT;
		// High end needs both NEON and a clock at or above the threshold.
		Youku.isHighEnd = Youku.isCpuSupportNEON && Youku.isCpuFreqFit;
		print("CPU neon:" + Youku.isCpuSupportNEON + " freq:" + freq);
	}

	private static String readFile(String path) {
		File file = new File(path);
		// An unreadable file returns null, which callers treat the same as a read error.
		if (!file.canRead())
			return null;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine drops the line ends, so a newline is added back after each line.
				sb.append(line).append('\n');
			}
			return sb.toString();
		} catch (IOException e) {
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
