package com.youku.paike.videoedit.clip;

import java.io.Serializable;

/**
 * 剪辑信息：把 srcPath 从 startTime 到 endTime（毫秒）的一段剪成 dstPath。
 */
public class EditInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String srcPath;
	public String dstPath;
	public int startTime;
	public int endTime;
}
