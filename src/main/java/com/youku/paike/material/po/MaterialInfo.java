/*
 * Describes one material entry by id, name, type, built-in flag, icon, local path and MD5. Every
 * setter except setPath returns this, so calls can be chained.
 */
package com.youku.paike.material.po;

/**
 * 一个文件对应一个类型
 * 
 */
public class MaterialInfo {

	private String id;
	/**
	 * Type is 3 unless a constructor or setType changes it; inbuilt starts at 0.
	 */
	private int type = 3;// default type
	private int inbuilt = 0;
	private String icon;
	private String path;
	private String name;
	private String md5;

	public MaterialInfo() {
	}

	public MaterialInfo(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public MaterialInfo(String id, String name, int type) {
		// Delegates id and name to the two-argument constructor, then overrides the default type.
		this(id, name);
		this.type = type;
	}

	public String getIcon() {
		return icon;
	}

	public String getId() {
		return id;
	}

	public int getInbuilt() {
		return inbuilt;
	}

	public String getMd5() {
		return md5;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public int getType() {
		return type;
	}

	/**
	 * icon url
	 * 
	 * @param icon
	 * @return
	 */
	public MaterialInfo setIcon(String icon) {
		this.icon = icon;
		return this;
	}

	public MaterialInfo setId(String id) {
		this.id = id;
		return this;
	}

	public MaterialInfo setInbuilt(int inbuilt) {
		this.inbuilt = inbuilt;
		return this;
	}

	public MaterialInfo setMd5(String md5) {
		this.md5 = md5;
		return this;
	}

	public MaterialInfo setName(String name) {
		this.name = name;
		return this;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public MaterialInfo setType(int type) {
		this.type = type;
		return this;
	}

}
