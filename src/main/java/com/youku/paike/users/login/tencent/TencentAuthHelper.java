/*
 * Constructing one removes only session cookies from the shared CookieManager; persistent cookies
 * stay.
 */
package com.youku.paike.users.login.tencent;

import android.webkit.CookieManager;

/**
 * 腾讯微博网页授权的准备：创建时清掉上次授权留下的会话cookie，授权页会重新要求登录
 */
public class TencentAuthHelper {

	public TencentAuthHelper() {
		CookieManager.getInstance().removeSessionCookie();
	}
}
