package com.youku.paike.main.social;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youku.framework.BaseActivity;
import com.youku.framework.HttpRequestTask;
import com.youku.paike.R;
import com.youku.paike.Youku;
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

import java.util.ArrayList;
import java.util.List;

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
	int[] retryCounter = new int[] { 0 };
	
	private int pageIndex = 1;
	private int pendingIndex = -1;
	private boolean canLoadMore = true;
	boolean[] loadingFlags = new boolean[] { false };
	private int pendingSendIndex = -1;
	private boolean isLoadingHistory = false;
	private boolean isSending = false;
	private boolean isPolling = false;
	private int pageSize = 10;
	boolean isActive = true;
	private boolean isVisible = true;
	int menuType;
	private TextView sendButton;
	private TextView titleView;
	private final int maxInputLength = 300;
	List<Object> messages = new ArrayList<Object>();
	List<Integer> separatorIndexes = new ArrayList<Integer>();
	int selectedPosition, latestMessageId, oldestMessageId;
	private int lastSeparatorIndex;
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
		switch (item.getItemId()) {
		case 1:
			VideoInfo videoInfo = ((MessagePrivateInfo) messages.get(selectedPosition)).getVideoInfo();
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
			DialogUtils.createBuilder((Context) this)
					.setTitle(R.string.dialog_title_default)
					.setMessage(R.string.confirm_delete)
					.setPositiveButton(R.string.confirm_yes,
							new ConfirmDeleteListener(this))
					.setNegativeButton(R.string.confirm_no,
							new CancelDeleteListener(this)).show();
			break;
		case 4:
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
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message_private_letter_content);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		inflater = getLayoutInflater();
		targetUsername = getIntent().getStringExtra("username");
		currentUid = UserSession.getUid();
		if (TextUtils.isEmpty(currentUid)) {
			LoginHelper.startLogin(this);
		}
		targetUid = getIntent().getStringExtra("cuid");
		inputBar = findViewById(R.bid.layout_input_private_letter);
		registerForContextMenu(inputBar);
		inputBar.setOnClickListener(new InputClickListener(this));
		emptyView = (TextView) findViewById(R.bid.message_info_empty);

		messageList = (MessagePrivateListView) findViewById(R.bid.list_message_private);
		messageAdapter = new MessageAdapter(this);
		messageList.setAdapter(messageAdapter);
		messageList.setPullUnReadListener(new PullUnreadListener(this));

		inputEdit = (EditText) findViewById(R.bid.check_send_private_message_edit);
		inputEdit.setOnClickListener(new EditTextClickListener(this));
		inputEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
		inputEdit.addTextChangedListener(inputWatcher);
		
		loadingBar = (ProgressBar) findViewById(R.bid.progress_loading);
		titleView = (TextView) findViewById(R.bid.users_name);
		titleView.setText(targetUsername);
		sendButton = (TextView) this
				.findViewById(R.bid.bt_send_private_message);
		setSendEnabled(false);
		sendButton.setOnClickListener(new SendClickListener(this));
		
		String url = ApiUrls.getConversationUrl(currentUid, targetUid);
		requestLoader = new HttpRequestTask(url, new ConversationCallback(this));
		requestLoader.setCacheEnabled(true);
		requestLoader.start();
		privateLoader = new PrivateLetterLoader(this);
	}

	final void setSendEnabled(boolean enable) {
		if (enable) {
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
		menu.clear();
		if (menuType == 1) {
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
		} else if (v.getId() == R.bid.layout_input_private_letter) {
			menu.add(0, 10, 0, R.string.operation_clear);
			menu.add(0, 9, 0, R.string.operation_cancel);
		}
	}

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

	final MessagePrivateInfo parseMessage(org.b.c json) {
		MessagePrivateInfo info = new MessagePrivateInfo();
		info.setMessagePrivateId(JsonUtils.getInt(json, "msgid"));
		int type = JsonUtils.getInt(json, "type");
		info.setContent(JsonUtils.getString(json, "content"));
		info.setCTime(JsonUtils.getInt(json, "ctime"));
		info.setSendState(2);
		if (type == 2) {
			info.setVideoInfo(new VideoInfo());
			org.b.c video = JsonUtils.getObject(json, "video");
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
		org.b.c sender = JsonUtils.getObject(json, "sender");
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

	final void deleteMessage(int position, int messageId) {
		new DeleteMessageTask(this, position, messageId).execute(new Void[0]);
	}

	final void onSendFailed(MessagePrivateInfo info, int errorCode) {
		if (errorCode == 40064) {
			Youku.showToast(2131493313);
		} else if (errorCode == 40065) {
			Youku.showToast(2131493314);
		} else if (errorCode == 40067) {
			Youku.showToast(2131493311);
		}
		info.setSendState(3);
		updateTimeSeparators();
		messageAdapter.notifyDataSetChanged();
	}

	final void onSendSucceeded(MessagePrivateInfo info, org.b.c response) {
		org.b.c result = null;
		try {
			result = response.f("result");
		} catch (org.b.b_2 ex) {
			ex.printStackTrace();
		}
		info.setSendState(2);
		int messageId = JsonUtils.getInt(result, "msgid");
		info.setMessagePrivateId(messageId);
		latestMessageId = messageId;
		info.setCTime(JsonUtils.getInt(result, "ctime"));
		org.b.c sender = JsonUtils.getObject(result, "sender");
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
		intent.putExtra("uid", type == 0 && TextUtils.isEmpty(uid) ? UserSession.getUid() : uid);
		startActivity(intent);
	}

	final void sendMessage(String text, SendRequest request) {
		new SendMessageTask(this, request, text).execute(new Void[0]);
	}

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

	final void startPolling() {
		if (pollThread == null) {
			pollThread = new PollThread(this);
			pollThread.start();
		}
	}

	final void hideSoftInput() {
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
		isActive = false;
	}
	
}
