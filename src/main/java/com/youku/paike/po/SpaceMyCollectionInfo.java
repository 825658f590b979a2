/*
 * Result of a liked-videos request: a completion flag, an error code where 0 means normal, the
 * total like count and the returned video list.
 */
package com.youku.paike.po;

import java.util.List;

public class SpaceMyCollectionInfo {

	/** 是否请求完成 */
	private boolean completed;
	/** 0为正常 */
	private int error;
	/** 赞的总数量 */
	private int total;
	/** 赞的Video列表 */
	private List<SpaceVideoEntity> likes;

	public boolean isCompleted() {
		return completed;
	}

	public int getError() {
		return error;
	}

	public int getTotal() {
		return total;
	}

	/**
	 * Null until setLikes is called; its size and total are set separately, so they need not
	 * match.
	 */
	public List<SpaceVideoEntity> getLikes() {
		return likes;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public void setError(int error) {
		this.error = error;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setLikes(List<SpaceVideoEntity> likes) {
		this.likes = likes;
	}
}
