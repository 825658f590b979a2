/*
 * Holds public references to the widgets of one video list row, covering upload percentage,
 * buffering text, progress bar and status icon alongside thumbnail, duration, state, title, counts
 * and publish time; it has no behavior, so whoever fills a row reads and writes these fields
 * directly.
 */
package com.youku.paike.ui.personal;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 我的视频
 * MyVideoAdapter对象
 * getView方法中加载视图对象中控件对象
 */
public class PersonalVideosHolder {

	public TextView precent; // 上传百分比
	public TextView upload_text; // 缓冲
	public ProgressBar progress_upload; // 上传进度
	public ImageView status; // 上传/等待上传 状态
	public View mItemCountLayout;
	public SimpleDraweeView mVideoImageView;
	public TextView mVideoDurationView;
	public TextView mVideoState;
	public TextView mTitleView;
	public TextView mPlayCountView;
	public TextView mPraiseCountView;
	public TextView mCommentCountView;
	public TextView mPublishTimeView;

}
