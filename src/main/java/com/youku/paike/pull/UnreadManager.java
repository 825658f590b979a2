/*
 * Static access to two unread counters in a private preferences file. A counter never written
 * reads 0, and the clear methods write 0 rather than removing the key. Every call opens the file
 * again through Youku.context.
 */
package com.youku.paike.pull;

import android.content.Context;
import android.content.SharedPreferences;

import com.youku.paike.Youku;

/**
 * 未读的评论数和 @ 我的数。数存在 SharedPreferences（文件 UNREAD_PREFS）里，键为 KEY_COMMENT 和
 * KEY_AT，拉取到新消息的一方把数写在那里；看过消息列表后清零。
 */
public class UnreadManager {

	public static final String UNREAD_PREFS = "unread_messages";
	public static final String KEY_COMMENT = "unread_comment";
	public static final String KEY_AT = "unread_at";

	private UnreadManager() {
	}

	private static SharedPreferences prefs() {
		return Youku.context.getSharedPreferences(UNREAD_PREFS, Context.MODE_PRIVATE);
	}

	/** 未读的 @ 我的数 */
	public static int getAtCount() {
		return prefs().getInt(KEY_AT, 0);
	}

	/** 未读的评论数 */
	public static int getCommentCount() {
		return prefs().getInt(KEY_COMMENT, 0);
	}

	/** @ 我的都看过了：清零 */
	public static void clearAt() {
		// commit writes to disk before returning, so the zero is stored when this call ends.
		prefs().edit().putInt(KEY_AT, 0).commit();
	}

	/** 评论都看过了：清零 */
	public static void clearComment() {
		prefs().edit().putInt(KEY_COMMENT, 0).commit();
	}
}
