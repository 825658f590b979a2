package com.youku.paike.material.po;

/**
 * A material that also names a music id and a watermark id. Its own setters return ThemeInfo so a
 * chain keeps the subtype, while the inherited setters return MaterialInfo.
 */
public class ThemeInfo extends MaterialInfo {

	private String musicID;
	private String watermarkID;

	public ThemeInfo() {
	}

	public ThemeInfo(String id, String name) {
		super(id, name);
	}

	public ThemeInfo(String id, String name, int type) {
		super(id, name, type);
	}

	public String getMusicID() {
		return musicID;
	}

	public String getWatermarkID() {
		return watermarkID;
	}

	public ThemeInfo setMusicID(String musicID) {
		this.musicID = musicID;
		return this;
	}

	public ThemeInfo setWatermarkID(String watermarkID) {
		this.watermarkID = watermarkID;
		return this;
	}

}
