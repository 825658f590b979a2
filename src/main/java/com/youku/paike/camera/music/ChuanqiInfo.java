/*
 * Holds the ouid and svid strings that MusicCameraActivity turns into JSON with Gson as an
 * upload's extra profile.
 */
package com.youku.paike.camera.music;

public class ChuanqiInfo {
	private String ouid;
	private String svid;

	public String getOuid() {
		return ouid;
	}

	public String getSvid() {
		return svid;
	}

	public void setOuid(String ouid) {
		this.ouid = ouid;
	}

	public void setSvid(String svid) {
		this.svid = svid;
	}
}
