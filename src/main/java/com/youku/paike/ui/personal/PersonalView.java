/*
 * Builds the personal space screen: a header, an account view above the list, and two tabs
 * switching between the user's own videos and collections. Both adapters report totals through
 * onTotal, which writes the tab counts, and each load-more also refreshes the account view. After
 * the first layout it selects the video tab and registers a local broadcast receiver that feeds
 * upload progress JSON into the video adapter. Account login and logout listeners, and later
 * receiver registrations, follow window attach and detach.
 */
package com.youku.paike.ui.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.app.ui.utils.UiUtils;
import com.app.ui.view.HatGridView;
import com.google.gson.Gson;
import com.youku.androidlib.net.ApiWebQueryHandler;
import com.youku.androidlib.utils.Logger;
import com.youku.androidlib.utils.NetWorkUtils;
import com.youku.paike.PaiKeApp;
import com.youku.paike.R;
import com.youku.paike.domain.account.Account;
import com.youku.paike.domain.account.AccountManager;
import com.youku.paike.domain.upload.UploadInfo;
import com.youku.paike.ui.core.CommonMenu;
import com.youku.paike.ui.core.HeaderView;
import com.youku.paike.ui.core.MultiWebListView;
import com.youku.paike.ui.core.WebListView;
import com.youku.paike.utils.VideoInfoUtils;
import com.youku.paike.web.YKWebStore;

public class PersonalView extends MultiWebListView implements IOnGetTotalVideos, Account.LoginListener, Account.LogoutListener {
	private BroadcastReceiver uploadReceiver;
	public PersonalView(Context context) {
		super(context);
		setNumColumns(1);
		setUiStyle(WebListView.UiStyle.DARK);

		HeaderView headerView = new HeaderView(getContext());
		headerView.setCenterTitle(context.getString(R.string.myspace__my_space));
		headerView.setOnBackRes(R.drawable.general__header_view__logo);
		headerView.setOnBackListener(new HeaderView.OnBackListener() {
			@Override
			public boolean onBack() {
				return true;
			}
		});
		mPersonalAccountView = new PersonalAccountView(context);
		setExtraHatBodyView(mPersonalAccountView);
		setTitleView(headerView);

		mVideoTabView = new PersonalTabItemView(context);
		mCollectionTabView = new PersonalTabItemView(context);
		mVideoTabView.setTitle(getResources().getString(R.string.myspace__my_video));
		mCollectionTabView.setTitle(getResources().getString(R.string.myspace__my_collection));

		// Loading more videos first copies this view's pull-refresh state into the adapter, then
		// refreshes the account view and upload tasks, and only then lets the adapter load.
		mVideoAdapter = new MyVideoAdapter(context){
			@Override
			protected void onLoadMoreItems(int count) {
				setPtrState(PersonalView.this.getPullRefreshState());	
				dopersonalRefresh();
				super.onLoadMoreItems(count);
			};
		};
		mVideoAdapter.setOnGetTotalVideosListener(this);  //查询到我的视频总数
		
		mCollectionAdapter = new MyCollectionAdapter(context){
			@Override
			protected void onLoadMoreItems(int count) {
				// Collections are force-refreshed only when there is a network connection and the
				// list is currently being pulled to refresh; otherwise the flag is cleared.
				setForceRefresh(NetWorkUtils.isNetworkConnected(PersonalView.this.getContext()) && PersonalView.this.getPullRefreshState() == WebListView.PullRefreshState.REFRESHING );
				dopersonalRefresh();
				super.onLoadMoreItems(count);
			}
		};
		mCollectionAdapter.setOnGetTotalVideosListener(this);

		setMultiAdapters(new View[]{mVideoTabView, mCollectionTabView}, new WebListView.ListAdapter[]{mVideoAdapter, mCollectionAdapter});
		
		// Deferred until after layout, so the first registration of the receiver happens here;
		// onAttachedToWindow only re-registers once uploadReceiver is non-null, which covers later
		// re-attaches.
		UiUtils.runAfterLayout(this, new Runnable() {
			
			@Override
			public void run() {
				setSelectAdapter(0);
				registBroadCastReciver();
			}
		});	
	}


	private void registBroadCastReciver() {
		uploadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context contex, Intent intent) {
				// The upload state arrives as JSON in the "data" extra; a missing or empty extra
				// is ignored.
				String json = intent.getStringExtra("data");
				if(!TextUtils.isEmpty(json)){
					UploadInfo uploadInfo = new Gson().fromJson(json, UploadInfo.class);
					mVideoAdapter.updateItem(uploadInfo);
					// Only an upload that already has a video id triggers the extra post of the
					// device id parsed from the file path, and the server reply is only logged.
					if (uploadInfo!=null && !TextUtils.isEmpty(uploadInfo.getVid())) {
						String devid = VideoInfoUtils.parseFileCreateDevId(uploadInfo.getFilePath());
						if (!TextUtils.isEmpty(devid)) {
							YKWebStore.get().PostHePlusDeviceVideoInfo(devid, uploadInfo.getVid(), new ApiWebQueryHandler<String>() {

								@Override
								public void onWebQueryError(String errorMsg) {
									Logger.d("PersonalAccountView PostHePDevice Error: "+errorMsg);
								}

								@Override
								public void onWebQueryOk(String data, boolean hasMore) {
									Logger.d("PersonalAccountView PostHePDevice OK: "+data);
								}
							});
						}
						
					}
				}
			}
		};

		LocalBroadcastManager.getInstance(PaiKeApp.get()).registerReceiver(uploadReceiver, new IntentFilter("UPLOAD_TASK_UI_BROADCAST"));

	}



	/**
	 * Collection items are addressed by item index alone, while the video adapter also needs the
	 * group index.
	 */
	@Override
	public void onItemClick(HatGridView parent, View view, WebListView.ListAdapter adapter, int group, int item) {
		if (adapter instanceof MyCollectionAdapter) {
			((MyCollectionAdapter) adapter).onItemClick(item);
		} else if (adapter instanceof MyVideoAdapter) {
			((MyVideoAdapter) adapter).onItemClick(group,item);
		}
	}

	@Override
	public void onItemLongPress(HatGridView parent, View view, final WebListView.ListAdapter adapter, final int group, final int item) {
		CommonMenu menu = new CommonMenu(getContext());
		menu.addMenuItem(getResources().getString(R.string.myspace__delete_video));
		menu.addMenuItem(getResources().getString(R.string.general__share__cancel));
		menu.setMenuListener(new CommonMenu.CommonMenuListener() {

			@Override
			public void onMenuItemClicked(int itemId) {
				// Menu ids follow the order of addMenuItem calls: 0 is delete, 1 is the cancel
				// label and just closes the menu.
				switch (itemId) {
				case 0:
					if (adapter instanceof MyCollectionAdapter) {
						((MyCollectionAdapter) adapter).deleteItem(item);
					} else if (adapter instanceof MyVideoAdapter) {
						((MyVideoAdapter) adapter).deleteItem(group,item);
					}
					break;
				case 1:
					break;
				default:
					break;
				}
			}
		});

		menu.show();
	}

	/**
	 * 更新MyCollectionAdapter 或  MyVideoAdapter显示数字
	 */
	@Override
	public void onTotal(PersonalTabItemView.Item item, int numtotal) {
		// Each adapter passes its own Item kind, so a total updates only the matching tab's
		// number.
		if ( item == PersonalTabItemView.Item.COLLECTION) {
			mCollectionTabView.setNum(Integer.toString(numtotal));
		}else if ( item == PersonalTabItemView.Item.VIDEO ){
			mVideoTabView.setNum(Integer.toString(numtotal));
		}
	}



	private PersonalTabItemView mVideoTabView;
	private PersonalTabItemView mCollectionTabView;
	private MyVideoAdapter mVideoAdapter;
	private MyCollectionAdapter mCollectionAdapter;
	private PersonalAccountView mPersonalAccountView;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Listeners added here are removed in onDetachedFromWindow; each attach also re-checks
		// upload tasks so progress shown is current.
		AccountManager.get().addAccountLoginListener(this);
		AccountManager.get().addAccountLogoutListener(this);
		mVideoAdapter.doCheckTask();
		if (uploadReceiver != null) {
			LocalBroadcastManager.getInstance(PaiKeApp.get()).registerReceiver(uploadReceiver, new IntentFilter("UPLOAD_TASK_UI_BROADCAST"));
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		AccountManager.get().removeAccountLoginListener(this);
		AccountManager.get().removeAccountLogoutListener(this);
		if (uploadReceiver != null) {
			LocalBroadcastManager.getInstance(PaiKeApp.get()).unregisterReceiver(uploadReceiver);
		}
	}

	@Override
	public void onLoginOk(Account account) {
		// The logout listener is re-added on login before the list is refreshed for the new
		// account.
		AccountManager.get().addAccountLogoutListener(this);
		refresh();
	}

	@Override
	public void onLoginError(Account account, String errorString) {}

	@Override
	public void onLogoutOk(Account account) {
		// After logout the lists are reloaded and both tab counts reset to "0" directly rather
		// than waiting for totals.
		allRefresh();
		mVideoTabView.setNum("0");
		mCollectionTabView.setNum("0");
	}

	@Override
	public void onLogoutError(Account account, String errorString) {}

	/**
	 * Does nothing without a logged-in account; upload tasks are re-checked only while the video
	 * tab is the current adapter, but the account view is refreshed on either tab.
	 */
	private void dopersonalRefresh() {
		if (AccountManager.get().hasAccount()) {
			if ( getCurAdapter() instanceof MyVideoAdapter ){
				mVideoAdapter.doCheckTask();
			}
			mPersonalAccountView.refresh();
		}
	}
}
