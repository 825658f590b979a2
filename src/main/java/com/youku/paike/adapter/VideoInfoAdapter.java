/*
 * Binds one grid of the user's videos: the first rows are local upload tasks and the rest are
 * published videos from a second list. Upload rows take their live state from the entry for the
 * same task id in UploadProcessor's queue, and attach an UploadListener that redraws the row's
 * progress bar and status text. To redraw, the listener finds those widgets by position tags
 * through the grid, so an update only lands while that row is on screen. Finish, pause and
 * exception events also start the next queued upload through startNewTask. The owner's Handler
 * gets message 6 when an upload finishes, message 4 when a new task is prepared, and message 2
 * when the list should load more.
 */
package com.youku.paike.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youku.paike.AsyncImageLoader;
import com.youku.paike.AsyncImageLoader.ImageCallback;
import com.youku.paike.R;
import com.youku.paike.UC_Home_VideoList_Activity;
import com.youku.paike.UC_Store;
import com.youku.paike.UploadProcessor;
import com.youku.paike.UploadProcessor.OnPreparedListener;
import com.youku.paike.Youku;
import com.youku.paike.interfaces.UploadListener;
import com.youku.paike.po.UploadInfo;
import com.youku.paike.po.VideoInfo;
import com.youku.paike.utils.YoukuUtil;

import java.util.List;

public class VideoInfoAdapter extends BaseAdapter {
	private Handler handler;
	private LayoutInflater mInflater;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Published videos, shown after all upload rows.
	 */
	private List<VideoInfo> mVideoInfos;
	/**
	 * Upload tasks, always shown first, at positions 0 to infos.size() - 1.
	 */
	public List<UploadInfo> infos;
	private GridView mVideoGridView;
	public Context context;

	public VideoInfoAdapter(Context context, List<VideoInfo> videoInfos,
			List<UploadInfo> mInfos, GridView mVideoGridView,
			Handler handler) {
		mInflater = LayoutInflater.from(context);
		mVideoInfos = videoInfos;
		this.mVideoGridView = mVideoGridView;
		this.handler = handler;
		if (asyncImageLoader == null)
			asyncImageLoader = new AsyncImageLoader();
		infos = mInfos;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Both lists share one grid; for example, 2 uploads and 5 videos give 7 rows.
		return this.mVideoInfos.size() + infos.size();
	}

	@Override
	public UploadInfo getItem(int i) {
		return infos.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		final ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.uc_home_videolist_item, null);
			holder.videoShot = (ImageView) view
					.findViewById(R.id.mVideoShotImageView);
			holder.title = (TextView) view.findViewById(R.id.mTitleTextView);
			holder.publishTime = (TextView) view
					.findViewById(R.id.mPublistTimeTextView);
			holder.status = (TextView) view.findViewById(R.id.mStatusTextView);
			holder.progressBar = (ProgressBar) view
					.findViewById(R.id.mProgressBar);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// These tags let the upload listener find this row's widgets later through
		// mVideoGridView.findViewWithTag, for example "progressBar3" for position 3. A recycled
		// view is re-tagged here, so a listener for its old position no longer finds it.
		holder.progressBar.setTag("progressBar" + position);
		holder.status.setTag("status" + position);
		// A recycled view may still show a bar from an upload row, so the bar is hidden first and
		// only shown again for an upload that is in progress.
		holder.progressBar.setVisibility(View.INVISIBLE);
		if (position < infos.size()) {
			holder.status.setVisibility(View.VISIBLE);
			final UploadInfo info = infos.get(position);
			holder.videoShot.setImageResource(R.drawable.img_loading);
			holder.title.setText(info.getTitle());
			holder.videoShot.setTag(info.getTaskId());
			holder.publishTime.setText(Youku.convertTime(YoukuUtil
					.getDateTime(info.getCreateTime())));
			// The queue entry, not the listed info, carries live status, progress and exception
			// code; a null result or a false stateMaybeChange falls through to the stored status
			// in the else branch.
			final UploadInfo sync_info = (UploadInfo) UploadProcessor.getQUEUE().get(
					info.getTaskId());
			if (sync_info != null && sync_info.stateMaybeChange()) {
				holder.status.setVisibility(View.VISIBLE);
				// Status 0 shows the percentage on the bar and the text; 8, 3 and 2 show the
				// paused, waiting and exception strings, and the exception text adds the code in
				// brackets. Any other status leaves the text as the recycled view had it.
				if (sync_info.getStatus() == 0) {
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.progressBar.setProgress(sync_info.getProgress());
					holder.status.setText(sync_info.getProgress() + "%");
				} else if (sync_info.getStatus() == 8) {
					holder.status.setText(R.string.upload_state_paused);
				} else if (sync_info.getStatus() == 3) {
					holder.status.setText(R.string.upload_state_wait);
				} else if (sync_info.getStatus() == 2) {
					holder.status.setText(context
							.getString(R.string.upload_state_exception)
							+ "("
							+ sync_info.getExceptionCode() + ")");
				}
				// A new listener is attached each time the row is bound, and it captures this
				// position and sync_info.
				sync_info.setUploadListener(new UploadListener() {

					@Override
					public void onStart() {
						onProgressChange();
					}

					@Override
					public void onProgressChange() {
						// doInBackground does nothing; the task is used only so that onPostExecute
						// runs the widget updates on the UI thread, whichever thread calls the
						// listener.
						new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... arg0) {
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								ProgressBar progressBar = (ProgressBar) mVideoGridView
										.findViewWithTag("progressBar"
												+ position);
								TextView status = (TextView) mVideoGridView
										.findViewWithTag("status" + position);
								// Both lookups return null when the row with this position's tags
								// is not on screen, and then the update is skipped.
								if (progressBar != null && status != null) {
									status.setVisibility(View.VISIBLE);
									progressBar.setVisibility(View.VISIBLE);
									status.setText(sync_info.getProgress()
											+ "%");
									progressBar.setProgress(sync_info
											.getProgress());
								}
							}
						}.execute();
					}

					@Override
					public void onFinish() {
						new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... arg0) {
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								// Marks the listed info as status 1, which the else branch below
								// shows as uploaded and transcoding on a later bind, then tells
								// the Handler with message 6 and the position in arg1.
								info.setStatus(1);
								Message msg = Message.obtain();
								msg.what = 6;
								msg.arg1 = position;
								handler.sendMessage(msg);
								// Each terminal event (finish, pause or exception) hands the
								// upload slot to the next queued task.
								startNewTask();
								ProgressBar progressBar = (ProgressBar) mVideoGridView
										.findViewWithTag("progressBar"
												+ position);
								TextView status = (TextView) mVideoGridView
										.findViewWithTag("status" + position);
								if (progressBar != null && status != null) {
									status.setVisibility(View.VISIBLE);
									progressBar.setVisibility(View.INVISIBLE);
									status.setText(R.string.uploaded_trans_code);
								}
							}
						}.execute();
					}

					@Override
					public void onPause() {
						new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... arg0) {
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								startNewTask();
								ProgressBar progressBar = (ProgressBar) mVideoGridView
										.findViewWithTag("progressBar"
												+ position);
								TextView status = (TextView) mVideoGridView
										.findViewWithTag("status" + position);
								if (progressBar != null && status != null) {
									status.setVisibility(View.VISIBLE);
									progressBar.setVisibility(View.INVISIBLE);
									status.setText(R.string.upload_state_paused);
								}
							}
						}.execute();
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onException() {
						new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... arg0) {
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								startNewTask();
								ProgressBar progressBar = (ProgressBar) mVideoGridView
										.findViewWithTag("progressBar"
												+ position);
								TextView status = (TextView) mVideoGridView
										.findViewWithTag("status" + position);
								if (progressBar != null && status != null) {
									status.setVisibility(View.VISIBLE);
									progressBar.setVisibility(View.INVISIBLE);
									status.setText(context
											.getString(R.string.upload_state_exception)
											+ "("
											+ sync_info.getExceptionCode()
											+ ")");
								}
							}
						}.execute();
					}

					@Override
					public void onWait() {
						new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... arg0) {
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								ProgressBar progressBar = (ProgressBar) mVideoGridView
										.findViewWithTag("progressBar"
												+ position);
								TextView status = (TextView) mVideoGridView
										.findViewWithTag("status" + position);
								if (progressBar != null && status != null) {
									status.setVisibility(View.VISIBLE);
									progressBar.setVisibility(View.INVISIBLE);
									status.setText(R.string.upload_state_wait);
								}
							}
						}.execute();
					}
				});
			} else {
				// With no live queue state, status 1 or 9 counts as uploaded and transcoding, and
				// every other value is shown as paused.
				if (info.getStatus() == 1 || info.getStatus() == 9) {
					holder.status.setText(R.string.uploaded_trans_code);
				} else {
					holder.status.setText(R.string.upload_state_paused);
				}
			}
		} else {
			holder.status.setVisibility(View.INVISIBLE);
			// Video rows are offset by the upload count; with 2 uploads, position 4 reads
			// mVideoInfos.get(2).
			final VideoInfo videoInfo = mVideoInfos.get(position - infos.size());
			holder.videoShot.setTag("videoShot" + videoInfo.vid);
			// Statuses 0 and 2 show the in-progress picture and 1 and 4 the failure picture. Only
			// status 3 loads a remote thumbnail.
			if (videoInfo.status == 0 || videoInfo.status == 2) {
				holder.videoShot.setImageResource(R.drawable.publish_during);
			} else if (videoInfo.status == 1 || videoInfo.status == 4) {
				holder.videoShot.setImageResource(R.drawable.publish_failure);
			} else if (videoInfo.status == 3) {
				// The image URL replaces the vid tag so that the loader's callback can find this
				// view by URL; if the view has been recycled for another URL, the lookup fails and
				// the late image is dropped.
				holder.videoShot.setTag(videoInfo.imageURL);
				holder.videoShot.setImageResource(R.drawable.img_loading);
				Drawable cacheImage = asyncImageLoader.loadDrawable(
						videoInfo.imageURL, new ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								ImageView imageViewByTag = (ImageView) mVideoGridView
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									imageViewByTag
											.setImageDrawable(imageDrawable);
								}
							}
						});
				// A non-null return is an already cached image, applied at once instead of waiting
				// for the callback.
				if (cacheImage != null)
					holder.videoShot.setImageDrawable(cacheImage);
			}
			holder.title.setText(videoInfo.title);
			holder.publishTime.setText(Youku.convertTime(videoInfo.publishTime));
			// videoInfo.status must be a valid index into UC_Store.status.
			holder.status
					.setText(UC_Store.status[videoInfo.status]);
			// Binding the last row asks the owner to load another page (message 2), but only while
			// online, while fewer videos are held than UC_Home_VideoList_Activity.total reports,
			// and while no load is already running.
			if (Youku.isConnectInternet()
					&& position == (mVideoInfos.size() + infos.size() - 1)
					&& mVideoInfos.size() < UC_Home_VideoList_Activity.total
					&& !UC_Home_VideoList_Activity.isLoading) {
				handler.sendEmptyMessage(2);
			}
		}
		return view;
	}

	static class ViewHolder {
		public ImageView videoShot;
		public TextView status;
		public TextView publishTime;
		public TextView title;
		public ProgressBar progressBar;
	}

	/**
	 * Returns false when UploadProcessor has no next task. Otherwise it starts a processor for
	 * that task and returns true before preparation ends; message 4 is sent only if onPrepared
	 * reports success.
	 */
	private boolean startNewTask() {
		UploadInfo info = UploadProcessor.getNextTaskInfo();
		if (info != null) {
			UploadProcessor task = new UploadProcessor(info);
			task.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(boolean isSucess, UploadInfo info) {
					if (isSucess) {
						handler.sendEmptyMessage(4);
					}
				}
			});
			task.start();
		} else {
			return false;
		}
		return true;
	}
}
