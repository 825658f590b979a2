/*
 * Serializable record of one narration clip's file and its start offset.
 */
package com.youku.paike.videoedit.mix;

import java.io.Serializable;

/**
 * 录下的一段旁白：录音文件 path，从视频的 offset 毫秒处开始混入。
 */
public class RecordSegment implements Serializable {

	private static final long serialVersionUID = 1L;

	public String path;
	public int offset;
}
