/*
 * Serializable description of one narration mix job; the volumes run from 0 to 1, and each segment
 * says where its recording starts in the video.
 */
package com.youku.paike.videoedit.mix;

import java.io.Serializable;
import java.util.List;

/**
 * 旁白混音：把 segments 各段录音按 recordVolume、原声按 videoVolume（0..1）混进 sourcePath，写到 outputPath。
 */
public class BgmEditInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String sourcePath;
	public String outputPath;
	public List<RecordSegment> segments;
	public float recordVolume;
	public float videoVolume;
}
