/*
 * Holds no fields; it only gives the subtitle part of the edit settings a serializable type.
 */
package com.youku.paike.videoedit.subtitle;

import java.io.Serializable;

/**
 * 字幕设置（EditProfile.subtitleConfig）。这一版的编辑界面还不加字幕，只随编辑设置一起保存和传递。
 */
public class SubtitleEditInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
