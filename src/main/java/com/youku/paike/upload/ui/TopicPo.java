/*
 * One topic entry; the topic screen reads topic_id and topic_name directly.
 */
package com.youku.paike.upload.ui;

import com.youku.framework.BaseResponse;

public class TopicPo extends BaseResponse {
	public String	topic_id;
	public String	topic_name;
	public String desc;
	public int ctime;
	public int source;

}
