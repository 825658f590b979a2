package com.youku.paike.search;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.framework.BaseListActivity;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.group.DefaultGroupDataSource;
import com.youku.paike.group.GroupDataSource;
import com.youku.paike.settings.ApiConfig;
import com.youku.paike.users.UserSession;
import com.youku.paike.users.login.LoginLauncher;
import com.youku.paike.utils.DimenUtils;
import com.youku.paike.widget.pulltorefresh.PullToRefreshListView;

import java.net.URLEncoder;
import java.util.List;

public class PeopleSearchedActivity extends BaseListActivity{
	
	List<Object> results;
	PullToRefreshListView refreshView;
	private ListView listView;
	/*---------------------------------------List--------------------------------------*/
	
	GroupDataSource dataSource = new DefaultGroupDataSource();
	private int page = 0;
	private boolean[] loadedFlags = {false};
	int[] counters = {0};
	
	/*-------------------------------EmptyView-----------------------------*/
	View emptyView;
	TextView emptyText;
	
	/*----------------------------------------------------------------------*/
	TextView statusText;
	private ProgressBar progressBar;
	/*----------------------------------------------------------------------*/
	private String keyword;
	/*----------------------------------------------------------------------*/
	private TextView keywordText;
	/*----------------------------------------------------------------------*/
	
	String title;
	String subtitle;
	/*----------------------------------------------------------------------*/

	/**
	 * 刷新列表，无网络或未登录时结束刷新
	 */
	public void refresh()
	{
		if (!Youku.networkAvailable) {
			Youku.showToast(getString(R.string.network_is_poor));
			// Each early branch ends the refresh so the pull-to-refresh header does not stay
			// spinning.
			refreshView.onRefreshComplete();
		} else if (!UserSession.isLoggedIn() && Youku.networkAvailable) {
			LoginLauncher.launch();
			refreshView.onRefreshComplete();
		} else {
			statusText.setText(getResources().getString(2131493407));
			// The first refresh creates the loader through loadData. Later refreshes reuse it with
			// reload.
			if (getListLoader() == null) {
				loadData();
			} else {
				getListLoader().reload();
			}
			refreshView.setRefreshing();
		}
	}

	@Override
	public void initView()
	{
		/*--------------------------------获得传递过来的值-----------------------------*/
		this.keyword = getIntent().getStringExtra("HOT_PEOPLE_KEY_WORD");
		/*--------------------------------获得emptyView-----------------------------*/

		emptyView = findViewById(R.id.empty_ll);
		emptyText = (TextView)emptyView.findViewById(R.id.empty_title);
		/*----------------------------------------pullrefresh进行关联------------------------------------*/

		refreshView = (PullToRefreshListView)findViewById(R.id.searched_pull_refresh_list);
		listView = refreshView.getRefreshableView();
		listView.setSelector(2131361795);
		// -1 is MATCH_PARENT width. If 44dp converts to 132px, a 1920px screen leaves 1788px of
		// height.
		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, Youku.screenHeight - DimenUtils.dipToPx(44.0F));
		refreshView.addEmptyView(emptyView, params);
		
		/*----------------------------------------------------------------------*/
		progressBar = (ProgressBar)findViewById(R.id.loading_progress);
		keywordText = (TextView) findViewById(R.id.keyword);
		keywordText.setText(keyword);
		((TextView) findViewById(R.id.video_count)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.people_count)).setVisibility(View.GONE);
		
		//搜索结果状态
		statusText = (TextView)findViewById(R.id.search_result_status);

		
		/*----------------------------------------------------------------------*/
		refreshView.setOnRefreshListener(new PeopleRefreshListener(this));
		
		//有网络时直接开始刷新
		if(Youku.networkAvailable)
			refreshView.setRefreshing();
		listView.setOnItemClickListener(new PeopleItemClickListener(this));
	}

	@Override
	protected void onDestroy()
	{
		// Pending messages are dropped before teardown so none runs against a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public final void loadData()
	{
        setRefreshEnabled(true);//是否可以下拉刷新
        setLoadingEnabled(true);//是否可以 pullup刷新
        
        //设置数据源
        StringBuffer params = new StringBuffer();
        // The result looks like ?nickname=<encoded>&platform=2. For example, keyword "a b" becomes
        // nickname=a+b.
        params.append("?");
        // This overload of encode uses the platform default charset.
        params.append("nickname="+ URLEncoder.encode(keyword));
        params.append("&").append("platform=2");
        String url = ApiConfig.baseUrl + "v1/search/users";
        url = url + params.toString();
        setDataSource(url, new PeopleSearchCallback(this));
	}


	@Override
	public final void setupListView()
	{
        bindListView(listView, new PeopleScrollListener(this));
	}

	public Handler handler = new PeopleSearchHandler(this);
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// requestWindowFeature must come before setContentView, or Android throws. Both run before
		// super.onCreate here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_searched);
		title = getResources().getString(R.string.poeple_str);
		subtitle = getResources().getString(R.string.searcher_result_title);
        super.onCreate(savedInstanceState);
	}
}
