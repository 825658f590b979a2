package com.youku.paike.domain.details;

public class Constant {
    /**
     * Not final, so any code can reassign these keys. The sender and the receiver of an intent
     * must read the same value.
     */
    public static String VIDEOINFO_VID = "vid"; // intent key for the video id string
    public static String VIDEOINFO_STATUSID = "statusid"; // intent key for status id string
    public static String VIDEOINFO_STATUS_USERID = "status_uid"; // intent key for status user id string
    public static String VIDEOINFO_PLAY_TYPE = "play_type"; // intent key for play type string
    public static String VIDEOINFO_REFER = "refer_string"; //intent key for refer string
    public static String COMMENT_ID = "commentid"; //intent key for comment id string
    public static String COMMENTER_NICKNAME = "nickname"; // intent key for commenter nickname string
    public static String COMMENT_CONTENT = "content"; // intent key for comment content string
    public static String PLAYING_OFFSET = "playing_offset"; // key for the playing offset
    public static final String ADD_FOCUS_TRANS_KEY = "ADD_FOCUS_TRANS_KEY";

    //点赞 喜欢or讨厌 = 'like' or 'dislike'
    public static final int PRAISE_LIKE = 1;
    /**
     * 0 matches neither code.
     */
    public static final int PRAISE_DISLIKE = 2;

    /**
     * Visible only inside this package and to subclasses of Constant.
     */
    protected enum VIDEO_TYPE {
        NORMAL,
        MY_VIDEO,
        MY_STATUS
    }
}
