/*
 * Lets the user pick a cover frame from a video clip whose file path and start and end points in
 * milliseconds arrive as intent extras. Frames are decoded with MediaMetadataRetriever, and a
 * draggable thumb over a timeline chooses the time. onCreate opens the file and posts two
 * runnables that run after layout: one fills the timeline strip with frames, and the other places
 * the thumb, which also enables dragging. Each thumb move stores its left margin in thumbX and
 * queues a handler message that redraws the cover preview. Confirm returns the chosen time,
 * measured from the start point, in the result extra thumbnail_position.
 */
package com.youku.paike.upload.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.youku.paike.R;
import com.youku.paike.Youku;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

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
	/**
	 * Set by SetupThumbRunnable, and touches on the thumb are ignored while it is still null.
	 */
	RelativeLayout.LayoutParams startThumbParams = null;
	//start thumb position
	int thumbX = 0;
	/**
	 * Created before the file check in onCreate, so onDestroy has a retriever to release even when
	 * the activity finishes early.
	 */
	MediaMetadataRetriever retriever = null;

	static Bitmap getFrameAtTime(ActivityUploadThumbnail activity, int timeMs) {
		// Converts milliseconds to the microseconds getFrameAtTime expects, and option 0 is
		// OPTION_PREVIOUS_SYNC, the sync frame at or before that time. A null result is skipped by
		// callers.
		return activity.retriever.getFrameAtTime(timeMs * 1000L, 0);
	}

	// maps the start thumb's center on the timeline to a time between start and end point
	static int getThumbTime(ActivityUploadThumbnail activity) {
		// The thumb center's offset on the timeline becomes a fraction in thousandths that scales
		// the clip range. For example, with start 2000, end 12000, timeline width 500, margin 20,
		// thumb width 40 and thumbX 230: (230-20+20)*1000/500 = 460, and 2000 + 10000*460/1000 =
		// 6600 ms. The long cast keeps range times fraction within range.
		return activity.startPoint + (int) ((long) (activity.endPoint - activity.startPoint)
				* ((activity.thumbX - activity.timelineMargin + activity.startThumb.getWidth() / 2) * 1000 / activity.timeline.getWidth()) / 1000);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_thumbnail);
		startPoint = getIntent().getIntExtra("start_point", -1);
		endPoint = getIntent().getIntExtra("end_point", -1);
		srcVideoPath = getIntent().getStringExtra("src_video_path");
		videoFile = new File(srcVideoPath);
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
			
			// Widths are zero until layout, so strip and thumb setup are posted to run after the
			// views are measured.
			thumbLayout.post(new SetupThumbRunnable(this));
			thumbStrip.post(new SetupStripRunnable(this));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			retriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	Handler handler = new ThumbnailHandler(this);

	/** Switches the cover preview to the frame at the start thumb's time. */
	static final int MSG_UPDATE_THUMB = 1;
	/** Number of frames on the timeline. */
	private static final int STRIP_FRAMES = 8;

	/** Shows the frame at the start thumb's time in the cover preview. */
	final void updateThumbImage() {
		Bitmap frame = getFrameAtTime(this, getThumbTime(this));
		if (frame != null) {
			thumbImage.setImageBitmap(frame);
		}
	}

	/** Fills the timeline with frames taken evenly from start point to end point. */
	final void fillStrip() {
		thumbStrip.removeAllViews();
		// Each of the eight frames gets an equal share of the strip width, so 400 px gives 50 px
		// each. Frames sit at i/8 of the range, so a clip from 0 to 8000 ms gives 0, 1000, ...,
		// 7000, and the end point itself is not shown.
		int width = thumbStrip.getWidth() / STRIP_FRAMES;
		for (int i = 0; i < STRIP_FRAMES; i++) {
			ImageView frameView = new ImageView(this);
			frameView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Bitmap frame = getFrameAtTime(this, startPoint + (endPoint - startPoint) * i / STRIP_FRAMES);
			if (frame != null) {
				frameView.setImageBitmap(frame);
			}
			thumbStrip.addView(frameView, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}

	/** Keeps the thumb's center on the timeline, stores the left margin, refreshes the cover. */
	final void moveThumbTo(int left) {
		int half = startThumb.getWidth() / 2;
		int min = timelineMargin - half;
		int max = timelineMargin + timeline.getWidth() - half;
		// Clamped so the thumb's center stays between the two ends of the timeline. With margin
		// 20, half 20 and width 500 the limits are 0 and 500, so a request for 600 becomes 500,
		// whose center maps to the end point.
		thumbX = Math.max(min, Math.min(max, left));
		startThumbParams.leftMargin = thumbX;
		startThumb.setLayoutParams(startThumbParams);
		// Dropping any pending update first means a fast drag decodes one frame per handler turn
		// instead of one per touch event.
		handler.removeMessages(MSG_UPDATE_THUMB);
		handler.sendEmptyMessage(MSG_UPDATE_THUMB);
	}

	/** Confirm: returns the chosen cover time (milliseconds from the clip's start point). */
	static class ConfirmClickListener implements View.OnClickListener {
		private final ActivityUploadThumbnail mActivity;

		ConfirmClickListener(ActivityUploadThumbnail activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent data = new Intent();
			// Offset from the start point: a thumb time of 6600 with start 2000 returns 4600.
			data.putExtra("thumbnail_position", getThumbTime(mActivity) - mActivity.startPoint);
			mActivity.setResult(RESULT_OK, data);
			mActivity.finish();
		}
	}

	static class SetupStripRunnable implements Runnable {
		private final ActivityUploadThumbnail mActivity;

		SetupStripRunnable(ActivityUploadThumbnail activity) {
			mActivity = activity;
		}

		@Override
		public void run() {
			mActivity.fillStrip();
		}
	}

	/** After layout: puts the thumb at the timeline start; the cover preview shows that frame. */
	static class SetupThumbRunnable implements Runnable {
		private final ActivityUploadThumbnail mActivity;

		SetupThumbRunnable(ActivityUploadThumbnail activity) {
			mActivity = activity;
		}

		@Override
		public void run() {
			mActivity.startThumbParams = (RelativeLayout.LayoutParams) mActivity.startThumb.getLayoutParams();
			// zoomRatio is milliseconds per timeline pixel and stays 0 when the timeline has no
			// width, which avoids dividing by zero.
			if (mActivity.timeline.getWidth() > 0) {
				mActivity.zoomRatio = (float) (mActivity.endPoint - mActivity.startPoint) / mActivity.timeline.getWidth();
			}
			mActivity.moveThumbTo(mActivity.startThumbMargin);
		}
	}

	/** Dragging the start thumb. */
	static class StartThumbTouchListener implements View.OnTouchListener {
		private final ActivityUploadThumbnail mActivity;
		private float mDownX;
		private int mDownLeft;

		StartThumbTouchListener(ActivityUploadThumbnail activity) {
			mActivity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The touch is not consumed before setup has run or while the timeline has no width.
			if (mActivity.startThumbParams == null || mActivity.timeline.getWidth() == 0) {
				return false;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Raw screen coordinates are used because the thumb itself moves, which would
				// shift view-relative coordinates under the finger.
				mDownX = event.getRawX();
				mDownLeft = mActivity.thumbX;
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				// The new left is the left at press plus the finger's travel: pressed at 100 with
				// thumbX 50, moving to 160 gives 110.
				mActivity.moveThumbTo(mDownLeft + (int) (event.getRawX() - mDownX));
				break;
			default:
				break;
			}
			return true;
		}
	}

	static class ThumbnailHandler extends Handler {
		private final ActivityUploadThumbnail mActivity;

		ThumbnailHandler(ActivityUploadThumbnail activity) {
			mActivity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// No frame is decoded once the activity is finishing.
			if (msg.what == MSG_UPDATE_THUMB && !mActivity.isFinishing()) {
				mActivity.updateThumbImage();
			}
		}
	}
}
