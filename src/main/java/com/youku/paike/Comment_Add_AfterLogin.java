/*
 * Holds the details of one comment in static fields shared across the whole process: video ID,
 * content, user name, creation time and user ID. The getters and setters read and write those
 * fields directly, with no copying or checks.
 */
package com.youku.paike;

public class Comment_Add_AfterLogin {

	public static String comment_vid; // 视频ID
	public static String comment_content; // 评论内容
	public static String comment_user; // 用户名称
	public static String comment_create_time; // 评论时间
	public static String comment_uid; // 用户ID

	public static String getComment_vid() {
		return comment_vid;
	}

	public static void setComment_vid(String comment_vid) {
		Comment_Add_AfterLogin.comment_vid = comment_vid;
	}

	public static String getComment_content() {
		return comment_content;
	}

	public static void setComment_content(String comment_content) {
		Comment_Add_AfterLogin.comment_content = comment_content;
	}

	public static String getComment_user() {
		return comment_user;
	}

	public static void setComment_user(String comment_user) {
		Comment_Add_AfterLogin.comment_user = comment_user;
	}

	public static String getComment_create_time() {
		return comment_create_time;
	}

	public static void setComment_create_time(String comment_create_time) {
		Comment_Add_AfterLogin.comment_create_time = comment_create_time;
	}

	public static String getComment_uid() {
		return comment_uid;
	}

	public static void setComment_uid(String comment_uid) {
		Comment_Add_AfterLogin.comment_uid = comment_uid;
	}

	/**
	 * Sets every field to an empty string rather than null, so a field that was never set reads
	 * null while a cleared one reads empty.
	 */
	public static void clear() {
		comment_vid = "";
		comment_content = "";
		comment_user = "";
		comment_create_time = "";
		comment_uid = "";
	}

}
