/*
 * Runs a live-room screen that plays the room's stream, shows a chat list fed by a Socket.IO
 * connection, and lets a logged-in user send chat lines, free gifts and paid gifts. onCreate reads
 * the room id, xcid and token from the intent extras. With an xcid it calls loadRoomData at once;
 * otherwise loadUserData fetches the profile first and then calls it. RoomInfoCallback stores the
 * room fields, then either starts playback and opens the chat socket when the status equals
 * stateActive, or starts a timer that asks for the room info again every POLL_MILLIS. Socket
 * events arrive on the socket library's thread and are posted through handler to update the shared
 * chatItems list and labels. The gift window is rebuilt from giftItems and myCoins each time it
 * opens.
 */
package com.youku.paike.live;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.youku.analytics.Analytics;
import com.youku.framework.BaseVideoActivity;
import com.youku.framework.HttpRequestTask;
import com.youku.framework.ImageOptions;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.settings.ApiConfig;
import com.youku.paike.settings.ApiUrls;
import com.youku.paike.settings.JsonParser;
import com.youku.paike.users.UserSession;
import com.youku.paike.users.login.LoginHelper;
import com.youku.paike.videoinfo.FUVideoView;
import com.youku.paike.videoinfo.VideoViewCallback;
import com.youku.uplayer.playurl.ItemSeg;
import com.youku.uplayer.playurl.PlayData;
import com.youku.uplayer.playurl.PlayerUtils;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements SocketListener through onConnected and onSocketMessage, which HeartbeatTask calls
 * from its socket callbacks, and VideoViewCallback through the player's play-click and
 * hide/restore hooks. Most helpers are static and take the activity as a parameter. The nested
 * listener classes keep a reference to the activity and read or write its package-private fields
 * directly.
 */
public class ActivityLive extends BaseVideoActivity implements SocketListener,
		VideoViewCallback {

	/**
	 * Set to true by RoomInfoCallback once a room-info response has parsed.
	 */
	private boolean initialized = false;
	/**
	 * Upper bound on the chat text length, checked in sendChatMessage before the text is posted.
	 */
	private final int maxMessageLength = 300;

	/**
	 * -1 means no xcid is known yet. onCreate takes it from the extras and UserDataCallback from
	 * the profile. buildWalletUrl falls back to the session user id while it is -1.
	 */
	int userId = -1;
	/**
	 * Local coin balance. WalletCallback sets it, SendCallback lowers it after a paid gift
	 * succeeds, and sendGift compares gift prices against it before sending.
	 */
	int myCoins = 0;
	/**
	 * Cells per gift page. Grid adapters turn a page and position into a giftItems index as page *
	 * giftsPerPage + position.
	 */
	static int giftsPerPage = 4;
	/**
	 * Number of indicator dots read from giftContainer. refreshGiftPages caps pageTotal at 5,
	 * which keeps updatePageIndicator inside this array.
	 */
	private static int maxIndicatorCount = 5;

	/**
	 * The room counts as live only when the room-info status equals this value. Any other status
	 * starts polling.
	 */
	private final int stateActive = 1;
	private final int stateIdle = 0;

	int roomId;
	/**
	 * Joined with roomId as "roomId-videoIndex" to form the key under which the player's play data
	 * is stored and looked up.
	 */
	int videoIndex;
	int anchorId;
	int roomFlag;
	int streamStatus;
	int userLevel;

	long lastUpdateTime;
	String shareUrl;
	String coverUrl;
	/**
	 * URL of the last cover that finished loading. RoomInfoCallback downloads the cover again only
	 * when the room's cover URL differs from it.
	 */
	String coverUrlCache;
	String roomTitle;
	/**
	 * Sent in the join message. It comes from the extras and is replaced when the profile response
	 * carries a token.
	 */
	String token;

	/**
	 * Stream entries from the latest room info, rebuilt on each response. startPlayback plays the
	 * first one with a matching format and a non-empty URL.
	 */
	ArrayList<ShareClickListener> streams = new ArrayList<ShareClickListener>();
	/**
	 * Holds Gift objects. The adapters cast them back when reading.
	 */
	ArrayList<Object> giftItems = new ArrayList<Object>();

	HashMap<String, String> params = new HashMap<String, String>();
	/**
	 * Set by HeartbeatTask.start to the socket it has just created.
	 */
	private SocketIO socket = null;
	/**
	 * True between the socket's connect callback and a disconnect, error or stop.
	 */
	private boolean chatConnected = false;

	// 弹出框
	Dialog giftDialog;

	/**
	 * At most one running at a time. connectSocket makes a new one only when this is null or no
	 * longer running.
	 */
	HeartbeatTask heartbeatTask;

	/**
	 * True from GiftListCallback.onStart until its response arrives. While it is true,
	 * showGiftDialog shows the spinner instead of sending another request.
	 */
	boolean isLoadingGifts;
	boolean hasPlayed = false;

	// 礼物窗口
	List<View> pageViews;
	/**
	 * Rebuilt by updatePageIndicator. The dot of the current page is disabled and the others are
	 * enabled, and selectPage swaps these states when the page changes.
	 */
	ImageView[] indicatorDots;
	ViewPager giftPager;
	GiftPagerAdapter pagerAdapter;
	LinearLayout giftContainer;
	LinearLayout emptyView;
	ProgressBar loadingBar;

	/**
	 * Reused through restart() by the poll handler and by videoPlayClick. It stays null until
	 * loadRoomData runs, which is why MessageHandler checks it.
	 */
	HttpRequestTask roomInfoRequest;
	HttpRequestTask giftListRequest;
	/**
	 * Created in loadRoomData. refreshWallet calls setUrl on this instance, so loadRoomData must
	 * have run first.
	 */
	private HttpRequestTask walletRequest;

	TextView giftCountText;
	/**
	 * Number of gift pages currently built, from 0 up to 5.
	 */
	int pageTotal = 0;

	/**
	 * Number of gifts on the last page. After refreshGiftPages it lies between 1 and giftsPerPage.
	 */
	private int lastPageItems = 0;
	/**
	 * Absolute giftItems index of the last tapped gift, or -1 before any tap. The grid highlights
	 * the cell at this index.
	 */
	int selectedIndex = -1;

	/**
	 * Page whose indicator dot is disabled.
	 */
	public int currentPage;

	private boolean needsPlayRetry = false;

	/**
	 * Bound to the main looper, so runnables posted from the socket thread and from timer threads
	 * run on the UI thread.
	 */
	final Handler handler = new MessageHandler(this);
	/**
	 * A TimerTask can be scheduled only once, so RoomInfoCallback cancels this one and creates a
	 * fresh one before scheduling it on a new poll timer.
	 */
	TimerTask refreshTask = new RefreshTask(this);
	final TextWatcher inputWatcher = new InputWatcher(this);
	/**
	 * One shared listener for several views. ViewClickListener tells them apart by comparing view
	 * identity.
	 */
	final View.OnClickListener clickListener = new ViewClickListener(this);

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver loginReceiver;

	TextView sendButton;
	RelativeLayout messageBar;
	EditText messageInput;
	ListView messageList;
	MessageAdapter messageAdapter;
	TextView viewerCountText;
	TextView levelText;
	TextView nickText;
	ImageView coverImage;
	TextView titleText;
	TextView countText;

	private RelativeLayout inputPanel;
	View liveRootView;
	RotateImageView rotateGiftView;

	RelativeLayout menuAnchor;
	private ImageButton closeButton;
	private ImageView likeButton;

	private View topPanel;
	private View bottomPanel;

	/**
	 * Non-null while the room info is being polled. RoomInfoCallback starts a timer only when this
	 * is null, and cancelPolling sets it back to null.
	 */
	Timer pollTimer;
	/**
	 * Backing list of the chat adapter. handleChatMessage caps it at 1000 entries, and entries are
	 * added only through runnables posted to the main thread.
	 */
	List<ChatMessage> chatItems = new ArrayList<ChatMessage>();

	/**
	 * Called by LayoutListener when the keyboard appears. The send button replaces the message
	 * bar, and the clear menu anchor appears only when the input already spans two or more lines.
	 */
	static void showInputMode(ActivityLive live) {
		live.messageBar.setVisibility(View.GONE);
		live.sendButton.setVisibility(View.VISIBLE);
		if (live.messageInput.getLineCount() >= 2) {
			live.menuAnchor.setVisibility(View.VISIBLE);
		}
		// Reselects the last visible row so the list keeps showing the same messages after the
		// keyboard shrinks it.
		int lastVisiblePosition = live.messageList.getLastVisiblePosition();
		live.messageList.setSelection(lastVisiblePosition);
	}

	/**
	 * Reverses showInputMode when the keyboard closes. The menu anchor is always hidden here.
	 */
	static void hideInputMode(ActivityLive live) {
		live.messageBar.setVisibility(View.VISIBLE);
		live.sendButton.setVisibility(View.GONE);
		live.menuAnchor.setVisibility(View.GONE);
	}

	static void requireLogin(ActivityLive live) {
		if (!UserSession.isLoggedIn()) {
			LoginHelper.showLogin(live);
		}
	}

	/**
	 * Checks run in a fixed order: blank or whitespace-only text shows the empty hint, then a
	 * missing network shows its hint, then text over 300 characters shows the too-long hint. Only
	 * if all three pass is the message posted. The list is not appended here; chat rows appear
	 * only through socket events handled by handleChatMessage.
	 */
	static void sendChatMessage(ActivityLive live) {
		String message = live.messageInput.getText().toString();
		if (message != null && message.trim().length() != 0) {
			if (!Youku.isNetworkReady) {
				Youku.showToast(live.getString(R.string.network_not_ready));
			} else if (message.length() > live.maxMessageLength) {
				Youku.showToast(live.getString(R.string.live_message_too_long));
			} else {
				String url = ApiConfig.baseUrl + "v1/live/message/@send";
				String xcid = "xcid=" + live.userId;
				String anchor = "&anchor_id=" + live.anchorId;
				String room = "&room_id=" + live.roomId;
				String content = "&content=" + URLEncoder.encode(message);
				// Cost 0 tells SendCallback to leave the coin balance unchanged.
				live.sendPost(url, xcid + anchor + room + content + "&sign=", 0);
				// Clears the input and hides the keyboard, which ends input mode through
				// LayoutListener, then scrolls to the newest message.
				live.messageInput.setText(null);
				((InputMethodManager) live
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(live.getCurrentFocus()
								.getWindowToken(), 0);
				live.messageList.setSelection(live.messageAdapter.getCount() - 1);
			}
		} else {
			Youku.showToast(R.string.live_message_empty);
		}
	}

	/**
	 * Opens the context menu only when there is text to clear. onCreateContextMenu fills in the
	 * entries.
	 */
	static void showInputMenu(ActivityLive live) {
		if (!TextUtils.isEmpty(live.messageInput.getText())) {
			live.openContextMenu(live.menuAnchor);
		}
	}

	/**
	 * Fire-and-forget with a count of 1. The gift animation restarts at once, whatever the server
	 * answers, and FreeGiftCallback only shows error hints.
	 */
	static void sendFreeGift(ActivityLive live) {
		String url = ApiConfig.baseUrl + "v1/live/free/gift/@send";
		String xcid = "xcid=" + live.userId;
		String target = "&target_xcid=" + live.anchorId;
		String data = xcid + "&count=1" + target + "&sign=";
		new HttpRequestTask(url, data, new FreeGiftCallback(live)).execute();
		live.rotateGiftView.invalidate();
		live.rotateGiftView.restartAnimation();
	}

	/**
	 * Shows the login screen instead if no one is logged in. Otherwise it inflates a new panel on
	 * every call and dismisses any visible one first. The activity's giftContainer, emptyView,
	 * loadingBar, giftCountText, giftPager, pageViews and pagerAdapter fields are overwritten to
	 * point at the new panel, so later refreshes and callbacks update the newest window.
	 */
	static void showGiftDialog(ActivityLive live) {
		if (!UserSession.isLoggedIn()) {
			LoginHelper.showLogin(live);
		} else {
			if (live.giftDialog != null && live.giftDialog.isShowing()) {
				live.giftDialog.dismiss();
			}
			View view = View.inflate(live, R.layout.live_gift_panel, null);
			live.giftContainer = (LinearLayout) view.findViewById(R.id.live_gift_indicator);
			live.emptyView = (LinearLayout) view.findViewById(R.id.live_gift_empty);
			live.loadingBar = (ProgressBar) view.findViewById(R.id.live_gift_loading);
			live.giftCountText = (TextView) view.findViewById(R.id.live_gift_credit);
			((TextView) view.findViewById(R.id.live_gift_charge))
					.setOnClickListener(new ChargeClickListener(live));
			live.giftPager = (ViewPager) view.findViewById(R.id.live_gift_pager);
			live.pageViews = new ArrayList<View>();
			live.pagerAdapter = new GiftPagerAdapter(live, live.pageViews);
			live.giftPager.setAdapter(live.pagerAdapter);
			live.giftPager.setCurrentItem(0);
			live.giftPager.setOnPageChangeListener(new GiftPageChangeListener(live));
			// Three cases. If no gifts are held and none are loading, the spinner shows and the
			// list request is started, or restarted if it exists. If a load is running, only the
			// spinner shows and GiftListCallback lays out the pages when the window is visible.
			// Otherwise the pages are laid out at once.
			if (live.giftItems.size() <= 0 && !live.isLoadingGifts) {
				live.loadingBar.setVisibility(View.VISIBLE);
				live.giftContainer.setVisibility(View.GONE);
				live.giftPager.setVisibility(View.GONE);
				if (live.giftListRequest == null) {
					live.giftListRequest = new HttpRequestTask(ApiConfig.baseUrl
							+ "v1/live/pay/gift/list", new GiftListCallback(live));
					live.giftListRequest.execute();
				} else {
					live.giftListRequest.restart();
				}
			} else if (live.isLoadingGifts) {
				live.loadingBar.setVisibility(View.VISIBLE);
				live.giftContainer.setVisibility(View.GONE);
				live.giftPager.setVisibility(View.GONE);
			} else {
				live.loadingBar.setVisibility(View.GONE);
				live.refreshGiftPages();
			}
			// Created after the content is prepared. The window is then docked at the bottom at
			// full width, with height set by the content.
			live.giftDialog = new Dialog(live, R.style.live_gift_dialog);
			live.giftDialog.setContentView(view);
			view.setFocusableInTouchMode(true);
			// The panel root takes focus in touch mode so GiftDialogKeyListener receives the back
			// key.
			view.setOnKeyListener(new GiftDialogKeyListener(live));
			Window window = live.giftDialog.getWindow();
			WindowManager.LayoutParams attributes = window.getAttributes();
			window.setGravity(Gravity.BOTTOM);
			attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
			attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(attributes);
			live.giftDialog.show();
		}
	}

	/**
	 * Called from HeartbeatTask.onConnect on the socket thread. It sends the join message holding
	 * token, uid and roomid.
	 */
	@Override
	public final void onConnected() {
		String json = buildSocketJson();
		heartbeatTask.send(json);
	}

	/**
	 * Runs on the socket library's thread. Chat, enter, horn and gift events become chat rows,
	 * usercount and levelMsg update labels, and any change to the chat list or these labels is
	 * posted to handler. "result" and unknown events are ignored.
	 */
	@Override
	public final void onSocketMessage(String event, JSONObject json) {
		if (event.equals("result")) {
			// results need no handling
		} else if (event.equals("chatMessage") || event.equals("enterMessage")
				|| event.equals("hornMessage")) {
			handler.post(new MessageRunnable(this, json, event));
		} else if (event.equals("sendGift")) {
			handler.post(new MessageRunnable(this, json, event));
		} else if (event.equals("usercount")) {
			int usercount = JsonParser.getInt(json, "usercount");
			handler.post(new UserCountUpdate(this, usercount));
		} else if (event.equals("levelMsg")) {
			JSONObject body = JsonParser.getJsonObject(json, "body");
			int level = JsonParser.getInt(body, "level");
			handler.post(new LevelUpdate(this, level));
		} else if (event.equals("flashinfo")) {
			JSONObject body = JsonParser.getJsonObject(json, "body");
			String msg = JsonParser.getString(body, "msg");
			// Only the "stop" flash message is acted on. It shows the finished hint and stops the
			// player if one exists.
			if (msg.equals("stop")) {
				Youku.showToast(R.string.status_finished);
				if (videoview != null) {
					videoview.stopPlayback();
				}
			}
		} else if (event.equals("kick")) {
			// A kick concerns this screen only when the target user id equals this user's xcid.
			// The dialog is shown on the main thread.
			int targetUser = JsonParser.getInt(json, "targetuserid");
			if (targetUser == userId) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						showKickedDialog();
					}
				});
			}
		}
	}

	/**
	 * The cost goes to SendCallback, which subtracts it from myCoins only when the request
	 * succeeds.
	 */
	final void sendPost(String url, String data, int cost) {
		new HttpRequestTask(url, data, new SendCallback(this, cost)).execute();
	}

	// 增加礼物分页
	private View createGiftPage(int grids, int pageIndex) {

		LayoutInflater inflater = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		View giftsLayout = inflater.inflate(R.layout.panel_gift_grid, null);

		GridView subGrid = (GridView) giftsLayout.findViewById(R.id.subGrid);
		subGrid.setAdapter(new GiftGridAdapter(this, this, grids, pageIndex,
				subGrid));

		// GridTouchListener consumes move events so a swipe pages the ViewPager instead of
		// scrolling the grid.
		subGrid.setOnTouchListener(new GridTouchListener(this));
		subGrid.setOnItemClickListener(new GiftItemClickListener(this));

		return giftsLayout;
	}

	// Formats the time since the given epoch seconds as "hh : mm : ss"
	static String formatElapsed(long seconds) {
		Date date = new Date(seconds * 1000L);
		long elapsed = new Date().getTime() - date.getTime();
		long hours = elapsed / 3600000L;
		long rest = elapsed % 3600000L;
		long minutes = rest / 60000L;
		long secs = rest % 60000L / 1000L;
		StringBuilder builder = new StringBuilder();
		if (hours > 0L) {
			if (hours < 10L) {
				builder.append("0").append(String.valueOf(hours));
			} else {
				builder.append(String.valueOf(hours));
			}
			builder.append(" : ");
		}
		if (minutes > 0L) {
			if (minutes < 10L) {
				builder.append("0").append(String.valueOf(minutes));
			} else {
				builder.append(String.valueOf(minutes));
			}
			builder.append(" : ");
		} else {
			builder.append("00 : ");
		}
		if (secs > 0L) {
			if (secs < 10L) {
				builder.append("0").append(String.valueOf(secs));
			} else {
				builder.append(String.valueOf(secs));
			}
		} else {
			builder.append("00");
		}
		return builder.toString();
	}

	/**
	 * Expects giftContainer to hold at least maxIndicatorCount ImageView children and pageTotal to
	 * be no more than 5. With a single page every dot is hidden and currentPage is left unchanged.
	 */
	private void updatePageIndicator(int pageTotal) {

		indicatorDots = new ImageView[maxIndicatorCount];

		if (pageTotal == 1) {
			for (int i = 0; i < maxIndicatorCount; i++) {
				indicatorDots[i] = (ImageView) giftContainer.getChildAt(i);
				indicatorDots[i].setVisibility(View.GONE);
			}
		} else {
			// Each dot of an existing page is enabled and tagged with its page index. Dots past
			// pageTotal are hidden, and the first page is marked current by disabling its dot.
			for (int i = 0; i < pageTotal; i++) {
				indicatorDots[i] = (ImageView) giftContainer.getChildAt(i);
				indicatorDots[i].setEnabled(true);

				indicatorDots[i].setTag(Integer.valueOf(i));
			}

			for (int i = pageTotal; i < maxIndicatorCount; i++) {
				indicatorDots[i] = (ImageView) giftContainer.getChildAt(i);
				indicatorDots[i].setVisibility(View.GONE);
			}

			currentPage = 0;
			indicatorDots[currentPage].setEnabled(false);
		}
	}

	/**
	 * Shared by chat, paid-gift and free-gift replies. An empty response does nothing. Error 40081
	 * shows the too-often hint, 40084 the unavailable hint, and any other value shows nothing.
	 * Unparsable JSON is only logged.
	 */
	static void handleGiftResult(HttpRequestTask task) {
		String result = task.getResponse();
		boolean empty = TextUtils.isEmpty(result);
		try {
			if (!empty) {
				switch (JsonParser.getInt(new JSONObject(result), "error")) {
				case 40081:
					Youku.showToast(R.string.live_gift_too_often);
					break;
				case 40084:
					Youku.showToast(R.string.live_gift_unavailable);
					break;
				default:
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The price check uses the locally known balance. A gift priced above myCoins is refused
	 * without asking the server, and an allowed gift is posted with its price as the cost.
	 */
	static void sendGift(ActivityLive live, Gift gift) {
		if (!Youku.isNetworkReady) {
			Youku.showToast(live.getString(R.string.network_not_ready));
		} else {
			int price = gift.getPrice();
			if (price > live.myCoins) {
				Youku.showToast(live.getString(R.string.live_coins_not_enough));
			} else {
				int giftId = gift.getId();
				String url = ApiConfig.baseUrl + "v1/live/gift/@send";
				String xcid = "xcid=" + live.userId;
				String room = "&room_id=" + live.roomId;
				String giftParam = "&gift_id=" + giftId;
				live.sendPost(url, xcid + room + giftParam + "&count=1&sign=", price);
			}
		}
	}

	/**
	 * Maps the event to a row type: 1 enter, 2 chat, 3 gift, 4 horn. An unknown event keeps type
	 * 0, which MessageAdapter words like a chat line. A parse failure part way through is only
	 * logged, and the half-filled message is still added.
	 */
	static void handleChatMessage(ActivityLive live, JSONObject json, String event) {
		ChatMessage message = new ChatMessage();
		if (event.equals("chatMessage")) {
			message.setType(2);
		} else if (event.equals("sendGift")) {
			message.setType(3);
		} else if (event.equals("enterMessage")) {
			message.setType(1);
		} else if (event.equals("hornMessage")) {
			message.setType(4);
		}
		try {
			message.setTargetUserId(JsonParser.getInt(json, "targetuserid"));
			message.setRoomId(JsonParser.getInt(json, "roomid"));
			JSONObject body = JsonParser.getJsonObject(json, "body");
			message.setMessage(JsonParser.getString(body, "msg"));
			message.setOriginUserId(JsonParser.getInt(body, "originUserId"));
			message.setOriginUser(JsonParser.getString(body, "originuser"));
			message.setCreateDate(JsonParser.getString(body, "createdate"));
			message.setTargetUser(JsonParser.getString(body, "targetuser"));
			// The display time is taken from the same createdate field as the create date.
			message.setDisplayTime(JsonParser.getString(body, "createdate"));
			if (body.has("giftId")) {
				message.setGiftId(JsonParser.getString(body, "giftId"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		live.chatItems.add(message);
		// keep at most 1000 messages in the list
		if (live.chatItems.size() > 1000) {
			live.chatItems.remove(0);
		}
		// Must run on the main thread because the adapter reads chatItems while drawing.
		live.messageAdapter.notifyDataSetChanged();
	}

	static void emptyCallback() {
	}

	// 加礼物页面
	private void addGiftPages(int pageTotal) {
		for (int i = 0; i < pageTotal; i++) {
			pageViews.add(createGiftPage(giftsPerPage, i));
		}
	}

	/**
	 * Sets text color, clickability and enabled state together, so a disabled button also looks
	 * grey.
	 */
	static void setSendEnabled(ActivityLive live, boolean enabled) {
		if (enabled) {
			live.sendButton.setTextColor(Color.WHITE);
			live.sendButton.setClickable(true);
			live.sendButton.setEnabled(true);
		} else {
			live.sendButton.setTextColor(Color.GRAY);
			live.sendButton.setEnabled(false);
			live.sendButton.setClickable(false);
		}
	}

	/**
	 * Needs a known userId. It starts the room-info, gift-list and wallet requests in parallel,
	 * and they may finish in any order. Each call makes new task objects, so a second call after
	 * login replaces the earlier ones.
	 */
	final void loadRoomData() {
		String url = ApiUrls.roomInfoUrl(roomId, userId);
		roomInfoRequest = new HttpRequestTask(url, new RoomInfoCallback(this));
		roomInfoRequest.execute();

		url = ApiConfig.baseUrl + "v1/live/pay/gift/list";
		giftListRequest = new HttpRequestTask(url, new GiftListCallback(this));
		giftListRequest.execute();

		url = buildWalletUrl();

		walletRequest = new HttpRequestTask(url, new WalletCallback(this));
		walletRequest.execute();
	}

	final void loadUserData() {
		// This local shadows the userId field. The profile lookup uses the session's user id, not
		// the xcid.
		String userId = UserSession.getUserId();
		String url = ApiUrls.userInfoUrl(userId);
		new HttpRequestTask(url, new UserDataCallback(this)).execute();
	}

	/**
	 * uid and roomid are sent as strings. If building the object throws, an empty string is
	 * returned and sent as the join payload.
	 */
	private String buildSocketJson() {
		String json;
		try {
			JSONObject joinObj = new JSONObject();
			joinObj.put("token", token);
			joinObj.put("uid", String.valueOf(userId));
			joinObj.put("roomid", String.valueOf(roomId));

			json = joinObj.toString();
		} catch (Exception e) {
			e.printStackTrace();
			json = "";
		}
		return json;
	}

	/**
	 * Keeps one live connection. Room-info responses that arrive while a task is running do not
	 * reconnect, but after an error stops the task, the next live response opens a new one.
	 */
	static void connectSocket(ActivityLive live, String url) {
		if (live.heartbeatTask == null || !live.heartbeatTask.isRunning()) {
			live.heartbeatTask = new HeartbeatTask(live, url);
			live.heartbeatTask.start();
		}
	}

	/**
	 * The URL is rebuilt because userId may have changed since the wallet request was first made,
	 * for example after a login.
	 */
	final void refreshWallet() {
		String myUrl = buildWalletUrl();
		walletRequest.setUrl(myUrl);
		walletRequest.restart();
	}

	/**
	 * Prefers the xcid. While it is -1 the session user id is used.
	 */
	private String buildWalletUrl() {
		String url;

		if (userId != -1)
			url = ApiUrls.walletUrl(String.valueOf(userId));
		else
			url = ApiUrls.walletUrl(UserSession.getUserId());
		return url;
	}

	/**
	 * cancel stops further runs, purge drops the cancelled tasks, and clearing the field lets
	 * RoomInfoCallback start a new poll timer later.
	 */
	final void cancelPolling() {
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer.purge();
			pollTimer = null;
		}
	}

	/**
	 * Ignores pages outside 0 to pageTotal - 1 and the page already current. Otherwise the new
	 * page's dot is disabled and the old one's re-enabled.
	 */
	static void selectPage(ActivityLive live, int page) {
		if (page >= 0 && page <= live.pageTotal - 1 && live.currentPage != page) {
			live.indicatorDots[page].setEnabled(false);
			live.indicatorDots[live.currentPage].setEnabled(true);
			live.currentPage = page;
		}
	}

	/**
	 * Rebuilds every page view from giftItems and shows the balance. If the panel views were never
	 * inflated, the NullPointerException is printed and the refresh is skipped.
	 */
	final void refreshGiftPages() {

		try {
			String default_text = getResources().getString(R.string.my_credit);
			this.giftCountText.setText(default_text + " "
					+ String.valueOf(myCoins));

			if (giftItems.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
				giftContainer.setVisibility(View.GONE);
				giftPager.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.GONE);
				giftContainer.setVisibility(View.VISIBLE);
				giftPager.setVisibility(View.VISIBLE);
				pageViews.clear();

				int totalGift = giftItems.size();
				// With 20 or more gifts there are 5 full pages, so only the first 20 gifts are
				// laid out.
				if (totalGift >= 20) {

					this.pageTotal = 5;
					this.lastPageItems = giftsPerPage;

				} else {
					// For example, 10 gifts give 10 / 4 + 1 = 3 pages with 2 gifts on the last. 8
					// gifts first give 3 pages with 0 left over, which becomes 2 pages with 4 on
					// the last.
					this.pageTotal = totalGift / giftsPerPage + 1;
					this.lastPageItems = totalGift % giftsPerPage;

					if (this.lastPageItems == 0) {
						this.pageTotal--;
						this.lastPageItems = giftsPerPage;
					}
				}

				// lastPageItems is never 0 at this point, so the else branch runs. For 10 gifts it
				// makes two full pages through addGiftPages(2), then a third page with 2 cells.
				if (this.lastPageItems == 0) {
					addGiftPages(this.pageTotal);
				} else {
					addGiftPages(this.pageTotal - 1);

					pageViews.add(createGiftPage(this.lastPageItems,
							(this.pageTotal - 1)));
				}

				updatePageIndicator(this.pageTotal);
				// GiftPagerAdapter returns POSITION_NONE for every page, so the ViewPager drops
				// and re-instantiates all pages.
				this.pagerAdapter.notifyDataChanged();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Not cancelable, so only OK dismisses it, and KickDialogListener then finishes the activity.
	 */
	final void showKickedDialog() {

		Resources res = getResources();
		new AlertDialog.Builder(this)
				.setTitle(res.getString(R.string.dialog_warning))
				.setMessage(res.getString(R.string.message_kicked))
				.setPositiveButton(res.getString(R.string.dialog_ok),
						new KickDialogListener(this)).setCancelable(false).show();
	}

	/**
	 * CoverLoadListener records the URL once loading completes, so the next room info does not
	 * download the same cover again.
	 */
	static void loadCover(ActivityLive live) {
		ImageLoader.getInstance().displayImage(live.coverUrl, live.coverImage,
				ImageOptions.getDefault(), new CoverLoadListener(live));
	}

	/**
	 * If the app's canPlayLive flag is off, the player shows its not-supported view. Otherwise the
	 * title, type 3 and the "roomId-videoIndex" id are set on the player.
	 */
	static void startPlayback(ActivityLive live) {
		if (!Youku.canPlayLive) {
			live.videoview.showNotSupported();
		} else {
			live.videoview.setTitleString(live.roomTitle);
			live.videoview.setVideoType(3);
			live.videoview.setVideoId(live.roomId + "-" + live.videoIndex);
			// Play data is registered only when none exists for this id. The first stream with the
			// wanted format and a non-empty URL becomes a single segment. Because this branch runs
			// only when canPlayLive is true, the wanted format is "flv". If no stream matches,
			// nothing is started.
			if (!PlayerUtils.hasPlayUrl(live.roomId + "-" + live.videoIndex)) {
				Iterator<ShareClickListener> iterator = live.streams.iterator();
				ShareClickListener stream;
				do {
					if (!iterator.hasNext()) {
						return;
					}
					stream = iterator.next();
				} while (!TextUtils.equals(stream.getFormat(),
						Youku.canPlayLive ? "flv" : "ts")
						|| TextUtils.isEmpty(stream.getUrl()));
				PlayData data = new PlayData();
				data.addSeg(new ItemSeg("1", "", "", stream.getUrl()));
				data.setVid(live.roomId + "-" + live.videoIndex);
				data.setTimestamp(System.currentTimeMillis());
				PlayerUtils.addPlayData(data);
				// Starts playback only when it is not already running, so repeated room-info polls
				// do not restart the stream.
				if (!live.videoview.isPlaying()) {
					live.videoview.startPlay();
				}
				return;
			}
			if (!live.videoview.isPlaying()) {
				live.videoview.startPlay();
			}
		}
	}

	static boolean markPlayed(ActivityLive live) {
		live.hasPlayed = true;
		return true;
	}

	@Override
	public void initView() {

		messageInput = (EditText) findViewById(R.id.messageInput);
		// Caps input at 30 characters. InputWatcher shows the count against this limit.
		messageInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				30) });
		messageBar = (RelativeLayout) findViewById(R.id.messageBar);
		this.inputPanel = (RelativeLayout) findViewById(R.id.inputPanel);

		sendButton = (TextView) findViewById(R.id.sendButton);
		liveRootView = (RelativeLayout) findViewById(R.id.live_root);

		menuAnchor = (RelativeLayout) findViewById(R.id.menuAnchor);
		// menuAnchor is both the context-menu host and a click target. A click opens the menu only
		// when the input has text.
		registerForContextMenu(menuAnchor);
		menuAnchor.setOnClickListener(clickListener);

		countText = (TextView) findViewById(R.id.messageCount);
		closeButton = (ImageButton) findViewById(R.id.btn_bar_close);

		messageList = (ListView) findViewById(R.id.messages);
		messageAdapter = new MessageAdapter(this);
		messageList.setAdapter(messageAdapter);

		coverImage = (ImageView) findViewById(R.id.liveCover);
		titleText = (TextView) findViewById(R.id.liveTitle);
		levelText = (TextView) findViewById(R.id.levelNumber);
		// Shows userLevel, which stays 0 until UserDataCallback or a levelMsg event sets it.
		levelText.setText("LV." + String.valueOf(userLevel));
		viewerCountText = (TextView) findViewById(R.id.viewerCount);
		nickText = (TextView) findViewById(R.id.liveNick);

		rotateGiftView = (RotateImageView) findViewById(R.id.rotate_gift);
		// The free-gift view starts its animation but stays disabled. ViewClickListener sends a
		// free gift only while the view is enabled.
		rotateGiftView.restartAnimation();
		rotateGiftView.setEnabled(false);

		likeButton = (ImageView) findViewById(R.id.likeButton);

		// Must come before the videoview field is used below and in the callbacks.
		this.setVideoView((FUVideoView) findViewById(R.id.videoview));
		videoview.setLiveType("live");

		topPanel = findViewById(R.id.topPanel);
		bottomPanel = findViewById(R.id.bottomPanel);

		messageInput.setOnClickListener(clickListener);
		sendButton.setOnClickListener(clickListener);
		likeButton.setOnClickListener(clickListener);

		messageInput.addTextChangedListener(inputWatcher);

		// LayoutListener watches the root's height to detect when the soft keyboard opens and
		// closes.
		liveRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new LayoutListener(this));

		rotateGiftView.setDrawListener(new DrawListener(this));
		rotateGiftView.setOnClickListener(clickListener);

		if (!Youku.isNetworkReady) {
			Youku.showToast(getString(R.string.network_not_ready));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 支付页面返回处理
		if (resultCode == 3) {
			if ("9000".equals(data.getStringExtra("charge_confirm_result_key"))) {
				if (!Youku.isNetworkReady) {
					Youku.showToast(getString(R.string.network_not_ready));
				}
				refreshWallet();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// In full screen, back first leaves full screen through the player's control 1 and does
		// not close the screen.
		if (videoview.isFullscreen()) {
			videoview.clickControl(1);
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Lays out the full-screen player again after rotation. Without full screen, nothing
		// beyond the default handling happens.
		if (videoview.isFullscreen()) {
			videoview.layoutFullscreen();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Item 10 clears the input. Item 9 and any other item fall through to the default
		// handling.
		case 10: // Clear all
			messageInput.setText("");
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout, extras and login receiver are set up before super.onCreate runs.
		setContentView(R.layout.activity_live);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		Bundle data = getIntent().getExtras();
		roomId = data.getInt("roomid");
		userId = data.getInt("xcid", -1);
		token = data.getString("token");

		loginReceiver = new LoginReceiver(this);
		IntentFilter filter = new IntentFilter();
		// Login success arrives as this broadcast action and is handled by LoginReceiver.
		filter.addAction("com_youku_paike_login_success_receiver");
		registerReceiver(loginReceiver, filter);

		super.onCreate(savedInstanceState);

		// With an xcid the room data loads at once. Without one, the profile is fetched first, and
		// its callback loads the room data.
		if (userId != -1) {
			loadRoomData();
		} else {
			loadUserData();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Clearing first keeps the entries from being added twice when the menu is opened again.
		menu.clear();
		switch (v.getId()) {
		case R.id.menuAnchor:
			menu.add(0, 10, 0, R.string.clear_all);
			menu.add(0, 9, 0, R.string.close);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(loginReceiver);

		// Stops the poll timer and then the socket with its heartbeat timer, so no timer or socket
		// callback keeps running after the screen is gone.
		cancelPolling();
		if (heartbeatTask != null) {
			heartbeatTask.stop();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// In full screen, volume keys go to the player and are reported as handled.
		if (videoview.isFullscreen()
				&& (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
			videoview.onVolumeKey(keyCode);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onPause() {
		super.onPause();

		Analytics.trackPageEnd(this, UserSession.getUserId());
	}

	@Override
	protected void onResume() {
		super.onResume();

		Analytics.trackPageStart(this, "stardream-room", UserSession.getUserId());

		// Logged-out users get TYPE_NULL input, so the keyboard does not open when the field is
		// tapped and the click asks for login instead.
		if (!UserSession.isLoggedIn()) {
			messageInput.setInputType(InputType.TYPE_NULL);
		} else {
			messageInput.setInputType(InputType.TYPE_CLASS_TEXT);
		}
	}

	/**
	 * Returning true lets playback go ahead when play data exists. Otherwise it returns false and,
	 * if the network is up and the screen is resumed, requests the room info again.
	 * RoomInfoCallback then registers the play data and starts playback.
	 */
	@Override
	public boolean videoPlayClick() {
		if (!PlayerUtils.hasPlayUrl(roomId + "-" + videoIndex)) {
			needsPlayRetry = false;

			if (!Youku.isNetworkReady) {
				Youku.showToast(getString(R.string.network_not_ready));
			} else {
				if (isOnResume) {
					roomInfoRequest.restart();
				}
			}
			return false;
		}
		return true;
	}

	@Override
	public void videoHideView() {
		// Hides the overlay panels and closes the gift window while the player hides the other
		// views.
		topPanel.setVisibility(View.GONE);
		bottomPanel.setVisibility(View.GONE);

		if (giftDialog != null)
			giftDialog.dismiss();

		super.videoHideView();
	}

	@Override
	public void videoRestoreView() {
		topPanel.setVisibility(View.VISIBLE);
		bottomPanel.setVisibility(View.VISIBLE);
		super.videoRestoreView();

	}


	/**
	 * Message code that makes MessageHandler restart the room-info request.
	 */
	static final int MSG_REFRESH_ROOM = 1;
	/** While the room is not live, the room info is requested again at this interval. */
	static final long POLL_MILLIS = 30000L;
	/** Heartbeat interval of the chat connection. */
	static final long HEARTBEAT_MILLIS = 25000L;

	/** One live stream: its format (flv, ts) and URL. */
	static class ShareClickListener {
		private final String mFormat;
		private final String mUrl;

		ShareClickListener(String format, String url) {
			mFormat = format;
			mUrl = url;
		}

		String getFormat() {
			return mFormat;
		}

		String getUrl() {
			return mUrl;
		}
	}

	/** One gift. */
	static class Gift {
		private final int mId;
		private final String mName;
		private final int mPrice;

		Gift(int id, String name, int price) {
			mId = id;
			mName = name;
			mPrice = price;
		}

		int getId() {
			return mId;
		}

		String getName() {
			return mName;
		}

		/**
		 * Compared with myCoins by sendGift and passed as the cost to SendCallback.
		 */
		int getPrice() {
			return mPrice;
		}
	}

	/** One chat list entry: type 1 enter, 2 chat, 3 gift, 4 horn. */
	static class ChatMessage {
		/**
		 * Picks the row wording in MessageAdapter. Any value other than 1, 3 or 4, including the
		 * default 0, is worded as a chat line.
		 */
		private int mType;
		private int mRoomId;
		private int mTargetUserId;
		private int mOriginUserId;
		private String mMessage;
		private String mOriginUser;
		private String mTargetUser;
		private String mCreateDate;
		private String mDisplayTime;
		private String mGiftId;

		void setType(int type) {
			mType = type;
		}

		int getType() {
			return mType;
		}

		void setRoomId(int roomId) {
			mRoomId = roomId;
		}

		void setTargetUserId(int targetUserId) {
			mTargetUserId = targetUserId;
		}

		void setOriginUserId(int originUserId) {
			mOriginUserId = originUserId;
		}

		void setMessage(String message) {
			mMessage = message;
		}

		String getMessage() {
			return mMessage;
		}

		void setOriginUser(String originUser) {
			mOriginUser = originUser;
		}

		String getOriginUser() {
			return mOriginUser;
		}

		void setTargetUser(String targetUser) {
			mTargetUser = targetUser;
		}

		String getTargetUser() {
			return mTargetUser;
		}

		void setCreateDate(String createDate) {
			mCreateDate = createDate;
		}

		void setDisplayTime(String displayTime) {
			mDisplayTime = displayTime;
		}

		void setGiftId(String giftId) {
			mGiftId = giftId;
		}
	}

	/** Chat list: one text row per entry, worded by its type (who said what, who entered, etc.). */
	static class MessageAdapter extends BaseAdapter {
		private final ActivityLive mActivity;

		MessageAdapter(ActivityLive activity) {
			mActivity = activity;
		}

		@Override
		public int getCount() {
			return mActivity.chatItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mActivity.chatItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView only when it is a TextView. A null origin or target user shows as an
		 * empty name, and chat and horn rows show the message text as received.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView row = convertView instanceof TextView ? (TextView) convertView
					: new TextView(mActivity);
			row.setPadding(16, 8, 16, 8);
			ChatMessage message = mActivity.chatItems.get(position);
			String who = message.getOriginUser() == null ? "" : message.getOriginUser();
			switch (message.getType()) {
			case 1:
				row.setText(who + " 进入直播间");
				break;
			case 3:
				row.setText(who + " 送给 " + (message.getTargetUser() == null ? "" : message.getTargetUser())
						+ " 一件礼物");
				break;
			case 4:
				row.setText("[喇叭] " + who + "：" + message.getMessage());
				break;
			default:
				row.setText(who + "：" + message.getMessage());
				break;
			}
			return row;
		}
	}

	/** Main-thread messages: while the room is not live, fetches the room info again on a timer. */
	static class MessageHandler extends Handler {
		private final ActivityLive mActivity;

		MessageHandler(ActivityLive activity) {
			// Tied to the main looper whichever thread builds the activity, so posted work always
			// runs on the UI thread.
			super(Looper.getMainLooper());
			mActivity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Other message codes are ignored. The restart is skipped before loadRoomData has
			// created the request and while the activity is finishing.
			if (msg.what == MSG_REFRESH_ROOM && mActivity.roomInfoRequest != null
					&& !mActivity.isFinishing()) {
				mActivity.roomInfoRequest.restart();
			}
		}
	}

	/** Posts "fetch the room info again" from the timer thread. */
	static class RefreshTask extends TimerTask {
		private final ActivityLive mActivity;

		RefreshTask(ActivityLive activity) {
			mActivity = activity;
		}

		@Override
		public void run() {
			// Runs on the poll timer's thread and only posts a message, so the request restarts
			// from the main thread.
			mActivity.handler.sendEmptyMessage(MSG_REFRESH_ROOM);
		}
	}

	/** Adds received chat, enter, horn and gift events to the chat list on the main thread. */
	static class MessageRunnable implements Runnable {
		private final ActivityLive mActivity;
		private final JSONObject mJson;
		private final String mEvent;

		MessageRunnable(ActivityLive activity, JSONObject json, String event) {
			mActivity = activity;
			mJson = json;
			mEvent = event;
		}

		@Override
		public void run() {
			// Runs on the main thread, where it may safely touch chatItems and the adapter.
			handleChatMessage(mActivity, mJson, mEvent);
		}
	}

	static class UserCountUpdate implements Runnable {
		private final ActivityLive mActivity;
		private final int mCount;

		UserCountUpdate(ActivityLive activity, int count) {
			mActivity = activity;
			mCount = count;
		}

		@Override
		public void run() {
			// Applied on the main thread. The count was read from the event on the socket thread.
			mActivity.viewerCountText.setText(String.valueOf(mCount));
		}
	}

	static class LevelUpdate implements Runnable {
		private final ActivityLive mActivity;
		private final int mLevel;

		LevelUpdate(ActivityLive activity, int level) {
			mActivity = activity;
			mLevel = level;
		}

		@Override
		public void run() {
			// Stores the level as well as showing it, so the field holds the latest level.
			mActivity.userLevel = mLevel;
			mActivity.levelText.setText("LV." + String.valueOf(mLevel));
		}
	}

	/**
	 * Chat connection of the live room: once connected it sends the join message, then sends
	 * heartbeats on a timer. Received events go to onSocketMessage.
	 */
	static class HeartbeatTask implements IOCallback {
		private final ActivityLive mActivity;
		private final String mUrl;
		private SocketIO mSocket;
		private Timer mTimer;
		private volatile boolean mRunning;

		HeartbeatTask(ActivityLive activity, String url) {
			mActivity = activity;
			mUrl = url;
		}

		boolean isRunning() {
			return mRunning;
		}

		/**
		 * A malformed URL makes start return with mRunning still false, so the next connectSocket
		 * call tries again. mRunning is set before connecting, which stops connectSocket from
		 * creating a second task meanwhile.
		 */
		void start() {
			try {
				mSocket = new SocketIO(mUrl);
			} catch (MalformedURLException e) {
				return;
			}
			mRunning = true;
			mActivity.socket = mSocket;
			mSocket.connect(this);
			// A daemon timer. The first heartbeat goes out after 25 s and then one every 25 s, and
			// beats are skipped while the socket is not connected.
			mTimer = new Timer("live-heartbeat", true);
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					send("heartbeat", "");
				}
			}, HEARTBEAT_MILLIS, HEARTBEAT_MILLIS);
		}

		/** Joins the room (called by onConnected once connected). */
		void send(String json) {
			send("join", json);
		}

		private void send(String event, String json) {
			// Emits only over a connected socket. Anything sent before connecting or after a drop
			// is dropped.
			if (mSocket != null && mSocket.isConnected()) {
				mSocket.emit(event, json);
			}
		}

		/**
		 * Cancels the heartbeat timer for good, since a cancelled Timer cannot be reused, and
		 * disconnects. A later start creates a new timer.
		 */
		void stop() {
			mRunning = false;
			mActivity.chatConnected = false;
			if (mTimer != null) {
				mTimer.cancel();
			}
			if (mSocket != null) {
				mSocket.disconnect();
			}
		}

		@Override
		public void onConnect() {
			mActivity.chatConnected = true;
			mActivity.onConnected();
		}

		@Override
		public void onDisconnect() {
			mActivity.chatConnected = false;
		}

		@Override
		public void on(String event, IOAcknowledge ack, Object... args) {
			// Only events whose first argument is a JSONObject are forwarded. Any other event is
			// dropped.
			if (args.length > 0 && args[0] instanceof JSONObject) {
				mActivity.onSocketMessage(event, (JSONObject) args[0]);
			}
		}

		@Override
		public void onError(SocketIOException socketIOException) {
			// Stops the task and clears mRunning, which lets connectSocket build a fresh
			// connection on the next live room-info response.
			stop();
		}
	}

	/** Room info: title, anchor, cover, viewers, streams, chat URL. Live: play and chat; else poll. */
	static class RoomInfoCallback extends HttpRequestTask.RequestListener {
		private final ActivityLive mActivity;

		RoomInfoCallback(ActivityLive activity) {
			mActivity = activity;
		}

		@Override
		public void onResponse(String response, Exception exception) {
			ActivityLive live = mActivity;
			JSONObject json = getTask().getJson();
			// A failed request gives a null JSON and is ignored, as is any response after the
			// activity begins finishing. Missing fields come through org.json's opt methods as 0
			// or an empty string.
			if (json == null || live.isFinishing()) {
				return;
			}
			live.initialized = true;
			live.roomTitle = json.optString("title");
			live.anchorId = json.optInt("anchor_id");
			live.roomFlag = json.optInt("room_flag");
			live.streamStatus = json.optInt("status");
			live.videoIndex = json.optInt("video_index");
			live.shareUrl = json.optString("share_url");
			live.coverUrl = json.optString("cover");
			live.lastUpdateTime = System.currentTimeMillis();
			live.titleText.setText(live.roomTitle);
			live.nickText.setText(json.optString("nick"));
			live.viewerCountText.setText(String.valueOf(json.optInt("usercount")));
			// The stream list is replaced rather than merged, so it always matches the latest
			// response.
			live.streams.clear();
			JSONArray streams = json.optJSONArray("streams");
			for (int i = 0; streams != null && i < streams.length(); i++) {
				JSONObject stream = streams.optJSONObject(i);
				if (stream != null) {
					live.streams.add(new ShareClickListener(stream.optString("format"), stream.optString("url")));
				}
			}
			if (!TextUtils.isEmpty(live.coverUrl) && !live.coverUrl.equals(live.coverUrlCache)) {
				loadCover(live);
			}
			// When live, polling stops, playback starts and the chat socket opens if a URL was
			// given. When not live, polling starts only if no poll timer exists. For example, a
			// room that is not yet live is asked again 30 s later and then every 30 s until a
			// response reports it live.
			if (live.streamStatus == live.stateActive) {
				live.cancelPolling();
				startPlayback(live);
				String socketUrl = json.optString("socket_url");
				if (!TextUtils.isEmpty(socketUrl)) {
					connectSocket(live, socketUrl);
				}
			} else if (live.pollTimer == null) {
				live.pollTimer = new Timer("live-room", true);
				// The old task is cancelled and replaced, because java.util.Timer refuses a
				// TimerTask that was already scheduled or cancelled.
				live.refreshTask.cancel();
				live.refreshTask = new RefreshTask(live);
				live.pollTimer.schedule(live.refreshTask, POLL_MILLIS, POLL_MILLIS);
			}
		}
	}

	/** Paid gift list; laid out at once if the gift window is open. */
	static class GiftListCallback extends HttpRequestTask.RequestListener {
		private final ActivityLive mActivity;

		GiftListCallback(ActivityLive activity) {
			mActivity = activity;
		}

		@Override
		public void onStart() {
			// Marks the load as running so showGiftDialog waits for it instead of sending another
			// request.
			mActivity.isLoadingGifts = true;
		}

		@Override
		public void onResponse(String response, Exception exception) {
			ActivityLive live = mActivity;
			live.isLoadingGifts = false;
			JSONObject json = getTask().getJson();
			JSONArray results = json == null ? null : json.optJSONArray("results");
			// A failed response or a missing "results" array keeps the previous list. A successful
			// one replaces it, skipping entries that are not objects.
			if (results != null) {
				live.giftItems.clear();
				for (int i = 0; i < results.length(); i++) {
					JSONObject gift = results.optJSONObject(i);
					if (gift != null) {
						live.giftItems.add(new Gift(gift.optInt("id"), gift.optString("name"), gift.optInt("price")));
					}
				}
			}
			// Lays out the pages only when the window is visible. Otherwise the next
			// showGiftDialog lays them out from giftItems.
			if (live.giftDialog != null && live.giftDialog.isShowing()) {
				live.loadingBar.setVisibility(View.GONE);
				live.refreshGiftPages();
			}
		}
	}

	/** Wallet balance. */
	static class WalletCallback extends HttpRequestTask.RequestListener {
		private final ActivityLive mActivity;

		WalletCallback(ActivityLive activity) {
			mActivity = activity;
		}

		@Override
		public void onResponse(String response, Exception exception) {
			ActivityLive live = mActivity;
			JSONObject json = getTask().getJson();
			if (json == null) {
				return;
			}
			// A missing "coins" field sets the balance to 0. The label is updated only while the
			// gift window is visible.
			live.myCoins = json.optInt("coins");
			if (live.giftDialog != null && live.giftDialog.isShowing()) {
				live.giftCountText.setText(live.getString(R.string.my_credit) + " " + live.myCoins);
			}
		}
	}

	/** Without an xcid: gets the user's live profile, then room info with its xcid and token. */
	static class UserDataCallback extends HttpRequestTask.RequestListener {
		private final ActivityLive mActivity;

		UserDataCallback(ActivityLive activity) {
			mActivity = activity;
		}

		@Override
		public void onResponse(String response, Exception exception) {
			ActivityLive live = mActivity;
			JSONObject json = getTask().getJson();
			if (json == null || live.isFinishing()) {
				return;
			}
			// A missing xcid leaves userId at -1, and the room data is then not loaded.
			live.userId = json.optInt("xcid", -1);
			live.userLevel = json.optInt("level");
			live.levelText.setText("LV." + String.valueOf(live.userLevel));
			// The token from the extras is kept when the profile carries none.
			if (json.has("token")) {
				live.token = json.optString("token");
			}
			if (live.userId != -1) {
				live.loadRoomData();
			}
		}
	}

	/** Message or gift send result: hint on error; a sent paid gift is taken off the balance. */
	static class SendCallback extends HttpRequestTask.RequestListener {
		private final ActivityLive mActivity;
		private final int mCost;

		SendCallback(ActivityLive activity, int cost) {
			mActivity = activity;
			mCost = cost;
		}

		@Override
		public void onResponse(String response, Exception exception) {
			ActivityLive live = mActivity;
			// Runs for chat replies too, since they share this callback, so an error code in any
			// reply can show a gift hint.
			handleGiftResult(getTask());
			// Only paid gifts carry a cost. With 100 coins and a cost of 30 the balance becomes
			// 70, and the result is floored at 0.
			if (getTask().isSuccess() && mCost > 0) {
				live.myCoins = Math.max(0, live.myCoins - mCost);
				if (live.giftDialog != null && live.giftDialog.isShowing()) {
					live.giftCountText.setText(live.getString(R.string.my_credit) + " " + live.myCoins);
				}
			}
		}
	}

	/** Free gift result: hint on error. */
	static class FreeGiftCallback extends HttpRequestTask.RequestListener {
		FreeGiftCallback(ActivityLive activity) {
		}

		@Override
		public void onResponse(String response, Exception exception) {
			// Only the error hints. Free gifts never touch the balance.
			handleGiftResult(getTask());
		}
	}

	/** Remembers the cover URL once downloaded, so later room info does not download it again. */
	static class CoverLoadListener extends SimpleImageLoadingListener {
		private final ActivityLive mActivity;

		CoverLoadListener(ActivityLive activity) {
			mActivity = activity;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Called only when loading completes, so a failed download leaves the cached URL
			// unchanged and the next room info tries again.
			mActivity.coverUrlCache = imageUri;
		}
	}

	/** Gift window's "Recharge": opens the recharge screen; the result goes to onActivityResult. */
	static class ChargeClickListener implements View.OnClickListener {
		private final ActivityLive mActivity;

		ChargeClickListener(ActivityLive activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			ActivityLive live = mActivity;
			// The window closes first. The result comes back with resultCode 3 and a confirm
			// extra, which onActivityResult checks before refreshing the wallet.
			if (live.giftDialog != null) {
				live.giftDialog.dismiss();
			}
			Intent intent = new Intent(live, ActivityCharge.class);
			intent.putExtra("xcid", live.userId);
			live.startActivityForResult(intent, 1);
		}
	}

	/** Closes the gift window when back is pressed in it. */
	static class GiftDialogKeyListener implements View.OnKeyListener {
		private final ActivityLive mActivity;

		GiftDialogKeyListener(ActivityLive activity) {
			mActivity = activity;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Acts on key release only, so one press closes the window once.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
					&& mActivity.giftDialog != null) {
				mActivity.giftDialog.dismiss();
				return true;
			}
			return false;
		}
	}

	/** Gift cells of one page: the count gifts of page pageIndex, the selected one highlighted. */
	static class GiftGridAdapter extends BaseAdapter {
		private final ActivityLive mActivity;
		private final Context mContext;
		private final int mCount;
		private final int mPageIndex;
		private final GridView mGrid;

		GiftGridAdapter(ActivityLive activity, Context context, int count, int pageIndex, GridView grid) {
			mActivity = activity;
			mContext = context;
			mCount = count;
			mPageIndex = pageIndex;
			mGrid = grid;
		}

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public Object getItem(int position) {
			// Maps a cell to its giftItems index. On page 1 with 4 gifts per page, position 2 is
			// gift 6.
			return mActivity.giftItems.get(mPageIndex * giftsPerPage + position);
		}

		@Override
		public long getItemId(int position) {
			return mPageIndex * giftsPerPage + position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView cell = convertView instanceof TextView ? (TextView) convertView
					: new TextView(mContext);
			cell.setGravity(Gravity.CENTER);
			// Uses the grid's height as the minimum cell height once the grid has been measured,
			// and 0 before that.
			cell.setMinHeight(mGrid.getHeight() > 0 ? mGrid.getHeight() : 0);
			cell.setTextColor(Color.WHITE);
			int index = mPageIndex * giftsPerPage + position;
			Gift gift = (Gift) getItem(position);
			cell.setText(gift.getName() + "\n" + gift.getPrice());
			// Compares the absolute index with selectedIndex, so the highlight follows the gift
			// itself, not its position on a page.
			cell.setBackgroundColor(index == mActivity.selectedIndex ? 0xffff6600 : Color.TRANSPARENT);
			return cell;
		}
	}

	/** Tapping a gift selects it and sends it. */
	static class GiftItemClickListener implements AdapterView.OnItemClickListener {
		private final ActivityLive mActivity;

		GiftItemClickListener(ActivityLive activity) {
			mActivity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ActivityLive live = mActivity;
			// The id is the absolute index returned by getItemId. Only this page's grid is
			// redrawn, and the gift is sent at once, with no confirming step.
			live.selectedIndex = (int) id;
			((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
			sendGift(live, (Gift) parent.getAdapter().getItem(position));
		}
	}

	/** The gift grid does not scroll itself; sideways swipes are left for paging. */
	static class GridTouchListener implements View.OnTouchListener {
		GridTouchListener(ActivityLive activity) {
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Consuming moves keeps the grid from scrolling and leaves sideways swipes to the
			// pager. Down and up still reach the grid, so taps still select.
			return event.getAction() == MotionEvent.ACTION_MOVE;
		}
	}

	static class GiftPageChangeListener implements ViewPager.OnPageChangeListener {
		private final ActivityLive mActivity;

		GiftPageChangeListener(ActivityLive activity) {
			mActivity = activity;
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the indicator dots in step with the page the user swiped to.
			selectPage(mActivity, position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/** The gift pages. */
	static class GiftPagerAdapter extends PagerAdapter {
		/**
		 * The same list as the activity's pageViews, which refreshGiftPages fills before it calls
		 * notifyDataChanged.
		 */
		private final List<View> mPages;

		GiftPagerAdapter(ActivityLive activity, List<View> pages) {
			mPages = pages;
		}

		void notifyDataChanged() {
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mPages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = mPages.get(position);
			// The stored page view itself is added to the pager, not a copy, and destroyItem
			// removes it again.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// After the pages change, all of them are rebuilt
			return POSITION_NONE;
		}
	}

	/** Send works only when the input has text; input over one line shows the clear-menu entry. */
	static class InputWatcher implements TextWatcher {
		private final ActivityLive mActivity;

		InputWatcher(ActivityLive activity) {
			mActivity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			ActivityLive live = mActivity;
			// Whitespace-only input disables sending. The counter uses the raw length, spaces
			// included, against the 30-character filter.
			setSendEnabled(live, s.toString().trim().length() > 0);
			live.countText.setText(s.length() + "/30");
			// Only in input mode, when the send button shows, does the menu anchor follow the line
			// count, appearing from two lines up.
			if (live.sendButton.getVisibility() == View.VISIBLE) {
				live.menuAnchor.setVisibility(live.messageInput.getLineCount() >= 2 ? View.VISIBLE : View.GONE);
			}
		}
	}

	/** Kicked out of the room: OK closes the live room. */
	static class KickDialogListener implements DialogInterface.OnClickListener {
		private final ActivityLive mActivity;

		KickDialogListener(ActivityLive activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Closes the dialog and then the live room.
			dialog.dismiss();
			mActivity.finish();
		}
	}

	/** Root view a quarter shorter or more: keyboard is up, enter input mode; leave it on hide. */
	static class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		private final ActivityLive mActivity;
		private boolean mInputMode;

		LayoutListener(ActivityLive activity) {
			mActivity = activity;
		}

		@Override
		public void onGlobalLayout() {
			ActivityLive live = mActivity;
			View root = live.liveRootView;
			int total = root.getRootView().getHeight();
			// The keyboard counts as open when the root view has lost more than a quarter of the
			// window height. For example, 1920 total and 1200 for the root gives a 720 gap, which
			// is over 480. The total > 0 check skips passes before the first layout.
			boolean keyboard = total > 0 && total - root.getHeight() > total / 4;
			// Acts only on changes, so each open or close calls showInputMode or hideInputMode
			// once.
			if (keyboard != mInputMode) {
				mInputMode = keyboard;
				if (keyboard) {
					showInputMode(live);
				} else {
					hideInputMode(live);
				}
			}
		}
	}

	/** After login, typing is allowed and the live profile is fetched again for the new account. */
	static class LoginReceiver extends BroadcastReceiver {
		private final ActivityLive mActivity;

		LoginReceiver(ActivityLive activity) {
			mActivity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Allows typing at once, then fetches the profile. Its callback loads the room data
			// again with the new account's xcid and token.
			mActivity.messageInput.setInputType(InputType.TYPE_CLASS_TEXT);
			mActivity.loadUserData();
		}
	}

	/** The buttons on the screen. */
	static class ViewClickListener implements View.OnClickListener {
		private final ActivityLive mActivity;

		ViewClickListener(ActivityLive activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			ActivityLive live = mActivity;
			// The send button asks for login when logged out. A tap on the input only ever
			// triggers the login check. The like button opens the gift window, and the free-gift
			// view sends only when logged in and enabled.
			if (v == live.sendButton) {
				if (UserSession.isLoggedIn()) {
					sendChatMessage(live);
				} else {
					requireLogin(live);
				}
			} else if (v == live.messageInput) {
				requireLogin(live);
			} else if (v == live.likeButton) {
				showGiftDialog(live);
			} else if (v == live.rotateGiftView) {
				if (!UserSession.isLoggedIn()) {
					requireLogin(live);
				} else if (live.rotateGiftView.isEnabled()) {
					sendFreeGift(live);
				}
			} else if (v == live.menuAnchor) {
				showInputMenu(live);
			}
		}
	}
}
