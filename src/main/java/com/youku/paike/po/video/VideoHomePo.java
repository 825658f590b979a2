/*
 * Video response that adds a creator, a statistics block and source_vid to the VideoBasePo fields.
 */
package com.youku.paike.po.video;

import com.youku.paike.po.user.UserBasePo;

public class VideoHomePo extends VideoBasePo {

	public UserBasePo creator;
	public VideoBaseStatisticsPo statistics;
	public String source_vid;

}
