package com.youku.paike.videoinfo.po;

public class MusicVideoPo extends InfoDetailPo{
	/**
	 * Each instance creates its own controller, passing itself in.
	 */
	public MusicPlayerController player = new MusicPlayerController(this);
}
