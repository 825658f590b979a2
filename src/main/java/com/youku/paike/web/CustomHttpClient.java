package com.youku.paike.web;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.PersistentCookieStore;
import com.youku.androidlib.debugger.Debugger;
import com.youku.androidlib.net.ApiHttpClient;
import com.youku.androidlib.net.ApiRequestParams;
import com.youku.androidlib.utils.Logger;
import com.youku.paike.PaiKeApp;
import com.youku.paike.PaiKeEnv;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.CookieStore;
import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;

import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 
 * 提供用于请求的 HttpClient 类。
 * 
 * <pre>
 * 它依据服务器端的安全机制做从而做相应的适配工作
 * 例如 Opaque 的签名算法和参数添加工作
 * </pre>
 * 
 */
public class CustomHttpClient extends ApiHttpClient {

	/**
	 * 使用默认的服务地址创建 HttpClient。
	 */
	public CustomHttpClient(Context context) {
		this(context, null);
	}

	/**
	 * 使用指定的服务地址创建 HttpClient。
	 * 
	 * @param context
	 * @param serverRoot
	 */
	public CustomHttpClient(Context context, String serverRoot) {
		super(context, serverRoot);
		// Every client built here sends the app's user agent.
		mClient.setUserAgent(PaiKeEnv.get().getAgent());
	}

	/**
	 * http清除所有Cookie
	 * 
	 */
	@Override
	public void removeCookie() {
		super.removeCookie();
	}

	/**
	 * 对请求参数做额外处理。 父类将调用此方法对请求参数做加工。
	 * 
	 * @param path
	 * @param params
	 * @return
	 */
	@Override
	protected String opaqueRequestParams(String path, ApiRequestParams params) {
		// Defaults are added only when absent, so a caller's own value wins and is the one that
		// gets signed.
		if (!params.containsKey("ptf")) {
			params.add("ptf", WebConfig.API_PTF);
		}
		if (!params.containsKey("guid")) {
			params.add("guid", PaiKeEnv.get().getGuid());
		}
		if (!params.containsKey("pid")) {
			params.add("pid", WebConfig.API_PID);
		}
		if (!params.containsKey("timestamp")) {
			// Seconds, not milliseconds: 1700000000123 ms becomes "1700000000".
			params.add("timestamp", Long.toString(System.currentTimeMillis() / 1000));
		}
		Debugger.print("srcParams: " + params.toString());

		String requestParamsStr = params.toParamsString();
		// The signed text is the path, then the encoded params, then "&token=" and the token. The
		// token goes only into this text, never into the sent query.
		String opaqueUri = path + requestParamsStr + "&token=" + WebConfig.API_TOKEN;

		// opaque is appended after signing, so it is not part of its own input.
		requestParamsStr = params.toParamsString() + "&opaque=" + this.signature(opaqueUri);

		Debugger.print("opaqueParams: " + requestParamsStr);
		return requestParamsStr;
	}

	/**
	 * 对请求数据做签名
	 * 
	 * @param path
	 * @return
	 */
	private String signature(String path) {
		Debugger.print("signature: " + path);
		String result = "";
		// Any failure is swallowed and leaves the signature empty.
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(WebConfig.API_KEY.getBytes("UTF-8"), "HmacSHA1"));
			result = bytesToHexString(mac.doFinal(path.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Lowercase hex, two digits per byte: 0x0A gives "0a", so a 20-byte HMAC-SHA1 yields 40
	 * characters. Null or empty input returns null.
	 */
	private String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString().toLowerCase(Locale.ENGLISH);
	}

	/**
	 * 将Header转化为Cookie
	 */
	public void setHeaders(Header[] headers) {
		// A new persistent store is made per call. Header cookies are added to what it already
		// holds, and it then replaces the client's store.
		CookieStore cookieStore = new PersistentCookieStore(PaiKeApp.get());
		
		for (Header h : headers) {
			Cookie c = buildCookie(h);
			if (c != null) {
				cookieStore.addCookie(c);
			}
		}
		
		List<Cookie> cookies = cookieStore.getCookies();
		Logger.d("smy_paike", "setHeaders cookies size = " + cookies.size());
		for (Cookie c : cookies) {
			Logger.d("smy_paike", "setHeaders name = " + c.getName());
		}
			
		setCookieStore(cookieStore);
	}

	/**
	 * Reads only Set-Cookie headers. Parts without '=', or with an empty key or value, are
	 * skipped. Keys containing "path" or "domain", in any case, become attributes. The first other
	 * pair makes the cookie and sets name and value; later ones are ignored. Path and domain are applied after
	 * the loop, so their place in the header does not matter. Returns null when no pair qualifies.
	 */
	private Cookie buildCookie(Header header) {
		BasicClientCookie cookie = null;
		if (header != null && "Set-Cookie".equals(header.getName())) {
			String[] pairs = header.getValue().split(";");
			cookie = null;
			String path = null;
			String domain = null;
			for (String pair : pairs) {
				if (TextUtils.isEmpty(pair)) {
					continue;
				}

				int firstEqualsSign = pair.indexOf("=");
				if (firstEqualsSign >= 0) {
					String key = pair.substring(0, firstEqualsSign);
					String val = pair.substring(firstEqualsSign + 1, pair.length());
					if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(val)) {
						if (key.toLowerCase().contains("path")) {
							path = val.trim();
						} else if (key.toLowerCase().contains("domain")) {
							domain = val.trim();
						} else if (cookie == null) {
							cookie = new BasicClientCookie(key.trim(), val.trim());
						}
					}
				}
			}

			if (cookie != null) {
				cookie.setPath(path);
				cookie.setDomain(domain);
			}
		}

		return cookie;
	}
}
