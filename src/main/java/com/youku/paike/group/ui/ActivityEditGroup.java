/*
 * Shows the signed-in user's groups in a list where each row can be checked or deleted, with an
 * add-group footer row and a tips footer below it. onCreate closes the screen when there is no
 * user id; otherwise it builds the views, wires the listeners and asks GroupManager for the list.
 * The initial load, adding a group and deleting one each report back through a GroupLoadCallback,
 * which hands the groups to onGroupsLoaded. Selection lives in the adapter, which reports its
 * count to the activity so the title action can switch between selecting all and clearing.
 * Deletion goes through a confirmation dialog before GroupManager is called.
 */
package com.youku.paike.group.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.group.GroupItem;
import com.youku.paike.group.GroupManager;
import com.youku.paike.users.UserSession;
import com.youku.paike.utils.DialogUtils;
import com.youku.paike.utils.DimenUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActivityEditGroup extends Activity {
    /**
     * Ids handled by onCreateDialog; each of the three builds the same non-cancelable spinner
     * dialog.
     */
    private static final int DIALOG_WAITING = 1;
    private static final int DIALOG_LOADING = 2;
    private static final int DIALOG_SELECT_COVER = 3;
    /**
     * The add-group footer row. Its tag is set to itself in onCreate so GroupItemClickListener can
     * recognise taps on it.
     */
    View footerView;
    View footerAction;
    /**
     * The tips footer. It is added as non-selectable, so taps on it never reach the item click
     * listener.
     */
    View bottomView;
    private TextView maxCountText;
    private View progressView;
    /**
     * Visible while a load, add or delete request is running; hidden again when groups arrive.
     */
    View loadingView;
    ListView groupList;
    GroupListAdapter adapter = new GroupListAdapter();
    /**
     * Read once in onCreate; an empty id makes the activity finish before any view is set up.
     */
    String userId;

    TextView statusText;
    View selectView;
    /**
     * True while at least one group is checked. SelectAllListener reads it to choose between
     * selecting all and clearing.
     */
    boolean selected = false;

    // Asks the user to confirm an action on the given group
    static void showConfirmDialog(ActivityEditGroup group, GroupItem item) {
        // The positive button deletes item through GroupConfirmListener; the negative one only
        // dismisses the dialog, leaving the list and selection as they were.
        DialogUtils.createAlertBuilder((Context) group)
                .setPositiveButton(R.string.act_ok, new GroupConfirmListener(group, item))
                .setNegativeButton(R.string.act_cancel, new GroupCancelListener(group))
                .setTitle(R.string.message_default_title)
                .setMessage(R.string.act_group_delete_confirm).create().show();
    }

    /**
     * Footers are added before setAdapter because ListView on older platform versions only accepts
     * footers before an adapter is set. This must run only once, or the footers would be added
     * twice; onGroupsLoaded guards it by checking the footer count.
     */
    static void showGroupList(ActivityEditGroup group, List list) {
        group.loadingView.setVisibility(View.GONE);
        group.adapter.setData(list);
        group.groupList.addFooterView(group.footerView);
        // The false flag makes this footer non-selectable, while footerView stays clickable so it
        // can open the add dialog.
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
        // Without a user id there is nothing to load, so the screen closes before any views are
        // looked up.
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
        // Rows built by the adapter never carry this tag, so comparing a clicked view's tag with
        // footerView singles out the add row.
        footerView.setTag(footerView);
        bottomView.setTag(bottomView);
        // Listeners are set before setData(null) so that its selection report (a count of 0)
        // already reaches onSelectionChanged and resets the title action.
        selectView.setOnClickListener(new SelectAllListener(this));
        groupList.setOnItemClickListener(new GroupItemClickListener(this));
        adapter.setSelectionListener(new SelectionListener(this));
        adapter.setData(null);
        adapter.notifyDataSetChanged();
        // The spinner stays up until GroupLoadCallback delivers the first list.
        loadingView.setVisibility(View.VISIBLE);
        GroupManager.getInstance().loadGroupList(userId,
                new GroupLoadCallback(this));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // All three known ids get an identical spinner that cannot be cancelled with back; any
        // other id falls through to the platform default.
        Dialog dialog;
        if (id == DIALOG_WAITING) {

            ProgressDialog progressDialog = DialogUtils
                    .createProgressDialog(this);
            dialog = progressDialog;

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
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


    /**
     * The groups came back (first load, or after a change): the first time the list is built
     * with its footers, later only its data changes.
     */
    final void onGroupsLoaded(List<GroupItem> groups) {
        // The footer count is 0 only before the first showGroupList, so it separates the first
        // result from later ones. For example, after a delete the two footers already exist, so
        // only the adapter data is replaced.
        if (groupList.getFooterViewsCount() == 0) {
            showGroupList(this, groups);
        } else {
            loadingView.setVisibility(View.GONE);
            adapter.setData(groups);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The title's action reads "select all" while nothing is selected, "select none" otherwise.
     */
    final void onSelectionChanged(int selectedCount) {
        // For example, a count of 3 marks the title action selected and shows the first string; a
        // count of 0 clears it and shows the second.
        selected = selectedCount > 0;
        selectView.setSelected(selected);
        statusText.setText(selected ? R.string.act_group_select_none : R.string.ytitle_action_select_none);
    }

    /**
     * Asks for a name and adds a group with it.
     */
    final void showAddDialog() {
        // The name is trimmed, so "  Trip " becomes "Trip". An empty or all-blank name shows a
        // toast and sends no request.
        final EditText nameEdit = DialogUtils.createInputDialog(this);
        DialogUtils.createAlertBuilder((Context) this)
                .setTitle(R.string.act_group_add)
                .setView(nameEdit)
                .setPositiveButton(R.string.act_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameEdit.getText().toString().trim();
                        if (name.length() == 0) {
                            Youku.showToast(R.string.act_group_name_empty);
                            return;
                        }
                        // The result comes back through GroupLoadCallback, which refreshes the
                        // list including the new group.
                        loadingView.setVisibility(View.VISIBLE);
                        GroupManager.getInstance().addGroup(userId, name,
                                new GroupLoadCallback(ActivityEditGroup.this));
                    }
                })
                .setNegativeButton(R.string.act_cancel, null).create().show();
    }

    /**
     * The user's groups, each with a check mark (a tap on the row toggles it) and a delete
     * button. The listener hears of selection changes and delete taps.
     */
    static class GroupListAdapter extends BaseAdapter {

        interface OnSelectionListener {
            void onSelectionChanged(int selectedCount);

            void onDeleteRequested(GroupItem item);
        }

        /**
         * The adapter's own copy of the last list passed to setData; list positions match row
         * positions.
         */
        private final List<GroupItem> mData = new ArrayList<GroupItem>();
        /**
         * Checked groups. setData keeps this set a subset of mData, and membership depends on
         * GroupItem's equals and hashCode.
         */
        private final Set<GroupItem> mSelected = new HashSet<GroupItem>();
        private OnSelectionListener mListener;

        /**
         * Copies the items into the adapter's own list; null leaves it empty. retainAll then drops
         * selections for groups that are gone, so a checked group that was deleted no longer
         * counts. The new count is reported, but callers must still call notifyDataSetChanged.
         */
        void setData(List<GroupItem> data) {
            mData.clear();
            if (data != null) {
                mData.addAll(data);
            }
            mSelected.retainAll(mData);
            notifySelection();
        }

        void setSelectionListener(OnSelectionListener listener) {
            mListener = listener;
        }

        /**
         * remove returns false when the item was not checked, so one call either unchecks or
         * checks it. The position must be inside mData; GroupItemClickListener checks the range.
         */
        void toggle(int position) {
            GroupItem item = mData.get(position);
            if (!mSelected.remove(item)) {
                mSelected.add(item);
            }
            notifyDataSetChanged();
            notifySelection();
        }

        /**
         * false clears every check mark; true checks every group currently in mData.
         */
        void selectAll(boolean all) {
            mSelected.clear();
            if (all) {
                mSelected.addAll(mData);
            }
            notifyDataSetChanged();
            notifySelection();
        }

        private void notifySelection() {
            if (mListener != null) {
                mListener.onSelectionChanged(mSelected.size());
            }
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they are not stable across data changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is. New rows are built with a fixed child order (check
            // box 0, name 1, delete button 2), which the binding below relies on.
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                Context context = parent.getContext();
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                int padding = DimenUtils.dipToPx(10.0F);
                row.setPadding(padding, padding, padding, padding);
                CheckBox check = new CheckBox(context);
                // The box is neither focusable nor clickable, so a tap goes to the row and toggles
                // through the item click listener; the box only mirrors mSelected.
                check.setFocusable(false);
                check.setClickable(false);
                row.addView(check);
                TextView name = new TextView(context);
                name.setTextColor(Color.BLACK);
                // Zero width with weight 1 lets the name fill the space between the box and the
                // button.
                row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                Button delete = new Button(context);
                // A focusable button would stop the row from receiving item clicks.
                delete.setFocusable(false);
                delete.setText(R.string.act_group_delete);
                row.addView(delete);
            }
            final GroupItem item = mData.get(position);
            ((CheckBox) row.getChildAt(0)).setChecked(mSelected.contains(item));
            ((TextView) row.getChildAt(1)).setText(item.name);
            // The listener is replaced on every bind, so a recycled row deletes the group it
            // currently shows, not the one it showed before.
            row.getChildAt(2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onDeleteRequested(item);
                    }
                }
            });
            return row;
        }
    }

    /**
     * Passes the adapter's selection counts to the activity and turns delete taps into the
     * confirmation dialog.
     */
    static class SelectionListener implements GroupListAdapter.OnSelectionListener {
        private final ActivityEditGroup mGroup;

        SelectionListener(ActivityEditGroup group) {
            mGroup = group;
        }

        @Override
        public void onSelectionChanged(int selectedCount) {
            mGroup.onSelectionChanged(selectedCount);
        }

        @Override
        public void onDeleteRequested(GroupItem item) {
            showConfirmDialog(mGroup, item);
        }
    }

    /**
     * The title's action selects all groups, or none when some are selected.
     */
    static class SelectAllListener implements View.OnClickListener {
        private final ActivityEditGroup mGroup;

        SelectAllListener(ActivityEditGroup group) {
            mGroup = group;
        }

        @Override
        public void onClick(View v) {
            // For example, with 2 of 5 groups checked, selected is true, so selectAll(false)
            // clears all of them; with none checked, all 5 are checked.
            mGroup.adapter.selectAll(!mGroup.selected);
        }
    }

    /**
     * A group row toggles its check mark; the add footer asks for a new group's name.
     */
    static class GroupItemClickListener implements AdapterView.OnItemClickListener {
        private final ActivityEditGroup mGroup;

        GroupItemClickListener(ActivityEditGroup group) {
            mGroup = group;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Footer positions are at or past the adapter count, so the range check stops the
            // footers from being toggled as groups.
            if (view != null && view.getTag() == mGroup.footerView) {
                mGroup.showAddDialog();
            } else if (position >= 0 && position < mGroup.adapter.getCount()) {
                mGroup.adapter.toggle(position);
            }
        }
    }

    /**
     * Deletes the group the dialog asked about.
     */
    static class GroupConfirmListener implements DialogInterface.OnClickListener {
        private final ActivityEditGroup mGroup;
        private final GroupItem mItem;

        GroupConfirmListener(ActivityEditGroup group, GroupItem item) {
            mGroup = group;
            mItem = item;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // After the dialog closes, the spinner shows until the delete's callback delivers the
            // updated list.
            dialog.dismiss();
            mGroup.loadingView.setVisibility(View.VISIBLE);
            GroupManager.getInstance().deleteGroup(mGroup.userId, mItem, new GroupLoadCallback(mGroup));
        }
    }

    static class GroupCancelListener implements DialogInterface.OnClickListener {
        private final ActivityEditGroup mGroup;

        GroupCancelListener(ActivityEditGroup group) {
            mGroup = group;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Shared by the initial load, add and delete, so each of them ends in onGroupsLoaded.
     */
    static class GroupLoadCallback extends GroupManager.GroupCallback {
        private final ActivityEditGroup mGroup;

        GroupLoadCallback(ActivityEditGroup group) {
            mGroup = group;
        }

        @Override
        public void onGroupsLoaded(List<GroupItem> groups) {
            // Results that arrive while the activity is finishing are dropped, so a closing
            // screen's views are not updated.
            if (!mGroup.isFinishing()) {
                mGroup.onGroupsLoaded(groups);
            }
        }
    }
}
