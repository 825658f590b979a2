/*
 * Per-user unread counters pulled for the personal center, plus an optional broadcast and an
 * optional private-message summary. The get_tab_ methods combine these into badge totals.
 * get_tab_message_count adds the six comment, @ and reply counters, get_tab_private_count reads
 * the private summary, and get_tab_count adds those two, the dynamic part (always zero) and the
 * broadcast count. praise_msg, focus_me, system_msg, activity_msg, dynamic_at_me and the two
 * publish counters are stored but left out of every total.
 */
package com.youku.paike.po;

/**
 * 个人中心数据model
 * 
 */
public class PullInfoPo {

	/** 赞我的消息数 */
	private int praise_msg;

	/** 评论我的消息数 */
	private int video_comment;

	/** 动态的评论消息数 */
	private int dynamic_comment;

	/** 关注我的消息 */
	private int focus_me;

	/** 系统推荐消息数 */
	private int system_msg;

	/** 活动消息 */
	private int activity_msg;

	private int video_comment_at_me;

	private int dynamic_comment_at_me;

	private int reply_video_comment;

	private int reply_dynamic_comment;

	/**
	 * 动态@我的数量
	 */
	private int dynamic_at_me;

	/**
	 * 动态的数量
	 */
	private int publish_success;

	/**
	 * 失败动态的数量
	 */
	private int publish_failure;

	/**
	 * 作品成功消息
	 */
	private String video_publish_msg;
	
	/** 广播消息 */
	 private PullBroadcastPo broadcast;

	/**
	 * Null unless setPrivateMsg was given a summary; isExistPrivateMsg and get_tab_private_count
	 * check for that.
	 */
	private PullPrivateMsgPo privateMsg;

	/**
	 * 赞我的数量
	 * 
	 * @return
	 */
	public int getPraise_msg() {
		return praise_msg;
	}

	public PullBroadcastPo getBroadcast() {
		return this.broadcast;
	}
	
	/**
	 * 评论我的数量
	 * 
	 * @return
	 */
	public int getVideo_comment() {
		return video_comment;
	}

	/**
	 * 动态的评论数量
	 * 
	 * @return
	 */
	public int getDynamic_comment() {
		return dynamic_comment;
	}

	/**
	 * 关注我的数量
	 * 
	 * @return
	 */
	public int getFocus_me() {
		return focus_me;
	}

	/**
	 * 系统推荐消息数
	 * 
	 * @return
	 */
	public int getSystem_msg() {
		return system_msg;
	}

	/**
	 * 活动消息
	 * 
	 * @return
	 */
	public int getActivity_msg() {
		return activity_msg;
	}

	public int getVideo_comment_at_me() {
		return video_comment_at_me;
	}

	public int getDynamic_comment_at_me() {
		return dynamic_comment_at_me;
	}

	public int getReply_video_comment() {
		return reply_video_comment;
	}

	public int getReply_dynamic_comment() {
		return reply_dynamic_comment;
	}

	/**
	 * 作品、动态@我的数量
	 * 
	 * @return
	 */
	public int getDynamic_at_me() {
		return dynamic_at_me;
	}

	/**
	 * 动态成功发表的数量
	 */
	public int getPublish_success() {
		return publish_success;
	}

	/**
	 * 失败动态的数量
	 */
	public int getPublish_failure() {
		return publish_failure;
	}

	/**
	 * 视频成功消息
	 * 
	 * @return
	 */
	public String getVideo_publish_msg() {
		return video_publish_msg;
	}
	
	/**
	 * Guards the broadcast read in get_tab_count.
	 */
	public boolean isExistBroadcast(){
		return broadcast!=null;
	}

	public PullPrivateMsgPo getPrivateMsg() {
		return privateMsg;
	}

	public boolean isExistPrivateMsg() {
		return privateMsg != null;
	}

	/**
	 * Always 0, so it adds nothing to get_tab_count.
	 */
	public int get_tab_dynamic_count() {
		return 0;
	}

	public int get_tab_message_count() {
		// Sums only the comment-related counters, using plain int addition, so very large values
		// wrap around.
		return video_comment + dynamic_comment + video_comment_at_me
				+ dynamic_comment_at_me + reply_video_comment
				+ reply_dynamic_comment;
	}

	public int get_tab_private_count() {
		// Checks for null first, so a response with no private section counts as 0 instead of
		// throwing.
		return isExistPrivateMsg() ? privateMsg.getNum() : 0;
	}

	/**
	 * tab 消息总数
	 * 
	 * @return
	 */
	public int get_tab_count() {
		// 广播
		int count = 0;
		// Example: video_comment 2, reply_video_comment 1 and a private summary with num 3 give
		// msgCount 0 + 3 + 3 = 6.
		int msgCount = get_tab_dynamic_count() + get_tab_message_count()
				+ get_tab_private_count();
		// A missing broadcast adds nothing; with bc_num 4, the example above totals 10.
		if (isExistBroadcast()) {
			count += broadcast.getBc_num();
		}
		count += msgCount;
		return count;
	}

	public void setActivity_msg(int activity_msg) {
		this.activity_msg = activity_msg;
	}

	public void setBroadcast(PullBroadcastPo broadcast) {
		this.broadcast = broadcast;
	}

	public void setDynamic_at_me(int dynamic_at_me) {
		this.dynamic_at_me = dynamic_at_me;
	}

	public void setDynamic_comment(int dynamic_comment) {
		this.dynamic_comment = dynamic_comment;
	}

	public void setDynamic_comment_at_me(int dynamic_comment_at_me) {
		this.dynamic_comment_at_me = dynamic_comment_at_me;
	}

	public void setFocus_me(int focus_me) {
		this.focus_me = focus_me;
	}

	public void setPraise_msg(int praise_msg) {
		this.praise_msg = praise_msg;
	}

	public void setPrivateMsg(PullPrivateMsgPo privateMsg) {
		this.privateMsg = privateMsg;
	}

	public void setPublish_failure(int publish_failure) {
		this.publish_failure = publish_failure;
	}

	public void setPublish_success(int publish_success) {
		this.publish_success = publish_success;
	}

	public void setReply_dynamic_comment(int reply_dynamic_comment) {
		this.reply_dynamic_comment = reply_dynamic_comment;
	}

	public void setReply_video_comment(int reply_video_comment) {
		this.reply_video_comment = reply_video_comment;
	}

	public void setSystem_msg(int system_msg) {
		this.system_msg = system_msg;
	}

	public void setVideo_comment(int video_comment) {
		this.video_comment = video_comment;
	}

	public void setVideo_comment_at_me(int video_comment_at_me) {
		this.video_comment_at_me = video_comment_at_me;
	}

	public void setVideo_publish_msg(String video_publish_msg) {
		this.video_publish_msg = video_publish_msg;
	}

}
