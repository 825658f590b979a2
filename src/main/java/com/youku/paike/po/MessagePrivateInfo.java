/*
 * Mutable bean for one private-message item. Its int fields take the TYPE_, VIDEO_TYPE_ and
 * SEND_STATE_ constants. A shared video is held in videoInfo, and the sender in the inner
 * SenderAndReceiverInfo. Nothing here checks that a stored int is one of the constants.
 */
package com.youku.paike.po;

/**
 * 私信对话里的一条消息：文字或分享的视频，谁发的，什么时候发的，发送到了哪一步。
 */
public class MessagePrivateInfo {

	/** type：自己发的 */
	public static final int TYPE_OWN = 0;
	/** type：对方发的 */
	public static final int TYPE_OTHER = 1;

	/** videoType：文字消息 */
	public static final int VIDEO_TYPE_TEXT = 1;
	/** videoType：分享视频的消息 */
	public static final int VIDEO_TYPE_VIDEO = 2;

	/** sendState：正在发送 */
	public static final int SEND_STATE_SENDING = 1;
	/** sendState：已发出（或从服务器读到的） */
	public static final int SEND_STATE_SENT = 2;
	/** sendState：发送失败 */
	public static final int SEND_STATE_FAILED = 3;

	private int messagePrivateId;
	private String content;
	/** 发出的时间，秒 */
	private int cTime;
	/**
	 * The default 0 equals TYPE_OWN.
	 */
	private int type;
	/**
	 * A message built without setVideoType counts as text.
	 */
	private int videoType = VIDEO_TYPE_TEXT;
	/**
	 * The default 0 matches none of the SEND_STATE_ constants until a state is set.
	 */
	private int sendState;
	private VideoInfo videoInfo;
	/**
	 * The getter and setter use this same spelling.
	 */
	private SenderAndReceiverInfo sednerInfo;

	public int getMessagePrivateId() {
		return messagePrivateId;
	}

	public void setMessagePrivateId(int messagePrivateId) {
		this.messagePrivateId = messagePrivateId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getCTime() {
		return cTime;
	}

	public void setCTime(int cTime) {
		this.cTime = cTime;
	}

	/** TYPE_OWN 或 TYPE_OTHER */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** VIDEO_TYPE_TEXT 或 VIDEO_TYPE_VIDEO */
	public int getVideoType() {
		return videoType;
	}

	public void setVideoType(int videoType) {
		this.videoType = videoType;
	}

	/** SEND_STATE_* */
	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	/** 分享的视频；文字消息为 null */
	public VideoInfo getVideoInfo() {
		return videoInfo;
	}

	public void setVideoInfo(VideoInfo videoInfo) {
		this.videoInfo = videoInfo;
	}

	/** 发这条消息的人 */
	public SenderAndReceiverInfo getSednerInfo() {
		return sednerInfo;
	}

	public void setSednerInfo(SenderAndReceiverInfo sednerInfo) {
		this.sednerInfo = sednerInfo;
	}

	/** 消息的发送人（或收信人）：id、头像、昵称和性别 */
	public class SenderAndReceiverInfo {
		private String uid;
		private String avatarUrl;
		private String nickName;
		/**
		 * A plain int; no gender constants are defined here.
		 */
		private int gender;

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public String getAvatarUrl() {
			return avatarUrl;
		}

		public void setAvatarUrl(String avatarUrl) {
			this.avatarUrl = avatarUrl;
		}

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public int getGender() {
			return gender;
		}

		public void setGender(int gender) {
			this.gender = gender;
		}
	}
}
