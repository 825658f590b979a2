package com.youku.paike.search;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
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
import com.youku.paike.widget.pulltorefresh.PullToRefreshListView;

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
    final View.OnClickListener clickListener = new FilterClickListener(this);

    // 关键词和提示文字
    String keyword;
    String titleText;
    String hintText;
    private TextView keywordView;
    private TextView subtitleText;
    private RelativeLayout clickLayout;
    RelativeLayout resultLayout;
    // 排序和日期
    private TextView sortDefault;
    private TextView sortLatest;
    private TextView sortPopular;
    private TextView dateAll;
    private TextView dateDay;
    private TextView dateWeek;

    private final static int DATE_ALL = 0;
    private final static int DATE_DAY = 1;
    private final static int DATE_WEEK = 7;

    private int pageIndex = 0;
    private boolean[] flags = { false };
    int[] counters = { 0 };
    int orderBy = 0; // 排序条件
    int limitDate = 0; // 时间范围

    boolean fromWeixin = false;
    boolean expanded = false;
	
    /**
     * Measures the view by calling its own onMeasure reflectively. Width is capped at the parent's
     * measured width and height is unspecified, so the result is the height the content needs at
     * that width. Any failure is swallowed, including the case where the runtime class does not
     * declare onMeasure itself, and the view's previous measured height is returned.
     */
    private static int measureHeight(View headerView) {
		try {
			Method method = headerView.getClass().getDeclaredMethod("onMeasure", int.class, int.class);
			method.setAccessible(true);
			// The parent must already be laid out; before the first layout its measured width is
			// 0.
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
		animation.setAnimationListener(new CollapseAnimationListener(activity, view));
		view.startAnimation(animation);
	}
	
	/**
	 * Only orderBy values 0, 2 and 3 have a tab; any other value leaves all three tabs exactly as
	 * they were.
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
	 * The same constant is sent as limit_date by buildSearchUrl, so a tab and the request always
	 * agree. A value other than 0, 1 or 7 leaves the tabs untouched.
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

   public Handler handler = new SearchHandler(this);
	
    final String buildSearchUrl() {
        // keyword must be non-null, because URLEncoder.encode throws on null. The one-argument
        // encode uses the platform default charset and turns spaces into '+'. Example: keyword "a
        // b", orderBy 2, limitDate 7 gives baseUrl +
        // "v1/search/videos?keyword=a+b&platform=2&ob=2&limit_date=7".
        StringBuffer param = new StringBuffer().append("?").append("keyword=" + URLEncoder.encode(keyword))
                .append("&platform=2").append("&ob=").append(orderBy)
                .append("&limit_date=").append(limitDate);
        String url = ApiConfig.baseUrl + "v1/search/videos";
        return url + param.toString();
    }

	// 展开筛选栏：先量出目标高度，再从0高度开始动画展开
	static void expandFilter(VideoSearchedActivity activity) {
		// Made visible first so it can be measured and take part in layout while animating.
		activity.resultLayout.setVisibility(View.VISIBLE);
		View view = activity.resultLayout;
		AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		int height = layoutParams.height;
		// Measured before the height is forced to 0 below, otherwise the target height would come
		// out as 0.
		int measuredHeight = measureHeight(view);
		layoutParams.height = 0;
		// The original margins are saved and then zeroed so the bar starts fully closed.
		// ResizeAnimation gets them through Margins.
		int topMargin = layoutParams.topMargin;
		int bottomMargin = layoutParams.bottomMargin;
		layoutParams.topMargin = 0;
		layoutParams.bottomMargin = 0;
		Margins margins = new Margins(topMargin, bottomMargin);
		// The target type follows the original height mode (MATCH_PARENT, WRAP_CONTENT or a fixed
		// size). It always carries the measured height.
		TargetHeight target = height == ViewGroup.LayoutParams.MATCH_PARENT ? new MatchParentHeight(measuredHeight)
				: height == ViewGroup.LayoutParams.WRAP_CONTENT ? new WrapContentHeight(measuredHeight)
						: new TargetHeight(measuredHeight);
		ResizeAnimation animation = new ResizeAnimation(view, target, margins);
		animation.setInterpolator(interpolator);
		animation.setDuration(300L);
		view.startAnimation(animation);
	}

	// 按当前的排序和日期条件重新搜索
	static void reloadSearch(VideoSearchedActivity activity) {
		activity.emptyText.setText(activity.getResources().getString(R.string.search_result_loading));
		activity.pullRefreshList.setRefreshing();
		// The new URL must be set before reload, or the loader would fetch with the previous sort
		// and date filters.
		String url = activity.buildSearchUrl();
		activity.getDataLoader().setUrl(url);
		activity.getDataLoader().reload();
	}

	// 下拉刷新：无网络或未登录时结束刷新
	static void refreshIfOnline(VideoSearchedActivity activity) {
		// Each early branch ends the refresh, so the pull indicator does not keep spinning when
		// nothing is loaded.
		if (!Youku.hasNetwork) {
			Youku.showTips(activity.getString(R.string.tips_no_network));
			activity.pullRefreshList.onRefreshComplete();
		} else if (!UserSession.isLogin() && Youku.hasNetwork) {
			LoginHelper.goLogin();
			activity.pullRefreshList.onRefreshComplete();
		} else {
			// The first pull before any data source exists creates one; later pulls only reload
			// it.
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
		bindListView(listView , new SearchedResultListAdapter(this));
	}


	@Override
	public final void initData() {
		setRefreshEnabled(true);
		setLoadingEnabled(true);
		setDataSource(buildSearchUrl() , new VideoCollectionObjectResolver(this));
	}

	@Override
	public void initView() {
		// May be null when the extra is absent, and buildSearchUrl would then throw.
		keyword = getIntent().getStringExtra("HOT_VIDEO_KEY_WORD");
		headerView = findViewById(R.id.search_header);
		headerText = (TextView)headerView.findViewById(R.id.channel_sub_title);
		pullRefreshList = (PullToRefreshListView)this.findViewById(R.id.more_search_list_view);
		listView = (ListView)pullRefreshList.getRefreshableView();
		listView.setDivider(null);
		// The empty view fills the screen minus 44 dp. Example: a screen 1280 px high at density 2
		// gives 1280 − 88 = 1192 px.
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
		// requestWindowFeature must come before setContentView. Both, and the fields below, are
		// set before super.onCreate runs.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video_searched);
		titleText = getResources().getString(R.string.search_result_title);
		hintText = getResources().getString(R.string.search_result_hint);
		if (getIntent() != null && getIntent().getExtras() != null) {
			fromWeixin = getIntent().getExtras().getBoolean("isFromWeixin");
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
        // Drops pending messages so nothing is delivered to this activity after it is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
	}

	
}
