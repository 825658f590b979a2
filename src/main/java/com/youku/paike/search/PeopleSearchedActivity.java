/*
 * Screen listing users whose nickname matches the keyword passed in the HOT_PEOPLE_KEY_WORD extra.
 * It fills in BaseListActivity hooks: loadData builds the search URL and registers
 * PeopleSearchCallback, and setupListView binds rows through PeopleScrollListener. When a page
 * finishes, the callback posts MSG_LOADED to PeopleSearchHandler, which calls showResultCount to
 * end the refresh and show the count. Pull-to-refresh goes through refresh, which needs network
 * and login; tapping a row opens that user's space.
 */
package com.youku.paike.search;

import com.youku.paike.main.space.ActivitySecondSpace;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.youku.paike.group.DefaultGroupDataSource;
import com.youku.paike.group.GroupDataSource;
import com.youku.paike.settings.ApiConfig;
import com.youku.paike.users.UserSession;
import com.youku.paike.users.login.LoginLauncher;
import com.youku.paike.utils.DimenUtils;
import com.youku.paike.widget.pulltorefresh.PullToRefreshBase;
import com.youku.paike.widget.pulltorefresh.PullToRefreshListView;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.List;

public class PeopleSearchedActivity extends BaseListActivity{
	
	List<Object> results;
	/**
	 * Pull-to-refresh wrapper; listView is the list inside it.
	 */
	PullToRefreshListView refreshView;
	private ListView listView;
	/*---------------------------------------List--------------------------------------*/
	
	GroupDataSource dataSource = new DefaultGroupDataSource();
	private int page = 0;
	private boolean[] loadedFlags = {false};
	/**
	 * Single-slot array holding the latest result count, written by showResultCount.
	 */
	int[] counters = {0};
	
	/*-------------------------------EmptyView-----------------------------*/
	View emptyView;
	/**
	 * Text inside the empty view; showResultCount sets it to a zero count when nothing is found.
	 */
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
	/**
	 * title and subtitle are read in onCreate and joined into the status line, e.g. subtitle + " 5
	 * " + title for five results.
	 */
	String subtitle;
	/*----------------------------------------------------------------------*/

	/**
	 * 刷新列表，无网络或未登录时结束刷新
	 */
	public void refresh()
	{
		// Without network the spinner is stopped and nothing loads.
		if (!Youku.networkAvailable) {
			Youku.showToast(getString(R.string.network_is_poor));
			refreshView.onRefreshComplete();
		} else if (!UserSession.isLoggedIn() && Youku.networkAvailable) {
			LoginLauncher.launch();
			refreshView.onRefreshComplete();
		} else {
			statusText.setText(getResources().getString(R.string.search_status_searching));
			// When getListLoader returns null, loadData creates the data source; after that the
			// existing loader just reloads.
			if (getListLoader() == null) {
				loadData();
			} else {
				getListLoader().reload();
			}
			// Keeps the refresh header showing until showResultCount calls onRefreshComplete.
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
		listView.setSelector(R.color.clear_highlight);
		// -1 is MATCH_PARENT for width; height is screenHeight minus the pixel value dipToPx
		// returns for 44.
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
		// PeopleItemClickListener maps list positions to data items, subtracting header rows.
		listView.setOnItemClickListener(new PeopleItemClickListener(this));
	}

	@Override
	protected void onDestroy()
	{
		// Drops pending MSG_LOADED messages so showResultCount cannot run against a destroyed
		// activity's views.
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
        params.append("?");
        // keyword comes from the launching intent; the single-argument encode uses the platform's
        // default charset.
        params.append("nickname="+ URLEncoder.encode(keyword));
        params.append("&").append("platform=2");
        // Example: keyword ab gives baseUrl + "v1/search/users?nickname=ab&platform=2".
        String url = ApiConfig.baseUrl + "v1/search/users";
        url = url + params.toString();
        // PeopleSearchCallback receives onLoaded after each page load and forwards the result to
        // handler.
        setDataSource(url, new PeopleSearchCallback(this));
	}


	@Override
	public final void setupListView()
	{
        // Despite its name, PeopleScrollListener supplies the row views through buildUserRow.
        bindListView(listView, new PeopleScrollListener(this));
	}

	/**
	 * Created without a looper argument, so it uses the constructing thread's looper, which for an
	 * Activity instance is the main thread.
	 */
	public Handler handler = new PeopleSearchHandler(this);
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The window feature must be requested before setContentView; the layout and both strings
		// are ready before super.onCreate runs.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_searched);
		title = getResources().getString(R.string.poeple_str);
		subtitle = getResources().getString(R.string.searcher_result_title);
        super.onCreate(savedInstanceState);
	}

	/** handler 的消息：一页结果加载完，arg1 为 1 时成功 */
	static final int MSG_LOADED = 1;

	/** 一页结果加载完：停止刷新，显示找到的人数，没有结果时显示空白提示 */
	final void showResultCount(boolean success) {
		// Runs after every load, successful or not, so the spinner and progress bar always stop.
		refreshView.onRefreshComplete();
		progressBar.setVisibility(View.GONE);
		// On failure the status shows the network message and the stored count is left unchanged.
		if (!success) {
			statusText.setText(getString(R.string.network_is_poor));
			return;
		}
		// The count is the size of the provider's item list, or 0 with no provider.
		counters[0] = getDataProvider() == null ? 0 : getDataProvider().getItems().size();
		statusText.setText(subtitle + " " + counters[0] + " " + title);
		if (counters[0] == 0) {
			// The empty view also shows the zero count so the screen reads the same as the status
			// line.
			emptyText.setText(subtitle + " 0 " + title);
		}
	}

	/** 打开一个搜到的用户的空间 */
	final void openUser(JSONObject user) {
		Intent intent = new Intent(this, ActivitySecondSpace.class);
		// Prefers the uid field and falls back to userid; if both are missing, optString yields an
		// empty string.
		intent.putExtra("uid", user.optString("uid", user.optString("userid")));
		intent.putExtra("name", user.optString("nickname"));
		startActivity(intent);
	}

	/** 一行：昵称和签名 */
	final View buildUserRow(JSONObject user, View convertView) {
		// convertView is reused only when it is a LinearLayout; its children 0 and 1 are taken as
		// the name and signature views built below.
		LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : null;
		if (row == null) {
			// 10 converted by dipToPx is used as padding on all four sides.
			int padding = DimenUtils.dipToPx(10.0F);
			row = new LinearLayout(this);
			row.setOrientation(LinearLayout.VERTICAL);
			row.setPadding(padding, padding, padding, padding);
			TextView name = new TextView(this);
			name.setTextColor(Color.BLACK);
			row.addView(name);
			TextView signature = new TextView(this);
			signature.setTextColor(Color.GRAY);
			signature.setSingleLine(true);
			row.addView(signature);
		}
		((TextView) row.getChildAt(0)).setText(user.optString("nickname"));
		((TextView) row.getChildAt(1)).setText(user.optString("signature"));
		return row;
	}

	static class PeopleSearchHandler extends Handler {
		private final PeopleSearchedActivity mActivity;

		PeopleSearchHandler(PeopleSearchedActivity activity) {
			mActivity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Updates are skipped once the activity is finishing, since its views may be going
			// away.
			if (msg.what == MSG_LOADED && !mActivity.isFinishing()) {
				mActivity.showResultCount(msg.arg1 == 1);
			}
		}
	}

	/** 下拉刷新：重新搜索 */
	static class PeopleRefreshListener implements PullToRefreshBase.OnRefreshListener {
		private final PeopleSearchedActivity mActivity;

		PeopleRefreshListener(PeopleSearchedActivity activity) {
			mActivity = activity;
		}

		@Override
		public void onRefresh() {
			mActivity.refresh();
		}
	}

	/** 点一个用户打开他的空间（位置里减去列表头） */
	static class PeopleItemClickListener implements AdapterView.OnItemClickListener {
		private final PeopleSearchedActivity mActivity;

		PeopleItemClickListener(PeopleSearchedActivity activity) {
			mActivity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Example: with one header view, a tap at position 3 becomes item index 2; a tap on
			// the header gives -1 and is ignored.
			int index = position;
			ListAdapter adapter = ((ListView) parent).getAdapter();
			if (adapter instanceof HeaderViewListAdapter) {
				index -= ((HeaderViewListAdapter) adapter).getHeadersCount();
			}
			// The bounds check makes taps on headers or footers do nothing.
			if (mActivity.getDataProvider() != null && index >= 0
					&& index < mActivity.getDataProvider().getItems().size()) {
				Object item = mActivity.getDataProvider().getItems().get(index);
				// Only JSONObject items open a space.
				if (item instanceof JSONObject) {
					mActivity.openUser((JSONObject) item);
				}
			}
		}
	}

	/** 列表的一行 */
	static class PeopleScrollListener extends ListDataProvider {
		private final PeopleSearchedActivity mActivity;

		PeopleScrollListener(PeopleSearchedActivity activity) {
			mActivity = activity;
		}

		@Override
		public View getView(int position, Object item, View convertView, ViewGroup parent) {
			// Items that are not JSONObject render as an empty row rather than failing.
			return mActivity.buildUserRow(item instanceof JSONObject ? (JSONObject) item : new JSONObject(), convertView);
		}
	}

	/** 一页加载结束：结果交给 handler 显示 */
	static class PeopleSearchCallback extends DataSourceHandler {
		private final PeopleSearchedActivity mActivity;

		PeopleSearchCallback(PeopleSearchedActivity activity) {
			mActivity = activity;
		}

		@Override
		public void onLoaded(boolean success) {
			// Posting through handler makes showResultCount run on the handler's looper, whatever
			// thread calls onLoaded.
			mActivity.handler.obtainMessage(MSG_LOADED, success ? 1 : 0, 0).sendToTarget();
		}
	}
}
