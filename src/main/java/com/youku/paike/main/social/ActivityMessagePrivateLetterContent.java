/*
 * Runs one private-message conversation between the session user and the uid in the "cuid" extra.
 * onCreate loads the first page through ConversationCallback, which fills messages oldest first
 * and starts PollThread. Every 10 seconds that thread posts to MessageHandler, which runs
 * LoadMessagesTask to append messages newer than latestMessageId. Scrolling to the top makes
 * PrivateLetterLoader prepend older pages, and a send adds a message in sending state that
 * SendMessageTask later marks sent or failed. After each change updateTimeSeparators recomputes
 * which rows show a time and the adapter redraws; the context menu acts on selectedPosition, set
 * by a long press.
 */
package com.youku.paike.main.social;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.youku.framework.BaseActivity;
import com.youku.framework.HttpRequestTask;
import com.youku.framework.ImageOptions;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.api.ApiConfig;
import com.youku.paike.api.ApiUrls;
import com.youku.paike.api.JsonUtils;
import com.youku.paike.contact.ActivityContact;
import com.youku.paike.main.space.ActivitySecondSpace;
import com.youku.paike.po.MessagePrivateInfo;
import com.youku.paike.po.VideoInfo;
import com.youku.paike.users.UserSession;
import com.youku.paike.users.login.LoginHelper;
import com.youku.paike.utils.DialogUtils;
import com.youku.paike.videoinfo.VideoNavigator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMessagePrivateLetterContent extends BaseActivity {
	private final int stateFirst = 1;
	private final int stateSecond = 2;
	private final int stateThird = 3;

	TextView emptyView;
	LayoutInflater inflater;
	EditText inputEdit = null;
	MessagePrivateListView messageList = null;
	MessageAdapter messageAdapter;
	HttpRequestTask requestLoader;
	PrivateLetterLoader privateLoader;
	ProgressDialog progressDialog;
	Thread pollThread;
	/**
	 * Failed polls in a row, held in a one-element array; LoadMessagesTask updates it on the main
	 * thread and PollThread reads it to decide when to stop.
	 */
	int[] retryCounter = new int[] { 0 };
	
	/**
	 * Last history page loaded; the first request counts as page 1, so the first scroll to the top
	 * asks for page 2.
	 */
	private int pageIndex = 1;
	private int pendingIndex = -1;
	/**
	 * Becomes false once a page comes back with fewer than pageSize messages.
	 */
	private boolean canLoadMore = true;
	/**
	 * Element 0 is true while a poll runs, so MessageHandler skips overlapping polls.
	 */
	boolean[] loadingFlags = new boolean[] { false };
	private int pendingSendIndex = -1;
	private boolean isLoadingHistory = false;
	private boolean isSending = false;
	private boolean isPolling = false;
	private int pageSize = 10;
	/**
	 * Cleared in onDestroy; the poll thread and every callback check it to drop results that
	 * arrive after the screen is gone.
	 */
	boolean isActive = true;
	private boolean isVisible = true;
	/**
	 * Set by a long press on a bubble (1 for video, 2 for text) and reset to 0 when the menu is
	 * built.
	 */
	int menuType;
	private TextView sendButton;
	private TextView titleView;
	private final int maxInputLength = 300;
	/**
	 * MessagePrivateInfo items in time order, oldest first; the adapter reads this list directly.
	 */
	List<Object> messages = new ArrayList<Object>();
	/**
	 * Row positions that show a time header, rebuilt by updateTimeSeparators.
	 */
	List<Integer> separatorIndexes = new ArrayList<Integer>();
	/**
	 * selectedPosition is the row the context menu acts on; latestMessageId is the newest server
	 * id seen and becomes since_id for polls.
	 */
	int selectedPosition, latestMessageId, oldestMessageId;
	private int lastSeparatorIndex;
	/**
	 * Messages whose send request is in flight; failedMessages holds those whose last send failed.
	 */
	ArrayList<MessagePrivateInfo> unsentMessages = new ArrayList<MessagePrivateInfo>();
	ArrayList<MessagePrivateInfo> failedMessages = new ArrayList<MessagePrivateInfo>();
	private ArrayList<MessagePrivateInfo> historyMessages = new ArrayList<MessagePrivateInfo>();
	View inputBar;
	ProgressBar loadingBar;
	String currentUid, targetUid;
	private String targetUsername;
	final Handler handler = new MessageHandler(this);
	final TextWatcher inputWatcher = new InputTextWatcher(this);

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item ids match those added in onCreateContextMenu: 1 watch, 2 copy, 3 delete, 4 reshare,
		// 10 clear input; 9 (cancel) falls to default and only closes the menu.
		switch (item.getItemId()) {
		case 1:
			VideoInfo videoInfo = ((MessagePrivateInfo) messages.get(selectedPosition)).getVideoInfo();
			// A video message without a vid cannot be played, so only a toast is shown.
			if (TextUtils.isEmpty(videoInfo.vid)) {
				Youku.showToast(R.string.err_video);
			} else {
				VideoNavigator.playVideo(this, videoInfo.vid);
			}
			break;
		case 2:
			String content = ((MessagePrivateInfo) messages.get(selectedPosition)).getContent();
			((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setText(content);
			break;
		case 3:
			// Deletion waits for confirmation; ConfirmDeleteListener reads selectedPosition when
			// the user agrees.
			DialogUtils.createBuilder((Context) this)
					.setTitle(R.string.dialog_title_default)
					.setMessage(R.string.confirm_delete)
					.setPositiveButton(R.string.confirm_yes,
							new ConfirmDeleteListener(this))
					.setNegativeButton(R.string.confirm_no,
							new CancelDeleteListener(this)).show();
			break;
		case 4:
			// Reshare opens the contact picker with the video and the message text, and the extras
			// name the share screen to go to next.
			Intent intent = new Intent(this, ActivityContact.class);
			MessagePrivateInfo messagePrivateInfo = (MessagePrivateInfo) messages.get(selectedPosition);
			VideoInfo videoInfo2 = messagePrivateInfo.getVideoInfo();
			intent.putExtra("vid", videoInfo2.vid);
			intent.putExtra(
					"Activity_Share_Private_Message_Video_Object", videoInfo2);
			intent.putExtra(
					"Activity_Share_Private_Message_Reshare_Text",
					messagePrivateInfo.getContent());
			intent.putExtra("CONTACT_TYPE_KEY", 1);
			intent.putExtra("Activity_Contact_Target_JUMP_TO", ActivitySharePrivateMessage.class.getName());
			startActivity(intent);
			break;
		case 10:
			inputEdit.setText("");
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message_private_letter_content);
		// The keyboard stays hidden at start, and the window resizes when it opens so the input
		// bar stays above it.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		inflater = getLayoutInflater();
		targetUsername = getIntent().getStringExtra("username");
		currentUid = UserSession.getUid();
		// Without a session uid the login screen is opened, while this screen keeps setting itself
		// up.
		if (TextUtils.isEmpty(currentUid)) {
			LoginHelper.startLogin(this);
		}
		targetUid = getIntent().getStringExtra("cuid");
		inputBar = findViewById(R.id.layout_input_private_letter);
		// A long press on the input bar gets the clear-input menu built in onCreateContextMenu.
		registerForContextMenu(inputBar);
		inputBar.setOnClickListener(new InputClickListener(this));
		emptyView = (TextView) findViewById(R.id.message_info_empty);

		messageList = (MessagePrivateListView) findViewById(R.id.list_message_private);
		messageAdapter = new MessageAdapter(this);
		messageList.setAdapter(messageAdapter);
		messageList.setPullUnReadListener(new PullUnreadListener(this));

		inputEdit = (EditText) findViewById(R.id.check_send_private_message_edit);
		inputEdit.setOnClickListener(new EditTextClickListener(this));
		inputEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
		inputEdit.addTextChangedListener(inputWatcher);
		
		loadingBar = (ProgressBar) findViewById(R.id.progress_loading);
		titleView = (TextView) findViewById(R.id.users_name);
		titleView.setText(targetUsername);
		sendButton = (TextView) this
				.findViewById(R.id.bt_send_private_message);
		// Send stays disabled until InputTextWatcher sees valid text.
		setSendEnabled(false);
		sendButton.setOnClickListener(new SendClickListener(this));
		
		// The first page uses the conversation URL without page parameters and may be served from
		// cache.
		String url = ApiUrls.getConversationUrl(currentUid, targetUid);
		requestLoader = new HttpRequestTask(url, new ConversationCallback(this));
		requestLoader.setCacheEnabled(true);
		requestLoader.start();
		privateLoader = new PrivateLetterLoader(this);
	}

	final void setSendEnabled(boolean enable) {
		if (enable) {
			// -1 is 0xFFFFFFFF, opaque white; the disabled state uses gray.
			sendButton.setTextColor(-1);
			sendButton.setClickable(true);
			sendButton.setEnabled(true);
		} else {
			sendButton.setTextColor(Color.GRAY);
			sendButton.setEnabled(false);
			sendButton.setClickable(false);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Items from the base class are dropped so only this screen's items appear.
		menu.clear();
		if (menuType == 1) {
			// menuType is used once and reset, so a later long press on the input bar gets the
			// input menu instead of a stale message menu.
			menuType = 0;
			menu.add(0, 1, 0, R.string.watch);
			menu.add(0, 4, 0, R.string.operation_reshare);
			menu.add(0, 3, 0, R.string.operation_delete);
			menu.add(0, 9, 0, R.string.operation_cancel);
		} else if (menuType == 2) {
			menuType = 0;
			menu.add(0, 2, 0, R.string.operation_copy);
			menu.add(0, 3, 0, R.string.operation_delete);
			menu.add(0, 9, 0, R.string.operation_cancel);
		} else if (v.getId() == R.id.layout_input_private_letter) {
			menu.add(0, 10, 0, R.string.operation_clear);
			menu.add(0, 9, 0, R.string.operation_cancel);
		}
	}

	/**
	 * Each message is compared with the last separator, not with the previous message. ctime is in
	 * seconds, and the integer minutes must exceed 5, which means six whole minutes. Example: with
	 * a separator at ctime 1000, a message at 1330 gives 330 / 60 = 5 and gets no time, while one
	 * at 1360 gives 6 and becomes a new separator. An empty list leaves no separators.
	 */
	final void updateTimeSeparators() {
		separatorIndexes.clear();
		if (messages.size() > 0) {
			separatorIndexes.add(Integer.valueOf(0));
			lastSeparatorIndex = 0;
		}
		for (int i = 1; i < messages.size(); i++) {
			boolean isAfterFiveMins = (((MessagePrivateInfo) messages.get(i))
					.getCTime() - ((MessagePrivateInfo) messages
					.get(lastSeparatorIndex)).getCTime()) / 60 > 5;
			if (isAfterFiveMins) {
				separatorIndexes.add(Integer.valueOf(i));
				lastSeparatorIndex = i;
			}
		}
	}

	/**
	 * Server type 2 is a video message with its video fields; any other type is stored as text
	 * (video type 1). A sender uid equal to the session uid marks the message as own (type 0),
	 * otherwise type 1. The send state is 2, the same value onSendSucceeded sets.
	 */
	final MessagePrivateInfo parseMessage(JSONObject json) {
		MessagePrivateInfo info = new MessagePrivateInfo();
		info.setMessagePrivateId(JsonUtils.getInt(json, "msgid"));
		int type = JsonUtils.getInt(json, "type");
		info.setContent(JsonUtils.getString(json, "content"));
		info.setCTime(JsonUtils.getInt(json, "ctime"));
		info.setSendState(2);
		if (type == 2) {
			info.setVideoInfo(new VideoInfo());
			JSONObject video = JsonUtils.getObject(json, "video");
			info.getVideoInfo().vid = JsonUtils.getString(video, "vid");
			info.getVideoInfo().title = JsonUtils.getString(video, "title");
			info.getVideoInfo().uid = JsonUtils.getString(video, "userid");
			info.getVideoInfo().username = JsonUtils.getString(video, "username");
			info.getVideoInfo().imageURL = JsonUtils.getString(video, "cover");
			info.getVideoInfo().total_pv = JsonUtils.getInt(video, "total_pv");
			info.getVideoInfo().total_comment = JsonUtils.getInt(video, "total_comment");
			info.getVideoInfo().total_reshared = JsonUtils.getInt(video, "total_reshared");
			info.getVideoInfo().total_liked = JsonUtils.getInt(video, "total_liked");
			info.getVideoInfo().has_loc = JsonUtils.getBoolean(video, "has_loc");
			info.setVideoType(type);
		} else {
			info.setVideoType(1);
		}
		JSONObject sender = JsonUtils.getObject(json, "sender");
		MessagePrivateInfo.SenderAndReceiverInfo senderInfo = info.new SenderAndReceiverInfo();
		String uid = JsonUtils.getString(sender, "uid");
		// Messages sent by the current user are shown on the own side
		if (uid.equals(currentUid)) {
			info.setType(0);
		} else {
			info.setType(1);
		}
		senderInfo.setUid(uid);
		senderInfo.setAvatarUrl(JsonUtils.getString(sender, "avatar"));
		senderInfo.setNickName(JsonUtils.getString(sender, "nickname"));
		senderInfo.setGender(JsonUtils.getInt(sender, "gender"));
		info.setSednerInfo(senderInfo);
		info.setSendState(2);
		return info;
	}

	/**
	 * Position and id are captured now; the task removes the row at that position once the
	 * deletion succeeds.
	 */
	final void deleteMessage(int position, int messageId) {
		new DeleteMessageTask(this, position, messageId).execute(new Void[0]);
	}

	final void onSendFailed(MessagePrivateInfo info, int errorCode) {
		// Three server error codes each get their own toast; any other code marks the message
		// failed without one.
		if (errorCode == 40064) {
			Youku.showToast(R.string.private_message_not_allowed);
		} else if (errorCode == 40065) {
			Youku.showToast(R.string.operation_too_frequent);
		} else if (errorCode == 40067) {
			Youku.showToast(R.string.private_message_content_illegal);
		}
		info.setSendState(3);
		updateTimeSeparators();
		messageAdapter.notifyDataSetChanged();
	}

	/**
	 * The server id and ctime replace the local ones, so time headers move to the server time. The
	 * new sender info carries only the avatar; openUserSpace still finds the right user because an
	 * own message with an empty uid falls back to the session uid. latestMessageId is not moved
	 * here, so the next poll may return this message again, and LoadMessagesTask skips it by id.
	 */
	final void onSendSucceeded(MessagePrivateInfo info, JSONObject response) {
		JSONObject result = null;
		try {
			result = response.getJSONObject("result");
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		info.setSendState(2);
		int messageId = JsonUtils.getInt(result, "msgid");
		info.setMessagePrivateId(messageId);
		info.setCTime(JsonUtils.getInt(result, "ctime"));
		JSONObject sender = JsonUtils.getObject(result, "sender");
		MessagePrivateInfo.SenderAndReceiverInfo senderInfo = info.new SenderAndReceiverInfo();
		senderInfo.setAvatarUrl(JsonUtils.getString(sender, "avatar"));
		info.setSednerInfo(senderInfo);
		info.setType(0);
		updateTimeSeparators();
		messageAdapter.notifyDataSetChanged();
	}

	final void openUserSpace(String uid, int type) {
		Intent intent = new Intent();
		intent.setClass(this, ActivitySecondSpace.class);
		// An own message (type 0) without a uid opens the session user's space.
		intent.putExtra("uid", type == 0 && TextUtils.isEmpty(uid) ? UserSession.getUid() : uid);
		startActivity(intent);
	}

	final void sendMessage(String text, SendRequest request) {
		new SendMessageTask(this, request, text).execute(new Void[0]);
	}

	/**
	 * The list comes newest first and each item is inserted at index 0, which reverses it into
	 * time order. Example: [30, 29, 28] becomes [28, 29, 30] ahead of any existing rows, and
	 * latestMessageId becomes 30, the first item's id.
	 */
	final void addHistoryMessages(List list) {
		for (int i = 0; i < list.size(); i++) {
			if (i == 0) {
				latestMessageId = ((MessagePrivateInfo) list.get(i)).getMessagePrivateId();
			}
			messages.add(0, list.get(i));
		}
	}

	final void loadMessages() {
		new LoadMessagesTask(this).execute(new Void[0]);
	}

	/**
	 * Linear scan by message id; callers use it to skip messages already shown.
	 */
	private boolean containsMessage(int messageId) {
		for (Object item : messages) {
			if (((MessagePrivateInfo) item).getMessagePrivateId() == messageId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only one poll thread is ever created; the field is never cleared, so a thread that stopped
	 * after failures is not started again.
	 */
	final void startPolling() {
		if (pollThread == null) {
			pollThread = new PollThread(this);
			pollThread.start();
		}
	}

	final void hideSoftInput() {
		// Without a focused view there is no window token, and the keyboard is left alone.
		View focus = getCurrentFocus();
		if (focus != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	@Override
	public void initView() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the poll thread after its current sleep and makes pending callbacks return early.
		isActive = false;
	}

	/** 自动拉取新消息的间隔，毫秒 */
	static final long POLL_INTERVAL = 10000L;
	/** 连续这么多次拉取失败后不再自动拉取 */
	static final int MAX_POLL_RETRY = 3;
	/**
	 * Message code sent by PollThread and checked by MessageHandler.
	 */
	static final int MSG_POLL = 1;

	/** 私信接口的地址：uid 的私信下的 action（@send、@delete） */
	static String messageUrl(String uid, String action) {
		// Example: uid 123 and "@send" give the base URL followed by v1/users/123/message/@send.
		return ApiConfig.baseUrl + "v1/users/" + uid + "/message/" + action;
	}

	/** 响应 "results" 里的每条消息（新的在前） */
	static List<MessagePrivateInfo> parseMessages(ActivityMessagePrivateLetterContent activity, JSONObject json) {
		// A null json or a missing "results" array gives an empty list, and entries that are not
		// objects are skipped; the activity is passed in because parseMessage compares senders
		// with its currentUid.
		List<MessagePrivateInfo> list = new ArrayList<MessagePrivateInfo>();
		JSONArray results = json == null ? null : json.optJSONArray("results");
		for (int i = 0; results != null && i < results.length(); i++) {
			JSONObject item = results.optJSONObject(i);
			if (item != null) {
				list.add(activity.parseMessage(item));
			}
		}
		return list;
	}

	/** 对话的第一页：按时间顺序放进列表，显示最新的一条，然后开始自动拉取新消息 */
	static class ConversationCallback extends HttpRequestTask.RequestListener {
		private final ActivityMessagePrivateLetterContent mActivity;

		ConversationCallback(ActivityMessagePrivateLetterContent activity) {
			mActivity = activity;
		}

		@Override
		public void onResponse(String response, Exception exception) {
			if (!mActivity.isActive) {
				return;
			}
			mActivity.loadingBar.setVisibility(View.GONE);
			// The exception argument is ignored and the task's JSON is read instead; without JSON
			// the parsing is skipped, but the empty view and polling below still run.
			JSONObject json = getTask().getJson();
			if (json != null) {
				List<MessagePrivateInfo> list = parseMessages(mActivity, json);
				mActivity.addHistoryMessages(list);
				if (!list.isEmpty()) {
					// The list is newest first, so its last item is the oldest message.
					mActivity.oldestMessageId = list.get(list.size() - 1).getMessagePrivateId();
				}
				// A full page means more may exist: with pageSize 10, a page of 10 keeps loading
				// possible and a page of 7 ends it.
				mActivity.canLoadMore = list.size() >= mActivity.pageSize;
				mActivity.updateTimeSeparators();
				mActivity.messageAdapter.notifyDataSetChanged();
				// Scrolls to the newest message at the bottom.
				mActivity.messageList.setSelection(mActivity.messages.size() - 1);
			}
			mActivity.emptyView.setVisibility(mActivity.messages.isEmpty() ? View.VISIBLE : View.GONE);
			mActivity.startPolling();
		}
	}

	/** 列表滚到最上面时加载更早的消息 */
	static class PullUnreadListener implements MessagePrivateListView.OnPullUnReadListener {
		private final ActivityMessagePrivateLetterContent mActivity;

		PullUnreadListener(ActivityMessagePrivateLetterContent activity) {
			mActivity = activity;
		}

		@Override
		public void onPullUnRead() {
			// isLoadingHistory keeps a second scroll from starting an overlapping page request.
			if (mActivity.canLoadMore && !mActivity.isLoadingHistory) {
				mActivity.privateLoader.loadEarlier();
			}
		}
	}

	/** 按页加载更早的消息，放到列表前面，列表停在原来看的那条 */
	static class PrivateLetterLoader {
		private final ActivityMessagePrivateLetterContent mActivity;

		PrivateLetterLoader(ActivityMessagePrivateLetterContent activity) {
			mActivity = activity;
		}

		void loadEarlier() {
			mActivity.isLoadingHistory = true;
			mActivity.loadingBar.setVisibility(View.VISIBLE);
			// Captured so the response is applied as the page it asked for; pageIndex itself moves
			// only when a page is parsed. Example: pageIndex 1 requests pg=2&pz=10.
			final int page = mActivity.pageIndex + 1;
			String url = ApiUrls.getConversationUrl(mActivity.currentUid, mActivity.targetUid) + "&pg=" + page
					+ "&pz=" + mActivity.pageSize;
			new HttpRequestTask(url, new HttpRequestTask.RequestListener() {
				@Override
				public void onResponse(String response, Exception exception) {
					onPage(getTask().getJson(), page);
				}
			}).start();
		}

		void onPage(JSONObject json, int page) {
			// Cleared before the isActive check so the flag never stays set.
			mActivity.isLoadingHistory = false;
			if (!mActivity.isActive) {
				return;
			}
			mActivity.loadingBar.setVisibility(View.GONE);
			if (json == null) {
				return;
			}
			List<MessagePrivateInfo> list = parseMessages(mActivity, json);
			mActivity.pageIndex = page;
			int addedCount = 0;
			// Each item, newest first, goes to index 0, so the page lands in time order ahead of
			// the current rows; ids already shown are skipped and not counted.
			for (MessagePrivateInfo info : list) {
				if (!mActivity.containsMessage(info.getMessagePrivateId())) {
					mActivity.historyMessages.add(info);
					mActivity.messages.add(0, info);
					addedCount++;
				}
			}
			if (!list.isEmpty()) {
				mActivity.oldestMessageId = list.get(list.size() - 1).getMessagePrivateId();
			}
			mActivity.canLoadMore = list.size() >= mActivity.pageSize;
			mActivity.updateTimeSeparators();
			mActivity.messageAdapter.notifyDataSetChanged();
			// Keeps the row the user was looking at in place: with 10 new rows on top, the old
			// first row is now at position 10.
			mActivity.messageList.setSelection(addedCount);
		}
	}

	/** 每隔 POLL_INTERVAL 让主线程拉一次新消息，直到页面关闭或连续失败 MAX_POLL_RETRY 次 */
	static class PollThread extends Thread {
		private final ActivityMessagePrivateLetterContent mActivity;

		PollThread(ActivityMessagePrivateLetterContent activity) {
			super("PrivateLetterPoll");
			mActivity = activity;
			// A daemon thread does not keep the process alive.
			setDaemon(true);
		}

		@Override
		public void run() {
			// Stops once the screen is gone or after MAX_POLL_RETRY failed polls in a row; an
			// interrupt during the sleep also ends it.
			while (mActivity.isActive && mActivity.retryCounter[0] < MAX_POLL_RETRY) {
				try {
					Thread.sleep(POLL_INTERVAL);
				} catch (InterruptedException e) {
					return;
				}
				// Checked again after the sleep so no poll is posted for a destroyed screen.
				if (mActivity.isActive) {
					mActivity.handler.sendEmptyMessage(MSG_POLL);
				}
			}
		}
	}

	/** 主线程上：到了拉取的时候，没有在拉取或发送就拉一次新消息 */
	static class MessageHandler extends Handler {
		private final ActivityMessagePrivateLetterContent mActivity;

		MessageHandler(ActivityMessagePrivateLetterContent activity) {
			mActivity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_POLL && mActivity.isActive && !mActivity.loadingFlags[0] && !mActivity.isSending) {
				mActivity.loadMessages();
			}
		}
	}

	/** 拉取最近一条之后的新消息，按时间顺序接在列表后面 */
	static class LoadMessagesTask extends AsyncTask<Void, Void, List<MessagePrivateInfo>> {
		private final ActivityMessagePrivateLetterContent mActivity;
		private final String mUrl;

		LoadMessagesTask(ActivityMessagePrivateLetterContent activity) {
			mActivity = activity;
			// since_id is fixed when the task is built; with no messages yet it is 0.
			mUrl = ApiUrls.getConversationUrl(activity.currentUid, activity.targetUid) + "&since_id="
					+ activity.latestMessageId;
		}

		@Override
		protected void onPreExecute() {
			mActivity.loadingFlags[0] = true;
			mActivity.isPolling = true;
		}

		@Override
		protected List<MessagePrivateInfo> doInBackground(Void... params) {
			HttpRequestTask task = HttpRequestTask.get(mUrl);
			// A network failure or missing JSON returns null, which counts as a failed poll; an
			// empty list counts as success.
			if (!task.isSuccess() || !task.hasJson()) {
				return null;
			}
			return parseMessages(mActivity, task.getJson());
		}

		@Override
		protected void onPostExecute(List<MessagePrivateInfo> list) {
			// Flags are cleared before the isActive check so a late result cannot leave polling
			// blocked.
			mActivity.loadingFlags[0] = false;
			mActivity.isPolling = false;
			if (list == null) {
				mActivity.retryCounter[0]++;
				return;
			}
			// Any success resets the failure run to 0.
			mActivity.retryCounter[0] = 0;
			if (!mActivity.isActive) {
				return;
			}
			boolean added = false;
			// 新的在前：倒着接，列表保持时间顺序
			for (int i = list.size() - 1; i >= 0; i--) {
				MessagePrivateInfo info = list.get(i);
				// latestMessageId advances as the loop goes, so it ends at the newest id. Example:
				// latest 50 and a response [53, 52, 51] append 51, 52 and 53 and leave latest at
				// 53; a 52 already in the list from a send still moves the id but is not added
				// again.
				if (info.getMessagePrivateId() > mActivity.latestMessageId) {
					if (!mActivity.containsMessage(info.getMessagePrivateId())) {
						mActivity.messages.add(info);
						added = true;
					}
					mActivity.latestMessageId = info.getMessagePrivateId();
				}
			}
			if (added) {
				mActivity.updateTimeSeparators();
				mActivity.messageAdapter.notifyDataSetChanged();
				// Scrolls to the new bottom only when something was added.
				mActivity.messageList.setSelection(mActivity.messages.size() - 1);
				mActivity.emptyView.setVisibility(View.GONE);
			}
		}
	}

	/** 发一条私信要用的：消息本身和收信人 */
	static class SendRequest {
		final MessagePrivateInfo info;
		final String receiverUid;

		SendRequest(MessagePrivateInfo info, String receiverUid) {
			this.info = info;
			this.receiverUid = receiverUid;
		}
	}

	/** 发送按钮：输入的文字作为一条发送中的消息放进列表，然后发出去 */
	static class SendClickListener implements View.OnClickListener {
		private final ActivityMessagePrivateLetterContent mActivity;

		SendClickListener(ActivityMessagePrivateLetterContent activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			// Trimmed text of 1 to maxInputLength (300) characters is sent, the same rule
			// InputTextWatcher applies to the button.
			String text = mActivity.inputEdit.getText().toString().trim();
			if (text.length() == 0 || text.length() > mActivity.maxInputLength) {
				return;
			}
			MessagePrivateInfo info = new MessagePrivateInfo();
			info.setContent(text);
			info.setType(MessagePrivateInfo.TYPE_OWN);
			info.setVideoType(MessagePrivateInfo.VIDEO_TYPE_TEXT);
			info.setSendState(MessagePrivateInfo.SEND_STATE_SENDING);
			// Local time in seconds lets time headers work before the server answers;
			// onSendSucceeded replaces it.
			info.setCTime((int) (System.currentTimeMillis() / 1000));
			MessagePrivateInfo.SenderAndReceiverInfo sender = info.new SenderAndReceiverInfo();
			sender.setUid(mActivity.currentUid);
			info.setSednerInfo(sender);
			mActivity.messages.add(info);
			// The message is shown and tracked before any network call.
			mActivity.unsentMessages.add(info);
			mActivity.updateTimeSeparators();
			mActivity.messageAdapter.notifyDataSetChanged();
			mActivity.messageList.setSelection(mActivity.messages.size() - 1);
			mActivity.emptyView.setVisibility(View.GONE);
			// Clearing the input also runs InputTextWatcher, which disables the send button again.
			mActivity.inputEdit.setText("");
			mActivity.hideSoftInput();
			mActivity.sendMessage(text, new SendRequest(info, mActivity.targetUid));
		}
	}

	/** 发出一条私信；结果交给 onSendSucceeded 或 onSendFailed（带服务器的错误码） */
	static class SendMessageTask extends AsyncTask<Void, Void, HttpRequestTask> {
		private final ActivityMessagePrivateLetterContent mActivity;
		private final SendRequest mRequest;
		private final String mText;

		SendMessageTask(ActivityMessagePrivateLetterContent activity, SendRequest request, String text) {
			mActivity = activity;
			mRequest = request;
			mText = text;
		}

		@Override
		protected void onPreExecute() {
			// isSending makes MessageHandler skip polls while a send is in flight.
			mActivity.isSending = true;
			mRequest.info.setSendState(MessagePrivateInfo.SEND_STATE_SENDING);
		}

		@Override
		protected HttpRequestTask doInBackground(Void... params) {
			String body;
			try {
				// Content is form-encoded; UTF-8 is a charset every Java platform must support, so
				// the fallback does not run in practice.
				body = "ruid=" + mRequest.receiverUid + "&content=" + URLEncoder.encode(mText, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				body = "ruid=" + mRequest.receiverUid + "&content=" + mText;
			}
			return HttpRequestTask.post(messageUrl(mActivity.currentUid, "@send"), body);
		}

		@Override
		protected void onPostExecute(HttpRequestTask task) {
			mActivity.isSending = false;
			MessagePrivateInfo info = mRequest.info;
			// The message leaves unsentMessages whatever the outcome, even when the screen is
			// gone.
			mActivity.unsentMessages.remove(info);
			if (!mActivity.isActive) {
				return;
			}
			JSONObject json = task.getJson();
			// Success needs an HTTP success, a JSON body and an "error" field of 0.
			if (task.isSuccess() && json != null && JsonUtils.getInt(json, "error") == 0) {
				mActivity.failedMessages.remove(info);
				mActivity.onSendSucceeded(info, json);
			} else {
				// A message that fails again is not listed twice.
				if (!mActivity.failedMessages.contains(info)) {
					mActivity.failedMessages.add(info);
				}
				mActivity.onSendFailed(info, JsonUtils.getInt(json, "error"));
			}
		}
	}

	/** 删除一条消息：还没发出去的只从列表里拿掉，发出去的先请服务器删掉 */
	static class DeleteMessageTask extends AsyncTask<Void, Void, Boolean> {
		private final ActivityMessagePrivateLetterContent mActivity;
		private final int mPosition;
		private final int mMessageId;

		DeleteMessageTask(ActivityMessagePrivateLetterContent activity, int position, int messageId) {
			mActivity = activity;
			mPosition = position;
			mMessageId = messageId;
		}

		@Override
		protected void onPreExecute() {
			mActivity.progressDialog = DialogUtils.createProgressDialog(mActivity);
			mActivity.progressDialog.setMessage(mActivity.getString(R.string.private_message_deleting));
			mActivity.progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The cut-off is an id above 0; anything else is reported as deleted without a
			// request.
			if (mMessageId <= 0) {
				return Boolean.TRUE;
			}
			HttpRequestTask task = HttpRequestTask.post(messageUrl(mActivity.currentUid, "@delete"), "msgid="
					+ mMessageId);
			return task.isSuccess() && task.hasJson() && JsonUtils.getInt(task.getJson(), "error") == 0;
		}

		@Override
		protected void onPostExecute(Boolean deleted) {
			// The dialog is dismissed before the isActive check so it is not left showing.
			if (mActivity.progressDialog != null && mActivity.progressDialog.isShowing()) {
				mActivity.progressDialog.dismiss();
			}
			if (!mActivity.isActive) {
				return;
			}
			if (!deleted) {
				Youku.showToast(R.string.private_message_delete_failed);
				return;
			}
			// The stored position is checked against the current size before removing, and the
			// removed row also leaves every tracking list.
			if (mPosition >= 0 && mPosition < mActivity.messages.size()) {
				Object removed = mActivity.messages.remove(mPosition);
				mActivity.unsentMessages.remove(removed);
				mActivity.failedMessages.remove(removed);
				mActivity.historyMessages.remove(removed);
			}
			mActivity.updateTimeSeparators();
			mActivity.messageAdapter.notifyDataSetChanged();
			mActivity.emptyView.setVisibility(mActivity.messages.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	/** 确认删除选中的那条消息 */
	static class ConfirmDeleteListener implements DialogInterface.OnClickListener {
		private final ActivityMessagePrivateLetterContent mActivity;

		ConfirmDeleteListener(ActivityMessagePrivateLetterContent activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			int position = mActivity.selectedPosition;
			// Guards against -1 or a position outside the current list.
			if (position >= 0 && position < mActivity.messages.size()) {
				MessagePrivateInfo info = (MessagePrivateInfo) mActivity.messages.get(position);
				mActivity.deleteMessage(position, info.getMessagePrivateId());
			}
		}
	}

	/** 不删了：关掉对话框 */
	static class CancelDeleteListener implements DialogInterface.OnClickListener {
		private final ActivityMessagePrivateLetterContent mActivity;

		CancelDeleteListener(ActivityMessagePrivateLetterContent activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// -1 marks that no row is selected.
			mActivity.selectedPosition = -1;
		}
	}

	/** 点输入栏：输入框得到焦点，弹出键盘 */
	static class InputClickListener implements View.OnClickListener {
		private final ActivityMessagePrivateLetterContent mActivity;

		InputClickListener(ActivityMessagePrivateLetterContent activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			mActivity.inputEdit.requestFocus();
			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.showSoftInput(mActivity.inputEdit, 0);
			}
		}
	}

	/** 点输入框：列表滚到最新的一条 */
	static class EditTextClickListener implements View.OnClickListener {
		private final ActivityMessagePrivateLetterContent mActivity;

		EditTextClickListener(ActivityMessagePrivateLetterContent activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			if (!mActivity.messages.isEmpty()) {
				mActivity.messageList.setSelection(mActivity.messages.size() - 1);
			}
		}
	}

	/** 有文字且不超过 maxInputLength 个字时才能发送 */
	static class InputTextWatcher implements TextWatcher {
		private final ActivityMessagePrivateLetterContent mActivity;

		InputTextWatcher(ActivityMessagePrivateLetterContent activity) {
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
			String text = s.toString().trim();
			// Whitespace alone does not enable sending because the text is trimmed first.
			mActivity.setSendEnabled(text.length() > 0 && text.length() <= mActivity.maxInputLength);
		}
	}

	/**
	 * 对话的列表：自己发的靠右，对方发的靠左，隔五分钟以上的消息前显示时间。点头像进那人的空间，点视频播放，
	 * 点发送失败的消息重发；长按弹出这条消息的菜单（视频：观看、转发、删除；文字：复制、删除）。
	 */
	static class MessageAdapter extends BaseAdapter {
		private final ActivityMessagePrivateLetterContent mActivity;

		MessageAdapter(ActivityMessagePrivateLetterContent activity) {
			mActivity = activity;
		}

		@Override
		public int getCount() {
			return mActivity.messages.size();
		}

		@Override
		public Object getItem(int position) {
			return mActivity.messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids, so the position is used.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = mActivity.inflater.inflate(R.layout.private_letter_item, parent, false);
				// Only freshly inflated rows are registered; a recycled row keeps its
				// registration.
				mActivity.registerForContextMenu(view.findViewById(R.id.private_letter_bubble));
			}
			// The listeners below are set on every bind, because a recycled row must act on the
			// message it now shows, captured in these final values.
			final MessagePrivateInfo info = (MessagePrivateInfo) getItem(position);
			final boolean own = info.getType() == MessagePrivateInfo.TYPE_OWN;
			final MessagePrivateInfo.SenderAndReceiverInfo sender = info.getSednerInfo();

			TextView time = (TextView) view.findViewById(R.id.private_letter_time);
			if (mActivity.separatorIndexes.contains(Integer.valueOf(position))) {
				time.setVisibility(View.VISIBLE);
				// ctime is in seconds and DateFormat takes milliseconds.
				time.setText(DateFormat.format("MM-dd kk:mm", info.getCTime() * 1000L));
			} else {
				time.setVisibility(View.GONE);
			}

			LinearLayout row = (LinearLayout) view.findViewById(R.id.private_letter_row);
			row.setGravity(own ? Gravity.RIGHT : Gravity.LEFT);
			ImageView leftAvatar = (ImageView) view.findViewById(R.id.private_letter_avatar_left);
			ImageView rightAvatar = (ImageView) view.findViewById(R.id.private_letter_avatar_right);
			// Own messages use the right avatar and hide the left one; other messages do the
			// reverse.
			ImageView avatar = own ? rightAvatar : leftAvatar;
			leftAvatar.setVisibility(own ? View.GONE : View.VISIBLE);
			rightAvatar.setVisibility(own ? View.VISIBLE : View.GONE);
			ImageLoader.getInstance().displayImage(sender == null ? null : sender.getAvatarUrl(), avatar,
					ImageOptions.getDisplayOptions());
			avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.openUserSpace(sender == null ? null : sender.getUid(), info.getType());
				}
			});

			TextView content = (TextView) view.findViewById(R.id.private_letter_content);
			View video = view.findViewById(R.id.private_letter_video);
			final boolean isVideo = info.getVideoType() == MessagePrivateInfo.VIDEO_TYPE_VIDEO
					&& info.getVideoInfo() != null;
			if (isVideo) {
				video.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(info.getVideoInfo().imageURL,
						(ImageView) view.findViewById(R.id.private_letter_video_cover), ImageOptions.getDisplayOptions());
				((TextView) view.findViewById(R.id.private_letter_video_title)).setText(info.getVideoInfo().title);
			} else {
				video.setVisibility(View.GONE);
			}
			content.setVisibility(TextUtils.isEmpty(info.getContent()) ? View.GONE : View.VISIBLE);
			content.setText(info.getContent());
			// 文字里的网址在私信的网页界面里打开
			Linkify.addLinks(content, Patterns.WEB_URL, "com.youku.paike://message_private_url?uid=");

			View bubble = view.findViewById(R.id.private_letter_bubble);
			bubble.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap on a failed message resends it: it moves from failedMessages to
					// unsentMessages and shows as sending before the request starts; a tap on a
					// video plays it.
					if (info.getSendState() == MessagePrivateInfo.SEND_STATE_FAILED) {
						mActivity.failedMessages.remove(info);
						mActivity.unsentMessages.add(info);
						info.setSendState(MessagePrivateInfo.SEND_STATE_SENDING);
						notifyDataSetChanged();
						mActivity.sendMessage(info.getContent(), new SendRequest(info, mActivity.targetUid));
					} else if (isVideo) {
						VideoNavigator.playVideo(mActivity, info.getVideoInfo().vid);
					}
				}
			});
			bubble.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// 返回 false：接着弹出按 menuType 建的菜单
					mActivity.selectedPosition = position;
					// menuType 1 builds the video menu and 2 the text menu in onCreateContextMenu.
					mActivity.menuType = isVideo ? 1 : 2;
					return false;
				}
			});

			// The sending spinner and the failed mark follow the send state.
			view.findViewById(R.id.private_letter_sending).setVisibility(
					info.getSendState() == MessagePrivateInfo.SEND_STATE_SENDING ? View.VISIBLE : View.GONE);
			view.findViewById(R.id.private_letter_failed).setVisibility(
					info.getSendState() == MessagePrivateInfo.SEND_STATE_FAILED ? View.VISIBLE : View.GONE);
			return view;
		}
	}

	/** 对话的列表控件：滚到最上面时告诉 OnPullUnReadListener（加载更早的消息） */
	public static class MessagePrivateListView extends ListView implements AbsListView.OnScrollListener {

		public interface OnPullUnReadListener {
			void onPullUnRead();
		}

		private OnPullUnReadListener mPullListener;

		public MessagePrivateListView(Context context) {
			super(context);
			// The list listens to its own scrolling, so another setOnScrollListener call would
			// replace this and stop history loading.
			setOnScrollListener(this);
		}

		public MessagePrivateListView(Context context, AttributeSet attrs) {
			super(context, attrs);
			setOnScrollListener(this);
		}

		public void setPullUnReadListener(OnPullUnReadListener listener) {
			mPullListener = listener;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 用户把列表拉到了顶（第一项完整露出）
			if (scrollState == SCROLL_STATE_IDLE && mPullListener != null && getCount() > 0
					&& getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() >= 0) {
				// Firing only in the idle state gives one call per scroll that settles at the top,
				// not one per frame.
				mPullListener.onPullUnRead();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}
}
