/*
 * Inflates one video row and fills it from a VideoObject: duration is formatted through PKUtils,
 * title, counts and publish time are shown as given, and the thumbnail is loaded by the image view
 * from a parsed URI.
 */
package com.youku.paike.ui.personal;

import android.content.Context;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.youku.androidlib.utils.Logger;
import com.youku.paike.R;
import com.youku.paike.utils.PKUtils;

public class VideoItemLayout extends FrameLayout {

	private SimpleDraweeView mVideoImageView;
	private TextView mVideoDurationView;
	private TextView mTitleView;
	private TextView mPlayCountView;
	private TextView mPraiseCountView;
	private TextView mCommentCountView;
	private TextView mPublishTimeView;

	public VideoItemLayout(Context context) {
		super(context);
		inflate(context, R.layout.myspace__myvideo_item_view, this);
		mVideoImageView = (SimpleDraweeView) findViewById(R.id.myspace_video_image);
		mVideoDurationView = (TextView) findViewById(R.id.myspace_video_duration);
		mTitleView = (TextView) findViewById(R.id.myspace_video_title);
		mPlayCountView = (TextView) findViewById(R.id.myspace_video_play_count);
		mPraiseCountView = (TextView) findViewById(R.id.myspace_video_praise_count);
		mCommentCountView = (TextView) findViewById(R.id.myspace_video_comment_count);
		mPublishTimeView = (TextView) findViewById(R.id.myspace_video_publish_time);
	}

	public void updateViews(VideoObject vo) {
		// A null object leaves whatever the row showed before.
		if (vo!=null) {
			mVideoDurationView.setText(PKUtils.formatDurationToString(vo.getDuration()));
			mTitleView.setText(vo.getTitle());
			mPlayCountView.setText(vo.getPlayCount());
			mPraiseCountView.setText(vo.getUpCount());
			mCommentCountView.setText(vo.getCommentCount());
			mPublishTimeView.setText(vo.getPublishTime());
			// The thumbnail string is parsed into a Uri and logged before the image view is given
			// it to load.
			Uri imagUri = Uri.parse(vo.getVideoImageUri());
			Logger.d("smy_paike","uri = "+imagUri);
			mVideoImageView.setImageURI(imagUri);
		}

	}
}
