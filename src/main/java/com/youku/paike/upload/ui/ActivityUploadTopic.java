/*
 * Shows the topics the current user has joined and returns the chosen topic to the screen that
 * opened it. The base list activity drives loading: loadData sets the item type and URL, initList
 * binds the list to a provider whose rows come from buildTopicView, and the data source handler
 * ends the pull-to-refresh spinner when a load finishes. Each choice goes through chooseTopic,
 * which returns topic_id and topic_name as the result. A listed topic gives both, a new name from
 * the dialog gives a null id, and the footer gives both as null.
 */
package com.youku.paike.upload.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.framework.BaseListActivity;
import com.youku.paike.R;
import com.youku.paike.config.ApiConfig;
import com.youku.paike.users.UserSession;
import com.youku.paike.utils.DialogUtils;
import com.youku.paike.widget.pulltorefresh.PullToRefreshBase;
import com.youku.paike.widget.pulltorefresh.PullToRefreshListView;

public class ActivityUploadTopic extends BaseListActivity {

	PullToRefreshListView pullToRefreshList;
	private ListView listView;
	private Button createButton;
	
	String topicId = null;
	String topicName = null;

	static void showCreateTopicDialog(ActivityUploadTopic activity) {
		EditText input = DialogUtils.createEditText(activity);
		// New topic names are limited to 32 characters.
		input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
		input.setInputType(1);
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
		// The uid query is added only when a session uid exists, so uid 42 gives
		// ...participate/list?uid=42 and a null uid gives the bare path.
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
		listView.addFooterView(footerView);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so the current topic is already known to anything the base
		// class runs from there.
		topicId = getIntent().getStringExtra("topic_id");
		topicName = getIntent().getStringExtra("topic_name");
		
		super.onCreate(savedInstanceState);
	}

	/**
	 * Picks a topic: returns the topic id and name to the screen that opened this one (a new topic
	 * has no id yet).
	 */
	final void chooseTopic(String id, String name) {
		Intent data = new Intent();
		data.putExtra("topic_id", id);
		data.putExtra("topic_name", name);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	/** A list item: the topic name, with the currently chosen topic checked. */
	final View buildTopicView(final TopicPo topic, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			view = (TextView) LayoutInflater.from(this).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		// Wraps the name in hash marks, so cats is shown as #cats#.
		view.setText("#" + topic.topic_name + "#");
		// Marks the row whose id equals the topic_id passed in. A row with a null id never
		// matches, even when no topic was passed.
		view.setSelected(topic.topic_id != null && topic.topic_id.equals(topicId));
		// The listener is set on each bind, so a recycled row picks the topic it now shows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseTopic(topic.topic_id, topic.topic_name);
			}
		});
		return view;
	}

	/** OK in the new topic dialog: a non-empty name is returned as a new topic. */
	static class ConfirmCreateTopicListener implements DialogInterface.OnClickListener {
		private final ActivityUploadTopic mActivity;
		private final EditText mInput;

		ConfirmCreateTopicListener(ActivityUploadTopic activity, EditText input) {
			mActivity = activity;
			mInput = input;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Trimmed, so a name of only spaces counts as empty. In that case the dialog closes,
			// nothing is returned and the list stays open.
			String name = mInput.getText().toString().trim();
			dialog.dismiss();
			if (!TextUtils.isEmpty(name)) {
				mActivity.chooseTopic(null, name);
			}
		}
	}

	static class CancelCreateTopicListener implements DialogInterface.OnClickListener {
		private final ActivityUploadTopic mActivity;

		CancelCreateTopicListener(ActivityUploadTopic activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// No new topic; stays on the list
			dialog.dismiss();
		}
	}

	static class CreateTopicClickListener implements View.OnClickListener {
		private final ActivityUploadTopic mActivity;

		CreateTopicClickListener(ActivityUploadTopic activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			showCreateTopicDialog(mActivity);
		}
	}

	/** List footer: join no topic. */
	static class FooterClickListener implements View.OnClickListener {
		private final ActivityUploadTopic mActivity;

		FooterClickListener(ActivityUploadTopic activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			mActivity.chooseTopic(null, null);
		}
	}

	static class TopicListLoadListener extends ListDataProvider {
		private final ActivityUploadTopic mActivity;

		TopicListLoadListener(ActivityUploadTopic activity) {
			mActivity = activity;
		}

		@Override
		public View getView(int position, Object item, View convertView, ViewGroup parent) {
			return mActivity.buildTopicView((TopicPo) item, convertView, parent);
		}
	}

	/** Topics joined before have loaded: ends the pull-to-refresh. */
	static class TopicParticipateListener extends DataSourceHandler {
		private final ActivityUploadTopic mActivity;

		TopicParticipateListener(ActivityUploadTopic activity) {
			mActivity = activity;
		}

		@Override
		public void onLoaded(boolean success) {
			// Runs whether or not the load succeeded, so a failed load also ends the spinner.
			mActivity.pullToRefreshList.onRefreshComplete();
		}
	}

	static class TopicRefreshListener implements PullToRefreshBase.OnRefreshListener {
		private final ActivityUploadTopic mActivity;

		TopicRefreshListener(ActivityUploadTopic activity) {
			mActivity = activity;
		}

		@Override
		public void onRefresh() {
			// Without a provider nothing else would end the refresh, so it is ended here. While a
			// load is running, that load's completion ends it instead.
			if (mActivity.getDataProvider() == null) {
				mActivity.pullToRefreshList.onRefreshComplete();
			} else if (!mActivity.getDataProvider().isLoading()) {
				mActivity.getDataProvider().reload();
			}
		}
	}
}
