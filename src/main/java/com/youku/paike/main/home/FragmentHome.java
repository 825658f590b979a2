/*
 * Runs the home timeline list plus a rotating poster banner above it. createContentView inflates
 * the layout, puts the 48dp header on top and requests the poster list. PosterRequestCallback
 * replaces the old posters and loads each image, and addPoster turns every image that arrives into
 * a hidden ImageView tagged in arrival order. The first poster shows at once; when a second
 * arrives, a Timer posts to RotateHandler every 6 seconds, which fades the current poster out so
 * FadeOutListener can hide it and fade in the next tag. Event-bus handlers reload the timeline on
 * channel or tab changes and drop a removed video.
 */
package com.youku.paike.main.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.youku.framework.BaseResponse;
import com.youku.framework.HttpRequestListener;
import com.youku.framework.HttpRequestTask;
import com.youku.framework.ImageOptions;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.api.ApiConfig;
import com.youku.paike.api.ApiUrls;
import com.youku.paike.main.ActivityTabMain;
import com.youku.paike.main.TabSwitchEvent;
import com.youku.paike.main.TabType;
import com.youku.paike.po.TimelineVideoInfoEntity;
import com.youku.paike.users.UserSession;
import com.youku.paike.utils.DimenUtils;
import com.youku.paike.videoinfo.VideoIdEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class FragmentHome extends BaseHomeFragment {
	/**
	 * Raw PosterPo objects from the last poster response; the position handed to each image and
	 * click listener indexes into this list.
	 */
	public List<Object> posters = new ArrayList<Object>();
	RelativeLayout posterContainer;
	ImageView currentPoster, indicatorView;
	HttpRequestTask posterRequest;
	View posterParent;
	/**
	 * Tag suffix of the poster on screen, advanced modulo the child count by FadeOutListener.
	 */
	int currentIndex = 0;
	/**
	 * Starts at -1 because addPoster increments before tagging, so the first view gets suffix 0
	 * and suffixes run 0..n-1 in arrival order.
	 */
	int posterCount = -1;
	int pendingCount = 0;
	Animation fadeInAnimation = null;
	Animation fadeOutAnimation = null;
	private final String posterTagPrefix = "P";

	@Override
	protected final boolean shouldAddHeader() {
		return true;
	}

	@Override
	protected final boolean shouldAddFooter() {
		return false;
	}

	@Override
	protected final String getTitleText() {
		return ApiUrls.getHomeTimelineUrl(UserSession.getUid(), null);
	}

	@Override
	protected final void reloadIfNeeded() {
		// Only ends a pull-to-refresh already in progress; nothing is reloaded here.
		if (refreshing) {
			refreshView.onRefreshComplete();
		}
	}

	@Override
	protected final void onHostAttached() {
		((ActivityTabMain) hostActivity).hideNewVideoBadge();
	}

	@Override
	protected final void onPrepare() {
		super.onPrepare();
	}

	@Override
	protected final void createContentView() {
		rootView = (ViewGroup) hostActivity.getLayoutInflater().inflate(R.layout.fragment_home,
				null);
		createHeaderView();
		// Index 0 puts the header above the inflated content; 48 dp is converted to pixels for the
		// current screen density.
		rootView.addView(headerView, 0, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				DimenUtils.dpToPx(48f)));
		posterContainer = (RelativeLayout) rootView
				.findViewById(R.id.fragment_home_poster_container);
		posterParent = rootView.findViewById(R.id.list_item_activity_parent);
		posterParent.setOnClickListener(new PosterParentClickListener(this));
		fadeInAnimation = AnimationUtils.loadAnimation(hostActivity, R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(hostActivity, R.anim.fade_out);
		// The two listeners chain the rotation: the end of a fade-out starts the fade-in of the
		// next poster.
		fadeInAnimation.setAnimationListener(new FadeInListener(this));
		fadeOutAnimation.setAnimationListener(new FadeOutListener(this));
		// Posters are requested each time the content view is built, and the response is parsed
		// into PosterPo items.
		posterRequest = new HttpRequestTask(ApiConfig.baseUrl + "v1/common/advertisements/2", new PosterRequestCallback(this));
		posterRequest.setResultClass(PosterPo.class);
		posterRequest.start();
	}

	Timer rotateTimer = null;

	Handler rotateHandler = new RotateHandler(this);

	/**
	 * position is the index in posters and decides which link a click opens, while the tag follows
	 * arrival order. Example: if images for positions 2, 0 and 1 finish in that order they get
	 * tags P0, P1 and P2, so rotation shows them in that order but each still opens its own link.
	 */
	final void addPoster(int position, Drawable drawable) {
		posterCount++;
		ImageView view = new ImageView(posterContainer.getContext());
		view.setImageDrawable(drawable);
		view.setTag(posterTagPrefix + posterCount);
		view.setVisibility(View.GONE);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		view.setOnClickListener(new PosterClickListener(this, position));
		posterContainer.addView(view);
		// The first poster to arrive is shown right away and makes the banner and its parent
		// visible.
		if (posterContainer.getChildCount() == 1) {
			currentPoster = view;
			currentIndex = 0;
			posterContainer.setVisibility(View.VISIBLE);
			posterParent.setVisibility(View.VISIBLE);
			if (currentPoster != null) {
				currentPoster.setVisibility(View.VISIBLE);
			}
		}
		// Rotation starts once a second poster is available
		if (posterContainer.getChildCount() == 2) {
			rotateTimer = new Timer();
			RotateTask task = new RotateTask(this);
			// First rotation after 6 seconds, then every 6 seconds. The task runs on the timer
			// thread, so it only posts to the handler and never touches views itself.
			rotateTimer.schedule(task, 6000L, 6000L);
		}
	}

	final void clearPosters() {
		// Resetting to -1 makes the next batch start at tag P0 again. Removing all views below
		// brings the child count back to 0, so the first and second new posters again show the
		// banner and start a timer.
		posterCount = -1;
		if (rotateTimer != null) {
			rotateTimer.cancel();
			// Animations are cancelled only once a timer has been created, that is after a second
			// poster was added.
			fadeOutAnimation.cancel();
			fadeInAnimation.cancel();
		}
		posters.clear();
		posterContainer.removeAllViews();
	}

	final void loadPosterImages() {
		for (int i = 0; i < posters.size(); i++) {
			PosterPo po = (PosterPo) posters.get(i);
			// Loads run asynchronously and may finish in any order; passing i keeps each poster
			// tied to its own PosterPo.
			ImageLoader.getInstance().loadImage(po.img, ImageOptions.getDefault(), new PosterImageListener(this, i));
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		// Registers on the event bus before the base setup runs, so the onEvent handlers below are
		// subscribed from then on.
		registerEventBus();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public final void initView() {
		super.initView();
		refreshView.setup(ApiUrls.getHomeTimelineUrl(UserSession.getUid(), null), true);
		emptyText.setText(R.string.home_empty_hint);
	}

	public final void onEvent(ChannelChangedEvent event) {
		// The channel id "-999" stands for all channels and is sent as a null channel, giving the
		// same URL initView set up; the list then reloads from the new URL.
		getLoader().setUrl(ApiUrls.getHomeTimelineUrl(UserSession.getUid(), TextUtils.equals("-999", event.channelId) ? null : event.channelId));
		getLoader().refresh();
	}

	public final void onEvent(TabSwitchEvent event) {
		if (event.tab == TabType.HOME) {
			// Logged out: warn and end any refresh spinner instead of loading.
			if (!Youku.isLoggedIn) {
				Youku.showToast(R.string.login_required);
				refreshView.onRefreshComplete();
			} else {
				refreshView.setRefreshing();
				getLoader().refresh();
			}
		}
	}

	public final void onEvent(VideoIdEvent event) {
		String vid = event.vid;
		// Removes only the first item whose video id matches, then breaks. The break is required
		// because removing from the list during a for-each would make the next iteration throw
		// ConcurrentModificationException. Every item is cast to TimelineVideoInfoEntity.
		List<Object> list = getLoader().getData();
		for (Object item : list) {
			if (TextUtils.equals(((TimelineVideoInfoEntity) item).getVideo()
					.getVid(), vid)) {
				list.remove(item);
				getAdapter().notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// Stopping the timer ends the rotate messages once the view is gone.
		if (rotateTimer != null) {
			rotateTimer.cancel();
		}
	}

	/**
	 * Poster entry from the advertisements response; only img and link are read in this class.
	 */
	public static class PosterPo extends BaseResponse {
		public int action;
		public String img;
		public String link;
		public int open_type;
	}

	/** 事件（用 EventBus 发出）：首页选了另一个频道，channelId 为 "-999" 时是全部频道 */
	public static class ChannelChangedEvent {
		public final String channelId;

		public ChannelChangedEvent(String channelId) {
			this.channelId = channelId;
		}
	}

	/** 海报列表的请求：拿到后换掉原来的海报，逐张加载图片 */
	static class PosterRequestCallback extends HttpRequestListener {
		private final FragmentHome mFragment;

		PosterRequestCallback(FragmentHome fragment) {
			mFragment = fragment;
		}

		@Override
		public void onSuccess(HttpRequestTask task) {
			// The response can arrive after the fragment was detached or before its view exists,
			// and is then dropped.
			if (mFragment.posterContainer == null || !mFragment.isAdded()) {
				return;
			}
			// Clearing first means a repeated response replaces the banner instead of adding
			// duplicate posters.
			mFragment.clearPosters();
			mFragment.posters.addAll(task.getItems());
			mFragment.loadPosterImages();
		}

		@Override
		public void onFailed(HttpRequestTask task, Exception exception) {
			// 没有海报时海报区一直隐藏着
		}
	}

	/** 一张海报的图片加载完：把它加进海报区 */
	static class PosterImageListener extends SimpleImageLoadingListener {
		private final FragmentHome mFragment;
		private final int mPosition;

		PosterImageListener(FragmentHome fragment, int position) {
			mFragment = fragment;
			mPosition = position;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A failed decode or a detached fragment leaves that poster out; its position is
			// simply never added.
			if (loadedImage != null && mFragment.isAdded() && mFragment.posterContainer != null) {
				mFragment.addPoster(mPosition, new BitmapDrawable(mFragment.getResources(), loadedImage));
			}
		}
	}

	/** 点一张海报：打开它的链接 */
	static class PosterClickListener implements View.OnClickListener {
		private final FragmentHome mFragment;
		private final int mPosition;

		PosterClickListener(FragmentHome fragment, int position) {
			mFragment = fragment;
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			// Guards against a position beyond the current list.
			if (mPosition >= mFragment.posters.size()) {
				return;
			}
			PosterPo po = (PosterPo) mFragment.posters.get(mPosition);
			if (TextUtils.isEmpty(po.link)) {
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(po.link));
			try {
				mFragment.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Youku.showToast(po.link);
			}
		}
	}

	/** 点海报区：等于点正在显示的那张海报 */
	static class PosterParentClickListener implements View.OnClickListener {
		private final FragmentHome mFragment;

		PosterParentClickListener(FragmentHome fragment) {
			mFragment = fragment;
		}

		@Override
		public void onClick(View v) {
			if (mFragment.currentPoster != null) {
				// performClick runs the PosterClickListener of the poster on screen, so the whole
				// area opens that poster's link.
				mFragment.currentPoster.performClick();
			}
		}
	}

	/** 轮换海报的定时任务（在计时器线程上）：通知主线程换下一张 */
	static class RotateTask extends TimerTask {
		private final FragmentHome mFragment;

		RotateTask(FragmentHome fragment) {
			mFragment = fragment;
		}

		@Override
		public void run() {
			mFragment.rotateHandler.sendEmptyMessage(0);
		}
	}

	/** 在主线程上换海报：当前这张先淡出 */
	static class RotateHandler extends Handler {
		private final FragmentHome mFragment;

		RotateHandler(FragmentHome fragment) {
			mFragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			// With a single poster there is nothing to rotate to.
			if (mFragment.currentPoster != null && mFragment.posterContainer.getChildCount() > 1) {
				mFragment.currentPoster.startAnimation(mFragment.fadeOutAnimation);
			}
		}
	}

	/** 当前海报淡出后隐藏它，下一张淡入 */
	static class FadeOutListener implements Animation.AnimationListener {
		private final FragmentHome mFragment;

		FadeOutListener(FragmentHome fragment) {
			mFragment = fragment;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Example with three posters: currentIndex 2 becomes (2 + 1) % 3 = 0, so tag P0 fades
			// in next. This relies on the tags being exactly P0..P(count-1), which holds while
			// views are added only through addPoster after clearPosters.
			int count = mFragment.posterContainer.getChildCount();
			if (mFragment.currentPoster == null || count == 0) {
				return;
			}
			mFragment.currentPoster.setVisibility(View.GONE);
			mFragment.currentIndex = (mFragment.currentIndex + 1) % count;
			View next = mFragment.posterContainer.findViewWithTag(mFragment.posterTagPrefix + mFragment.currentIndex);
			if (next instanceof ImageView) {
				mFragment.currentPoster = (ImageView) next;
				mFragment.currentPoster.startAnimation(mFragment.fadeInAnimation);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/** 新的海报开始淡入时显示出来 */
	static class FadeInListener implements Animation.AnimationListener {
		private final FragmentHome mFragment;

		FadeInListener(FragmentHome fragment) {
			mFragment = fragment;
		}

		@Override
		public void onAnimationStart(Animation animation) {
			// The view is still GONE from its last rotation and would not draw the fade-in unless
			// made visible when the fade-in starts.
			if (mFragment.currentPoster != null) {
				mFragment.currentPoster.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
}
