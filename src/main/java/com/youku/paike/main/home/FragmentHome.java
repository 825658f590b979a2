package com.youku.paike.main.home;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.youku.framework.BaseResponse;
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

public final class FragmentHome extends BaseHomeFragment {
	public List<Object> posters = new ArrayList<Object>();
	RelativeLayout posterContainer;
	ImageView currentPoster, indicatorView;
	HttpRequestTask posterRequest;
	View posterParent;
	int currentIndex = 0;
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
		rootView.addView(headerView, 0, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				DimenUtils.dpToPx(48f)));
		posterContainer = (RelativeLayout) rootView
				.findViewById(R.bid.fragment_home_poster_container);
		posterParent = rootView.findViewById(R.bid.list_item_activity_parent);
		posterParent.setOnClickListener(new PosterParentClickListener(this));
		fadeInAnimation = AnimationUtils.loadAnimation(hostActivity, R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(hostActivity, R.anim.fade_out);
		fadeInAnimation.setAnimationListener(new FadeInListener(this));
		fadeOutAnimation.setAnimationListener(new FadeOutListener(this));
		posterRequest = new HttpRequestTask(ApiConfig.baseUrl + "v1/common/advertisements/2", new PosterRequestCallback(this));
		posterRequest.setResultClass(PosterPo.class);
		posterRequest.start();
	}

	Timer rotateTimer = null;

	Handler rotateHandler = new RotateHandler(this);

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
			rotateTimer.schedule(task, 6000L, 6000L);
		}
	}

	final void clearPosters() {
		posterCount = -1;
		if (rotateTimer != null) {
			rotateTimer.cancel();
			fadeOutAnimation.cancel();
			fadeInAnimation.cancel();
		}
		posters.clear();
		posterContainer.removeAllViews();
	}

	final void loadPosterImages() {
		for (int i = 0; i < posters.size(); i++) {
			PosterPo po = (PosterPo) posters.get(i);
			com.d.a.b.f.a().a(po.img, ImageOptions.getDefault(), new PosterImageListener(this, i));
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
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
		getLoader().setUrl(ApiUrls.getHomeTimelineUrl(UserSession.getUid(), TextUtils.equals("-999", event.channelId) ? null : event.channelId));
		getLoader().refresh();
	}

	public final void onEvent(TabSwitchEvent event) {
		if (event.tab == TabType.HOME) {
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
		if (rotateTimer != null) {
			rotateTimer.cancel();
		}
	}

	public static class PosterPo extends BaseResponse {
		public int action;
		public String img;
		public String link;
		public int open_type;
	}
}
