package com.youku.paike.upload.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.youku.framework.BaseListActivity;
import com.youku.paike.R;
import com.youku.paike.config.ApiConfig;
import com.youku.paike.users.UserSession;
import com.youku.paike.utils.DialogUtils;
import com.youku.paike.widget.pulltorefresh.PullToRefreshListView;

public class ActivityUploadTopic extends BaseListActivity {

	PullToRefreshListView pullToRefreshList;
	private ListView listView;
	private Button createButton;
	
	String topicId = null;
	String topicName = null;

	static void showCreateTopicDialog(ActivityUploadTopic activity) {
		EditText input = DialogUtils.createEditText(activity);
		// Caps topic names at 32 characters. Input type 1 is InputType.TYPE_CLASS_TEXT.
		input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
		input.setInputType(1);
		// Because the dialog is cancelable, back dismisses it without calling either button
		// listener.
		DialogUtils.createDialogBuilder((Context) activity).setMessage(R.string.topic_create_message).setView(input)
				.setPositiveButton(R.string.ok, new ConfirmCreateTopicListener(activity, input))
				.setNegativeButton(R.string.cancel, new CancelCreateTopicListener(activity))
				.setCancelable(true).create().show();
	}
	
	@Override
	public final void initList() {
		bindListView(listView, new TopicListLoadListener(this));
	}

	@Override
	public final void loadData() {
		setItemType(TopicPo.class);
		final String uid = UserSession.getUid();
		// baseUrl must end with "/". With uid "42" the path ends "list?uid=42". With no session
		// uid the query is left out.
		final String url = String.format("%sv1/topic/participate/list%s", ApiConfig.baseUrl, (uid != null) ? "?uid=" + uid : "");
		setDataSource(url, new TopicParticipateListener(this));
	}
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_topic);
		pullToRefreshList = (PullToRefreshListView) this.findViewById(R.id.topic_pull_to_refresh_list);
		listView = pullToRefreshList.getRefreshableView();
		listView.setDivider(null);
		createButton = (Button)findViewById(R.id.topic_create_button);
		
		pullToRefreshList.setOnRefreshListener(new TopicRefreshListener(this));
		createButton.setOnClickListener(new CreateTopicClickListener(this));
		View footerView = LayoutInflater.from(this).inflate(R.layout.topic_footer, null);
		footerView.setOnClickListener(new FooterClickListener(this));
		// On older Android versions, addFooterView must be called before an adapter is set on the
		// list.
		listView.addFooterView(footerView);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so the fields are already set if that call runs initView,
		// initList or loadData.
		topicId = getIntent().getStringExtra("topic_id");
		topicName = getIntent().getStringExtra("topic_name");
		
		super.onCreate(savedInstanceState);
	}

}
