/*
 * Shows one video with its player on top, an uploader header and a paged comment list below, and
 * an input bar for posting, replying to and deleting comments. The video id arrives in the
 * fragment arguments. onCreateView builds the player first; outside landscape it also wires the
 * list adapter, whose onLoadMoreItems starts both the comment page fetch and the video info fetch,
 * and the info fetch then chains to the uploader fetch. Four shared flags let the success path
 * hide the loading view only once both chains have succeeded, while either failure shows the empty
 * view at once. After a send or a delete, the comments in mVideoComments and the header count are
 * edited in place rather than reloaded from the server.
 */
package com.youku.paike.ui.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.ui.view.HatGridView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.youku.androidlib.net.ApiWebQueryHandler;
import com.youku.androidlib.utils.Logger;
import com.youku.androidlib.utils.NetWorkUtils;
import com.youku.paike.R;
import com.youku.paike.domain.account.Account;
import com.youku.paike.domain.account.AccountManager;
import com.youku.paike.domain.details.OtherUserInfoBean;
import com.youku.paike.domain.details.VideoComment;
import com.youku.paike.domain.details.VideoInfo;
import com.youku.paike.ui.core.CommonMenu;
import com.youku.paike.ui.core.WebListView;
import com.youku.paike.utils.PKUtils;
import com.youku.paike.utils.WebQueryUtils;
import com.youku.paike.web.YKWebStore;
import com.youku.player.base.YoukuBasePlayerManager;
import com.youku.player.base.YoukuPlayer;
import com.youku.player.base.YoukuPlayerView;

import java.lang.ref.WeakReference;

/**
 * Also serves as the click listener for the comment header, the send button and the clear/counter
 * view that bindViews wires up.
 */
public class VideoDetailsFragment extends Fragment implements View.OnClickListener {
	private String mVideoId;

	/**
	 * A fresh Configuration has an undefined orientation, so initView takes the list branch unless
	 * onConfigurationChanged has stored a landscape configuration before the view is built again.
	 */
	private Configuration mConfiguration = new Configuration(); // 获取Configuration  
	/**
	 * Page size passed with every comment page request.
	 */
	private static final int COUNT = 30;
	/**
	 * Each instance of this fragment keeps its own paging state.
	 * onClearAllItems resets all three before a refresh.
	 */
	private int mPageIndex = 0;
	/**
	 * mTotalComments is the server total, parsed again from each page, and mCurrentComments is the
	 * running sum of getPl() values; fetchVideoComment compares them to decide whether more pages
	 * exist.
	 */
	private int mTotalComments = 0;
	private int mCurrentComments = 0;

	/**
	 * Parsed from a string resource in onCreate. The counter turns red past this limit, but the
	 * send check in onClick uses its own fixed bound of 300.
	 */
	private int word_limit_rerweet;
	private RelativeLayout mVideoDetailsAddComment; // 评论视图
	private RelativeLayout mVideoinfo_addcomment; // 评论视图
	private LinearLayout mVideoinfo_addcomment_inner; // 评论视图
	private EditText mVideoinfo_addcomment_text; // 评论文本
	private TextView mVideoinfo_addcomment_clear; // 清除评论
	private TextView mVideoinfo_addcomment_send; // 发送评论
	private ProgressBar mVideoinfo_addcomment_loading; // 发送评论动画
	private VideoDetailsView mVideoDetailsView; // 视频评论列表
	private View mLoadingView; // 加載
	private View mEmptyView; // 空界面
	private View userInfoLayout;

	private VideoComment mVideoComments; // 评论内容列表
	private VideoInfo mVideoInfo; // 视频信息
	private OtherUserInfoBean mUserInfo; // 用户信息

	private View mFragmentRootView; // 根 View

	/**
	 * Index of the last long-pressed comment. Menu actions and deleteComment look the comment up
	 * again at this index when they run, not when the menu opened.
	 */
	private int selected_position = -1;

	/**
	 * While true, the global layout listener leaves the input bar visible even when it judges the
	 * keyboard hidden.
	 */
	private boolean keepComment = false; // 是否保持评论显示
	/**
	 * The isLoad flags are true while a request chain is in flight. The Ok flags turn true only
	 * once that chain has succeeded, and onLoadMoreItems resets all four before each page.
	 */
	private boolean isLoadInfo = false, isLoadComment = false;
	private boolean isLoadInfoOk = false, isLoadCommentOK = false,
			isFromLocal = false;
	/**
	 * mReplyCid stays null for a plain comment; sendCommend refuses to send a reply whose cid is
	 * null.
	 */
	private String id = "", mReplyCid; // 回复评论时，mReplyCid为评论ID
	private boolean isReplyComment;

	private YoukuBasePlayerManager basePlayerManager;
	private RelativeLayout mCellura_tips_layout;
	private YoukuPlayer youkuPlayer;// 在线视频指针
	private YoukuPlayerView mYoukuPlayerView;
	private String local_vid;// 本地播放的id

	private ProgressDialog progressDialog_del; // 删除评论时

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments come from newInstance. A missing id becomes an empty string, so later
		// requests never receive null.
		Bundle agrs = getArguments();
		if (agrs != null) {
			mVideoId = agrs.getString("mVideoId");
		}
		if (mVideoId == null)
			mVideoId = "";
		// Integer.parseInt throws NumberFormatException if the resource text is not a plain
		// integer.
		word_limit_rerweet = Integer.parseInt(getActivity().getString(
				R.string.details__comment_word_limit));
	}

	/**
	 * Stores the id under the same "mVideoId" key that onCreate reads back.
	 */
	protected static VideoDetailsFragment newInstance(String mVideoId) {
		VideoDetailsFragment frag = new VideoDetailsFragment();
		Bundle args = new Bundle();
		args.putString("mVideoId", mVideoId);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The new configuration goes to the player manager first; the stored copy is then used by
		// initView the next time the view is built.
		basePlayerManager.onConfigurationChanged(newConfig);
		mConfiguration = newConfig; // 检测屏幕的方向：纵向或横向
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mFragmentRootView = inflater.inflate(
				R.layout.details__fragment_video_layout, container, false);
		// initView must run first because the layout listener reads mVideoDetailsView and
		// mYoukuPlayerView, which initView assigns.
		initView();
		addOnGlobalLayoutListener();
		return mFragmentRootView;
	}

	private void initView() {
		// The player is set up in both orientations; only the list, loading and empty views depend
		// on orientation.
		initOpenPlayerSDK();
		if (mConfiguration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
			mVideoDetailsView = (VideoDetailsView) mFragmentRootView
					.findViewById(R.id.listContainer);
			mVideoDetailsAddComment = (RelativeLayout) mFragmentRootView
					.findViewById(R.id.videoinfo_addcomment);
			mLoadingView = mFragmentRootView.findViewById(R.id.loading_layout);
			mEmptyView = mFragmentRootView.findViewById(R.id.empty_layout);
			mEmptyView.setVisibility(View.GONE);
			// Tapping the empty text restarts paging from the first page and shows the loading
			// view again.
			mEmptyView.findViewById(R.id.empty_text).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mVideoDetailsView.refresh();
							onLoadingdUi();
						}
					});
			mVideoDetailsView.init();
			bindViews();
			final WebListView.ListAdapter adapter = new WebListView.ListAdapter() {

				@Override
				protected void onClearAllItems() {
					if (mVideoComments != null
							&& mVideoComments.getDatas() != null) {
						mVideoComments.getDatas().clear();
						mVideoComments = null;
					}
					mPageIndex = 0;
					mTotalComments = 0;
					mCurrentComments = 0;
				}

				@Override
				protected void onLoadMoreItems(int suggestedCount) {
					isLoadComment = true;
					isLoadInfo = true;
					isLoadCommentOK = false;
					isLoadInfoOk = false;
					fetchVideoComment();
					fetchVideoInfo();
				}

				@Override
				public int getItemCount() {
					return (mVideoComments == null || mVideoComments.getDatas() == null) ? 0
							: mVideoComments.getDatas().size();
				}

				@Override
				public Object getItem(int i) {
					return mVideoComments.getDatas().get(i);
				}

				@Override
				public View getItemView(int i, View view,
						ViewGroup viewGroup) {
					// A null view means nothing to recycle, so the row is inflated and its holder
					// is stored in the tag; otherwise the holder is read back from the tag.
					if (view == null) {
						view = LayoutInflater.from(getActivity()).inflate(
								R.layout.details__comment_item, null);
						viewHolder = new ViewHolder();
						viewHolder.avatar = (SimpleDraweeView) view
								.findViewById(R.id.comment_avatar);
						viewHolder.username = (TextView) view
								.findViewById(R.id.comment_name);
						viewHolder.comment = (TextView) view
								.findViewById(R.id.comment_text);
						viewHolder.create_at = (TextView) view
								.findViewById(R.id.comment_date);
						viewHolder.reply = (TextView) view
								.findViewById(R.id.comment_reply);
						view.setTag(viewHolder);
					} else {
						viewHolder = (ViewHolder) view.getTag();
					}

					final VideoComment.DatasEntity data = mVideoComments
							.getDatas().get(i);
					viewHolder.avatar.setImageURI(Uri.parse(data.getPoster()));
					viewHolder.username.setText(data.getUsername());
					viewHolder.comment.setText(data.getContent());
					// create_at holds seconds, the same unit sendCommend writes, and is passed to
					// PKUtils.convertTime_comment as a string.
					viewHolder.create_at.setText("发表于"
							+ PKUtils.convertTime_comment(""
									+ data.getCreate_at()));
					// The listener is set again on every bind, so a recycled row always replies to
					// the comment in data, which is captured per call.
					viewHolder.reply
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									new WebQueryUtils(getActivity()) {
										@Override
										public void doQuery(Account account) {
											// The prefill is the resource text with "#" replaced
											// by the author name, then the quoted content. If the
											// resource were "Reply #: ", user "ann" with content
											// "hi" gives "Reply ann: hi".
											onCommentAdd(
													data.getId(),
													getActivity()
															.getString(
																	R.string.details__addcomment_attach_reply_video)
															.replace(
																	"#",
																	data.getUsername())
															+ data.getContent(),
													true);
										}
									}.ansyQuery(true);
								}
							});
					return view;
				}

				@Override
				public View getEmptyView(View oldView, ViewGroup parentView) {
					return super.getEmptyView(oldView, parentView);
				}
			};
			mVideoDetailsView.setAdapter(adapter);
			mVideoDetailsView
					.setOnItemLongPressListener(new HatGridView.OnItemLongPressListener() {
						@Override
						public void onItemLongPress(HatGridView hatGridView,
								View view, int i) {
							Logger.d("VideoDetailsFragment", "onItemLongPress : "
									+ i);
							selected_position = i;
							// Negative positions are ignored, and no menu opens for them.
							if (selected_position >= 0) {
								VideoComment.DatasEntity data = mVideoComments.getDatas()
										.get(selected_position);
								final CommonMenu menu = new CommonMenu(getContext());
								menu.addMenuItem(getResources().getString(
										R.string.details__comment_reply));
								menu.addMenuItem(getResources().getString(
										R.string.details__comment_copy));

								// 添加删除权限
								Account account = AccountManager.get()
										.getAccount();
								// Delete appears only for a non-empty logged-in account whose uid
								// matches either the video owner or the comment author. Before the
								// video info has loaded, mVideoInfo is null and only the author
								// match can pass.
								if (account != null
										&& !account.isEmpty()
										&& (TextUtils.equals(
												mVideoInfo != null ? mVideoInfo.getUserid() : null,
												account.getUid()) || TextUtils
												.equals(data.getUser_id(),
														account.getUid()))) {
									menu.addMenuItem(getResources().getString(
											R.string.details__comment_delete));
								}
								menu.addMenuItem(getResources().getString(
										R.string.general__share__cancel));
								menu.setMenuListener(new CommonMenu.CommonMenuListener() {
									@Override
									public void onMenuItemClicked(int index) {
										// Indexes follow the add order: 0 reply, 1 copy, 2 delete
										// or cancel, 3 cancel when delete was added.
										switch (index) {
										case 0: // 回复评论
											new WebQueryUtils(getActivity()) {
												@Override
												public void doQuery(
														Account account) {
													// The comment is looked up again here because
													// doQuery may run after the menu closes.
													VideoComment.DatasEntity data = mVideoComments
															.getDatas()
															.get(selected_position);
													onCommentAdd(
															data.getId(),
															getActivity()
																	.getString(
																			R.string.details__addcomment_attach_reply_video)
																	.replace(
																			"#",
																			data.getUsername())
																	+ data.getContent(),
															true);
												}
											}.ansyQuery(true);
											break;
										case 1: // 复制文本
											// Before Honeycomb only the text-based
											// android.text.ClipboardManager exists; later versions
											// use ClipData through
											// android.content.ClipboardManager.
											if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
												ClipboardManager clipboard = (ClipboardManager) getActivity()
														.getSystemService(
																Activity.CLIPBOARD_SERVICE);
												clipboard
														.setText(mVideoComments
																.getDatas()
																.get(selected_position)
																.getContent());
											} else {
												android.content.ClipboardManager cm = (android.content.ClipboardManager) getActivity()
														.getSystemService(
																Activity.CLIPBOARD_SERVICE);
												ClipData cd = ClipData
														.newPlainText(
																"Plain text",
																mVideoComments
																		.getDatas()
																		.get(selected_position)
																		.getContent());
												cm.setPrimaryClip(cd);
											}
											break;
										case 2: // 删除评论
											// Without the delete item the menu has three entries
											// and index 2 is cancel, so deletion runs only when
											// four items were added.
											if (menu.getMenuItemsCount() == 4) {
												new WebQueryUtils(getActivity()) {
													@Override
													public void doQuery(
															Account account) {
														deleteComment();
													}
												}.ansyQuery(true);
											}
											break;
										default:
											break;
										}
									}
								});
								menu.show();
							}
						}
					});
			mVideoDetailsView.refresh();
		} else {
			mFragmentRootView.findViewById(R.id.info_layout).setVisibility(
					View.GONE);
			mFragmentRootView.findViewById(R.id.loading_layout).setVisibility(
					View.GONE);
			mFragmentRootView.findViewById(R.id.empty_layout).setVisibility(
					View.GONE);
		}
	}

	private void addOnGlobalLayoutListener() {
		// 监听键盘出现和消失
		mVideoDetailsView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The keyboard state is inferred from heights. The root equal to the
						// player means the player fills the screen, and the root equal to player
						// plus list plus status and navigation bars means no keyboard. Any other
						// total counts as keyboard shown.
						int playerViewHeight = mYoukuPlayerView.getHeight();
						int listHeight = mVideoDetailsView.getHeight();
						int rootHeight = mYoukuPlayerView.getRootView()
								.getHeight();
						if (rootHeight == playerViewHeight) {
							if (!keepComment) {
								if (mVideoinfo_addcomment.getVisibility() == View.VISIBLE) {
									mVideoinfo_addcomment
											.setVisibility(View.GONE);
									mVideoinfo_addcomment_inner
											.setVisibility(View.GONE);
								}
							}
						} else if (rootHeight == playerViewHeight + listHeight
								+ PKUtils.getStatusHeight()
								+ PKUtils.getNavigationBarHeight()) {
							// keyboard is off
							if (!keepComment) {
								if (mVideoinfo_addcomment.getVisibility() == View.VISIBLE) {
									mVideoinfo_addcomment
											.setVisibility(View.GONE);
									mVideoinfo_addcomment_inner
											.setVisibility(View.GONE);
								}
							}
						} else {
							mVideoinfo_addcomment.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	private void bindViews() {
		// These lookups search inside the add-comment container, while my_comment_header is found
		// through the list view.
		mVideoinfo_addcomment = (RelativeLayout) mVideoDetailsAddComment
				.findViewById(R.id.videoinfo_addcomment);
		mVideoinfo_addcomment_inner = (LinearLayout) mVideoDetailsAddComment
				.findViewById(R.id.videoinfo_addcomment_inner);
		mVideoinfo_addcomment_text = (EditText) mVideoDetailsAddComment
				.findViewById(R.id.videoinfo_addcomment_text);
		mVideoinfo_addcomment_clear = (TextView) mVideoDetailsAddComment
				.findViewById(R.id.videoinfo_addcomment_clear);
		mVideoinfo_addcomment_send = (TextView) mVideoDetailsAddComment
				.findViewById(R.id.videoinfo_addcomment_send);
		mVideoinfo_addcomment_loading = (ProgressBar) mVideoDetailsAddComment
				.findViewById(R.id.videoinfo_addcomment_loading);
		mVideoDetailsView.findViewById(R.id.my_comment_header)
				.setOnClickListener(this);
		mVideoinfo_addcomment_send.setOnClickListener(this);
		mVideoinfo_addcomment_clear.setOnClickListener(this);

		mVideoinfo_addcomment_text.addTextChangedListener(new TextWatcher() {
			private void setSendButton(boolean isClickable) {
				if (isClickable) {
					mVideoinfo_addcomment_send.setTextColor(Color.WHITE);
					mVideoinfo_addcomment_send.setEnabled(true);
				} else {
					mVideoinfo_addcomment_send.setTextColor(Color.GRAY);
					mVideoinfo_addcomment_send.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Whitespace still counts as text here; onClick trims before checking the length.
				if (s.length() <= 0) {
					setSendButton(false);
				} else {
					setSendButton(true);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear view doubles as a length counter; with a limit of 140, 150 characters
				// show "150/140" in red.
				mVideoinfo_addcomment_clear.setText(s.length() + "/"
						+ word_limit_rerweet);
				if (s.length() > word_limit_rerweet) {
					mVideoinfo_addcomment_clear.setVisibility(View.VISIBLE);
					mVideoinfo_addcomment_clear.setTextColor(getResources()
							.getColor(R.color.general__color_red));
				} else {
					// Within the limit, the counter appears in grey only once the text wraps past
					// three lines; otherwise it is kept invisible so it still takes up its space.
					if (mVideoinfo_addcomment_text.getLineCount() > 3) {
						mVideoinfo_addcomment_clear.setVisibility(View.VISIBLE);
						mVideoinfo_addcomment_clear.setTextColor(getResources()
								.getColor(R.color.general__color_a2a2a2));
					} else {
						mVideoinfo_addcomment_clear.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
	}

	public void initOpenPlayerSDK() {
		WeakReference<Activity> activity = new WeakReference<Activity>(getActivity());
		basePlayerManager = new YoukuBasePlayerManager(activity.get()) {
			@Override
			public void setPadHorizontalLayout() {
			}

			@Override
			public void onSmallscreenListener() {
			}

			@Override
			public void onFullscreenListener() {
			}

			// addPlugins runs and youkuPlayer is stored before goPlay, because goPlay calls
			// methods on youkuPlayer.
			@Override
			public void onInitializationSuccess(YoukuPlayer player) {
				addPlugins();
				youkuPlayer = player;
				if (!NetWorkUtils.isNetworkConnected(getActivity())
						|| NetWorkUtils.isWifiConnected(getActivity())) {
					// 无网络或使用wifi时直接播放
					goPlay();
				}
			}
		};
		basePlayerManager.onCreate();
		mYoukuPlayerView = (YoukuPlayerView) mFragmentRootView
				.findViewById(R.id.full_holder);
		mCellura_tips_layout = (RelativeLayout) mFragmentRootView
				.findViewById(R.id.cellura_tips_layout);
		// On mobile data, automatic playback is skipped and a tip is shown; playback starts only
		// after the confirm button is tapped.
		if (NetWorkUtils.isNetworkConnected(getActivity())
				&& !NetWorkUtils.isWifiConnected(getActivity())) {
			// 使用移动网络
			mCellura_tips_layout.setVisibility(View.VISIBLE);
			mCellura_tips_layout.findViewById(R.id.confirm).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mCellura_tips_layout.setVisibility(View.INVISIBLE);
							goPlay();
						}
					});
		}
		mYoukuPlayerView.setSmallScreenLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
		mYoukuPlayerView.setFullScreenLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

		// initialize comes last, after both the small-screen and full-screen layout params are
		// set.
		mYoukuPlayerView.initialize(basePlayerManager);
	}

	/**
	 * Plays local_vid when isFromLocal is set, otherwise the online mVideoId.
	 */
	private void goPlay() {
		if (isFromLocal) {
			youkuPlayer.playLocalVideo(local_vid);
		} else {
			youkuPlayer.playVideo(mVideoId);// 在线视频
		}
	}

    public YoukuBasePlayerManager getBasePlayerManager() {
        return basePlayerManager;
    }

    /**
     * A single holder field is shared by all rows and reassigned on every getItemView call, so it
     * is only meaningful inside that call.
     */
    ViewHolder viewHolder;

	class ViewHolder {
		private SimpleDraweeView avatar;
		private TextView username;
		private TextView comment;
		private TextView create_at;
		private TextView reply;
	}

	/**
	 * Requests page mPageIndex with COUNT items; mPageIndex advances only in
	 * onFetchCommentDataDone after a successful page.
	 */
	private void fetchVideoComment() {
		YKWebStore.get().FetchVideoComment(mVideoId, mPageIndex, COUNT,
				new ApiWebQueryHandler<VideoComment>() {
					@Override
					public void onWebQueryError(String reason) {
						Logger.d("VideoDetailsView", "fetchVideoComment error: "
								+ reason);
						isLoadComment = false;
						onFetchCommentDataDone(null, false);
					}

					@Override
					public void onWebQueryOk(VideoComment videoComment,
							boolean hasmore) {
						Logger.d("VideoDetailsView", "fetchVideoComment ok");
						// Example: with a total of "75" and getPl() returning 30, 30 and 15, the
						// running count reaches 30, 60 and 75, so hasmore is true, true and then
						// false.
						mTotalComments = Integer.parseInt(videoComment
								.getTotal());
						mCurrentComments += videoComment.getPl();
						// The flag is cleared before onFetchCommentDataDone so that
						// onLoadSuccessUi sees this request as finished.
						isLoadComment = false;
						onFetchCommentDataDone(videoComment, mTotalComments > mCurrentComments);
					}
				});
	}

	private void fetchVideoInfo() {
		YKWebStore.get().FetchVideoInfo(mVideoId,
				new ApiWebQueryHandler<VideoInfo>() {
					@Override
					public void onWebQueryError(String reason) {
						isLoadInfo = false;
						onLoadFailedUi();
						Logger.d("VideoDetailsView", "onFetchVideoInfo error");
					}

					@Override
					public void onWebQueryOk(VideoInfo videoInfo, boolean hasmore) {
						Logger.d("VideoDetailsView", "onFetchVideoInfoOK ok");
						// The info is stored before the uploader is fetched, but isLoadInfo stays
						// true until fetchUploaderInfo answers, so the info chain counts as done
						// only after both requests.
						mVideoInfo = videoInfo;
						fetchUploaderInfo(mVideoInfo.getUserid());
					}
				});
	}

	private void onFetchCommentDataDone(VideoComment videoComment, boolean hasmore) {
		// The error path passes null and lands in the failure branch; mPageIndex is not advanced,
		// so a retry asks for the same page.
		if (videoComment != null && videoComment.getDatas() != null) {
			if (mVideoComments == null) {
				mVideoComments = videoComment;
			} else {
				// Later pages are appended to the first page's list, so item indexes keep server
				// order across pages.
				mVideoComments.getDatas().addAll(videoComment.getDatas());
			}
			mPageIndex++;
			isLoadCommentOK = true;
			onLoadSuccessUi();
		} else {
			onLoadFailedUi();
		}
		// Called on both paths so the adapter always leaves its loading state, with hasmore false
		// after an error.
		mVideoDetailsView.getAdapter().notifyLoadingDone(hasmore);
	}

	private void onLoadingdUi() {
		mLoadingView.setVisibility(View.VISIBLE);
		mEmptyView.setVisibility(View.GONE);
	}

	private void onLoadSuccessUi() {
		// The success path hides the views only when neither chain is running and both have
		// succeeded; whichever chain finishes first leaves the loading view up.
		if (!isLoadComment && !isLoadInfo && isLoadCommentOK && isLoadInfoOk) {
			mLoadingView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.GONE);
		}
	}
	
	private void onLoadFailedUi() {
		mLoadingView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.VISIBLE);
	}

	private void fetchUploaderInfo(final String uid) {
		YKWebStore.get().FetchUserInfo(uid, new ApiWebQueryHandler<OtherUserInfoBean>() {

			@Override
			public void onWebQueryError(String reason) {
				isLoadInfo = false;
				onLoadFailedUi();
			}

			@Override
			public void onWebQueryOk(OtherUserInfoBean otherUserInfoBean, boolean hasmore) {
				isLoadInfo = false;
				isLoadInfoOk = true;
				mUserInfo = otherUserInfoBean;
				// The header receives the stored video info together with the uploader just
				// loaded.
				mVideoDetailsView.updateHeader(mVideoInfo, otherUserInfoBean);
				onLoadSuccessUi();
			}
		});
	}

	private void onCommentAdd(String cid, String attach_text, boolean isReply) {
		// 打开软键盘
		openSoftInput();
		// Only the send button label depends on reply mode; sendCommend reads isReplyComment to
		// choose the request type.
		if (isReply) {
			mVideoinfo_addcomment_send.setText(R.string.details__comment_reply);
		} else {
			// 根据不同的情况重置发送文本
			mVideoinfo_addcomment_send.setText(R.string.details__comment_send);
		}
		// The text is replaced for every reply and whenever the mode switches. Opening a plain
		// comment twice keeps the draft, while opening one after a reply drops the quoted reply
		// text.
		if (isReply || isReplyComment != isReply) {
			mVideoinfo_addcomment_text.setText(attach_text);
			// Selection 0 places the cursor before the quoted text so the reply is typed in front
			// of it.
			mVideoinfo_addcomment_text.setSelection(0);
		}
		mReplyCid = cid;
		isReplyComment = isReply;
	}

	private void sendCommend(final String content, final Account account) {
		// The send button is swapped for the spinner at once, and every path below swaps it back.
		mVideoinfo_addcomment_loading.setVisibility(View.VISIBLE);
		mVideoinfo_addcomment_send.setVisibility(View.GONE);
		if (isReplyComment && mReplyCid == null) {
			PKUtils.showTips(R.string.details__comment_not_published_yet);
			mVideoinfo_addcomment_loading.setVisibility(View.GONE);
			mVideoinfo_addcomment_send.setVisibility(View.VISIBLE);
		} else {
			YKWebStore.get().SendVideoComment(mVideoId, isReplyComment,
					mReplyCid, content, new ApiWebQueryHandler<String>() {
						@Override
						public void onWebQueryError(String s) {
							mVideoinfo_addcomment_loading.setVisibility(View.GONE);
							mVideoinfo_addcomment_send.setVisibility(View.VISIBLE);
							Logger.d("VideoDetailsFragment",
									"sendCommend error:" + s);
							PKUtils.showTips(R.string.details__comment_add_failed);
						}

						@Override
						public void onWebQueryOk(String s, boolean hasmore) {
							
							Logger.d("VideoDetailsFragment", "sendCommend ok");
							mVideoinfo_addcomment_loading
									.setVisibility(View.GONE);
							mVideoinfo_addcomment_send
									.setVisibility(View.VISIBLE);
							// The header count is raised by one locally instead of reloading the
							// video info.
							if (mVideoInfo != null) {
								mVideoInfo.setTotal_comment(mVideoInfo
										.getTotal_comment() + 1);
								mVideoDetailsView.updateHeader(mVideoInfo, mUserInfo);
							}
							VideoComment.DatasEntity myComment = new VideoComment.DatasEntity();
							myComment.setUser_id(account.getUid());
							myComment.setUsername(account.getUsername());
							myComment.setPoster(account.getAccountDetail()
									.getProfile_image_url().getBig());
							myComment.setVideo_id(mVideoId);
							myComment.setContent(content);
							// Seconds since the epoch, matching the unit the list rows format.
							myComment.setCreate_at((int) (System
									.currentTimeMillis() / 1000L));
							if (mVideoComments != null) {
								// The list gets the new entry only if a page has loaded. The total
								// is then rewritten to the local list size, not the server total.
								mVideoComments.getDatas().add(0, myComment); // 本地加到列表最上面
								mVideoComments
										.setTotal(mVideoComments.getDatas().size() + "");
							}
							mVideoDetailsView.getAdapter().notifyItemsChanged();

							PKUtils.hideSoftKeyBoard(VideoDetailsFragment.this
									.getActivity());
							mVideoinfo_addcomment_text.setText("");
							mVideoinfo_addcomment.setVisibility(View.GONE);
							mVideoinfo_addcomment_inner.setVisibility(View.GONE);
							PKUtils.showTips(R.string.details__comment_add_success);
						}
					});
		}
	}
	
	private void deleteComment(){
		// The id is read at selected_position when the delete runs; an empty id shows a tip and
		// sends no request.
		final String delCommentId = mVideoComments.getDatas().get(selected_position).getId();
		if (TextUtils.isEmpty(delCommentId)) {
			PKUtils.showTips(R.string.details__comment_cannot_delete);
		}else {
			Logger.d("VideoDetailsFragment", "deleteComment: "
					+ mVideoComments.getDatas().get(selected_position).toString());
			//设置转圈圈
			progressDialog_del = PKUtils.getHoloProgressDialog(getActivity());
			progressDialog_del.setMessage(getActivity().getString(R.string.details__comment_deleting));
			// The dialog can be cancelled, but the request keeps going and both callbacks still
			// call dismiss.
			progressDialog_del.setCancelable(true);
			progressDialog_del.show();
			YKWebStore.get().DelectVideoComment(delCommentId, new ApiWebQueryHandler<String>(){

				@Override
				public void onWebQueryError(String reason) {
					progressDialog_del.dismiss();
					Logger.d("VideoDetailsFragment", "DelectVideoComment error:" + reason);
					PKUtils.showTips(R.string.details__comment_delet_fail);
				}

				@Override
				public void onWebQueryOk(String s, boolean hasmore) {
					Logger.d("VideoDetailsFragment", "DelectVideoComment ok:" + s);
					PKUtils.showTips(R.string.details__comment_delet_success);
					progressDialog_del.dismiss();
					if (mVideoInfo != null) {
						mVideoInfo.setTotal_comment(mVideoInfo
								.getTotal_comment() - 1);
						mVideoDetailsView.updateHeader(mVideoInfo, mUserInfo);
					}
					// Removes the first entry with the matching id; the break stops iteration
					// right after the removal, since going on through the for-each after remove
					// would throw ConcurrentModificationException.
					for(VideoComment.DatasEntity toDel : mVideoComments.getDatas()){
						if(delCommentId.equals(toDel.getId())){
							mVideoComments.getDatas().remove(toDel);
							break;
						}
					}
					// As with sending, the total is rewritten to the local list size.
					mVideoComments
					.setTotal(mVideoComments.getDatas().size() + "");
					mVideoDetailsView.getAdapter().notifyItemsChanged();
				}
			});
		}
	}

	/**
	 * Any open keyboard is hidden before being opened again. The inner input bar is then shown and
	 * the text field focused so typing goes into it.
	 */
	private void openSoftInput() {
		PKUtils.hideSoftKeyBoard(getActivity());
		PKUtils.openSoftInput(getActivity());
		mVideoinfo_addcomment_inner.setVisibility(View.VISIBLE);
		mVideoinfo_addcomment_text.requestFocus();
		mVideoinfo_addcomment_text.performClick();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.videoinfo_addcomment_clear:
			// Tapping the clear/counter view does nothing on empty text; otherwise clearing waits
			// for confirmation in a two-item menu.
			if (!TextUtils.isEmpty(mVideoinfo_addcomment_text.getText())) {
				CommonMenu menu = new CommonMenu(getContext());
				menu.addMenuItem(getResources().getString(
						R.string.details__comment_clean_word));
				menu.addMenuItem(getResources().getString(
						R.string.general__share__cancel));
				menu.setMenuListener(new CommonMenu.CommonMenuListener() {
					@Override
					public void onMenuItemClicked(int index) {
						switch (index) {
						case 0:
							mVideoinfo_addcomment_text.setText("");
							break;
						default:
							break;
						}
					}
				});
				menu.show();
			}
			break;
		case R.id.videoinfo_addcomment_send:
			// The length is checked after trimming, so leading and trailing spaces neither count
			// nor get sent.
			final String comment = mVideoinfo_addcomment_text.getText().toString().trim();
			// Comments of 300 characters or more are rejected here with a tip; shorter text goes
			// through WebQueryUtils, whose doQuery receives the Account used to build the local
			// copy.
			if (comment.length() >= 300) {
				PKUtils.showTips(R.string.details__comment_exceed_limit);
			} else {
				new WebQueryUtils(this.getActivity()) {
					@Override
					public void doQuery(Account account) {
						sendCommend(comment, account);
					}
				}.ansyQuery(true);
			}
			break;
		case R.id.my_comment_header:
			// The header tap enters plain-comment mode with a null cid and no prefill.
			new WebQueryUtils(getActivity()) {
				@Override
				public void doQuery(Account account) {
					onCommentAdd(null, null, false);
				}
			}.ansyQuery(true);
			break;
		}
	}
}
