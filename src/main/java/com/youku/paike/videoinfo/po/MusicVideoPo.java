/*
 * Extends the video details with a player controller, created for each instance, that keeps a
 * reference back to its owning video.
 */
package com.youku.paike.videoinfo.po;

public class MusicVideoPo extends InfoDetailPo{
	public MusicPlayerController player = new MusicPlayerController(this);

	/**
	 * 这个音乐视频的播放控制，持有它所属的视频
	 */
	public static class MusicPlayerController {
		/** transient：不随视频数据一起序列化，避免循环引用 */
		private final transient MusicVideoPo mVideo;

		public MusicPlayerController(MusicVideoPo video) {
			mVideo = video;
		}
	}
}
