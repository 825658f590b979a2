/*
 * Constructing one registers APP_ID with the Tencent SDK against the application Context; the
 * returned instance is not kept.
 */
package com.youku.paike.users.login.qq;

import com.tencent.tauth.Tencent;
import com.youku.paike.Youku;

/**
 * 加载QQ开放平台的SDK：创建时为本应用的app id取得SDK的实例
 */
public class QqSdkLoader {

	static final String APP_ID = "YOUR_QQ_APP_ID";

	public QqSdkLoader() {
		Tencent.createInstance(APP_ID, Youku.context);
	}
}
