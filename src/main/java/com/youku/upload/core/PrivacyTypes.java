package com.youku.upload.core;

import java.util.HashMap;

/**
 * 隐私设置 -> 上传接口的 public_type
 * 0 公开, 1 仅好友, 4 密码（与 VideoUploadActivity 的 PRIVACY_* 取值一致）
 */
public class PrivacyTypes {
	public static final HashMap<Integer, String> types = new HashMap<Integer, String>();

	static {
		types.put(0, "all");
		types.put(1, "friend");
		types.put(4, "password");
	}
}
