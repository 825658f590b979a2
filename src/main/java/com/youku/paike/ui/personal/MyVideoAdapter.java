/*
 * Feeds a grouped WebListView with two sections: local upload tasks read back from the UploadTask
 * queue, and published videos fetched page by page from YKWebStore. mMyVideoList holds the two
 * backing lists themselves. When the last element of a backing list is removed, its override drops
 * that list from mMyVideoList, and the upload section is always inserted at index 0 so it sits on
 * top. A load runs onLoadMoreItems, then getMyPublisedVideos, then onFetchPublishedVideosDone;
 * that last step rebuilds the upload list, appends the page and starts polling. While uploads
 * carry status 20004, MyHandler re-runs checkPublishingVideo, and deletions of published videos
 * pass through the same handler; totals go to onGetTotalVideosListener.
 */
package com.youku.paike.ui.personal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.youku.androidlib.net.ApiWebQueryHandler;
import com.youku.androidlib.utils.Logger;
import com.youku.androidlib.utils.NetWorkUtils;
import com.youku.paike.R;
import com.youku.paike.camera.utils.YoukuUtil;
import com.youku.paike.domain.account.Account;
import com.youku.paike.domain.account.AccountManager;
import com.youku.paike.domain.upload.PublishedVideosEntity;
import com.youku.paike.domain.upload.UploadInfo;
import com.youku.paike.domain.upload.VideoUploadCheckState;
import com.youku.paike.ui.core.WebListView;
import com.youku.paike.utils.PKUtils;
import com.youku.paike.utils.ThumbnailsUtils;
import com.youku.paike.utils.WebQueryUtils;
import com.youku.paike.web.YKWebStore;
import com.youku.upload.UploadTask;
import com.youku.upload.UploadUtil;
import com.youku.upload.User;
import com.youku.upload.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVideoAdapter extends WebListView.ListAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private List<UploadInfo> mUploadList;
	private List<UploadVideoObject> mPublishedList;

	/**
	 * The groups shown by the list. Each element is the mUploadList or mPublishedList object
	 * itself, not a copy, so adding to a backing list changes its group at once, and group order
	 * is display order.
	 */
	private List<List<?>> mMyVideoList = new ArrayList<List<?>>();

	/**
	 * Page number for the next fetch of published videos. It starts at 1, advances only after a
	 * page with a videos list arrives, and returns to 1 in onClearAllItems.
	 */
	private int mPublishedIndex = 1;
	/**
	 * Total published count as reported by the server in the latest page.
	 */
	private int mTotalPublishedSize = 0;
	/**
	 * Published total plus local upload count, decremented on every delete and pushed to
	 * onGetTotalVideosListener.
	 */
	private int mTotalVideoSize = 0;

	/**
	 * Sum of the per-page counts received so far. More pages are offered while it is below
	 * mTotalPublishedSize: with a total of 45 and pages of 20, the counts go 20, 40, 45, and the
	 * load-more tip stops after the third page.
	 */
	private int mCurrentPublishedSize = 0;
	private final int GRAY = 0xFF727272;
	private final int BLUE = 0xFF0FB3F9;
	private final int RED = 0xFFf00000;
	/**
	 * Page size sent with every fetch; the number passed to onLoadMoreItems is not used.
	 */
	private static final int COUNT = 20;
	/**
	 * Maps a local video file path to the thumbnail path returned by ThumbnailsUtils, so later
	 * binds can skip the MediaStore queries while that file still exists and is not empty.
	 */
	private HashMap<String, String> thumbMap = new HashMap<String, String>();

	/**
	 * Guards against a second polling chain being posted while one is pending.
	 */
	private boolean isChecking = false;
	/**
	 * Set when the next fetch of published videos must bypass the cache.
	 */
	private boolean needForceRefresh = false;
	/**
	 * Created with the default constructor, so messages run on the looper of the thread that built
	 * the adapter.
	 */
	private MyHandler handler = new MyHandler();
	private final int MSG_DEL_NETVIDEO_START = 0xDE10;
	private final int MSG_DEL_NETVIDEO_SUCCESS = 0xDE11;
	private final int MSG_DEL_NETVIDEO_FAILURE = 0xDE12;
	private final int MSG_CHECK_VIDEO = 0xDE13;
	/**
	 * Delay in milliseconds between publish checks (10 s).
	 */
	private final long checkInterval = 10000L;

	/**
	 * Filled again on each check with vid to UploadInfo for every upload in status 20004, then
	 * used to match the server's answer.
	 */
	private HashMap<String, UploadInfo> checkMap = new HashMap<String, UploadInfo>();
	/**
	 * Reused buffer for the vids query string; it is emptied before each check.
	 */
	private StringBuilder param = new StringBuilder();

	public MyVideoAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// When the last upload is removed, the override also drops this list from mMyVideoList, so
		// an empty upload group is never shown. Only remove(Object) is overridden here, and
		// clear() bypasses it.
		mUploadList = new ArrayList<UploadInfo>() {
			@Override
			public boolean remove(Object object) {

				if (mUploadList.size() == 1
						&& mMyVideoList.contains(mUploadList)) {
					mMyVideoList.remove(mUploadList);
				}
				return super.remove(object);
			}
		};
		// Both remove forms are overridden because the delete handler removes by index and other
		// code removes by object; either way the published group goes away with its last video.
		mPublishedList = new ArrayList<UploadVideoObject>() {

			@Override
			public boolean remove(Object object) {

				if (mPublishedList.size() == 1
						&& mMyVideoList.contains(mPublishedList)) {
					mMyVideoList.remove(mPublishedList);
				}
				return super.remove(object);
			}

			@Override
			public UploadVideoObject remove(int index) {

				if (mPublishedList.size() == 1
						&& mMyVideoList.contains(mPublishedList)) {
					mMyVideoList.remove(mPublishedList);
				}

				return super.remove(index);
			}

		};
	}

	/**
	 * Called after every fetch and delete with the new total. It is used without a null check, so
	 * it must be set before the first load or delete.
	 */
	private IOnGetTotalVideos onGetTotalVideosListener;
	private ProgressDialog progressDialog_del;

	public void setOnGetTotalVideosListener(
			IOnGetTotalVideos onGetTotalVideosListener) {
		this.onGetTotalVideosListener = onGetTotalVideosListener;
	}

	/**
	 * Applies a progress or status update for one upload task. If the list is empty, it first
	 * reloads the finished-task queue from UploadTask and puts the group on top. It then replaces
	 * the entry with the same taskId or appends a new one, runs updateTips, and redraws without a
	 * load-more tip. A null info is ignored.
	 */
	public void updateItem(UploadInfo info) {
		if (info != null) {
			if (mUploadList.isEmpty()) {
				List<JSONObject> list = UploadTask.getInstance()
						.getUploadedTaskQueue();
				Gson gson = new Gson();
				for (JSONObject json : list) {
					mUploadList
							.add(gson.fromJson(json.toString(), UploadInfo.class));
				}
				if (!mUploadList.isEmpty() && !mMyVideoList.contains(mUploadList)) {
					mMyVideoList.add(0, mUploadList);
				}
			}
			// i is kept outside the loop so that i equal to size afterward means no taskId matched
			// and the update is appended.
			int i = 0;
			for (; i < mUploadList.size(); i++) {
				UploadInfo listInfo = mUploadList.get(i);
				if (listInfo.getTaskId().equals(info.getTaskId())) {
					mUploadList.set(i, info);
					updateTips(info);
					break;
				}
			}
			if (i == mUploadList.size()) {
				mUploadList.add(info);
				updateTips(info);
			}
			notifyLoadingDone(false);
		}
	}

	/**
	 * Reacts to one status code: 22001 and 22002 show a tip, 20004 starts polling, 22003 asks for
	 * confirmation, and 120010004, 130011207 and 130011208 run a WebQueryUtils query whose doQuery
	 * is empty. Any other code does nothing.
	 */
	private void updateTips(UploadInfo info) {
		switch (info.getStatusCode()) {
		case 22001:
			PKUtils.showTips(R.string.none_network);
			break;
		case 20004:
			startCheckTask();
			break;
		case 22003:
			showConfirmcellularDialog(info);
			break;
		case 22002:
			PKUtils.showTips(R.string.upload_setting_not_allow);
			break;
		case 120010004:
		case 130011207:
		case 130011208:
			WebQueryUtils web = new WebQueryUtils(mContext) {

				@Override
				public void doQuery(Account account) {

				}
			};
			web.ansyQuery(true);
			break;
		default:
			break;
		}
	}

	@Override
	public int getItemCount() {
		// Rows are counted as the sum of all group sizes; group titles are not part of this count.
		int count = 0;

		for (int i = 0; i < getGroupCount(); ++i) {
			count += getGroupSize(i);
		}

		return count;
	}

	@Override
	public Object getItem(int position) {
		// Rows are resolved through getGroupPosition in getItemView, not through this method.
		return null;
	}

	/**
	 * Resets paging so the next load starts again at page 1. mMyVideoList is cleared explicitly
	 * because clear() on the backing lists does not go through their remove overrides.
	 */
	@Override
	protected void onClearAllItems() {
		mMyVideoList.clear();
		mUploadList.clear();
		mPublishedList.clear();
		mPublishedIndex = 1;
		mCurrentPublishedSize = 0;
		mTotalPublishedSize = 0;
		mTotalVideoSize = 0;
	}

	@Override
	public int getGroupCount() {
		return mMyVideoList.size();
	}

	@Override
	public int getGroupSize(int groupPosition) {
		return mMyVideoList.get(groupPosition).size();
	}

	@Override
	protected void onLoadMoreItems(int number) {
		// Without an account, loading is finished with no page and no load-more tip, so the list
		// leaves its loading state.
		if (!AccountManager.get().hasAccount()) {
			onFetchPublishedVideosDone(null, false);
			PKUtils.showTips(R.string.myspace__not_logined);
		} else {
			getMyPublisedVideos();
		}
	}

	@Override
	public View getEmptyView(View contentView, ViewGroup parent) {
		// The empty view retries by refreshing the adapter when tapped.
		View emptyView = LayoutInflater.from(mContext).inflate(
				R.layout.general__web_empty_view, parent, false);
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapterRefresh();
			}
		});
		return emptyView;
	}

	/**
	 * Overwritten on every getItemView call; bindChildView receives it as a parameter.
	 */
	PersonalVideosHolder holder;

	@Override
	public View getItemView(int position, View contentView, ViewGroup parent) {
		// getGroupPosition turns the flat row position into {group, child}.
		int[] child_group_pos = getGroupPosition(position);
		final int group = child_group_pos[0];
		final int child = child_group_pos[1];

		holder = new PersonalVideosHolder();
		// Each layout fills only one of mPlayCountView and status. A recycled view from either
		// layout fails this test, so the correct layout is inflated for the current item and a row
		// never binds into the other type's views.
		if (contentView == null || ((PersonalVideosHolder) contentView.getTag()).mPlayCountView == null
				|| ((PersonalVideosHolder) contentView.getTag()).status == null) {
			if (mMyVideoList.get(group).get(child) instanceof UploadInfo) {
				contentView = mInflater.inflate(R.layout.personal__upload_list_item, null);
				holder.mVideoImageView = (SimpleDraweeView) contentView.findViewById(R.id.upload_item_cover);
				
				holder.mVideoDurationView = (TextView) contentView.findViewById(R.id.upload_item_duration);
				holder.mTitleView = (TextView) contentView.findViewById(R.id.upload_item_title);
				holder.status = (ImageView) contentView.findViewById(R.id.upload_item_upload_status);
				holder.precent = (TextView) contentView.findViewById(R.id.upload_item_progress_text);
				holder.upload_text = (TextView) contentView.findViewById(R.id.upload_item_text);
				holder.progress_upload = (ProgressBar) contentView
						.findViewById(R.id.upload_item_progressbar);
			} else {
				contentView = mInflater.inflate(R.layout.myspace__myvideo_item_view, null);
				holder.mVideoImageView = (SimpleDraweeView) contentView.findViewById(R.id.myspace_video_image);
				holder.mVideoDurationView = (TextView) contentView.findViewById(R.id.myspace_video_duration);
				holder.mTitleView = (TextView) contentView.findViewById(R.id.myspace_video_title);
				holder.mPlayCountView = (TextView) contentView.findViewById(R.id.myspace_video_play_count);
				holder.mPraiseCountView = (TextView) contentView.findViewById(R.id.myspace_video_praise_count);
				holder.mCommentCountView = (TextView) contentView.findViewById(R.id.myspace_video_comment_count);
				holder.mPublishTimeView = (TextView) contentView.findViewById(R.id.myspace_video_publish_time);
				holder.mVideoState = (TextView) contentView.findViewById(R.id.myspace_item_state);
				holder.mItemCountLayout = contentView.findViewById(R.id.myspace_item_count_layout);
				holder.mItemCountLayout.setVisibility(View.VISIBLE);
			}
			contentView.setTag(holder);

		} else {
			holder = (PersonalVideosHolder) contentView.getTag();
		}

		// Fills the holder from the item at group and child, whichever layout it came from.
		bindChildView(group, child, parent, holder);

		return contentView;
	}

	/**
	 * Every group is titled "published" unless its first element is an UploadInfo. An empty group
	 * keeps the default title.
	 */
	@Override
	public View getGroupTitleView(int group, View contentView, ViewGroup parent) {

		if (contentView == null) {
			// 组view
			contentView = mInflater.inflate(R.layout.personal__group_view_item_layout, null);

		}

		TextView groupTitle = ((TextView) contentView.findViewById(R.id.text));

		groupTitle.setText(R.string.myspace__published);
		if (mMyVideoList.get(group).size() == 0) {

		} else if (mMyVideoList.get(group).get(0) instanceof UploadInfo) {
			groupTitle.setText(R.string.myspace__uploading);
		}

		return contentView;
	}

	/**
	 * Dispatches by element type: published videos open the player, and upload rows toggle pause
	 * or resume.
	 */
	public void onItemClick(int group, int child) {
		if (mMyVideoList.get(group).get(child) instanceof UploadVideoObject) {
			onPublisedhVideoClick(((UploadVideoObject) (mMyVideoList.get(group).get(child))));
		} else {
			onUploadVideoClick(((UploadInfo) mMyVideoList.get(group).get(child)));
		}
	}

	private void onPublisedhVideoClick(UploadVideoObject po) {
		if (po != null) {
			PKUtils.go2Player(mContext, po.getId());

		}
	}

	/**
	 * Toggles an upload task. Status 20001 or 20003 becomes 20005 and the task is paused. Status
	 * 20005 or one of the three listed codes becomes 20001 and the task is executed. Status 20002
	 * and any other code are ignored. The status is set locally before calling UploadTask so that
	 * the redraw already shows the new state.
	 */
	private void onUploadVideoClick(UploadInfo info) {
		if (info != null
				&& info.getStatusCode() != 20002) {
			switch (info.getStatusCode()) {

			case 20001:
			case 20003:

				info.setStatusCode(20005);
				UploadTask.getInstance().pause(info.getTaskId());
				notifyItemsChanged();

				break;
			case 20005:
			case 120010004:
			case 130011207:
			case 130011208:
				info.setStatusCode(20001);
				UploadTask.getInstance().execute(info.getTaskId());
				notifyItemsChanged();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Picks the matching delete dialog by element type; the two paths differ in how confirmation
	 * and removal happen.
	 */
	public void deleteItem(int group, int child) {
		if (mMyVideoList.get(group).get(child) instanceof UploadInfo) {
			showDelDialog(((UploadInfo) mMyVideoList.get(group).get(child)));
		} else {
			showDelDialog(((UploadVideoObject) mMyVideoList.get(group).get(child)));
		}

	}

	/**
	 * Not cancelable, so the user must choose. OK calls execute() with no task id on the whole
	 * upload queue, and Cancel pauses only this task.
	 */
	private void showConfirmcellularDialog(final UploadInfo info) {
		UIUtils.getHoloAlertDialog(
				mContext)
				.setMessage(R.string.upload_alert_network)
				.setTitle(R.string.video_upload_confirm)
				.setPositiveButton(R.string.general__share__ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								UploadTask.getInstance().execute();
							}
						})
				.setNegativeButton(R.string.general__share__cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								if (null != info)
									UploadTask.getInstance().pause(
											info.getTaskId());
							}
						}).setCancelable(false).show();

	}

	/**
	 * Confirming only posts MSG_DEL_NETVIDEO_START with the vid. The progress dialog, the server
	 * request and the list removal all happen later in MyHandler.
	 */
	private void showDelDialog(final UploadVideoObject p) {
		final String vid = p.getId();
		UIUtils.getHoloAlertDialog(mContext)
				.setMessage(R.string.myspace__delete_video_confirm)
				.setTitle(R.string.myspace__delete_video)
				.setPositiveButton(R.string.general__share__delete,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Message msg = handler.obtainMessage();
								msg.what = MSG_DEL_NETVIDEO_START;
								msg.obj = vid;
								handler.sendMessage(msg);
							}
						})
				.setNegativeButton(R.string.general__share__cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).setCancelable(true).show();

	}

	/**
	 * Tasks in status 23001, 120010111 or 120020001 are deleted at once with no dialog; any other
	 * status asks first. Both paths remove the row, redraw, and report the total minus one.
	 */
	private void showDelDialog(final UploadInfo info) {
		if (info != null) {
			if (info.getStatusCode() == 23001
					|| info.getStatusCode() == 120010111
					|| info.getStatusCode() == 120020001) {
				UploadTask.getInstance().deleteTask(info.getTaskId());
				mUploadList.remove(info);
				notifyItemsChanged();
				onGetTotalVideosListener.onTotal(PersonalTabItemView.Item.VIDEO, --mTotalVideoSize);
			} else {
				UIUtils.getHoloAlertDialog(mContext)
						.setTitle(R.string.tips)
						.setMessage(R.string.upload_adapter_del)
						.setPositiveButton(R.string.done,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										UploadTask.getInstance().deleteTask(
												info.getTaskId());
										// The captured info may no longer be in the list, because
										// updateItem replaces entries with new objects, so a
										// failed equals-based remove falls back to matching by
										// taskId. The break right after removal stops the for-each
										// before it would touch the modified list.
										if (mUploadList.remove(info)) {

										} else {
											String taskid = info.getTaskId();
											for (UploadInfo upload : mUploadList) {
												if (upload.getTaskId().equals(
														taskid)) {
													mUploadList.remove(upload);
													break;
												}
											}
										}
										notifyItemsChanged();
										onGetTotalVideosListener.onTotal(PersonalTabItemView.Item.VIDEO, --mTotalVideoSize);
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
			}
		}

	}

	/**
	 * Requests page mPublishedIndex of COUNT videos. On error, loading ends with no page and the
	 * previous total is reported again.
	 */
	private void getMyPublisedVideos() {
		YKWebStore.get().FetchPublisedVideos(mPublishedIndex, COUNT,
				new ApiWebQueryHandler<PublishedVideosEntity>() {
					@Override
					public void onWebQueryError(String errorMsg) {
						onFetchPublishedVideosDone(null, false);
						onGetTotalVideosListener.onTotal(PersonalTabItemView.Item.VIDEO,
								mTotalVideoSize);
					}

					@Override
					public void onWebQueryOk(
							PublishedVideosEntity publishedVideosEntity,
							boolean hasNext) {
						// Example: with total 45 and this page counting 20 after an earlier 20,
						// the running sum is 40, so 45 > 40 keeps load-more on.
						mTotalPublishedSize = publishedVideosEntity.getTotal();
						mCurrentPublishedSize += publishedVideosEntity
								.getCount();
						onFetchPublishedVideosDone(publishedVideosEntity,
								(mTotalPublishedSize > mCurrentPublishedSize));
						// onFetchPublishedVideosDone has just rebuilt mUploadList from the queue,
						// so this upload count is current.
						mTotalVideoSize = mTotalPublishedSize
								+ mUploadList.size();
						onGetTotalVideosListener.onTotal(PersonalTabItemView.Item.VIDEO,
								mTotalVideoSize);
					}

					@Override
					public String getCacheKey() {
						// Cache entries are keyed by account uid. onLoadMoreItems only reaches
						// this fetch when an account exists.
						return AccountManager.get().getAccount().getUid();
					}

					@Override
					public boolean isCacheEnable() {
						return true;
					}

					@Override
					public boolean forceRefresh() {
						// The cache is bypassed after a publish check has set the flag, or during
						// an active pull-to-refresh while a network is connected.
						return needForceRefresh
								|| (NetWorkUtils
										.isNetworkConnected(mContext) && curState == WebListView.PullRefreshState.REFRESHING);
					}
				});
	}

	/**
	 * Both outcomes are sent back to MyHandler so the progress dialog is closed there. Only
	 * success carries the vid, which the handler needs to find the row to remove.
	 */
	private void delUploadedVideo(final String vid) {
		YKWebStore.get().DeleteMyPublishedVideo(vid,
				new ApiWebQueryHandler<String>() {

					@Override
					public void onWebQueryError(String errorMsg) {
						handler.sendEmptyMessage(MSG_DEL_NETVIDEO_FAILURE);
						PKUtils.showTips(R.string.myspace__delete_video_failed);
					}

					@Override
					public void onWebQueryOk(String result, boolean hasNext) {
						Message msg = Message.obtain();
						msg.what = MSG_DEL_NETVIDEO_SUCCESS;
						msg.obj = vid;
						handler.sendMessage(msg);
						PKUtils.showTips(R.string.myspace__delete_video_success);
					}

				});
	}

	/**
	 * Finishes a load. When an account exists, it sets the upload user id, rebuilds the upload
	 * group from the UploadTask queue and starts polling. It then resets the refresh flags,
	 * appends the page if one came back, and tells the list whether more can be loaded. A null
	 * entity only ends loading.
	 */
	private void onFetchPublishedVideosDone(
			PublishedVideosEntity publishedVideosEntity,
			boolean showLoadMoreTips) {
		if (AccountManager.get().hasAccount()) {
			Account account = AccountManager.get().getAccount();
			User.setUserId(account.getUid());
			// The group is removed before the clear because clear() does not trigger the remove
			// override; otherwise a stale upload group could remain while the list is empty.
			mMyVideoList.remove(mUploadList);
			mUploadList.clear();
			List<JSONObject> list = UploadTask.getInstance()
					.getUploadedTaskQueue();
			Gson gson = new Gson();
			for (JSONObject json : list) {
				mUploadList
						.add(gson.fromJson(json.toString(), UploadInfo.class));
			}
			if (!mUploadList.isEmpty() && !mMyVideoList.contains(mUploadList)) {
				mMyVideoList.add(0, mUploadList);
			}
			startCheckTask();
		}

		// Reset after every load so later fetches use the cache again until a check or
		// pull-to-refresh asks otherwise.
		needForceRefresh = false;

		curState = WebListView.PullRefreshState.NO_REFRESH;

		if (publishedVideosEntity != null) {
			if (publishedVideosEntity.getVideos() != null) {
				// On the first page the published group is appended after any upload group; later
				// pages just extend the same list object.
				if (mPublishedList.isEmpty()) {
					mPublishedList.addAll(publishedVideosEntity.getVideos());
					mMyVideoList.add(mPublishedList);
				} else {
					mPublishedList.addAll(publishedVideosEntity.getVideos());
				}

				// Points any group whose first element is a published video at mPublishedList, so
				// that group slot holds the current backing list.
				for (int i = 0; i < mMyVideoList.size(); i++) {
					List<?> eachList = mMyVideoList.get(i);
					if (eachList.size() > 0) {
						if (eachList.get(0) instanceof UploadVideoObject) {
							mMyVideoList.set(i, mPublishedList);
						}
					}

				}
				// Advanced only when a videos list arrived, so an error or a null list makes the
				// next load request the same page again.
				mPublishedIndex++;
			}
		}
		notifyLoadingDone(showLoadMoreTips);

	}

	/**
	 * Fills a row. Published videos show either counts or a state label. Upload rows show
	 * progress, a status icon and text chosen by status code, and a thumbnail that plays the local
	 * file when tapped.
	 */
	private void bindChildView(int group, int child,
			ViewGroup parent, PersonalVideosHolder holder) {
		if (mMyVideoList.get(group).get(child) instanceof UploadVideoObject) {
			UploadVideoObject po =  (UploadVideoObject) mMyVideoList.get(group).get(child);
		
				holder.mVideoDurationView.setText(PKUtils.formatDurationToString(po.getDuration()));
				holder.mTitleView.setText(po.getTitle());
				holder.mVideoImageView.setImageURI(Uri.parse(po.getThumbnail()));
				
			// States "normal" and "limited" show the publish time and counts. Any other state
			// hides the counts and shows a label colored by state; a state outside the four listed
			// leaves the label text unchanged.
			if (po.getState().equals("normal")
					|| po.getState().equals("limited")) {
				holder.mVideoState.setVisibility(View.GONE);
				holder.mItemCountLayout.setVisibility(View.VISIBLE);
				holder.mPublishTimeView.setText(PKUtils.convertTime(po.getPubtime()));
				holder.mPlayCountView.setText(PKUtils.convertCount(po.getTotal_played()));
				holder.mPraiseCountView.setText(PKUtils.convertCount(po.getUp_count()));
				holder.mCommentCountView.setText(PKUtils.convertCount(po.getComment_count()));
			} else {
				holder.mVideoState.setVisibility(View.VISIBLE);
				holder.mItemCountLayout.setVisibility(View.GONE);
				String lState = po.getState();
				if (lState.equals("checking")) {
					holder.mVideoState.setText(R.string.myspace___video_checking);
					holder.mVideoState.setTextColor(GRAY);
				} else if (lState .equals("encoding")) {
					holder.mVideoState.setText(R.string.myspace___video_transcoding);
					holder.mVideoState.setTextColor(GRAY);
				} else if (lState.equals("fail")) {
					holder.mVideoState.setText(R.string.video_publish_transcoding_failure);
					holder.mVideoState.setTextColor(RED);
				} else if (lState .equals("blocked")) {
					holder.mVideoState.setText(R.string.video_publish_shieldede);
					holder.mVideoState.setTextColor(RED);
				}

			}

		} else {

			// Upload rows are read from mUploadList by child index, which holds because the upload
			// group in mMyVideoList is that same list object.
			final UploadInfo info = mUploadList.get(child);

			holder.mVideoDurationView
					.setText(YoukuUtil.formatTime((int) (info.getDuration() / 1000)));
			holder.mTitleView.setText(info.getTitle());
			holder.precent.setText(info.getProgress() + "%");
			holder.precent.setTextColor(BLUE);
			holder.upload_text.setText("");
			holder.progress_upload.setVisibility(View.VISIBLE);
			holder.progress_upload.setIndeterminate(false);
			// In status 20002, progress is drawn as secondary progress over an empty primary bar.
			// A progress of -1 switches to an indeterminate bar and hides the percent text.
			if (info.getStatusCode() == 20002) {
				holder.progress_upload.setProgress(0);
				if (info.getProgress() == -1) {
					holder.precent.setText("");
					holder.progress_upload.setIndeterminate(true);
				} else {
					holder.progress_upload.setSecondaryProgress(info.getProgress());
				}

			} else {
				holder.progress_upload.setSecondaryProgress(0);
				holder.progress_upload.setProgress(info.getProgress());

			}

			// The file thumbnail is loaded and tapping plays the local file only for status codes
			// other than 0 and 20002. For those two codes the tap shows a tip instead.
			if (info.getStatusCode() != 0
					&& info.getStatusCode() != 20002) {
				loadBitmap(holder, info.getFilePath(), child, parent);
				holder.mVideoImageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!PKUtils.playLocalVideo(mContext,
										info.getFilePath())) {
									PKUtils.showTips(R.string.play_file_deleted_tips);
								}
							}

						});
			}
			
			if (info.getStatusCode() == 0
					|| info.getStatusCode() == 20002) {
				holder.mVideoImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						PKUtils.showTips(R.string.play_file_unedit);
					}
				});
			}

			// Chooses the status icon, the percent visibility and the text line; codes not listed
			// keep the defaults set above.
			switch (info.getStatusCode()) {
			case 20001:
			case 22001:
			case 22002:
			case 50001:
			case 120010004:
			case 130011207:
			case 130011208:
				holder.status.setBackgroundResource(R.drawable.uplode__icon_waiting);
				holder.precent.setVisibility(View.GONE);
				holder.upload_text.setText(R.string.upload_wait);
				break;
			case 20002:
				holder.status.setBackgroundResource(R.drawable.uplode__icon_uploding);
				holder.precent.setVisibility(View.VISIBLE);
				holder.upload_text.setText(R.string.videoedit_editing);
				break;
			case 20004:
				holder.status.setBackgroundResource(R.drawable.uplode__icon_done);
				holder.precent.setVisibility(View.GONE);
				holder.progress_upload.setVisibility(View.GONE);
				holder.upload_text.setText(R.string.publishing);
				break;
			case 20003:
			case 22003:
				holder.status.setBackgroundResource(R.drawable.uplode__icon_uploding);
				holder.precent.setVisibility(View.VISIBLE);
				// Speed is in KB/s, and values above 1024 are shown in MB/s with two decimals, so
				// 2048 becomes "2.00 MB/s". The sent amount is fileSize × progress / 100, so a
				// 10,000,000 file at 35% passes 3,500,000 to parseSize. A speed of 0 or less shows
				// only the raw value, such as "0KB/s".
				int speed = info.getSpeed();

				if (speed > 1024) {
					holder.upload_text.setText(
							String.format("%.2f MB/s      ",
									(double) speed / 1024)
									+ UploadUtil
											.parseSize(info.getFileSize()
													* info.getProgress()
													/ 100)
									+ "/"
									+ UploadUtil.parseSize(info.getFileSize()));

				} else if (speed > 0) {
					holder.upload_text.setText(
							info.getSpeed() + " KB/s      "
									+ UploadUtil
											.parseSize(info.getFileSize()
													* info.getProgress()
													/ 100)
									+ "/"
									+ UploadUtil.parseSize(info.getFileSize()));

				} else {
					holder.upload_text.setText(info.getSpeed() + "KB/s");
				}
				break;

			case 20005:
				holder.status.setBackgroundResource(R.drawable.uplode__icon_pause);
				holder.precent.setVisibility(View.VISIBLE);
				holder.upload_text.setText(R.string.upload_state_paused);
				break;
			case 21001:
				holder.status.setBackgroundResource(R.drawable.uplode__icon_interrupt);
				holder.precent.setVisibility(View.VISIBLE);
				holder.precent.setTextColor(RED);
				holder.upload_text.setText(R.string.videoedit_failure);
				break;
			case 23001:
				holder.status.setBackgroundResource(R.drawable.uplode__icon_interrupt);
				holder.precent.setVisibility(View.VISIBLE);
				holder.precent.setTextColor(RED);
				holder.upload_text.setText(R.string.upload_task_scrap);
				break;
			case 120010104:
				holder.status.setBackgroundResource(R.drawable.uplode__icon_interrupt);
				holder.precent.setVisibility(View.VISIBLE);
				holder.precent.setTextColor(RED);
				holder.upload_text.setText(R.string.upload_error_title_invalidate_tip);
				break;
			case 120010111:
				holder.status.setBackgroundResource(R.drawable.uplode__icon_interrupt);
				holder.precent.setVisibility(View.VISIBLE);
				holder.precent.setTextColor(RED);
				holder.upload_text.setText(R.string.duplicate_upload);
				break;
			case 120020001:
				holder.status.setBackgroundResource(R.drawable.uplode__icon_interrupt);
				holder.precent.setVisibility(View.VISIBLE);
				holder.precent.setTextColor(RED);
				holder.upload_text.setText(R.string.camera_tips_file_not_found);
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Sets the thumbnail for a local video file. A cached path whose file exists and is not empty
	 * is used directly. Otherwise the video's _ID is looked up in MediaStore by file path, its
	 * thumbnail path by VIDEO_ID, and ThumbnailsUtils loads the image and returns the path that
	 * gets cached. If the file is not in MediaStore, nothing is set or cached.
	 */
	private void loadBitmap(PersonalVideosHolder holder, String filePath,
			int child, View parent) {
		String thumbPath = null;
		if (thumbMap.containsKey(filePath)) {
			thumbPath = thumbMap.get(filePath);
			if (!TextUtils.isEmpty(thumbPath)) {
				File file = new File(thumbPath);
				if (file.exists() && file.isFile() && file.length() > 0) {
					holder.mVideoImageView
							.setImageURI(Uri.parse(Uri.fromFile(file) + ""));
					return;
				}
			}
		}

		int videoId = -1;

		String[] vthumbColumns = new String[] { MediaStore.Video.Media._ID };
		Cursor VideoCursor = mContext.getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, vthumbColumns,
				MediaStore.Video.Media.DATA + "=?", new String[] { filePath },
				null);
		if (VideoCursor != null) {
			try {
				if (VideoCursor.moveToNext()) {
					videoId = VideoCursor
							.getInt(VideoCursor
									.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
				}
			} finally {
				// Closed in finally so the cursor is released even if getColumnIndexOrThrow
				// throws.
				VideoCursor.close();
				VideoCursor = null;
			}

			if (videoId != -1) {

				String[] thumbColumns = new String[] { MediaStore.Video.Thumbnails.DATA };
				Cursor thumbCursor = mContext.getContentResolver()
						.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
								thumbColumns,
								MediaStore.Video.Thumbnails.VIDEO_ID + "=?",
								new String[] { "" + videoId }, null);

				if (thumbCursor != null) {
					try {
						if (thumbCursor.moveToNext()) {
							thumbPath = thumbCursor.getString(thumbCursor
									.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
						}
					} finally {
						thumbCursor.close();
					}
				}

				// thumbPath can still be null here when MediaStore has no thumbnail row; it is
				// passed along with the file path and id anyway.
				thumbPath = ThumbnailsUtils.getInstance().loadBitmap(
						holder.mVideoImageView, thumbPath, filePath, videoId,
						child, parent);
				thumbMap.put(filePath, thumbPath);
			}
		}
	}

	/**
	 * Public entry for starting the publish-check polling from outside the adapter.
	 */
	public void doCheckTask() {
		startCheckTask();
	}

	/**
	 * Only one check chain is started. The first check runs 10 s later, and isChecking stays true
	 * from this call until stopCheckTask.
	 */
	private void startCheckTask() {
		if (!isChecking) {
			isChecking = true;
			handler.sendEmptyMessageDelayed(MSG_CHECK_VIDEO, checkInterval);
		}
	}

	/**
	 * Clears the flag and any pending check message, which ends the polling chain.
	 */
	private void stopCheckTask() {
		isChecking = false;
		handler.removeMessages(MSG_CHECK_VIDEO);
	}

	/**
	 * Collects uploads in status 20004 and asks the server about them in one request. With vids v1
	 * and v2 the parameter becomes "?vids=v1,v2". Videos the server reports as "checking" are
	 * removed from the upload list and finished in UploadTask, and a reload is forced. If no
	 * upload is in status 20004, polling stops.
	 */
	private void checkPublishingVideo() {
		isChecking = true;
		checkMap.clear();
		for (UploadInfo info : mUploadList) {
			if (info.getStatusCode() == 20004) {
				checkMap.put(info.getVid(), info);
			}
		}
		if (checkMap.size() > 0) {
			param.delete(0, param.length());
			param.append("?vids=");
			Iterator<String> it = checkMap.keySet().iterator();
			while (it.hasNext()) {
				String next = (String) it.next();
				param.append(next);
				param.append(",");
			}
			// Drops the trailing comma; the map is non-empty here, so at least one comma was
			// appended.
			param.deleteCharAt(param.length() - 1);
			YKWebStore.get().CheckVidesPublised(param.toString().trim(),
					new ApiWebQueryHandler<String>() {

						@Override
						public void onWebQueryError(String errorMsg) {
							Logger.d("MyVideoAdapter", "CheckVidesPublised failed: "
									+ errorMsg);
						}

						@Override
						public void onWebQueryOk(String result, boolean hasNext) {
							ArrayList<String> publishedVideos = new ArrayList<String>();
							Logger.d("MyVideoAdapter", "CheckVidesPublised ok: " + result);
							ArrayList<VideoUploadCheckState> resultList = new ArrayList<VideoUploadCheckState>();
							Gson gson = new Gson();
							try {
								JSONArray arry = new JSONArray(result);
								int i = 0;
								for (; i < arry.length(); i++) {
									resultList
											.add(gson.fromJson(arry.get(i)
													.toString(),
													VideoUploadCheckState.class));
								}
								if (!resultList.isEmpty()) {
									for (i = 0; i < resultList.size(); i++) {
										String vid = resultList.get(i)
												.getVideoid();
										String state = resultList.get(i)
												.getState();
										// Only the state "checking" counts as published. A null
										// vid becomes an empty string so it can still be looked
										// up.
										if (!TextUtils.isEmpty(state)
												&& state.equals("checking")) {
											publishedVideos.add(vid == null ? ""
													: vid);
										}
									}
								}
								// checkMap.get supplies the entry to remove from the list, and
								// checkMap.remove then returns that same entry for finishTask.
								for (String vid : publishedVideos) {
									if (checkMap.containsKey(vid)) {
										mUploadList.remove(checkMap.get(vid));
										UploadTask.getInstance().finishTask(
												checkMap.remove(vid).getTaskId());
									}
								}
								// After any match, the list reloads without the cache and this
								// chain stops. onFetchPublishedVideosDone calls startCheckTask
								// again, so uploads still in status 20004 resume polling after
								// that load.
								if (!publishedVideos.isEmpty()) {
									needForceRefresh = true;
									adapterRefresh();
									stopCheckTask();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public boolean isCacheEnable() {
							return false;
						}
					});
		} else {
			stopCheckTask();
		}

	}

	/**
	 * Set from outside through setPtrState, read by forceRefresh, and reset to NO_REFRESH after
	 * each fetch finishes.
	 */
	private WebListView.PullRefreshState curState = WebListView.PullRefreshState.NO_REFRESH;

	public void setPtrState(WebListView.PullRefreshState state) {
		curState = state;
	}

	/**
	 * Runs polling ticks and the steps of deleting a published video on the handler's thread.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHECK_VIDEO:
				// The check request is asynchronous, so isChecking is false right after this call
				// only when there was nothing to check. A stop coming from the server response
				// removes the message already posted below.
				checkPublishingVideo();
				// After each check the next one is posted 10 s later, unless the check stopped
				// polling.
				if (isChecking) {
					handler.sendEmptyMessageDelayed(MSG_CHECK_VIDEO, checkInterval);
				}
				break;
			case MSG_DEL_NETVIDEO_START:
				String vid = (String) msg.obj;
				if (!TextUtils.isEmpty(vid)) {

					// Not cancelable; it stays up until a success or failure message dismisses it.
					progressDialog_del = UIUtils
							.getHoloProgressDialog(mContext);
					progressDialog_del
							.setMessage(mContext
									.getString(R.string.myspace__delete_video_executing));
					progressDialog_del.setCancelable(false);

					progressDialog_del.show();
					delUploadedVideo(vid);
				} else {
					PKUtils.showTips(R.string.myspace__delete_video_exception);
				}

				break;
			case MSG_DEL_NETVIDEO_SUCCESS:
				String del_vid = (String) msg.obj;

				// Deletion matches by id. Index removal goes through the published list override,
				// which drops the group when it was the last video.
				for (int i = 0; i < mPublishedList.size(); i++) {
					if ((mPublishedList.get(i)).getId().equals(del_vid)) {
						mPublishedList.remove(i);
						notifyItemsChanged();
						onGetTotalVideosListener.onTotal(PersonalTabItemView.Item.VIDEO,
								--mTotalVideoSize);
						break;
					}
				}
				// Nulled after dismissal so the failure branch and later deletes never reuse a
				// closed dialog.
				if (progressDialog_del != null && progressDialog_del.isShowing()) {
					progressDialog_del.dismiss();
					progressDialog_del = null;
				}
				break;
			case MSG_DEL_NETVIDEO_FAILURE:
				if (progressDialog_del != null && progressDialog_del.isShowing()) {
					progressDialog_del.dismiss();
					progressDialog_del = null;
				}
				break;
			default:
				break;
			}
		}
	}
}
