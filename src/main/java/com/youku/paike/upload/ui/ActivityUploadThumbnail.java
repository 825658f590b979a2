package com.youku.paike.upload.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.youku.paike.R;
import com.youku.paike.Youku;

import java.io.File;
import java.util.ArrayList;

/**
 * Lets the user pick a cover frame between start_point and end_point of the source video.
 */
public class ActivityUploadThumbnail extends Activity {
	private static ArrayList<String> excludedDevices = new ArrayList<String>();
	static {
		excludedDevices.add("google-Galaxy+Nexus");
	}
	int startPoint = 0, endPoint = 0;
	
	ImageView startThumb;
	RelativeLayout timeline;
	RelativeLayout rangeLayout;
	RelativeLayout thumbLayout;
	ImageView thumbImage;
	LinearLayout thumbStrip;
	
	private Button confirmButton;
	
	private String srcVideoPath;
	private File videoFile;
	
	//compute zoom ratio
	float zoomRatio = 0;
	//start thumb left margin
	int startThumbMargin = 0;
	//timeline
	int timelineMargin = 0;
	RelativeLayout.LayoutParams startThumbParams = null;
	//start thumb position
	int thumbX = 0;
	MediaMetadataRetriever retriever = null;

	/**
	 * getFrameAtTime takes microseconds, hence the factor of 1000. Option 0 is
	 * MediaMetadataRetriever.OPTION_PREVIOUS_SYNC, the nearest sync frame at or before that time.
	 */
	static Bitmap getFrameAtTime(ActivityUploadThumbnail activity, int timeMs) {
		return activity.retriever.getFrameAtTime(timeMs * 1000, 0);
	}

	// maps the start thumb's center on the timeline to a time between start and end point
	static int getThumbTime(ActivityUploadThumbnail activity) {
		// The ratio is kept in thousandths to stay in integers. Example: start 2000, end 12000,
		// thumbX 150, margin 50, thumb width 40, timeline width 400 gives 120*1000/400 = 300, then
		// 10000*300/1000 = 3000, so the result is 5000.
		return activity.startPoint + (activity.endPoint - activity.startPoint)
				* ((activity.thumbX - activity.timelineMargin + activity.startThumb.getWidth() / 2) * 1000 / activity.timeline.getWidth()) / 1000;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_thumbnail);
		// Both default to -1 when the extra is absent.
		startPoint = getIntent().getIntExtra("start_point", -1);
		endPoint = getIntent().getIntExtra("end_point", -1);
		srcVideoPath = getIntent().getStringExtra("src_video_path");
		videoFile = new File(srcVideoPath);
		// Created before the file check so onDestroy can always release it, even after finish().
		retriever = new MediaMetadataRetriever();
		if (!videoFile.exists()) {
			Youku.showToast(getString(R.string.no_file));
			finish();
		} else {
			retriever.setDataSource(srcVideoPath);
			confirmButton = (Button)findViewById(R.id.upload_thumb_confirm);
			startThumb = (ImageView)findViewById(R.id.upload_thumb_start);
			timeline = (RelativeLayout)findViewById(R.id.upload_thumb_timeline);
			rangeLayout = (RelativeLayout)findViewById(R.id.upload_thumb_range);
			thumbLayout = (RelativeLayout)findViewById(R.id.upload_thumb_image_layout);
			thumbImage = (ImageView)findViewById(R.id.upload_thumb_image);
			thumbStrip = (LinearLayout)findViewById(R.id.upload_thumb_strip);
			
			startThumbMargin = ((RelativeLayout.LayoutParams) startThumb.getLayoutParams()).leftMargin;
			timelineMargin = ((RelativeLayout.LayoutParams)timeline.getLayoutParams()).leftMargin;
			
			
			startThumb.setOnTouchListener(new StartThumbTouchListener(this));
			confirmButton.setOnClickListener(new ConfirmClickListener(this));
			
			// Posted so the setup runs after layout, when view widths are no longer zero.
			thumbLayout.post(new SetupThumbRunnable(this));
			thumbStrip.post(new SetupStripRunnable(this));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		retriever.release();
	}

	Handler handler = new ThumbnailHandler(this);
}
