/*
 * Four avatar URLs in the sizes big, large, middle and small, each null until its setter runs. It
 * has the same shape as AvatarPo but uses private fields with accessors.
 */
package com.youku.paike.po;

public class SpaceUserAvatar {

	private String big;
	private String large;
	private String middle;
	private String small;

	public SpaceUserAvatar() {
	}

	public String getBig() {
		return big;
	}

	public String getLarge() {
		return large;
	}

	public String getMiddle() {
		return middle;
	}

	public String getSmall() {
		return small;
	}

	public void setBig(String big) {
		this.big = big;
	}

	public void setLarge(String large) {
		this.large = large;
	}

	public void setMiddle(String middle) {
		this.middle = middle;
	}

	public void setSmall(String small) {
		this.small = small;
	}
}
