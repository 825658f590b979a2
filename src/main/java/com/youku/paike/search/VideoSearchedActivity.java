/*
 * Shows video search results for a keyword taken from the launching intent, with a collapsible
 * filter bar whose sort and date tabs rebuild the request URL and reload the list. initView wires
 * the views and listeners, and initData gives the base list class the URL from buildSearchUrl plus
 * a resolver. When a page finishes, the resolver posts MSG_LOADED to the handler, which calls
 * showResults on the main thread. The filter bar is shown and hidden by ResizeAnimation, which
 * moves height and margins toward a TargetHeight, and the expanded flag decides which way the next
 * top-bar tap goes. Item taps map list positions to loader items and either share the video or
 * open its detail screen.
 */
package com.youku.paike.search;

import com.youku.paike.videoinfo.ActivityVideoInfo;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.framework.BaseListActivity;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.config.ApiConfig;
import com.youku.paike.users.UserSession;
import com.youku.paike.users.login.LoginHelper;
import com.youku.paike.utils.DimenUtils;
import com.youku.paike.videoinfo.ExtraKeys;
import com.youku.paike.widget.pulltorefresh.PullToRefreshBase;
import com.youku.paike.widget.pulltorefresh.PullToRefreshListView;
import com.youku.paike.wxapi.WXShareVideoListFragmentActivity;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.List;

//搜索的结果activity
public class VideoSearchedActivity extends BaseListActivity {

    private ProgressBar progressBar;
    private ListView listView;
    View headerView;
    TextView headerText;
    TextView emptyText;
    PullToRefreshListView pullRefreshList;
    List<Object> items;
    /**
     * One listener serves the top-bar button and all six filter tabs and dispatches on the clicked
     * view's id; it exists from construction, so initView can attach it directly.
     */
    final View.OnClickListener clickListener = new FilterClickListener(this);

    // 关键词和提示文字
    String keyword;
    /**
     * Both are read from resources in onCreate before super.onCreate; showResults puts titleText
     * in front of the result count and shows hintText when a search returns nothing.
     */
    String titleText;
    String hintText;
    private TextView keywordView;
    private TextView subtitleText;
    private RelativeLayout clickLayout;
    /**
     * The filter bar animated by expandFilter and collapse; it is made visible before expanding
     * and set GONE once a collapse ends.
     */
    RelativeLayout resultLayout;
    // 排序和日期
    private TextView sortDefault;
    private TextView sortLatest;
    private TextView sortPopular;
    private TextView dateAll;
    private TextView dateDay;
    private TextView dateWeek;

    /**
     * These values are sent unchanged as limit_date and also pick which date tab updateDateTabs
     * highlights.
     */
    private final static int DATE_ALL = 0;
    private final static int DATE_DAY = 1;
    private final static int DATE_WEEK = 7;

    private int pageIndex = 0;
    private boolean[] flags = { false };
    /**
     * Single-element array holding the item count written by the last successful showResults.
     */
    int[] counters = { 0 };
    /**
     * The tab listener only sets 0, 2 or 3; updateOrderTabs leaves all three tabs untouched for
     * any other value.
     */
    int orderBy = 0; // 排序条件
    int limitDate = 0; // 时间范围

    boolean fromWeixin = false;
    /**
     * Set when an expand starts and cleared only when a collapse animation ends, so a tap during a
     * running collapse starts another collapse rather than an expand.
     */
    boolean expanded = false;
	
    /**
     * Calls the view's onMeasure through reflection with the parent's measured width as an AT_MOST
     * limit and an unspecified height, then returns the measured height. getDeclaredMethod looks
     * only at the view's own class, and if the reflective call throws, whatever height was
     * measured before is returned.
     */
    private static int measureHeight(View headerView) {
		try {
			Method method = headerView.getClass().getDeclaredMethod("onMeasure", int.class, int.class);
			method.setAccessible(true);
			method.invoke(headerView, View.MeasureSpec.makeMeasureSpec(((View)headerView.getParent()).getMeasuredWidth() , View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		} catch (Exception e) {
		}
		return headerView.getMeasuredHeight();
	}

	// 把视图高度收缩为0的动画
	static void collapse(VideoSearchedActivity activity, View view) {
		Margins margins = new Margins(0, 0);
		TargetHeight target = new TargetHeight(0);
		AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
		ResizeAnimation animation = new ResizeAnimation(view, target, margins);
		animation.setInterpolator(interpolator);
		animation.setDuration(300L);
		// The listener is built before startAnimation, so it captures the height and margins as
		// they are now and can restore them after hiding the view.
		animation.setAnimationListener(new CollapseAnimationListener(activity, view));
		view.startAnimation(animation);
	}
	
	/**
	 * Highlights the tab that matches orderBy: selected state and white text for it, dark grey
	 * text and unselected for the other two.
	 */
	final void updateOrderTabs(){
		switch (orderBy) {
		case 0:
			sortDefault.setSelected(true);
			sortDefault.setTextColor(0xFFFFFFFF); // 选中的颜色
			sortLatest.setSelected(false);
			sortLatest.setTextColor(0xFF242424); // 没选中的颜色
			sortPopular.setSelected(false);
			sortPopular.setTextColor(0xFF242424); // 没选中的颜色
			break;
		case 2:
			sortDefault.setSelected(false);
			sortDefault.setTextColor(0xFF242424);
			sortLatest.setSelected(true);
			sortLatest.setTextColor(0xFFFFFFFF);
			sortPopular.setSelected(false);
			sortPopular.setTextColor(0xFF242424);
			break;
		case 3:
			sortDefault.setSelected(false);
			sortDefault.setTextColor(0xFF242424);
			sortLatest.setSelected(false);
			sortLatest.setTextColor(0xFF242424);
			sortPopular.setSelected(true);
			sortPopular.setTextColor(0xFFFFFFFF);
			break;
		default:
			break;
		}
    }
    
	/**
	 * Same scheme as updateOrderTabs, keyed on limitDate's values 0, 1 and 7.
	 */
	final void updateDateTabs(){
		switch (limitDate) {
		case VideoSearchedActivity.DATE_ALL:
			dateAll.setSelected(true);
			dateAll.setTextColor(0xFFFFFFFF); // 选中的颜色
			dateDay.setSelected(false);
			dateDay.setTextColor(0xFF242424); // 没选中的颜色
			dateWeek.setSelected(false);
			dateWeek.setTextColor(0xFF242424); // 没选中的颜色
			break;
		case VideoSearchedActivity.DATE_DAY:
			dateAll.setSelected(false);
			dateAll.setTextColor(0xFF242424);
			dateDay.setSelected(true);
			dateDay.setTextColor(0xFFFFFFFF);
			dateWeek.setSelected(false);
			dateWeek.setTextColor(0xFF242424);
			break;
		case VideoSearchedActivity.DATE_WEEK:
			dateAll.setSelected(false);
			dateAll.setTextColor(0xFF242424);
			dateDay.setSelected(false);
			dateDay.setTextColor(0xFF242424);
			dateWeek.setSelected(true);
			dateWeek.setTextColor(0xFFFFFFFF);
			break;
		default:
			break;
		}
   }

   /**
    * Created with the activity, so it is bound to the main looper; the resolver posts load results
    * to it and onDestroy clears its queue.
    */
   public Handler handler = new SearchHandler(this);
	
    /**
     * Reads keyword, orderBy and limitDate at call time, so it must be called again after any
     * filter change. Example: keyword cat, orderBy 2, limitDate 7 gives baseUrl +
     * v1/search/videos?keyword=cat&platform=2&ob=2&limit_date=7.
     */
    final String buildSearchUrl() {
        StringBuffer param = new StringBuffer().append("?").append("keyword=" + URLEncoder.encode(keyword))
                .append("&platform=2").append("&ob=").append(orderBy)
                .append("&limit_date=").append(limitDate);
        String url = ApiConfig.baseUrl + "v1/search/videos";
        return url + param.toString();
    }

	// 展开筛选栏：先量出目标高度，再从0高度开始动画展开
	static void expandFilter(VideoSearchedActivity activity) {
		activity.resultLayout.setVisibility(View.VISIBLE);
		View view = activity.resultLayout;
		AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		// The declared height is kept to choose the TargetHeight subtype below, because it is
		// overwritten with 0 before the animation starts.
		int height = layoutParams.height;
		// Measured before the height is zeroed, so the animation gets a real pixel target.
		int measuredHeight = measureHeight(view);
		// The view starts fully collapsed: height and both margins go to 0, and the original
		// margins become the animation's end values.
		layoutParams.height = 0;
		int topMargin = layoutParams.topMargin;
		int bottomMargin = layoutParams.bottomMargin;
		layoutParams.topMargin = 0;
		layoutParams.bottomMargin = 0;
		Margins margins = new Margins(topMargin, bottomMargin);
		// A MATCH_PARENT or WRAP_CONTENT height animates to the measured pixels and is put back as
		// that constant on the last frame; a fixed height ends at the measured value instead.
		TargetHeight target = height == ViewGroup.LayoutParams.MATCH_PARENT ? new MatchParentHeight(measuredHeight)
				: height == ViewGroup.LayoutParams.WRAP_CONTENT ? new WrapContentHeight(measuredHeight)
						: new TargetHeight(measuredHeight);
		// The constructor sees height 0 here, so the start is 0. Example: a WRAP_CONTENT bar
		// measuring 120 px with a 10 px top margin grows 0 to 120 and 0 to 10, then ends as
		// WRAP_CONTENT.
		ResizeAnimation animation = new ResizeAnimation(view, target, margins);
		animation.setInterpolator(interpolator);
		animation.setDuration(300L);
		view.startAnimation(animation);
	}

	// 按当前的排序和日期条件重新搜索
	static void reloadSearch(VideoSearchedActivity activity) {
		// The empty view shows the loading text while the request runs; showResults later replaces
		// it with the hint or the network message.
		activity.emptyText.setText(activity.getResources().getString(R.string.search_result_loading));
		activity.pullRefreshList.setRefreshing();
		// The loader's URL is replaced before reload, so the new ob and limit_date values reach
		// the request.
		String url = activity.buildSearchUrl();
		activity.getDataLoader().setUrl(url);
		activity.getDataLoader().reload();
	}

	// 下拉刷新：无网络或未登录时结束刷新
	static void refreshIfOnline(VideoSearchedActivity activity) {
		if (!Youku.hasNetwork) {
			Youku.showTips(activity.getString(R.string.tips_no_network));
			activity.pullRefreshList.onRefreshComplete();
		} else if (!UserSession.isLogin() && Youku.hasNetwork) {
			LoginHelper.goLogin();
			activity.pullRefreshList.onRefreshComplete();
		} else {
			// With no loader yet, initData creates the data source; otherwise the current loader
			// reloads with the URL it already has.
			if (activity.getDataLoader() == null) {
				activity.initData();
			} else {
				activity.getDataLoader().reload();
			}
			activity.pullRefreshList.setRefreshing();
		}
	}
	
	@Override
	public final void bindAdapter() {
		// Attaches the row provider to the inner ListView of the pull-to-refresh widget, not to
		// the widget itself.
		bindListView(listView , new SearchedResultListAdapter(this));
	}


	@Override
	public final void initData() {
		setRefreshEnabled(true);
		setLoadingEnabled(true);
		// Turns on pull refresh and paging, then gives the loader the search URL and the resolver
		// that reports each finished page.
		setDataSource(buildSearchUrl() , new VideoCollectionObjectResolver(this));
	}

	@Override
	public void initView() {
		// The keyword comes only from this intent extra; every later filter change and refresh
		// reuses it.
		keyword = getIntent().getStringExtra("HOT_VIDEO_KEY_WORD");
		headerView = findViewById(R.id.search_header);
		headerText = (TextView)headerView.findViewById(R.id.channel_sub_title);
		pullRefreshList = (PullToRefreshListView)this.findViewById(R.id.more_search_list_view);
		listView = (ListView)pullRefreshList.getRefreshableView();
		listView.setDivider(null);
		// The header is added as the empty view, sized to the screen height minus 44 dp, so it
		// fills the list area while there are no results.
		RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				Youku.screenHeight - DimenUtils.dip2px(44.0F));
		pullRefreshList.addEmptyView(headerView, headerParams);
		
		progressBar = (ProgressBar)this.findViewById(R.id.search_paike_more_listview_progress_bar);
		keywordView = (TextView) findViewById(R.id.top_bar_title_item);
		keywordView.setText(keyword);

		emptyText = (TextView)this.findViewById(R.id.channel_empty_view);
		progressBar = (ProgressBar)this.findViewById(R.id.search_paike_more_listview_progress_bar);
		subtitleText = (TextView) findViewById(R.id.search_result_edit_search_subtitle);
		subtitleText.setText(getResources().getString(R.string.search_result_hotsearch));
		clickLayout = findRelativeLayoutById(R.id.top_bar_right_item);
		resultLayout = (RelativeLayout) findViewById(R.id.search_result);
		
		sortDefault = (TextView) findViewById(R.id.search_result_sort_default);
		sortLatest = (TextView) findViewById(R.id.search_result_sort_latest);
		sortPopular = (TextView) findViewById(R.id.search_result_sort_popular);
		dateAll = (TextView) findViewById(R.id.search_result_date_all);
		dateDay = (TextView) findViewById(R.id.search_result_date_day);
		dateWeek = (TextView) findViewById(R.id.search_result_date_week);
		
		clickLayout.setOnClickListener(clickListener);
		sortDefault.setOnClickListener(clickListener);
		sortLatest.setOnClickListener(clickListener);
		sortPopular.setOnClickListener(clickListener);
		dateAll.setOnClickListener(clickListener);
		dateDay.setOnClickListener(clickListener);
		dateWeek.setOnClickListener(clickListener);
		
		// 下拉刷新
		pullRefreshList.setOnRefreshListener(new SearchRefreshListener(this));

		listView.setOnItemClickListener(new SearchItemClickListener(this));
		// 设置排序和日期

		updateOrderTabs();
		updateDateTabs();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video_searched);
		titleText = getResources().getString(R.string.search_result_title);
		hintText = getResources().getString(R.string.search_result_hint);
		// fromWeixin decides in openVideo whether a tap shares the video instead of opening it;
		// when the extras are missing it stays false.
		if (getIntent() != null && getIntent().getExtras() != null) {
			fromWeixin = getIntent().getExtras().getBoolean("isFromWeixin");
		}
		// The layout, texts and fromWeixin are ready before the base class's onCreate runs.
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
        // Drops queued MSG_LOADED messages so showResults does not run for a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
	}

	

	/** handler 的消息：一页结果加载完，arg1 为 1 时成功 */
	static final int MSG_LOADED = 1;

	/** 一页结果加载完：停止刷新，标题栏下显示结果数，没有结果时显示提示 */
	final void showResults(boolean success) {
		// Runs on the main thread through SearchHandler; the refresh indicator and progress bar
		// stop whether or not the load succeeded.
		pullRefreshList.onRefreshComplete();
		progressBar.setVisibility(View.GONE);
		// On failure the header keeps its previous count and only the empty-view text changes.
		if (!success) {
			emptyText.setText(getString(R.string.network_is_poor));
			return;
		}
		// Counts every item the loader holds, so the number grows as pages are added. Example: 20
		// items give the title, a space and 20.
		counters[0] = getDataLoader() == null ? 0 : getDataLoader().getItems().size();
		headerText.setText(titleText + " " + counters[0]);
		if (counters[0] == 0) {
			emptyText.setText(hintText);
		}
	}

	/** 点一个视频：从微信打开时把它分享给微信并结束搜索，否则打开视频详情 */
	final void openVideo(JSONObject video) {
		// optString and optInt are used throughout, so missing keys do not throw.
		String vid = video.optString("vid");
		if (fromWeixin) {
			WXShareVideoListFragmentActivity.shareToWeixin(this, vid, video.optString("title"),
					video.optString("img_hd"));
		} else {
			Intent intent = new Intent(this, ActivityVideoInfo.class);
			intent.putExtra(ExtraKeys.VIDEO_ID, vid);
			intent.putExtra(ExtraKeys.TITLE, video.optString("title"));
			startActivity(intent);
		}
	}

	/** 一行：标题和播放次数 */
	final View buildVideoRow(JSONObject video, View convertView) {
		// A recycled view is reused only when it is a LinearLayout, and its first two children are
		// then taken as the title and count TextViews built below.
		LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : null;
		if (row == null) {
			int padding = DimenUtils.dip2px(10.0F);
			row = new LinearLayout(this);
			row.setOrientation(LinearLayout.VERTICAL);
			row.setPadding(padding, padding, padding, padding);
			TextView title = new TextView(this);
			title.setTextColor(Color.BLACK);
			row.addView(title);
			TextView count = new TextView(this);
			count.setTextColor(Color.GRAY);
			row.addView(count);
		}
		((TextView) row.getChildAt(0)).setText(video.optString("title"));
		((TextView) row.getChildAt(1)).setText(String.valueOf(video.optInt("total_pv")));
		return row;
	}

	/** 筛选栏的上下边距 */
	static class Margins {
		final int top;
		final int bottom;

		Margins(int top, int bottom) {
			this.top = top;
			this.bottom = bottom;
		}
	}

	/** 动画的目标高度（像素）；动画结束后视图的高度就固定为它 */
	static class TargetHeight {
		final int height;

		TargetHeight(int height) {
			this.height = height;
		}

		/** 动画结束后布局参数里的高度 */
		int finalHeight() {
			return height;
		}
	}

	/** 原来是 MATCH_PARENT：动画到量出的高度，结束后恢复 MATCH_PARENT */
	static class MatchParentHeight extends TargetHeight {
		MatchParentHeight(int height) {
			super(height);
		}

		@Override
		int finalHeight() {
			return ViewGroup.LayoutParams.MATCH_PARENT;
		}
	}

	/** 原来是 WRAP_CONTENT：动画到量出的高度，结束后恢复 WRAP_CONTENT */
	static class WrapContentHeight extends TargetHeight {
		WrapContentHeight(int height) {
			super(height);
		}

		@Override
		int finalHeight() {
			return ViewGroup.LayoutParams.WRAP_CONTENT;
		}
	}

	/** 把视图的高度和上下边距从现在的值渐变到目标值 */
	static class ResizeAnimation extends Animation {
		private final View mView;
		private final TargetHeight mTarget;
		private final Margins mMargins;
		private final int mStartHeight;
		private final int mStartTop;
		private final int mStartBottom;

		ResizeAnimation(View view, TargetHeight target, Margins margins) {
			mView = view;
			mTarget = target;
			mMargins = margins;
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			// A negative height is a MATCH_PARENT or WRAP_CONTENT constant, so the view's laid-out
			// height is used as the start instead.
			mStartHeight = params.height >= 0 ? params.height : view.getHeight();
			mStartTop = params.topMargin;
			mStartBottom = params.bottomMargin;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
			// On the last frame the height comes from finalHeight, which lets the subclasses put
			// back MATCH_PARENT or WRAP_CONTENT in place of a pixel value.
			if (interpolatedTime >= 1.0f) {
				params.height = mTarget.finalHeight();
			} else {
				// Linear between start and target in interpolated time; example: from 0 toward 120
				// at 0.5 gives 60.
				params.height = mStartHeight + (int) ((mTarget.height - mStartHeight) * interpolatedTime);
			}
			params.topMargin = mStartTop + (int) ((mMargins.top - mStartTop) * interpolatedTime);
			params.bottomMargin = mStartBottom + (int) ((mMargins.bottom - mStartBottom) * interpolatedTime);
			// Only the params object was changed, so a layout pass has to be requested on every
			// frame.
			mView.requestLayout();
		}

		@Override
		public boolean willChangeBounds() {
			// Tells the framework that the view's bounds change during the animation.
			return true;
		}
	}

	/** 收起动画结束后隐藏视图 */
	static class CollapseAnimationListener implements Animation.AnimationListener {
		private final VideoSearchedActivity mActivity;
		private final View mView;
		private final int mHeight;
		private final int mTop;
		private final int mBottom;

		CollapseAnimationListener(VideoSearchedActivity activity, View view) {
			mActivity = activity;
			mView = view;
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			// Snapshots taken before the collapse alters the params; onAnimationEnd restores them.
			mHeight = params.height;
			mTop = params.topMargin;
			mBottom = params.bottomMargin;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
			params.height = mHeight;
			params.topMargin = mTop;
			params.bottomMargin = mBottom;
			// The original size is restored while the view is GONE, so it takes no space now but
			// expandFilter can still measure it later.
			mView.setVisibility(View.GONE);
			// Clearing the flag here makes the next top-bar tap expand.
			mActivity.expanded = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * 标题栏右边的按钮展开或收起筛选栏；排序（默认 0、最新 2、最热 3）和时间（全部、一天、一周）标签按新的条件重新搜索
	 */
	static class FilterClickListener implements View.OnClickListener {
		private final VideoSearchedActivity mActivity;

		FilterClickListener(VideoSearchedActivity activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The top-bar button only toggles the bar and returns, so it never starts a search.
			case R.id.top_bar_right_item:
				if (mActivity.expanded) {
					collapse(mActivity, mActivity.resultLayout);
				} else {
					expandFilter(mActivity);
					// Set as soon as the expand starts, so a second tap collapses even while the
					// expand is still running.
					mActivity.expanded = true;
				}
				return;
			case R.id.search_result_sort_default:
				mActivity.orderBy = 0;
				break;
			case R.id.search_result_sort_latest:
				mActivity.orderBy = 2;
				break;
			case R.id.search_result_sort_popular:
				mActivity.orderBy = 3;
				break;
			case R.id.search_result_date_all:
				mActivity.limitDate = DATE_ALL;
				break;
			case R.id.search_result_date_day:
				mActivity.limitDate = DATE_DAY;
				break;
			case R.id.search_result_date_week:
				mActivity.limitDate = DATE_WEEK;
				break;
			default:
				// Ids not handled above return before any tab update or reload.
				return;
			}
			mActivity.updateOrderTabs();
			mActivity.updateDateTabs();
			// Before initData has created the loader, only the tab highlights change; the new
			// values are used when buildSearchUrl is first called.
			if (mActivity.getDataLoader() != null) {
				reloadSearch(mActivity);
			}
		}
	}

	static class SearchHandler extends Handler {
		private final VideoSearchedActivity mActivity;

		SearchHandler(VideoSearchedActivity activity) {
			mActivity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Any other message id is ignored, and isFinishing keeps a closing activity's views
			// from being updated.
			if (msg.what == MSG_LOADED && !mActivity.isFinishing()) {
				mActivity.showResults(msg.arg1 == 1);
			}
		}
	}

	/** 下拉刷新：有网络且已登录时重新搜索 */
	static class SearchRefreshListener implements PullToRefreshBase.OnRefreshListener {
		private final VideoSearchedActivity mActivity;

		SearchRefreshListener(VideoSearchedActivity activity) {
			mActivity = activity;
		}

		@Override
		public void onRefresh() {
			refreshIfOnline(mActivity);
		}
	}

	/** 点一个视频（位置里减去列表头） */
	static class SearchItemClickListener implements AdapterView.OnItemClickListener {
		private final VideoSearchedActivity mActivity;

		SearchItemClickListener(VideoSearchedActivity activity) {
			mActivity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int index = position;
			ListAdapter adapter = ((ListView) parent).getAdapter();
			if (adapter instanceof HeaderViewListAdapter) {
				// Header views shift positions; example: one header and a tap at position 3 give
				// loader index 2.
				index -= ((HeaderViewListAdapter) adapter).getHeadersCount();
			}
			// Taps on headers or footers fall outside 0 to size minus one and are ignored, as are
			// items that are not JSONObjects.
			if (mActivity.getDataLoader() != null && index >= 0
					&& index < mActivity.getDataLoader().getItems().size()) {
				Object item = mActivity.getDataLoader().getItems().get(index);
				if (item instanceof JSONObject) {
					mActivity.openVideo((JSONObject) item);
				}
			}
		}
	}

	/** 结果列表的一行 */
	static class SearchedResultListAdapter extends ListDataProvider {
		private final VideoSearchedActivity mActivity;

		SearchedResultListAdapter(VideoSearchedActivity activity) {
			mActivity = activity;
		}

		@Override
		public View getView(int position, Object item, View convertView, ViewGroup parent) {
			// An item that is not a JSONObject is drawn from an empty object, giving an empty
			// title and a count of 0.
			return mActivity.buildVideoRow(item instanceof JSONObject ? (JSONObject) item : new JSONObject(),
					convertView);
		}
	}

	/** 一页结果加载结束：交给 handler 显示 */
	static class VideoCollectionObjectResolver extends DataSourceHandler {
		private final VideoSearchedActivity mActivity;

		VideoCollectionObjectResolver(VideoSearchedActivity activity) {
			mActivity = activity;
		}

		@Override
		public void onLoaded(boolean success) {
			// Posting through the handler puts showResults on the main thread whatever thread
			// reports the load; arg1 is 1 for success and 0 for failure.
			mActivity.handler.obtainMessage(MSG_LOADED, success ? 1 : 0, 0).sendToTarget();
		}
	}
}
