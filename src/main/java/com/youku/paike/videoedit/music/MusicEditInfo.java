package com.youku.paike.videoedit.music;

import java.io.Serializable;

/**
 * 配乐：给 sourcePath 配上内置音乐 assetName（assets 里的文件名）或本地音乐 musicPath，
 * 按 videoVolume 和 bgmVolume（0..1）混音后写到 outputPath。
 */
public class MusicEditInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String sourcePath;
	public String assetName;
	public String musicPath;
	public String outputPath;
	public float videoVolume;
	public float bgmVolume;
}
