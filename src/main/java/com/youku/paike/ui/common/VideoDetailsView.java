/*
 * Shows the header of a video details list: title, play count, an expandable description, uploader
 * avatar and follower count, an optional device block and a comment count, plus buttons to like,
 * collect, share and follow the uploader. init builds and binds the header, and updateHeader then
 * fills it from a VideoInfo and an OtherUserInfoBean. Each button action goes through
 * WebQueryUtils, which hands doQuery an Account, and then through a YKWebStore request. The
 * request callbacks update the icons and the account's collected, uncollected and subscribed maps.
 * Those maps act as a session cache that is checked together with the server's is_favorite flag.
 */
package com.youku.paike.ui.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.youku.androidlib.net.ApiWebQueryHandler;
import com.youku.androidlib.utils.Logger;
import com.youku.paike.R;
import com.youku.paike.domain.account.Account;
import com.youku.paike.domain.account.AccountManager;
import com.youku.paike.domain.details.Constant;
import com.youku.paike.domain.details.OtherUserInfoBean;
import com.youku.paike.domain.details.VideoInfo;
import com.youku.paike.ui.core.WebListView;
import com.youku.paike.utils.PKUtils;
import com.youku.paike.utils.WebQueryUtils;
import com.youku.paike.web.YKWebStore;

import java.util.Map;

/**
 * Acts as the click listener for its own header controls. mVideoInfo and mUserInfo hold the last
 * values passed to updateHeader, and every action reads them, so updateHeader is expected to run
 * before the buttons are used.
 */
public class VideoDetailsView extends WebListView implements View.OnClickListener {
	LayoutInflater mInflater;
	private ImageView mVideo_like_icon;
	private ImageView mVideo_share_icon;
	private SimpleDraweeView mUser_avatar;
	private SimpleDraweeView mDevice_avatar;
	private TextView mVideo_title;
	private TextView mUser_name;

	private TextView mVideo_playcount;
	private TextView mVideo_desc;
	private TextView mMy_comment_text;

	private LinearLayout mVideo_title_layout;
	private ImageView mExpand_video_desc;
	private LinearLayout mVideo_desc_layout;

	private TextView mAdd_subscribe;
	private TextView mHas_subscribed;
	private TextView mFollowers_count;
	private RelativeLayout mFollowers_count_layout;
	private TextView mVideo_collection_text;
	private RelativeLayout mVideo_subscribe_layout;

	/**
	 * Expanded state of this view's description; each new view starts collapsed.
	 */
	private boolean isExpanded = false;

	/**
	 * Whether the viewer follows the uploader. It is set only through hasSubscription and
	 * noSubscription, and onSubscribeUser reads it to choose between subscribing and
	 * unsubscribing.
	 */
	private boolean isSubscribed = false;

	/**
	 * Created on the first share tap and reused for every later tap.
	 */
	private ShareDialog shareDialog;

	private ProgressBar mProgress_load;

	private FrameLayout mExpand_video_desc_layout;
	private ImageView mVideo_collection_image;
	private RelativeLayout mVideo_collection_layout;
	private LinearLayout mVideo_info_layout;
	private RelativeLayout mUser_info_layout;
	private LinearLayout mVideo_opt_layout;
	private LinearLayout mMy_comment_header;

	private boolean mLocalCollected = false;
	// 本页点过赞（页面打开时按未赞显示）
	private boolean mLiked = false;

	private VideoInfo mVideoInfo;
	private OtherUserInfoBean mUserInfo;

	/**
	 * Follower count shown in the header. It starts from the user info in updateHeader and changes
	 * by one after each successful subscribe or unsubscribe, so the label updates without
	 * reloading the user.
	 */
	private int mFollowersCount;

	private TextView mDevice_name;
	private TextView mDevice_model;
	private RelativeLayout mDevice_check_layout;
	private LinearLayout mDevice_info_layout;
	private ImageView mComment_avatar;
	private TextView mComment_name;
	private TextView mComment_text;
	private TextView mComment_date;
	private TextView mComment_reply;
	
	public VideoDetailsView(Context context) {
		super(context);
		Logger.d("VideoDetailsView","VideoDetailsView1");
	}
	
	public VideoDetailsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Logger.d("VideoDetailsView","VideoDetailsView2");
	}
	
	/**
	 * Must run before updateHeader. It inflates the header layouts first and only then looks up
	 * their views, because bindViews finds its ids inside those layouts.
	 */
	public void init(){
		Logger.d("VideoDetailsView","init");
		setUiStyle(UiStyle.DARK);
		setNumColumns(1);
		initHeader();
		bindViews();
	}
	
	private void initHeader() {
		Logger.d("VideoDetailsView","initHeader");
		mInflater = LayoutInflater.from(getContext());
		// Both layouts are inflated without a parent; the list view receives them through
		// setHatBodyView and setBrimView.
		ViewGroup header = (ViewGroup)mInflater.inflate(R.layout.details__videoinfo_header_layout, null);
		ViewGroup bri = (ViewGroup)mInflater.inflate(R.layout.details__videoinfo_header2_layout, null);
		setHatBodyView(header);
		setBrimView(bri);
	}
	
	private void bindViews() {
		mVideo_info_layout = (LinearLayout) findViewById(R.id.video_info_layout);
		mVideo_title_layout = (LinearLayout) findViewById(R.id.video_title_layout);
		mVideo_title = (TextView) findViewById(R.id.video_title);
		mExpand_video_desc_layout = (FrameLayout) findViewById(R.id.expand_video_desc_layout);
		mExpand_video_desc = (ImageView) findViewById(R.id.expand_video_desc);
		mVideo_desc_layout = (LinearLayout) findViewById(R.id.video_desc_layout);
		mVideo_playcount = (TextView) findViewById(R.id.video_playcount);
		mVideo_desc = (TextView) findViewById(R.id.video_desc);

		mVideo_opt_layout = (LinearLayout) findViewById(R.id.video_opt_layout);
		mVideo_like_icon = (ImageView) findViewById(R.id.video_like_icon);
		mVideo_share_icon = (ImageView) findViewById(R.id.video_share_icon);

		mVideo_collection_layout = (RelativeLayout) findViewById(R.id.video_collection_layout);
		mVideo_collection_text = (TextView) findViewById(R.id.video_collection_text);
		mVideo_collection_image = (ImageView) findViewById(R.id.video_collection_image);

		mUser_info_layout = (RelativeLayout) findViewById(R.id.user_info_layout);
		mUser_avatar = (SimpleDraweeView) findViewById(R.id.user_avatar);
		mUser_name = (TextView) findViewById(R.id.user_name);
		mFollowers_count_layout = (RelativeLayout) findViewById(R.id.followers_count_layout);
		mFollowers_count = (TextView) findViewById(R.id.followers_count);
		mVideo_subscribe_layout = (RelativeLayout) findViewById(R.id.video_subscribe_layout);
		mAdd_subscribe = (TextView) findViewById(R.id.add_subscribe);
		mHas_subscribed = (TextView) findViewById(R.id.has_subscribed);

		mProgress_load = (ProgressBar) findViewById(R.id.progress_load);
		mMy_comment_header = (LinearLayout) findViewById(R.id.my_comment_header);
		mMy_comment_text = (TextView) findViewById(R.id.my_comment_text);
		mDevice_info_layout = (LinearLayout)findViewById(R.id.device_info_layout);
		mDevice_avatar = (SimpleDraweeView)findViewById(R.id.device_avatar);
		mDevice_name = (TextView)findViewById(R.id.device_name);
		mDevice_model = (TextView)findViewById(R.id.device_model);
		mDevice_check_layout = (RelativeLayout)findViewById(R.id.device_check_layout);
		mComment_avatar = (ImageView)findViewById(R.id.comment_avatar);
		mComment_name = (TextView)findViewById(R.id.comment_name);
		mComment_text = (TextView)findViewById(R.id.comment_text);
		mComment_date = (TextView)findViewById(R.id.comment_date);
		mComment_reply = (TextView)findViewById(R.id.comment_reply);

		// 点击事件
		mExpand_video_desc_layout.setOnClickListener(this);
		mVideo_like_icon.setOnClickListener(this);
		mVideo_collection_layout.setOnClickListener(this);
		mMy_comment_header.setOnClickListener(this);
		mUser_avatar.setOnClickListener(this);
		mUser_name.setOnClickListener(this);
		mVideo_subscribe_layout.setOnClickListener(this);
		mVideo_share_icon.setOnClickListener(this);
	}
	
	
	/**
	 * Fills every header field from the two beans, then settles the subscribe and collect buttons
	 * against the signed-in account. With no account, both buttons show their unset state.
	 */
	public void updateHeader(VideoInfo videoInfo,
			OtherUserInfoBean userInfo) {

		

		mVideoInfo = videoInfo;
		mUserInfo = userInfo;

		mVideo_title.setText(videoInfo.getTitle());
		mUser_name.setText(mUserInfo.getName());
		mVideo_playcount.setText("播放: "
				+ PKUtils.convertCount(videoInfo.getTotal_played()));
		mUser_avatar.setImageURI(Uri.parse(mUserInfo.getProfile_image_url().getBig()));
		// Cached so that subscribe and unsubscribe can adjust the shown count locally.
		mFollowersCount = mUserInfo.getFollowers_count();
		mFollowers_count.setText(String.format(getContext()
				.getString(R.string.myspace__subscribers), PKUtils
				.convertCount(mUserInfo.getFollowers_count())));
		// desc
		if (!TextUtils.isEmpty(videoInfo.getDesc())) {
			// An empty description leaves the view's current text in place.
			mVideo_desc.setText(videoInfo.getDesc());
		}
		// device upload
		if (videoInfo.getDevice_upload() == 1) {
			mDevice_info_layout.setVisibility(View.VISIBLE);
					// Device data comes from getBuyInfo. The avatar is set only for a non-null
					// URL. The check row gets a handler that opens WebActivity with the buy URL
					// only when that URL is non-empty.
					String avater_url = videoInfo.getBuyInfo().getDevice_img();
					if(avater_url!=null){
						mDevice_avatar.setImageURI(Uri.parse(avater_url));
					}
					mDevice_name.setText(videoInfo.getBuyInfo().getDevice_name());
					mDevice_model.setText(videoInfo.getBuyInfo().getDevice_model());
					if (!TextUtils.isEmpty(videoInfo.getBuyInfo().getBuy_url())){
						mDevice_check_layout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent goToH5 = new Intent(getContext(), WebActivity.class);
								goToH5.putExtra("url",videoInfo.getBuyInfo().getBuy_url());
								getContext().startActivity(goToH5);
							}
						});
					}
		} else {
			mDevice_info_layout.setVisibility(View.GONE);
		}
		mMy_comment_text.setText("已有"+videoInfo.getTotal_comment()+"条评论了！快来说几句吧！");

		// subscription
		if (AccountManager.get().hasAccount()) {
			// The account caches the ids of users it follows. When that map is still null, it is
			// fetched, stored on the account and then searched for the uploader's uid; a fetch
			// error shows the not-subscribed state.
			final Account account = AccountManager.get().getAccount();
			if (account.getSubscribedUserMap() == null) {
				YKWebStore.get().FetchSubscribedUser(
						new ApiWebQueryHandler<Map<String, String>>() {
							
							@Override
							public void onWebQueryOk(
									Map<String, String> subscribedUserMap,
									boolean hasmore) {
								Logger.d("VideoDetailsView",
										"FetchSubscribedUser failed.");
								account.setSubscribedUserMap(subscribedUserMap);
								if (account.getSubscribedUserMap().containsKey(
										mUserInfo.getUid())) {
									// 已订阅
									hasSubscription();
								}
							}

							@Override
							public void onWebQueryError(String reason) {
								Logger.d("VideoDetailsView",
										"FetchSubscribedUser failed.");
								noSubscription();
							}
						});
			} else {
				// With a cached map, only a hit changes the button; a miss leaves the current
				// state as it is.
				if (account.getSubscribedUserMap().containsKey(
						mUserInfo.getUid())) {
					hasSubscription();
				}
			}
		} else {
			noSubscription();
		}
		// collection
		if (AccountManager.get().hasAccount()) {
			final Account account = AccountManager.get().getAccount();
			// The uncollected map overrides everything else. Otherwise the icon is selected when
			// the collected map holds the video or is_favorite is true. Example: the server says
			// is_favorite is true, but the video was uncollected earlier in this session, so its
			// id is in the uncollected map and the icon shows unselected.
			if (account.getUnCollectedMap().containsKey(mVideoInfo.getVideoid())
					|| !(account.getCollectedMap().containsKey(mVideoInfo
							.getVideoid()) || mVideoInfo.getIs_favorite() == true)) {
				mVideo_collection_image.setSelected(false);
			} else {
				mVideo_collection_image.setSelected(true);
			}
		} else {
			mVideo_collection_image.setSelected(false);
		}
	}

	@Override
	public void onClick(View v) {
		// The collection and subscribe layouts are made unclickable before their actions start, so
		// a second tap cannot send another request first. The handlers that run afterwards make
		// them clickable again.
		switch (v.getId()) {
		case R.id.expand_video_desc_layout:
			// Expanding shows the description and lets the title wrap. Collapsing hides the
			// description and returns the title to a single line. The flag is flipped only after
			// the views change.
			if (!isExpanded) {
				mVideo_desc_layout.setVisibility(View.VISIBLE);
				mExpand_video_desc
						.setBackgroundResource(R.drawable.details__video_desc_selected);
				mVideo_title.setSingleLine(false);
			} else {
				mVideo_desc_layout.setVisibility(View.GONE);
				mExpand_video_desc
						.setBackgroundResource(R.drawable.details__video_desc_normal);
				mVideo_title.setSingleLine(true);
			}
			isExpanded = !isExpanded;
			break;
		case R.id.video_like_icon:
			// 点赞视频
			likeVideo();
			break;
		case R.id.video_share_icon:
			// 分享视频
			showShareDialog();
			break;
		case R.id.video_collection_layout:
			// 收藏视频
			mVideo_collection_layout.setClickable(false);
			onCollectVideo();
			break;
		case R.id.user_avatar:
		case R.id.user_name:
			// 跳转到用户空间
			goToUserSpace(mVideoInfo);
			break;
		case R.id.video_subscribe_layout:
			// 订阅用户
			mVideo_subscribe_layout.setClickable(false);
			onSubscribeUser();
			break;
		default:
			break;
		}
	}

	private void exploreDevice() {

	}

	/**
	 * The action is chosen from the server flag or the collected map. Either one means the video
	 * is removed from favourites, unless the video is in the uncollected map.
	 */
	private void onCollectVideo() {
		Logger.d("VideoDetailsView","colloect click");
		new WebQueryUtils(getContext()) {
			@Override
			protected void onQueryAccountError() {
				// When no account can be obtained, the layout is made clickable again, undoing the
				// disable done in onClick.
				mVideo_collection_layout.setClickable(true);
			}

			@Override
			public void doQuery(Account account) {
				// Uses the same rule as the icon in updateHeader, so the action matches what the
				// icon shows: a selected icon leads to unCollectVideo and an unselected one to
				// collectVideo.
				if (!account.getUnCollectedMap().containsKey(mVideoInfo.getVideoid())
						&& (mVideoInfo.getIs_favorite() == true
						|| account.getCollectedMap().containsKey(
								mVideoInfo.getVideoid()))) {
					// 取消收藏
					Logger.d("VideoDetailsView",	"unCollectVideo");
					unCollectVideo();
				} else {
					// 收藏视频
					Logger.d("VideoDetailsView",	"CollectVideo");
					collectVideo();
				}
				// Re-enabled as soon as the request is issued; the collect and uncollect callbacks
				// set it again.
				mVideo_collection_layout.setClickable(true);
			}
		}.ansyQuery(true);
	}
	

	/**
	 * Likes the video, or takes the like back when this page already liked it. The icon changes
	 * only when the server agrees.
	 */
	private void likeVideo() {
		new WebQueryUtils(getContext()) {
			@Override
			public void doQuery(Account account) {
				// The requested state is the opposite of mLiked. mLiked changes only in
				// onWebQueryOk, so after a failed request the flag and icon stay as they were and
				// the next tap retries the same action.
				final boolean like = !mLiked;
				YKWebStore.get().PraiseVideo(mVideoInfo.getVideoid(),
						like ? Constant.PRAISE_LIKE : Constant.PRAISE_DISLIKE,
						new ApiWebQueryHandler<String>() {
							@Override
							public void onWebQueryOk(String result, boolean hasmore) {
								Logger.d("VideoDetailsView", "PraiseVideo ok");
								mLiked = like;
								mVideo_like_icon.setImageResource(like ? R.drawable.details__liked
										: R.drawable.details__like);
							}

							@Override
							public void onWebQueryError(String reason) {
								Logger.d("VideoDetailsView", "PraiseVideo Error");
							}
						});
			}
		}.ansyQuery(true);
	}

	private void onSubscribeUser() {
		new WebQueryUtils(getContext()) {
			@Override
			protected void onQueryAccountError() {
				// Re-enables the layout when no account is available, undoing the disable done in
				// onClick.
				mVideo_subscribe_layout.setClickable(true);
			}

			@Override
			public void doQuery(Account account) {
				// Following oneself is refused: a tip is shown and the layout re-enabled without
				// sending any request.
				if (account.getUid().equals(mUserInfo.getUid())) {
					// 不能订阅自己
					PKUtils.showTips(R.string.details__cannot_subscribe_yourself);
					mVideo_subscribe_layout.setClickable(true);
				} else {
					// The direction is taken from isSubscribed, which the callbacks of both
					// requests keep up to date.
					if (isSubscribed) {
						// 取消订阅
						unSubscribeUser();
					} else {
						// 订阅用户
						doSubscribeUser();
					}
					mVideo_subscribe_layout.setClickable(true);
				}
			}
		}.ansyQuery(true);
	}

	/**
	 * Opens the uploader's space using the user id and name from the video, not from mUserInfo.
	 */
	private void goToUserSpace(VideoInfo videoInfo) {
		Logger.d("VideoDetailsView","goToUserSpace");
		Intent goToUserSpace = new Intent(getContext(),
				OtherPeopleSpaceActivity.class);
		goToUserSpace.putExtra("uid", videoInfo.getUserid());
		goToUserSpace.putExtra("name", videoInfo.getUsername());
		getContext().startActivity(goToUserSpace);
	}

	/**
	 * On success, selects the icon, sets the video's favourite flag and moves the id from the
	 * account's uncollected map into its collected map, so the two maps never both hold this
	 * video. On error, only the layout is re-enabled.
	 */
	private void collectVideo() {
		YKWebStore.get().CollectVideo(mVideoInfo.getVideoid(),
				new ApiWebQueryHandler<String>() {

					@Override
					public void onWebQueryError(
							String reason) {
						mVideo_collection_layout.setClickable(true);
					}

					@Override
					public void onWebQueryOk(String result, boolean hasmore) {
						mVideo_collection_layout.setClickable(true);
						mVideo_collection_image.setSelected(true);
						mVideoInfo.setIs_favorite(true);
						AccountManager
								.get()
								.getAccount()
								.getCollectedMap()
								.put(mVideoInfo.getVideoid(),
										"vid");
						AccountManager
								.get()
								.getAccount()
								.getUnCollectedMap()
								.remove(mVideoInfo.getVideoid());
						Logger.d("VideoDetailsView",	"collectVideo ok!");
						PKUtils.showTips(R.string.details__fav_success);
					}
				});
	}

	/**
	 * On success, clears the icon and the favourite flag and moves the id from the collected map
	 * into the uncollected map. The uncollected entry then outweighs a stale is_favorite from the
	 * server in later checks, both in updateHeader and in onCollectVideo.
	 */
	private void unCollectVideo() {
		YKWebStore.get().UnCollectVideo(mVideoInfo.getVideoid(),
				new ApiWebQueryHandler<String>() {

					@Override
					public void onWebQueryError(
							String reason) {
						mVideo_collection_layout.setClickable(true);
					}

					@Override
					public void onWebQueryOk(String result, boolean hasmore) {
						mVideo_collection_image.setSelected(false);
						mVideoInfo.setIs_favorite(false);
						mVideo_collection_layout.setClickable(true);
						AccountManager
								.get()
								.getAccount()
								.getCollectedMap()
								.remove(mVideoInfo.getVideoid());
						AccountManager
								.get()
								.getAccount()
								.getUnCollectedMap()
								.put(mVideoInfo.getVideoid(),
										"vid");
						Logger.d("VideoDetailsView",	"uncollectVideo ok!");
					}
				});
	}

	/**
	 * Shows the subscribed label instead of the add button. It also re-enables the subscribe
	 * layout, so each request outcome that ends here or in noSubscription clears the disabled
	 * state.
	 */
	private void hasSubscription() {
		isSubscribed = true;
		mVideo_subscribe_layout.setClickable(true);
		mAdd_subscribe.setVisibility(View.GONE);
		mHas_subscribed.setVisibility(View.VISIBLE);
	}

	private void noSubscription() {
		isSubscribed = false;
		mVideo_subscribe_layout.setClickable(true);
		mAdd_subscribe.setVisibility(View.VISIBLE);
		mHas_subscribed.setVisibility(View.GONE);
	}

	/**
	 * On success, shows the unsubscribed state, drops the uid from the cached map and lowers the
	 * count. On error, the subscribed state is restored.
	 */
	private void unSubscribeUser() {
		YKWebStore.get().UnSubscribeUser(mUserInfo.getUid(),
				new ApiWebQueryHandler<String>() {
					@Override
					public void onWebQueryOk(String result, boolean hasmore) {
						Logger.d("VideoDetailsView",	"unSubscribeUser ok");
						noSubscription();
						// 订阅列表还没取到（如刚在本页登录）时为 null，下次 updateHeader 会去取
						Map<String, String> subscribed = AccountManager.get().getAccount().getSubscribedUserMap();
						if (subscribed != null)
							subscribed.remove(mUserInfo.getUid());
						// The count never goes below zero: a shown count of 0 stays 0 after
						// unsubscribing.
						if (mFollowersCount > 0) {
							mFollowersCount--;
						}
						mFollowers_count.setText(String.format(getContext()
								.getString(R.string.myspace__subscribers),
								PKUtils.convertCount(mFollowersCount)));
					}

					@Override
					public void onWebQueryError(
							String reason) {
						Logger.d("VideoDetailsView",	"unSubscribeUser Error");
						hasSubscription();
					}
				});
	}

	/**
	 * On success, shows the subscribed state, records the uid in the cached map if that map has
	 * been fetched, and raises the count by one. On error, the not-subscribed state is restored.
	 */
	private void doSubscribeUser() {
		YKWebStore.get().SubscribeUser(mUserInfo.getUid(),
				new ApiWebQueryHandler<String>() {

					@Override
					public void onWebQueryOk(String result, boolean hasmore) {
						Logger.d("VideoDetailsView","SubscribeUser ok");
						hasSubscription();
						Map<String, String> subscribed = AccountManager.get().getAccount().getSubscribedUserMap();
						if (subscribed != null)
							subscribed.put(mUserInfo.getUid(), "subscribed");
						mFollowersCount++;
						mFollowers_count.setText(String.format(getContext()
								.getString(R.string.myspace__subscribers),
								PKUtils.convertCount(mFollowersCount)));
					}

					@Override
					public void onWebQueryError(
							String reason) {
						Logger.d("VideoDetailsView","SubscribeUser Error");
						noSubscription();
					}

				});
	}

	/**
	 * The dialog is built from the title, video id and cover held at the first tap, then reused
	 * for every later tap.
	 */
	private void showShareDialog() {
		if (shareDialog == null) {
			shareDialog = new ShareDialog(getContext(), mVideoInfo.getTitle(),
					mVideoInfo.getVideoid(), mVideoInfo.getCover());
		}
		shareDialog.show();
	}
}
