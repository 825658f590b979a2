/*
 * Pairs an image string with a video id; the fields are public, so the getters and setters are
 * only one of two routes to the same values.
 */
package com.youku.paike.po;

public class ThumbsInfo {
	public String img;
	public String videoid;
	public String getImg() {
		return img;
	}
	public String getVideoid() {
		return videoid;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public void setVideoid(String videoid) {
		this.videoid = videoid;
	}
}
