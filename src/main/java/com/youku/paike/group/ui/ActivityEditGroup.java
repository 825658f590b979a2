package com.youku.paike.group.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.group.GroupItem;
import com.youku.paike.group.GroupManager;
import com.youku.paike.users.UserSession;
import com.youku.paike.utils.DialogUtils;

import java.util.List;

/**
 * Screen for editing the signed-in user's groups. It closes itself at once when there is no user
 * id.
 */
public class ActivityEditGroup extends Activity {
    private static final int DIALOG_WAITING = 1;
    private static final int DIALOG_LOADING = 2;
    private static final int DIALOG_SELECT_COVER = 3;
    View footerView;
    View footerAction;
    View bottomView;
    private TextView maxCountText;
    private View progressView;
    View loadingView;
    ListView groupList;
    GroupListAdapter adapter = new GroupListAdapter();
    String userId;

    TextView statusText;
    View selectView;
    boolean selected = false;

    // Asks the user to confirm an action on the given group
    static void showConfirmDialog(ActivityEditGroup group, GroupItem item) {
        DialogUtils.createAlertBuilder((Context) group)
                .setPositiveButton(2131492865, new GroupConfirmListener(group, item))
                .setNegativeButton(2131492867, new GroupCancelListener(group))
                .setTitle(R.string.message_default_title)
                .setMessage(2131493358).create().show();
    }

    /**
     * Fills the list once groups are available. Footers are added before setAdapter so the
     * ListView wraps the adapter with them. bottomView is added as not selectable, so taps on it
     * never reach the item click listener.
     */
    static void showGroupList(ActivityEditGroup group, List list) {
        // Hides the loading container that onCreate showed while the list was empty.
        group.loadingView.setVisibility(View.GONE);
        group.adapter.setData(list);
        group.groupList.addFooterView(group.footerView);
        group.groupList.addFooterView(group.bottomView, null, false);
        group.groupList.setAdapter(group.adapter);
        group.adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_edit_group);
        userId = UserSession.getUserId();
        // With no signed-in user there is nothing to load, so the activity finishes before any
        // view is looked up or wired.
        if (TextUtils.isEmpty(userId)) {
            finish();
            return;
        }

        ((TextView) super.findViewById(R.id.ytitle_text))
                .setText(R.string.edit_title_group);
        statusText = (TextView) super.findViewById(R.id.ytitle_action_select_text);
        selectView = (View) super.findViewById(R.id.ytitle_action_select);
        groupList = (ListView) super.findViewById(R.id.group_list);
        footerView = View.inflate(this, R.layout.group_add_list_footer_view,
                null);

        footerAction = (View) footerView
                .findViewById(R.id.group_list_add_action);
        bottomView = View.inflate(this, R.layout.activity_edit_folder_footer,
                null);
        maxCountText = (TextView) bottomView
                .findViewById(R.id.tips_folder_count);

        maxCountText.setText(String.format(Youku.app
                .getString(R.string.group_folder_tips), 7));
        progressView = super.findViewById(R.id.loading_view);
        loadingView = super.findViewById(R.id.loading_container);
        selectView.setSelected(selected);
        statusText.setText(R.string.ytitle_action_select_none);
        footerView.setTag(footerView);
        bottomView.setTag(bottomView);
        selectView.setOnClickListener(new SelectAllListener(this));
        groupList.setOnItemClickListener(new PrivacyTypes(this));
        adapter.setSelectionListener(new SelectionListener(this));
        // The list starts empty with the loading container visible until showGroupList fills the
        // adapter and hides it.
        adapter.setData(null);
        adapter.notifyDataSetChanged();
        loadingView.setVisibility(View.VISIBLE);
        // The user id checked above is passed on. The result comes back through GroupLoadCallback,
        // which holds this activity.
        GroupManager.getInstance().loadGroupList(userId,
                new GroupLoadCallback(this));
    }

    /**
     * All three dialog ids build the same spinner dialog. Any other id falls through to the
     * default handling.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        if (id == DIALOG_WAITING) {

            ProgressDialog progressDialog = DialogUtils
                    .createProgressDialog(this);
            dialog = progressDialog;

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            // Not cancelable, so the back key cannot dismiss the spinner while the work behind it
            // runs.
            progressDialog.setCancelable(false);

        } else if (id == DIALOG_LOADING) {

            ProgressDialog progressDialog = DialogUtils
                    .createProgressDialog(this);
            dialog = progressDialog;

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);

        } else if (id == DIALOG_SELECT_COVER) {
            ProgressDialog progressDialog = DialogUtils
                    .createProgressDialog(this);
            dialog = progressDialog;

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
