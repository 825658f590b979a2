/*
 * Holds one media-library video as public fields: id, path, title, preformatted size and duration,
 * date and thumbnail path. It implements Parcelable so it can travel inside an Intent. The private
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them.
 */
package com.youku.paike.ui.local;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 本地视频（媒体库中的一条视频），作为 "LOCAL_VIDEO_INFO" 传给上传页
 */
public class LocalVideo implements Parcelable {
	// 媒体库 _ID
	public int id;
	public String filePath;
	public String title;
	// 格式化后的大小、时长
	public String size;
	public String duration;
	// 拍摄年月，如 "2016-03"
	public String date;
	public String thumbPath;

	public LocalVideo() {
	}

	/**
	 * The reads must match writeToParcel one for one. If a field is added or reordered in only one
	 * of the two methods, every later value lands in the wrong field.
	 */
	private LocalVideo(Parcel in) {
		id = in.readInt();
		filePath = in.readString();
		title = in.readString();
		size = in.readString();
		duration = in.readString();
		date = in.readString();
		thumbPath = in.readString();
	}

	public String getFilePath() {
		return filePath;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(filePath);
		dest.writeString(title);
		dest.writeString(size);
		dest.writeString(duration);
		dest.writeString(date);
		dest.writeString(thumbPath);
	}

	/**
	 * Android finds this field by its exact name and modifiers when it rebuilds a LocalVideo from
	 * a Parcel, so it must stay public, static, final and named CREATOR.
	 */
	public static final Parcelable.Creator<LocalVideo> CREATOR = new Parcelable.Creator<LocalVideo>() {
		@Override
		public LocalVideo createFromParcel(Parcel in) {
			return new LocalVideo(in);
		}

		@Override
		public LocalVideo[] newArray(int size) {
			return new LocalVideo[size];
		}
	};
}
