/*
 * Groups the chosen music settings with the narration mix settings; each stays null until set.
 */
package com.youku.paike.videoedit.music;

import java.io.Serializable;

/**
 * 编辑设置里的声音部分（EditProfile.musicConfig）：选的配乐和录的旁白。
 */
public class BgmEditInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public MusicEditInfo music;
	/**
	 * Fully qualified because the mix package's class shares this class's simple name.
	 */
	public com.youku.paike.videoedit.mix.BgmEditInfo record;
}
