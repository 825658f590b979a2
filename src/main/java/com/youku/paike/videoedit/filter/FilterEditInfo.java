/*
 * Holds no fields; it only gives the filter part of the edit settings a serializable type.
 */
package com.youku.paike.videoedit.filter;

import java.io.Serializable;

/**
 * 滤镜设置（EditProfile.filterConfig）。这一版的编辑界面还不设滤镜，只随编辑设置一起保存和传递。
 */
public class FilterEditInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
