/*
 * Shows another user's profile page: a header with avatar, name, gender, province and follow
 * counts, plus three tabs whose content comes from child activities hosted in one container. On
 * start it checks the network and reads the target uid from the intent. It then registers a
 * broadcast receiver for tab counts, binds the views, loads the profile in the background and
 * opens the video tab. Background tasks report only through integer messages to the shared
 * handler, which updates views and sets the follow buttons. Follow and unfollow each run as their
 * own POST task.
 */
package com.youku.paike;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youku.paike.po.UserInfo;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ActivityGroup base supplies the local activity manager that newActivity uses to embed each
 * tab's child activity as a view.
 */
public class UC_Home_Other_Activity extends ActivityGroup {
	
	private FrameLayout container;
	
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private final int LOGIN_DIALOG_ID = 0;

	public String uid;

	/**
	 * Read by the refresh button: the profile is fetched again only when the last load did not
	 * succeed.
	 */
	private boolean isLoadUserInfoSuccess;
	
	private ImageView avatar; 
	private TextView name; 
	private ImageView gender; 
	private TextView province; 
	
	private TextView mCenterText;
	
	private View mVideoBar;
	private View mFocusBar;
	private View mFansBar;
	
	private TextView mVideoCount;
	private TextView mFocusCount;
	private TextView mFansCount;
	
	
	public static final int VIDEO_TAB = 0;
	public static final int FOCUS_TAB = 1;
	public static final int FANS_TAB = 2;
	
	/**
	 * Starts at -1 so that the first setCurrentTab(VIDEO_TAB) differs from it and actually builds
	 * the video tab.
	 */
	private int currentTab = -1;
	
	public boolean isCreated;
	/**
	 * True when the intent uid equals the logged-in Youku.UID; it hides the follow buttons and
	 * picks the type codes sent to the focus and fans tabs.
	 */
	public boolean isSelf;

	
	private boolean isRegisterReceiver;
	
	/**
	 * The timestamp suffix gives each instance its own broadcast action, so counts meant for one
	 * profile page do not reach another open one.
	 */
	public String receiverStr = "com.youku.paike.uc_home_other" + System.currentTimeMillis();
	
	private BroadcastReceiver mBroadcastReceiver;
	
	/**
	 * Message codes for the handler; these two are static, the four follow codes below are
	 * instance fields, and all six values differ.
	 */
	public static final int LoadUserInfosSuccess = 0;
	public static final int LoadUserInfosFailure = 1;
	
	public final int ADD_ATTENTION_SUCCESS = 2;
	public final int ADD_ATTENTION_FAILURE = 3;
	public final int CANCEL_ATTENTION_SUCCESS = 4;
	public final int CANCEL_ATTENTION_FAILURE = 5;
	
	private Button mAddFocus;
	private Button mCancelFocus;
	private ImageButton mRefreshButton;
	
	private ProgressBar mProgressBar;
	
	/**
	 * Filled in by parseJson on the worker thread, then read by the handler and by bindData once
	 * the success message arrives.
	 */
	public UserInfo mUserInfo = new UserInfo(); 
	
	private AsyncImageLoader asyncImageLoader;	
	private View parent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uc_home);

		// With no network the activity closes at once, before init, so no receiver is registered
		// and onDestroy must not unregister one.
		if (!Youku.isConnectInternet()) {
			Youku.showTips(R.string.none_network);
			finish();//退出去
		} else {
			init();
		}
	}

	private void init() {		
		Intent intent = getIntent();
		// A uid extra is required; without extras the page closes, since every request and tab
		// depends on it.
		if (intent == null || intent.getExtras() == null) {
			//直接退出
			finish();
		} else {
			uid = intent.getExtras().getString("uid");
			if (!TextUtils.isEmpty(uid) && uid.equals(Youku.UID))
				isSelf = true;
			
			isCreated = true;
			
			// Registered before the tabs start, so counts broadcast by the child activities are
			// not missed.
			registerReceiver();
			
			initViews();
		    homeLoadTask();
			
		    // Must follow initViews, because setCurrentTab uses the container and tab bars that
		    // initViews looks up.
		    setCurrentTab(VIDEO_TAB);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void registerReceiver() {
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				// The intent's tag picks the counter (0 video, 1 focus, 2 fans) and count gives
				// its value, 0 if absent; other tags, including the default -1, are ignored.
				if (intent != null && intent.getExtras() != null) {
					int tag = intent.getIntExtra("tag", -1);
					int count = intent.getIntExtra("count", 0);

					if (tag == VIDEO_TAB) {//refresh
						mVideoCount.setText(""+count);
					} else if (tag == FOCUS_TAB) {
						mFocusCount.setText(""+count);
					} else if (tag == FANS_TAB) {
						mFansCount.setText(""+count);
					}
				}
			}
		};
		
		// The action is receiverStr, the same string handed to each child tab under the "receiver"
		// extra.
		IntentFilter intentFilter = new IntentFilter(receiverStr);
		registerReceiver(mBroadcastReceiver, intentFilter);
		isRegisterReceiver = true;
	}

	private void unRegisterReceiver() {
		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Without a network a tip is shown and nothing is fetched; the result otherwise comes back
	 * through the handler.
	 */
	private void homeLoadTask() {
		if (!Youku.isConnectInternet()) {
			Youku.showTips(R.string.none_network);
		}else{
			new LoadUserInfosTask(this).execute();
			
		}
	}


	private void initViews() {
		container = (FrameLayout) findViewById(R.id.container);
		
		avatar = (ImageView) findViewById(R.id.avatar);
		name = (TextView) findViewById(R.id.name);
		gender =  (ImageView) findViewById(R.id.gender);
		province = (TextView) findViewById(R.id.province);
		
		mCenterText = (TextView) findViewById(R.id.mCenterText);
		mCenterText.setText(R.string.uc_home_other_title);

		
		//bar
		mVideoBar = findViewById(R.id.mVideoBar);
		mFocusBar = findViewById(R.id.mFocusBar);
		mFansBar = findViewById(R.id.mFansBar);
				
		mVideoCount = (TextView) findViewById(R.id.mVideoTextView);
		mFocusCount = (TextView) findViewById(R.id.mFocusTextView);
		mFansCount= (TextView) findViewById(R.id.mFansTextView);

		mAddFocus = (Button) findViewById(R.id.mAddFocus);
		mCancelFocus = (Button) findViewById(R.id.mCancelFocus );
		
		mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);
		mRefreshButton = (ImageButton) findViewById(R.id.mRefreshButton);
		
		// The avatar callback searches under this view for the ImageView tagged with the image
		// URL.
		parent = (View) findViewById(R.id.infoItem);
		
		if (asyncImageLoader == null) {
			asyncImageLoader = new AsyncImageLoader();
		}
		
		mAddFocus.setOnClickListener(clickListener);
		mCancelFocus.setOnClickListener(clickListener);
		mVideoBar.setOnClickListener(clickListener);
		mFocusBar.setOnClickListener(clickListener);
		mFansBar.setOnClickListener(clickListener);
		mRefreshButton.setOnClickListener(clickListener);
		
	}

	ClickListener clickListener = new ClickListener();

	/**
	 * One listener serves all six clickable views, telling them apart by view id.
	 */
	final class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == mVideoBar.getId()) {
				setCurrentTab(VIDEO_TAB);
			} else if (id == mFocusBar.getId()) {
				// The focus and fans tabs need a login; without one the login dialog is shown,
				// while the video tab is open to all.
				if (Youku.isLogined) {
					setCurrentTab(FOCUS_TAB);
				}else{
					showDialog(LOGIN_DIALOG_ID);
				}
			} else if (id == mFansBar.getId()) {
				if (Youku.isLogined) {
					setCurrentTab(FANS_TAB);
				}else{
					showDialog(LOGIN_DIALOG_ID);
				}
			} else if (id == mAddFocus.getId()) {
				if (!Youku.isConnectInternet()) {
					Youku.showTips(R.string.none_network);
				} else {
					// Both follow buttons hide and the spinner shows until the handler gets the
					// result, so a second request cannot start while one is in flight.
					mAddFocus.setVisibility(View.INVISIBLE);
					mCancelFocus.setVisibility(View.INVISIBLE);
					mProgressBar.setVisibility(View.VISIBLE);
					
					new Add_Attention().execute();
				}
			} else if (id == mCancelFocus.getId()) {
				if (!Youku.isConnectInternet()) {
					Youku.showTips(R.string.none_network);
				} else {
					mAddFocus.setVisibility(View.INVISIBLE);
					mCancelFocus.setVisibility(View.INVISIBLE);
					mProgressBar.setVisibility(View.VISIBLE);
					new Cancel_Attention().execute();
				}
			} else if (id == mRefreshButton.getId()) {
				if (!Youku.isConnectInternet()) {
					Youku.showTips(R.string.none_network);
				} else {
					// A failed profile load is retried here; a successful one is left alone.
					if (!isLoadUserInfoSuccess) {
						homeLoadTask();
					}
					// The current tab is always rebuilt, whether or not the profile is reloaded.
					reFreshTab(currentTab);
				}
			} 
		}
	}

	
	/**
	 * A click on the tab already shown does nothing. Otherwise the chosen bar gets its pressed
	 * background, the others their default, and the tab's cached view is reused or, if it is still
	 * null, created.
	 */
	private void setCurrentTab(int currentClick) {
		if (currentClick != currentTab) {
			switch (currentClick) {
			case VIDEO_TAB:
				mVideoBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.uc_tab_side_press));
				mFocusBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.uc_tab_middle_default));
				mFansBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.uc_tab_side_default));
				currentTab = VIDEO_TAB;
				
				if (tabActivity[currentClick] == null) 
					newActivity(currentClick);
				 else 
					oldActivity(currentClick);
				
				break;
			case FOCUS_TAB:
				mVideoBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.uc_tab_side_default));
				mFocusBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.uc_tab_middle_press));
				mFansBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.uc_tab_side_default));
				currentTab = FOCUS_TAB;
				
				if (tabActivity[currentClick] == null) 
					newActivity(currentClick);
				 else 
					oldActivity(currentClick);
				
				break;
			case FANS_TAB:
				mVideoBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.uc_tab_side_default));
				mFocusBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.uc_tab_middle_default));
				mFansBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.uc_tab_side_press));
				currentTab = FANS_TAB;
				
				if (tabActivity[currentClick] == null) 
					newActivity(currentClick);
				else 
					oldActivity(currentClick);

				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Puts the cached decor view back into the container without restarting its child activity.
	 */
	private void oldActivity(int currentClick) {
		container.removeAllViews();
		container.addView(tabActivity[currentClick]);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case LOGIN_DIALOG_ID:
			dialog = new AlertDialog.Builder(UC_Home_Other_Activity.this)
					.setTitle(R.string.tips)
					.setMessage(R.string.uc_home_need_login)
					.setPositiveButton(R.string.uc_home_login_sure,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// After login, Activity_Login gets this class name and the uid
									// as extras, and this page closes itself.
									Intent intent = new Intent(
											UC_Home_Other_Activity.this,
											Activity_Login.class);
									intent.putExtra("targetActivity",
											"com.youku.paike.UC_Home_Other_Activity");
									intent.putExtra("uid", uid);
									startActivity(intent);
									
									finish();

								}
							})
					.setNegativeButton(R.string.uc_home_login_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		}
		return dialog;
	}

	
	//该容器同时只有一个子Activity或view、先清掉以前的、然后才把新的装进去
	private void newActivity(int currentClick) {
		// The container holds one tab view at a time, so the old one is removed before the new one
		// is added.
		container.removeAllViews();
		
		View tabView = null;
		if (currentClick==VIDEO_TAB) {
			// With FLAG_ACTIVITY_CLEAR_TOP, LocalActivityManager restarts an existing child under
			// the same id instead of reusing it; that is what lets a refresh rebuild a tab.
			Intent intent = new Intent(this,UC_Home_VideoList_Other_Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("receiver", receiverStr);
			intent.putExtra("uid", uid);
			
			tabView = getLocalActivityManager().startActivity("Tab_Video",intent).getDecorView();
			
		} else if (currentClick==FOCUS_TAB) {
			Intent intent = new Intent(this, Activity_Attention.class);
			// Type codes sent to Activity_Attention: 0 when viewing one's own page, 2 for another
			// user; the fans tab uses 1 and 3 in the same way.
			if (isSelf) {
				intent.putExtra("type",0);
				intent.putExtra("uid",uid);
			} else {
				intent.putExtra("type",2);
				intent.putExtra("uid",uid);  
			}
			intent.putExtra("receiver", receiverStr);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			tabView = getLocalActivityManager().startActivity("Tab_Focus", intent).getDecorView();  
			
		} else if (currentClick==FANS_TAB) {
			Intent intent = new Intent(this,  Activity_Fans.class);
			if (isSelf) {
				intent.putExtra("type",1);
				intent.putExtra("uid",uid);
			} else {
				intent.putExtra("type",3);
				intent.putExtra("uid", uid); 
			}
			intent.putExtra("receiver", receiverStr);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			tabView = getLocalActivityManager().startActivity("Tab_Fans", intent).getDecorView();  
		}
		
		// The view is cached by tab index, so later switches go through oldActivity; refresh still
		// calls this method and replaces the cached view.
		tabActivity[currentClick] = tabView;
		container.addView(tabView);
	}

	/**
	 * Indexed by VIDEO_TAB, FOCUS_TAB and FANS_TAB (0 to 2); a null slot means that tab has not
	 * been started.
	 */
	public View[] tabActivity = new View[3];  //那3个子tab的实例

	/**
	 * Called by the handler only after a successful load. The video count is not set here; it
	 * arrives only by broadcast.
	 */
	private void bindData(){
		
		// The URL is set as the tag so a late image callback can find this ImageView by tag; the
		// placeholder shows until then.
		avatar.setTag(mUserInfo.avatarUrl);
		avatar.setImageResource(R.drawable.uc_no_userphoto);
		
		Drawable drawable_avatar = asyncImageLoader.loadDrawable(mUserInfo.avatarUrl, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				ImageView imageViewByTag = (ImageView) parent
						.findViewWithTag(imageUrl);
				if (imageViewByTag != null) {
					imageViewByTag.setImageDrawable(imageDrawable);
				} 
			}
		});
		
		// A non-null return means the drawable was ready at once, so it is shown now rather than
		// through the callback.
		if (drawable_avatar != null)
			avatar.setImageDrawable(drawable_avatar);
		
		if (mUserInfo.name!=null)
			name.setText(mUserInfo.name);
			
		// genderCode is used as an index exactly as parsed, while areaCode was kept within 0 to 35
		// by parseJson before it indexes provinces.
		gender.setImageDrawable(getResources().getDrawable(UC_Store.gender_R[mUserInfo.genderCode]));
		province.setText(UC_Store.provinces[mUserInfo.areaCode]);
		
		// The focus count shows friends_count and the fans count shows followers_count, as mapped
		// in parseJson.
		mFocusCount.setText(""+mUserInfo.foucsCount);
		mFansCount.setText(""+mUserInfo.fansCount);
	}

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
		 * Sends a GET for the uid's profile with 20-second connect and read timeouts. Only HTTP
		 * 200 with status "success" leads to parsing and a success message; any other status,
		 * response code or exception, including a JSONException from parseJson, sends the failure
		 * message.
		 */
		private void connectAPI() {
			try {
				String strUrl = Youku.getUrlUserInfo(uid);

				URL url = new URL(strUrl);

				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("User-agent", Youku.User_Agent);
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				conn.setAllowUserInteraction(false);
				conn.setInstanceFollowRedirects(true);
				conn.setRequestMethod("GET");
				// The session cookie is sent only when logged in; parseJson reads the relationship
				// flags only in that case too.
				if (Youku.isLogined)
					conn.setRequestProperty("Cookie", Youku.cookieString);
				
				conn.connect();
				if (conn.getResponseCode() == 200) {
					// 获得服务器返回的页面内容
					String jsonString = F.convertStreamToString(conn.getInputStream());

					JSONObject jsonObject = new JSONObject(jsonString);
					String status = F.getJsonValue(jsonObject, "status");
					if (!status.equals("success")) {
						handler.sendEmptyMessage(LoadUserInfosFailure);
					} else {
						JSONObject object = jsonObject.getJSONObject("results");
						parseJson(object);
						handler.sendEmptyMessage(LoadUserInfosSuccess);
						
					}
				} else {
					handler.sendEmptyMessage(LoadUserInfosFailure);
				}
			} catch (MalformedURLException e) {
				handler.sendEmptyMessage(LoadUserInfosFailure);
				e.printStackTrace();
			} catch (IOException e) {
				handler.sendEmptyMessage(LoadUserInfosFailure);
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(LoadUserInfosFailure);
			}
		}

		/**
		 * Copies fields from the "results" object into the shared mUserInfo; is_friend and
		 * is_follower are read only when logged in, otherwise they keep their prior values.
		 */
		private void parseJson(JSONObject object) throws JSONException {
			mUserInfo.uid = F.getJsonValue(object, "userid");
			mUserInfo.name = F.getJsonValue(object, "username");
			
			mUserInfo.genderCode = F.getJsonInt(object, "gender");
			mUserInfo.fansCount = F.getJsonInt(object, "followers_count");
			mUserInfo.foucsCount = F.getJsonInt(object, "friends_count");
			mUserInfo.avatarUrl = F.getJsonValue(object, "avatar");
			
			if (Youku.isLogined) {
				mUserInfo.is_friend = F.getJsonBoolean(object, "is_friend");
				mUserInfo.is_follower = F.getJsonBoolean(object, "is_follower");
			}
			// Province values from 0 to 35 are kept and anything else becomes 0; for example 12
			// stays 12, while 40 or -1 stores 0.
			if (!(F.getJsonInt(object, "province") < 0 || F.getJsonInt(object, "province") > 35)) {
				mUserInfo.areaCode = F.getJsonInt(object, "province");
			}else{
				mUserInfo.areaCode = 0;
			}
		}
	}

	/**
	 * Created as a field when the activity is built, so messages from the background tasks are
	 * handled on that thread, where the views may be changed.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LoadUserInfosSuccess:
				isLoadUserInfoSuccess = true;
				
				// A logged-in viewer of someone else's page sees the add button when is_friend is
				// false, or the cancel button when it is true.
				if (Youku.isLogined && !isSelf && !mUserInfo.is_friend)
					mAddFocus.setVisibility(View.VISIBLE);
				
				// When the other user is also a follower, the cancel button gets the double
				// background; otherwise it gets the plain one.
				if (Youku.isLogined && !isSelf && mUserInfo.is_friend) {
					if (mUserInfo.is_follower) {
						mCancelFocus.setBackgroundResource(R.drawable.uc_cancel_att_double_btn);

					} else {
						mCancelFocus.setBackgroundResource(R.drawable.uc_cancel_att_btn);
					}
					mCancelFocus.setVisibility(View.VISIBLE);
				}
				
				bindData();
				break;
			case LoadUserInfosFailure:// 出错，可能内容无法显示出来
				isLoadUserInfoSuccess = false;
				Youku.showTips(R.string.uc_error_loaduserinfo);
				
				break;
				
			// Once the follow succeeds, the cancel button shows with its background chosen from
			// is_follower, as after the load.
			case ADD_ATTENTION_SUCCESS:			
				mProgressBar.setVisibility(View.INVISIBLE);
				if (mUserInfo.is_follower) {
					mCancelFocus.setBackgroundResource(R.drawable.uc_cancel_att_double_btn);
				} else {
					mCancelFocus.setBackgroundResource(R.drawable.uc_cancel_att_btn);
				}
				mCancelFocus.setVisibility(View.VISIBLE);
				break;
			// After a failure the button that was showing before the request comes back.
			case ADD_ATTENTION_FAILURE:		
				Youku.showTips(R.string.uc_home_add_focus_error);

				mProgressBar.setVisibility(View.INVISIBLE);
				mAddFocus.setVisibility(View.VISIBLE);
				break;
			// After an unfollow, the add button shows again.
			case CANCEL_ATTENTION_SUCCESS:
				mProgressBar.setVisibility(View.INVISIBLE);
				mAddFocus.setVisibility(View.VISIBLE);
				break;
			case CANCEL_ATTENTION_FAILURE:		
				Youku.showTips(R.string.uc_home_cancel_focus_error);

				mProgressBar.setVisibility(View.INVISIBLE);
				mCancelFocus.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	/**
	 * Unlike setCurrentTab, this rebuilds the tab even when it is the current one and already
	 * cached.
	 */
	private void reFreshTab(int tabNum) {
		//重新创建当前tab
		newActivity(tabNum);
	}

	@Override
	protected void onDestroy() {
		// Guarded because the receiver is registered only when init ran; unregistering one that
		// was never registered throws IllegalArgumentException.
		if (isRegisterReceiver) {
			unRegisterReceiver();
		}
		super.onDestroy();
	}

	/**
	 * Sends the follow request for uid and reports the outcome only by ADD_ATTENTION_SUCCESS or
	 * ADD_ATTENTION_FAILURE to the handler.
	 */
	class Add_Attention extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			connectAPI();
			return null;
		}

		private void connectAPI() {
			HttpURLConnection conn = null;
			try {

				// The form body carries pid, friend_uid set to the viewed uid, and guid, with
				// Youku.StatisticsParameter appended as is.
				String data = "pid=YOUR_PID_HERE&friend_uid=" + uid
						+ "&guid=" + Youku.GUID
						+ Youku.StatisticsParameter;

				String urlString = Youku.getAddattention();

				URL url = new URL(urlString);

				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				conn.setAllowUserInteraction(false);
				conn.setInstanceFollowRedirects(true);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestProperty("User-agent", Youku.User_Agent);
				// Unlike the profile GET, the cookie is sent even if the user is not logged in;
				// the button that starts this task only shows when logged in.
				conn.setRequestProperty("Cookie", Youku.cookieString);

				conn.connect();

				// The body is written once connect() returns; closing in finally ends the stream
				// even if the write throws.
				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				try {
					out.writeBytes(data);

					out.flush();
				} finally {
					out.close();
				}

				// As with the profile load, only HTTP 200 with status "success" counts as success.
				if (conn.getResponseCode() == 200) {
					String jsonString = F.convertStreamToString(conn.getInputStream());
					JSONObject jsonObject = new JSONObject(jsonString);
					String status = F.getJsonValue(jsonObject, "status");
					if (!status.equals("success")) {
						handler.sendEmptyMessage(ADD_ATTENTION_FAILURE);
					} else {
						handler.sendEmptyMessage(ADD_ATTENTION_SUCCESS);
					}
				} else {
					handler.sendEmptyMessage(ADD_ATTENTION_FAILURE);
				}
			} catch (MalformedURLException e) {
				handler.sendEmptyMessage(ADD_ATTENTION_FAILURE);
				e.printStackTrace();
			} catch (IOException e) {
				handler.sendEmptyMessage(ADD_ATTENTION_FAILURE);
				e.printStackTrace();
			} catch (Exception e) {
				handler.sendEmptyMessage(ADD_ATTENTION_FAILURE);
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

	}
	
	/**
	 * Same as Add_Attention, but posts to the unfollow URL and reports CANCEL_ATTENTION_SUCCESS or
	 * CANCEL_ATTENTION_FAILURE.
	 */
	class Cancel_Attention extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			connectAPI();
			return null;
		}

		private void connectAPI() {
			HttpURLConnection conn = null;
			try {
				// The body has the same fields as the follow request.
				String data = "pid=YOUR_PID_HERE&friend_uid=" + uid + "&guid="
						+ Youku.GUID + Youku.StatisticsParameter;

				String urlString = Youku.getDelattention();

				URL url = new URL(urlString);

				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				conn.setAllowUserInteraction(false);
				conn.setInstanceFollowRedirects(true);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestProperty("User-agent", Youku.User_Agent);
				conn.setRequestProperty("Cookie", Youku.cookieString);

				conn.connect();

				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				try {
					out.writeBytes(data);

					out.flush();
				} finally {
					out.close();
				}

				if (conn.getResponseCode() == 200) {
					String jsonString = F.convertStreamToString(conn.getInputStream());
					JSONObject jsonObject = new JSONObject(jsonString);
					String status = F.getJsonValue(jsonObject, "status");
					if (!status.equals("success")) {
						handler.sendEmptyMessage(CANCEL_ATTENTION_FAILURE);
					} else {
						handler.sendEmptyMessage(CANCEL_ATTENTION_SUCCESS);
					}
				} else {
					handler.sendEmptyMessage(CANCEL_ATTENTION_FAILURE);
				}
			} catch (MalformedURLException e) {
				handler.sendEmptyMessage(CANCEL_ATTENTION_FAILURE);
				e.printStackTrace();
			} catch (IOException e) {
				handler.sendEmptyMessage(CANCEL_ATTENTION_FAILURE);
				e.printStackTrace();
			} catch (Exception e) {
				handler.sendEmptyMessage(CANCEL_ATTENTION_FAILURE);
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

	}
}
