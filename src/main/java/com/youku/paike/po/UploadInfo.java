/*
 * Holds one upload task's video details, byte counts and status, and turns changes to them into
 * listener calls. setUploadedSize derives a percentage and passes it to setProgress, which caps it
 * and fires onProgressChange; setStatus maps the new code to one callback through notifyStatus.
 * Both setters call back only when the value actually changes, and always call the inner listener
 * before the interface one. Gson skips transient fields, including both listeners, so a copy read
 * back through Gson has no listeners until they are set again.
 */
package com.youku.paike.po;

import com.google.gson.annotations.SerializedName;
import com.youku.paike.interfaces.UploadListener;

import org.json.JSONObject;

/**
 * 一个上传任务：视频信息、上传进度和状态，存在UploadDB里以便续传.
 * 
 * 状态: -1 新任务, 0 上传中, 1 上传完成, 2 出错, 3 等待, 4 取消, 8 暂停, 9 秒传完成.
 * 状态或进度改变时回调两个监听：UploadProcessor的内部监听和界面的监听.
 */
public class UploadInfo {
	private String mTaskId;
	private String mUserName;
	private String mTitle;
	// 简介、标签、分类：这一版上传不填，按空值提交
	private String mDesc = "";
	private String mTag = "";
	private int mCategory;
	private int mPrivacy;
	private String mVideoPassword;
	// FragmentSpaceLocale用Gson按"filePath"读出路径
	@SerializedName("filePath")
	private String mFilePath;
	private long mSize;
	private String mMd5;
	private int mSid;
	private String mFileId;
	private String mTargetHost;
	private String mTargetIpAddr;
	private long mUploadedSize;
	private long mOffset;
	private long mSegmentSize;
	private int mProgress;
	/**
	 * Starting at -1 makes the first setStatus with any other code count as a change and notify.
	 * notifyStatus has no case for -1, so returning to it notifies nobody.
	 */
	private int mStatus = -1;
	private int mExceptionCode;
	private transient JSONObject mExceptionDetail;
	private long mCreateTime;
	private long mStartTime;
	private long mFinishTime;
	private long mLastUpdateTime;
	private String mLatitude;
	private String mLongitude;

	private transient UploadListener mUploadListener;
	private transient UploadListener mUploadInnerListener;

	public String getTaskId() {
		return mTaskId;
	}

	public void setTaskId(String taskId) {
		mTaskId = taskId;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getDesc() {
		return mDesc;
	}

	public String getTag() {
		return mTag;
	}

	public int getCategory() {
		return mCategory;
	}

	public int getPrivacy() {
		return mPrivacy;
	}

	public void setPrivacy(int privacy) {
		mPrivacy = privacy;
	}

	public String getVideoPassword() {
		return mVideoPassword;
	}

	public void setVideoPassword(String videoPassword) {
		mVideoPassword = videoPassword;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public void setFilePath(String filePath) {
		mFilePath = filePath;
	}

	/** 文件名（含扩展名） */
	public String getFileName() {
		if (mFilePath == null)
			return null;
		// lastIndexOf gives -1 when there is no slash, so the +1 makes the start 0 and the whole
		// path comes back. "/sdcard/DCIM/a.mp4" gives "a.mp4", and a path ending in "/" gives "".
		return mFilePath.substring(mFilePath.lastIndexOf('/') + 1);
	}

	/** 扩展名（不含点），没有时为"" */
	public String getFilePostfix() {
		String name = getFileName();
		// Only the last dot counts: "clip.tar.mp4" gives "mp4", "video" gives "", and "clip."
		// gives "" as well.
		if (name == null || name.lastIndexOf('.') == -1)
			return "";
		return name.substring(name.lastIndexOf('.') + 1);
	}

	public long getSize() {
		return mSize;
	}

	public void setSize(long size) {
		mSize = size;
	}

	public String getMd5() {
		return mMd5;
	}

	public void setMd5(String md5) {
		mMd5 = md5;
	}

	public int getSid() {
		return mSid;
	}

	public void setSid(int sid) {
		mSid = sid;
	}

	public String getFileId() {
		return mFileId;
	}

	public void setFileId(String fileId) {
		mFileId = fileId;
	}

	public String getTargetHost() {
		return mTargetHost;
	}

	public void setTargetHost(String targetHost) {
		mTargetHost = targetHost;
	}

	public String getTargetIpAddr() {
		return mTargetIpAddr;
	}

	public void setTargetIpAddr(String targetIpAddr) {
		mTargetIpAddr = targetIpAddr;
	}

	public long getUploadedSize() {
		return mUploadedSize;
	}

	/** 已上传字节数，同时按文件大小换算进度 */
	public void setUploadedSize(long uploadedSize) {
		mUploadedSize = uploadedSize;
		// A zero size skips the update, which avoids dividing by zero before the size is known;
		// progress then stays where it was.
		if (mSize > 0) {
			// Multiplying before dividing keeps whole percents in long arithmetic: 52,428,800 of
			// 104,857,600 bytes gives 5,242,880,000 / 104,857,600 = 50. The fraction is dropped,
			// so 99.9% shows 99.
			setProgress((int) (uploadedSize * 100 / mSize));
		}
	}

	public long getOffset() {
		return mOffset;
	}

	public void setOffset(long offset) {
		mOffset = offset;
	}

	public long getSegmentSize() {
		return mSegmentSize;
	}

	public void setSegmentSize(int segmentSize) {
		mSegmentSize = segmentSize;
	}

	public int getProgress() {
		return mProgress;
	}

	/** 进度(0-100)变化时回调onProgressChange */
	public void setProgress(int progress) {
		// A count above the size, say 110%, is shown as 100.
		if (progress > 100)
			progress = 100;
		// Many byte updates map to the same percent; this check keeps them from calling the
		// listeners each time.
		if (progress == mProgress)
			return;
		mProgress = progress;
		if (mUploadInnerListener != null)
			mUploadInnerListener.onProgressChange();
		if (mUploadListener != null)
			mUploadListener.onProgressChange();
	}

	public int getStatus() {
		return mStatus;
	}

	/** 状态变化时回调相应的监听方法 */
	public void setStatus(int status) {
		if (status == mStatus)
			return;
		// mStatus is assigned before notifying because notifyStatus picks the callback from the
		// field, not from the argument.
		mStatus = status;
		notifyStatus(mUploadInnerListener);
		notifyStatus(mUploadListener);
	}

	private void notifyStatus(UploadListener listener) {
		if (listener == null)
			return;
		// Codes 1 and 9 share onFinish, so a listener that must tell normal and instant completion
		// apart reads getStatus(). -1 and any code not listed call nothing.
		switch (mStatus) {
		case 0:
			listener.onStart();
			break;
		case 1:
		case 9:
			listener.onFinish();
			break;
		case 2:
			listener.onException();
			break;
		case 3:
			listener.onWait();
			break;
		case 4:
			listener.onCancel();
			break;
		case 8:
			listener.onPause();
			break;
		default:
			break;
		}
	}

	/** 任务还没有结束（未完成、未取消），状态还会变化 */
	public boolean stateMaybeChange() {
		// True for -1, 0, 2, 3, 8 and any unlisted code, so an errored or paused task still counts
		// as open. False only for 1, 9 and 4.
		return mStatus != 1 && mStatus != 9 && mStatus != 4;
	}

	public int getExceptionCode() {
		return mExceptionCode;
	}

	public void setExceptionCode(int exceptionCode) {
		mExceptionCode = exceptionCode;
	}

	public JSONObject getExceptionDetail() {
		return mExceptionDetail;
	}

	public void setExceptionDetail(JSONObject exceptionDetail) {
		mExceptionDetail = exceptionDetail;
	}

	public long getCreateTime() {
		return mCreateTime;
	}

	public void setCreateTime(long createTime) {
		mCreateTime = createTime;
	}

	public long getStartTime() {
		return mStartTime;
	}

	public void setStartTime(long startTime) {
		mStartTime = startTime;
	}

	public long getFinishTime() {
		return mFinishTime;
	}

	public void setFinishTime(long finishTime) {
		mFinishTime = finishTime;
	}

	public long getLastUpdateTime() {
		return mLastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		mLastUpdateTime = lastUpdateTime;
	}

	public String getLatitude() {
		return mLatitude;
	}

	public void setLatitude(String latitude) {
		mLatitude = latitude;
	}

	public String getLongitude() {
		return mLongitude;
	}

	public void setLongitude(String longitude) {
		mLongitude = longitude;
	}

	/** 界面的监听 */
	public void setUploadListener(UploadListener listener) {
		mUploadListener = listener;
	}

	/** UploadProcessor的内部监听 */
	public void setUploadInnerListener(UploadListener listener) {
		mUploadInnerListener = listener;
	}
}
