/*
 * Handles the two HTTP steps of Renren's OAuth2 authorization-code flow. getAuthorizeUrl builds
 * the page to load. Once the redirect carries a code, requestAccessToken POSTs that code with the
 * app key and secret to the token endpoint and returns the raw reply. OAuth2 requires the
 * redirect_uri in the token request to match the one in the authorization request, so both steps
 * send the same REDIRECT_URL.
 */
package com.youku.paike.users.login.renren;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 人人网OAuth2授权：授权页地址，以及用回调中的code换取access token
 */
public class RenrenAuthHelper {

	private static final String APP_KEY = "YOUR_RENREN_APP_KEY";
	private static final String APP_SECRET = "YOUR_RENREN_APP_SECRET";
	private static final String REDIRECT_URL = "http://www.videoapp.example";
	private static final String AUTHORIZE_URL = "https://graph.renren.com/oauth/authorize";
	private static final String TOKEN_URL = "https://graph.renren.com/oauth/token";

	/**
	 * 授权页地址（response_type=code，授权后回调地址带上code）
	 */
	public static String getAuthorizeUrl() throws UnsupportedEncodingException {
		// The '+' in scope is an encoded space separating two permissions; the redirect address is
		// URL-encoded.
		return AUTHORIZE_URL + "?client_id=" + APP_KEY + "&response_type=code&display=touch"
				+ "&scope=publish_feed+photo_upload" + "&redirect_uri=" + URLEncoder.encode(REDIRECT_URL, "UTF-8");
	}

	/**
	 * 用code换取token，返回服务器的json文本；请求失败时为空的json对象
	 */
	public static String requestAccessToken(String code) {
		HttpURLConnection connection = null;
		try {
			String params = "grant_type=authorization_code&client_id=" + APP_KEY + "&client_secret=" + APP_SECRET
					+ "&redirect_uri=" + URLEncoder.encode(REDIRECT_URL, "UTF-8") + "&code="
					+ URLEncoder.encode(code, "UTF-8");
			connection = (HttpURLConnection) new URL(TOKEN_URL).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			OutputStream out = connection.getOutputStream();
			out.write(params.getBytes("UTF-8"));
			out.close();
			// For a status of 400 or above, the error stream is read so the server's error body is
			// returned instead of an exception. The loop's null check covers an absent stream,
			// which gives an empty string.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
					: connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			return body.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			// An I/O failure returns "{}", which holds no token field, so callers find no token.
			return "{}";
		} finally {
			// disconnect runs on success and failure alike, releasing the connection.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
