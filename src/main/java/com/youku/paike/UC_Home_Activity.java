/*
 * Shows the personal-space page: a header with the logged-in user's avatar, name, gender, province
 * and counts, above a container that holds one of three child activity views (video list,
 * following, fans), each run through the LocalActivityManager. Header data comes from UC_Store
 * when it is already loaded; otherwise LoadUserInfosTask fetches it over HTTP on a background
 * thread and posts a success or failure code to the handler, which binds the data on the UI
 * thread. Child views are cached in the static tabActivity array so switching back reuses them,
 * and onDestroy clears it. A broadcast receiver on receiverStr updates the three counters when
 * given a tag and count.
 */
package com.youku.paike;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

//个人空间Tab主Activity
public class UC_Home_Activity extends ActivityGroup {
	/**
	 * Holds one child decor view at a time, because oldActivity and newActivity remove all views
	 * before adding one.
	 */
	private FrameLayout container;
	/**
	 * newActivity passes the same literal as the "receiver" extra to the following and fans
	 * screens, so the two must stay equal for count broadcasts to arrive here.
	 */
	public static final String receiverStr = "com.youku.paike.uc_home";
	private BroadcastReceiver mReceiver;

	private ImageView avatar;
	private TextView name;
	private ImageView gender;
	private TextView province;
	private TextView mCenterText;

	private TextView mVideoCount;
	private TextView mFocusCount;
	private TextView mFansCount;
	private View mVideoBar;
	private View mFocusBar;
	private View mFansBar;
	private ImageButton mRefreshButton;

	private View parent;
	private AsyncImageLoader asyncImageLoader;

	/**
	 * -1 means no tab is selected, so the next setCurrentTab call always acts; onResume resets it
	 * to -1 to force the video tab to be reselected.
	 */
	private int currentTab = -1;
	/**
	 * Static cache of child decor views indexed by VIDEO_TAB, FOCUS_TAB and FANS_TAB; it outlives
	 * any one instance, so onDestroy nulls every entry.
	 */
	public static View[] tabActivity = new View[3];

	public static boolean isAlreadyBuild = false;// 静态,一次个人空间Tab的生命周期内只能存在一个个人空间Activity
	/**
	 * True from onCreate until the first onResume, which only shows the video tab; later resumes
	 * run the change and refresh checks instead.
	 */
	public boolean isFirstCreated; // 是否第一次创建个人空间Activity

	public static final int VIDEO_TAB = 0;// 视频列表Tab
	public static final int FOCUS_TAB = 1;// 关注列表Tab
	public static final int FANS_TAB = 2;// 粉丝列表Tab

	/**
	 * Message codes for handler, sent by LoadUserInfosTask from its worker thread.
	 */
	public static final int LoadUserInfosSuccess = 0;// 获取当前登录用户信息成功
	public static final int LoadUserInfosFailure = 1;// 获取当前登录用户信息失败

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uc_home);
		isAlreadyBuild = true;
		isFirstCreated = true;
		createReceiver();

		init();
	}

	@Override
	protected void onDestroy() {
		isAlreadyBuild = false;

		for (int i = 0; i < tabActivity.length; i++) {
			tabActivity[i] = null;
		}
		// unregisterReceiver throws if the receiver was never registered; createReceiver in
		// onCreate registers it before this can run.
		unregisterReceiver(mReceiver);

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isFirstCreated) {
			// On a flagged change of user space the header is reset to defaults, then filled from
			// stored info or refetched.
			if (UC_Store.isUserSpaceNeedChanged) {
				avatar.setImageResource(R.drawable.uc_no_userphoto);
				name.setText(R.string.uc_home_unknow);
				gender.setImageDrawable(this.getResources().getDrawable(
						UC_Store.gender_R[0]));
				province.setText(UC_Store.provinces[0]);
				mVideoCount.setText("0");
				mFocusCount.setText("0");
				mFansCount.setText("0");
				UC_Store.isUserSpaceNeedChanged = false;
				if (UC_Store.isLoadUserInfoSuccess) {
					loadLocaleInfos();
					mFocusCount.setText(String
							.valueOf(UC_Store.mMyUserInfo.foucsCount));
					mFansCount.setText(String
							.valueOf(UC_Store.mMyUserInfo.fansCount));
					// Without resetting to -1, setCurrentTab(VIDEO_TAB) would do nothing while the
					// video tab was already current.
					currentTab = -1;
					this.setCurrentTab(VIDEO_TAB);
				} else {
					homeLoadTask();
					currentTab = -1;
					this.setCurrentTab(VIDEO_TAB);
				}
			} else {
				if(UC_Store.isLoadUserInfoSuccess){
					loadLocaleInfos();
				}
				// A value of 3 from TabMain marks this page for refresh: the flag is reset and the
				// video child is restarted before being shown.
				Boolean isRefresh = TabMain.getRefreshTab() == 3;
				if (isRefresh) {
					TabMain.refreshTabReset();
					reFreshTab(VIDEO_TAB);
					this.setCurrentTab(VIDEO_TAB);
				}
			}
		} else {
			isFirstCreated = false;
			this.setCurrentTab(VIDEO_TAB);// 首次OnResume需要显示视频列表
		}
	}

	// 创建本页Tab按钮暂态下需要处理的View的广播接收器:
	// 显示修改后的视频个数,关注个数,粉丝个数
	private void createReceiver() {
		mReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// "tag" picks the counter (0 video, 1 following, 2 fans, matching the tab
				// constants) and "count" defaults to 0; any other tag is ignored.
				if (intent != null && intent.getExtras() != null) {
					int tag = intent.getIntExtra("tag", -1);
					int count = intent.getIntExtra("count", 0);
					if (tag == 0) {
						mVideoCount.setText(new StringBuilder(String
								.valueOf(count)).toString());
					} else if (tag == 1) {
						mFocusCount.setText(new StringBuilder(String
								.valueOf(count)).toString());
					} else if (tag == 2) {
						mFansCount.setText(new StringBuilder(String
								.valueOf(count)).toString());
					}
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter(receiverStr);
		registerReceiver(mReceiver, intentFilter);
	}

	/**
	 * Offline, only the no-network tip is shown and no task starts.
	 */
	private void homeLoadTask() {
		if (!Youku.isConnectInternet()) {
			Youku.showTips(R.string.none_network);
		} else {
			new LoadUserInfosTask(this).execute();
		}
	}

	private void init() {
		initViews();

		// 如果已成功加载本人资料,就直接显示本地保存的资料;如果尚未加载成功,就从网络加载
		if (UC_Store.isLoadUserInfoSuccess) {
			loadLocaleInfos();
			mFocusCount.setText(String.valueOf(UC_Store.mMyUserInfo.foucsCount));
			mFansCount.setText(String.valueOf(UC_Store.mMyUserInfo.fansCount));
		} else {
			if (Youku.isConnectInternet()) {
				// Only a logged-in user triggers the fetch; otherwise the header is left as set by
				// the layout.
				if (Youku.isLogined && !UC_Store.isLoadUserInfoSuccess) {
					new LoadUserInfosTask(this).execute();
				}
			} else if (!Youku.isConnectInternet()) {
				Youku.showTips(R.string.none_network);
			}
		}
	}

	/**
	 * Falls back to the placeholder avatar and the unknown-name string when the stored values are
	 * null; genderCode and areaCode index UC_Store arrays directly, so they must be in range
	 * (parseJson maps provinces outside 0 to 35 to 0).
	 */
	private void loadLocaleInfos() {
		if (UC_Store.mMyUserInfo.avatar != null) {
			avatar.setImageDrawable(UC_Store.mMyUserInfo.avatar);
		} else {
			avatar.setImageResource(R.drawable.uc_no_userphoto);
		}

		if (UC_Store.mMyUserInfo.name != null) {
			name.setText(UC_Store.mMyUserInfo.name);
		} else {
			name.setText(R.string.uc_home_unknow);
		}
		gender.setImageDrawable(this.getResources().getDrawable(
				UC_Store.gender_R[UC_Store.mMyUserInfo.genderCode]));
		province.setText(UC_Store.provinces[UC_Store.mMyUserInfo.areaCode]);
	}

	private void initViews() {
		container = (FrameLayout) this.findViewById(R.id.container);
		avatar = (ImageView) this.findViewById(R.id.avatar);
		name = (TextView) this.findViewById(R.id.name);
		gender = (ImageView) this.findViewById(R.id.gender);
		province = (TextView) this.findViewById(R.id.province);
		mCenterText = (TextView) this.findViewById(R.id.mCenterText);
		mCenterText.setText(R.string.uc_home_title);

		mVideoBar = this.findViewById(R.id.mVideoBar);
		mFocusBar = this.findViewById(R.id.mFocusBar);
		mFansBar = this.findViewById(R.id.mFansBar);

		mVideoCount = (TextView) this.findViewById(R.id.mVideoTextView);
		mFocusCount = (TextView) this.findViewById(R.id.mFocusTextView);
		mFansCount = (TextView) this.findViewById(R.id.mFansTextView);

		ClickListener clickListener = new ClickListener();
		mVideoBar.setOnClickListener(clickListener);
		mFocusBar.setOnClickListener(clickListener);
		mFansBar.setOnClickListener(clickListener);

		mRefreshButton = (ImageButton) this.findViewById(R.id.mRefreshButton);
		mRefreshButton.setOnClickListener(clickListener);

		parent = this.findViewById(R.id.infoItem);
		// Created once and reused by every bindData call.
		if (asyncImageLoader == null) {
			asyncImageLoader = new AsyncImageLoader();
		}
	}

	/**
	 * The following and fans bars respond only when logged in; the refresh button shows a tip when
	 * offline, opens the login screen when logged out, and otherwise refetches user info if not
	 * yet loaded and restarts the current tab's child.
	 */
	final class ClickListener implements View.OnClickListener {
		public void onClick(View v) {
			int id = v.getId();
			if (id == mVideoBar.getId()) {
				setCurrentTab(VIDEO_TAB);
			} else if (id == mFocusBar.getId()) {
				if (Youku.isLogined) {
					setCurrentTab(FOCUS_TAB);
				}
			} else if (id == mFansBar.getId()) {
				if (Youku.isLogined) {
					setCurrentTab(FANS_TAB);
				}
			} else if (id == mRefreshButton.getId()) {
				if (!Youku.isConnectInternet()) {
					Youku.showTips(R.string.none_network);
				} else {
					if (Youku.isLogined) {
						// 加载资料数据
						if (!UC_Store.isLoadUserInfoSuccess) {
							homeLoadTask();
						}
						// 重载Activity,导致页面重载数据
						reFreshTab(currentTab);
					} else {
						Intent intent = new Intent(UC_Home_Activity.this,
						Activity_Login.class);
						UC_Home_Activity.this.startActivity(intent);
					}
				}
			}
		}
	}

	/**
	 * Repaints the three bars so only the chosen one uses a pressed drawable, records currentTab,
	 * then builds the child view or reattaches the cached one; choosing the current tab, or a
	 * value outside 0 to 2, changes nothing.
	 */
	private void setCurrentTab(int currentClick) {
		if (currentClick != currentTab) {
			switch (currentClick) {
			case 0:
				mVideoBar.setBackgroundDrawable(this.getResources().getDrawable(
						R.drawable.uc_tab_side_press));
				mFocusBar.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.uc_tab_middle_default));
				mFansBar.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.uc_tab_side_default));
				currentTab = VIDEO_TAB;
				if (tabActivity[currentClick] == null) {
					newActivity(currentClick);
				} else {
					oldActivity(currentClick);
				}
				break;
			case 1:
				mVideoBar.setBackgroundDrawable(this.getResources().getDrawable(
						R.drawable.uc_tab_side_default));
				mFocusBar.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.uc_tab_middle_press));
				mFansBar.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.uc_tab_side_default));
				currentTab = FOCUS_TAB;
				if (tabActivity[currentClick] == null) {
					newActivity(currentClick);
				} else {
					oldActivity(currentClick);
				}
				break;
			case 2:
				mVideoBar.setBackgroundDrawable(this.getResources().getDrawable(
						R.drawable.uc_tab_side_default));
				mFocusBar.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.uc_tab_middle_default));
				mFansBar.setBackgroundDrawable(this.getResources().getDrawable(
						R.drawable.uc_tab_side_press));
				currentTab = FANS_TAB;
				if (tabActivity[currentClick] == null) {
					newActivity(currentClick);
				} else {
					oldActivity(currentClick);
				}
				break;
			}
		}
	}

	// 当前页面已存在,直接加载
	private void oldActivity(int currentClick) {
		// A view can have only one parent, so the container is emptied before the cached view is
		// added back.
		container.removeAllViews();
		container.addView(tabActivity[currentClick]);
	}

	// 当前页面尚不存在,启动对应Activity并加载其视图
	private void newActivity(int currentClick) {
		// FLAG_ACTIVITY_CLEAR_TOP with a fixed id makes the LocalActivityManager restart an
		// existing child under that id, which is how reFreshTab gets a screen that reloads its
		// data.
		container.removeAllViews();
		Intent i = null;
		View v = null;
		if (currentClick == VIDEO_TAB) {
			i = new Intent(this, UC_Home_VideoList_Activity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			v = getLocalActivityManager().startActivity("Tab_Video", i)
					.getDecorView();
		} else if (currentClick == FOCUS_TAB) {
			i = new Intent(this, Activity_Attention.class);
			// type 0 selects the following list and type 1 below the fans list; both get the
			// current user's uid and the action on which to broadcast counts.
			i.putExtra("type", 0);
			i.putExtra("uid", Youku.UID);
			i.putExtra("receiver", "com.youku.paike.uc_home");
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			v = getLocalActivityManager().startActivity("Tab_Focus", i)
					.getDecorView();
		} else if (currentClick == FANS_TAB) {
			i = new Intent(this, Activity_Fans.class);
			i.putExtra("type", 1);
			i.putExtra("uid", Youku.UID);
			i.putExtra("receiver", "com.youku.paike.uc_home");
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			v = getLocalActivityManager().startActivity("Tab_Fans", i)
					.getDecorView();
		}

		// Caching the view makes later selections of this tab go through oldActivity.
		tabActivity[currentClick] = v;
		container.addView(v);
	}

	/**
	 * Created with the activity on the UI thread, so handleMessage runs where views may be
	 * touched; success marks the stored info loaded and binds it, failure clears the flag and
	 * shows a tip.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LoadUserInfosSuccess:
				UC_Store.isLoadUserInfoSuccess = true;
				bindData();
				break;
			case LoadUserInfosFailure:
				UC_Store.isLoadUserInfoSuccess = false;
				Youku.showTips(R.string.uc_error_loaduserinfo);
				break;
			}
		};
	};

	class LoadUserInfosTask extends AsyncTask<Void, Void, Void> {
		private Context context;

		public LoadUserInfosTask(Context context) {
			this.context = context;
		}

		@Override
		protected Void doInBackground(Void... params) {
			startLoadUserInfoTask();
			return null;
		}

		private void startLoadUserInfoTask() {
			connectAPI();
		}

		/**
		 * Sends a GET with 20-second connect and read timeouts, the app user agent and cookie; a
		 * 200 response is read as JSON whose "status" must equal "success" before "results" is
		 * parsed. A different code, another status or any exception, including a JSONException
		 * from parseJson, sends the failure code instead, so each call posts one message.
		 */
		private void connectAPI() {
			try {
				String strUrl = Youku.getUrlUserInfo();
				URL url = new URL(strUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				conn.setAllowUserInteraction(false);
				conn.setInstanceFollowRedirects(true);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("User-agent", Youku.User_Agent);// 模拟手机浏览器类型
				conn.setRequestProperty("Cookie", Youku.cookieString);
				conn.connect();
				if (conn.getResponseCode() == 200) {
					String jsonString = F.convertStreamToString(conn
							.getInputStream());

					JSONObject jsonObject = new JSONObject(jsonString);
					if (!F.getJsonValue(jsonObject, "status").equals("success")) {
						handler.sendEmptyMessage(UC_Home_Activity.LoadUserInfosFailure);
					} else {
						JSONObject object = jsonObject.getJSONObject("results");
						parseJson(object);
						handler.sendEmptyMessage(UC_Home_Activity.LoadUserInfosSuccess);
					}
				} else {
					handler.sendEmptyMessage(UC_Home_Activity.LoadUserInfosFailure);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(UC_Home_Activity.LoadUserInfosFailure);
			} catch (IOException e) {
				handler.sendEmptyMessage(UC_Home_Activity.LoadUserInfosFailure);
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(UC_Home_Activity.LoadUserInfosFailure);
			}
		}

		/**
		 * Stored user info is cleared first so no field from an earlier user survives a partial
		 * response.
		 */
		private void parseJson(JSONObject object) throws JSONException {
			Youku.clearLocaleUserInfo();
			UC_Store.mMyUserInfo.uid = F.getJsonValue(object, "userid");
			UC_Store.mMyUserInfo.name = F.getJsonValue(object, "username");
			UC_Store.mMyUserInfo.genderCode = F.getJsonInt(object, "gender");
			UC_Store.mMyUserInfo.fansCount = F.getJsonInt(object, "followers_count");
			UC_Store.mMyUserInfo.foucsCount = F.getJsonInt(object, "friends_count");
			UC_Store.mMyUserInfo.avatarUrl = F.getJsonValue(object, "avatar");
			// Keeps areaCode a valid provinces index: province 12 is stored as 12, while 40 or -1
			// becomes 0.
			if(F.getJsonInt(object, "province") >= 0 && F.getJsonInt(object, "province")<= 35){
				UC_Store.mMyUserInfo.areaCode = F.getJsonInt(object, "province");
			}else{
				UC_Store.mMyUserInfo.areaCode = 0;
			}
		}
	}

	/**
	 * The avatar is tagged with its URL so the async callback can find it through
	 * parent.findViewWithTag; if the tag has changed by the time the image arrives, the lookup
	 * fails and the image is dropped. The placeholder shows until then, and a cached drawable
	 * returned at once is used directly.
	 */
	private void bindData() {
		avatar.setTag(UC_Store.mMyUserInfo.avatarUrl);
		avatar.setImageResource(R.drawable.uc_no_userphoto);
		Drawable cachedImage = asyncImageLoader.loadDrawable(
				UC_Store.mMyUserInfo.avatarUrl,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) parent
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							UC_Store.mMyUserInfo.avatar = imageDrawable;
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});
		if (cachedImage != null) {
			UC_Store.mMyUserInfo.avatar = cachedImage;
			avatar.setImageDrawable(cachedImage);
		}

		if (UC_Store.mMyUserInfo.name != null) {
			name.setText(UC_Store.mMyUserInfo.name);
		}
		gender.setImageDrawable(this.getResources().getDrawable(
				UC_Store.gender_R[UC_Store.mMyUserInfo.genderCode]));
		province.setText(UC_Store.provinces[UC_Store.mMyUserInfo.areaCode]);
		mFocusCount
				.setText(String.valueOf(UC_Store.mMyUserInfo.foucsCount));
		mFansCount.setText(String.valueOf(UC_Store.mMyUserInfo.fansCount));
	}

	/**
	 * Calls newActivity directly, bypassing setCurrentTab, so the bar highlight and currentTab
	 * stay as they were.
	 */
	private void reFreshTab(int tabNum) {
		newActivity(tabNum);

	}
}
