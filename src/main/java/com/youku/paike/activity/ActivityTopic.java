/*
 * Shows a topic's video feed in a fragment, with a message view below it that the feed drives
 * through PanelStateListener. The topic's id and title are read from the "cat_id" and
 * "topic_title" extras before super.onCreate runs. When the feed reports state 1, the message
 * becomes a tap target that opens a context menu. That menu starts recording through one of two
 * entry points and passes the topic's name and id along.
 */
package com.youku.paike.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.youku.framework.BaseFragmentActivity;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.camera.CameraLauncher;
import com.youku.paike.camera.CameraLocalVideo;
import com.youku.paike.constants.VideoSortType;
import com.youku.paike.utils.DimenUtils;

public class ActivityTopic extends BaseFragmentActivity implements PanelStateListener {
    private boolean canRefresh = true;

    private boolean canLoadMore = true;

    private String catId;

    private TopicFeedFragment feedFragment;

    private String topicTitle;

    private TextView titleView;

    TextView messageView;

    private int offsetPx = DimenUtils.dip2px(50f);

    public final String getCatId() {
        return catId;
    }

    @Override
    public final void setPanelState(int state) {
        // State 1 makes the message open the record menu, state 2 hides it, and state 3 shows the
        // no-more-data text. Any other value leaves the view as it is.
        switch (state) {
            case 1:
                messageView.setVisibility(View.VISIBLE);
                registerForContextMenu(messageView);
                messageView.setOnClickListener(clickListener);
                break;
            case 2:
                messageView.setVisibility(View.GONE);
                break;
            case 3:
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(R.string.title_no_more_data);
                break;
            default:
                break;
        }
    }

    /**
     * A single listener is created with the activity and reused by every state-1 call.
     */
    final View.OnClickListener clickListener = new TopicClickListener(this);

    @Override
    public void initView() {
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(topicTitle);

        messageView = (TextView) findViewById(R.id.message);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // With no category id, the feed is keyed by the title instead and gets type code 4 rather
        // than 3. In both cases it sorts by hotness and passes true.
        if (TextUtils.isEmpty(catId)) {
            feedFragment =
                    (TopicFeedFragment) TopicFeedFragment.newInstance(
                            topicTitle + "", VideoSortType.BY_HOT.getValue(),
                            4, true);
        } else {
            feedFragment =
                    (TopicFeedFragment) TopicFeedFragment.newInstance(
                            catId + "", VideoSortType.BY_HOT.getValue(), 3,
                            true);
        }
        // The listener is attached before the commit, so the fragment already has it when it
        // starts reporting states.
        feedFragment.setPanelStateListener(this);
        transaction.add(R.id.content, feedFragment);
        transaction.commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views exist before the base class
        // continues.
        setContentView(R.layout.activity_list_content_with_panels);

        Intent intent = getIntent();
        catId = intent.getStringExtra("cat_id");
        topicTitle = intent.getStringExtra("topic_title");

        // Having no network only shows a toast; the screen still opens.
        if (!Youku.isNetworkAvailable) {
            Youku.showToast(getString(R.string.networkerror));
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The menu is cleared first so that it holds only the three items added below.
        menu.clear();
        menu.clearHeader();

        menu.setHeaderTitle(R.string.dialog_menu_start_record_to_topic);

        // The ids 1, 2 and 3 are the ones matched in onContextItemSelected.
        menu.add(Menu.NONE, 0x01, 0, R.string.dialog_menu_start_record_from_camera);
        menu.add(Menu.NONE, 0x02, 0, R.string.dialog_menu_start_record_from_local);
        menu.add(Menu.NONE, 0x03, 0, R.string.cancel);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Item 1 starts CameraLocalVideo with the topic name and id as extras.
            case 0x1:
                Intent intentCamera = new Intent();
                intentCamera.setClass(ActivityTopic.this, CameraLocalVideo.class);
                intentCamera.putExtra("topic_name", topicTitle);
                intentCamera.putExtra("topic_id", catId);
                startActivity(intentCamera);
                break;
            // Item 2 passes the same two values in a Bundle to CameraLauncher.launch.
            case 0x02:
                Bundle extras = new Bundle();
                extras.putString("topic_name", topicTitle);
                extras.putString("topic_id", catId);
                CameraLauncher.launch(this, extras);
                break;
            case 0x03:
                closeContextMenu();
                break;
            default:
                break;
        }
        // The base result is returned for every item, including the ones handled above.
        return super.onContextItemSelected(item);
    }

    /**
     * The upload hint below the feed opens the record menu.
     */
    static class TopicClickListener implements View.OnClickListener {
        private final ActivityTopic mTopic;

        TopicClickListener(ActivityTopic topic) {
            mTopic = topic;
        }

        @Override
        public void onClick(View v) {
            // This works only after setPanelState(1) has registered messageView for context menus;
            // before that, the view has no menu to open.
            mTopic.openContextMenu(mTopic.messageView);
        }
    }
}

/**
 * Told by the feed what the topic allows: 1 open for uploads, 2 hidden, 3 ended.
 */
interface PanelStateListener {
    void setPanelState(int state);
}
