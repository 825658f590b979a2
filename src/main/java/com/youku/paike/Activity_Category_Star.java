/*
 * Shows a pull-to-refresh grid of users for one category, whose id comes from the "link" extra of
 * the starting intent and ends the advise_users address. initView sizes the columns from the
 * screen width, loadData hands the address to the inherited data source, and refresh binds the
 * grid to a provider that builds each cell through buildUserView. When a load ends,
 * CategoryStarDataCallback calls onUsersLoaded, which closes the pull header, hides the spinner,
 * toggles the empty view and posts a message so the handler updates the footer loading view.
 * Pulling the grid calls reloadUsers, and the top-bar button puts the grid into its refreshing
 * state.
 */
package com.youku.paike;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.youku.framework.BaseListActivity;
import com.youku.framework.ImageOptions;
import com.youku.paike.api.ApiConfig;
import com.youku.paike.utils.DimenUtils;
import com.youku.paike.widget.pulltorefresh.PullToRefreshBase;
import com.youku.paike.widget.pulltorefresh.PullToRefreshGridView;

import org.json.JSONObject;

public class Activity_Category_Star extends BaseListActivity {

    private final int requestCode = 0x65;

    public final int typeAll = 0;

    public final int typeStar = 1;

    public final int typeLimit = 3;

    public int[] selectedIds = { typeAll };

    public boolean[] selectedFlags = { false };

    private View emptyView;

    private ImageButton actionButton;

    PullToRefreshGridView pullToRefreshGridView;

    private GridView gridView;

    private ProgressBar progressBar;

    View loadingView;

    /**
     * Cell width in dip. initView sets it to 80 on screens wider than 480 and to 90 otherwise, and
     * buildUserView sizes each cell and its square avatar from it.
     */
    public int itemWidth = 90;

    /**
     * Paired with itemWidth: 4 columns with 80 dip cells, or 3 columns with 90 dip cells.
     */
    public int columnCount = 3;

    /**
     * Lets onUsersLoaded ask for updateEmptyView as a message, so the update runs on a later turn
     * of the main loop rather than inside the load callback.
     */
    public Handler handler = new CategoryStarHandler(this);

    // Hides the placeholder view while the grid has items, shows it otherwise.
    static void updateEmptyView(Activity_Category_Star star) {
        // The view toggled here is loadingView (footer_loading), not emptyView. When items exist
        // it is also made non-focusable; when there are none only its visibility comes back.
        if (star.getDataAdapter().getItems().size() > 0) {
            star.loadingView.setFocusable(false);
            star.loadingView.setVisibility(View.INVISIBLE);
        } else {
            star.loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_category_star);

        ((TextView) findViewById(R.id.topbar_title)).setText(R.string.main_star);

        pullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.category_star_grid_view);
        gridView = (GridView) pullToRefreshGridView.getRefreshableView();
        pullToRefreshGridView.setOnRefreshListener(new CategoryStarRefreshListener(this));
        // (-1, -1) are MATCH_PARENT for width and height. The margins computed below are set on
        // these params before they go to the grid.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);

        // The screen width alone decides the column count and cell width.
        int screenW = DimenUtils.getScreenWidth(this);
        if (screenW > 480) {
            itemWidth = 80;
            columnCount = 4;
        } else {
            itemWidth = 90;
            columnCount = 3;
        }

        // spread the free width evenly over the gaps between and around the columns
        int itemW = DimenUtils.dipToPx((float) itemWidth);
        // The free width is shared by columnCount + 1 gaps. Example: if 80 dip came to 160 px on a
        // 720 px screen, (720 - 160 * 4) / 5 = 16 px for each side margin and horizontal gap, and
        // the vertical spacing is 16 * 2 / 3 = 10 px by integer division. Columns wider than the
        // screen make the value negative.
        int margins = (screenW - itemW * columnCount) / (columnCount + 1);
        params.leftMargin = margins;
        params.rightMargin = margins;
        gridView.setVerticalSpacing(margins * 2 / 3);
        gridView.setHorizontalSpacing(margins);

        gridView.setLayoutParams(params);
        gridView.setNumColumns(columnCount);
        emptyView = findViewById(R.id.common_empty_view);

        loadingView = findViewById(R.id.footer_loading);
        progressBar = (ProgressBar) findViewById(R.id.common_progress_bar);
        actionButton = (ImageButton) findViewById(R.id.topbar_action_button);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(new CategoryStarActionClickListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only a toast: creation goes on whether or not the network is up.
        if (!Youku.isNetworkAvailable) {
            Youku.showToast(R.string.no_internet);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void refresh() {
        // Each call binds the grid to a new CategoryStarItemCallback, whose getView delegates to
        // buildUserView.
        bindAdapterView(gridView, new CategoryStarItemCallback(this));
    }

    @Override
    public final void loadData() {
        setRefreshEnabled(true);
        Bundle bundle = getIntent().getExtras();
        // The category string is appended as the last path segment. For example, link "12" gives
        // BASE_URL + "v1/common/advise_users/12".
        String category = bundle.getString("link");
        String apiUrl = ApiConfig.BASE_URL + "v1/common/advise_users/";
        final String url = apiUrl + category;
        setDataSource(url, new CategoryStarDataCallback(this));
    }

    /**
     * A page of users has been loaded (or failed): the pull header and the spinner go away.
     */
    final void onUsersLoaded() {
        pullToRefreshGridView.onRefreshComplete();
        progressBar.setVisibility(View.GONE);
        // emptyView follows the item count here. The footer loading view is handled separately
        // through the posted message.
        emptyView.setVisibility(getDataAdapter().getItems().isEmpty() ? View.VISIBLE : View.GONE);
        handler.sendEmptyMessage(CategoryStarHandler.MSG_UPDATE_EMPTY);
    }

    /**
     * Loads the first page again.
     */
    final void reloadUsers() {
        // With no provider there is no load to repeat, so only the pull header is closed;
        // otherwise it would stay in its refreshing state.
        if (getDataProvider() != null) {
            getDataProvider().reload();
        } else {
            pullToRefreshGridView.onRefreshComplete();
        }
    }

    /**
     * One grid cell: the user's avatar above the nickname, itemWidth dip wide.
     */
    final View buildUserView(Object item, View convertView) {
        // A recycled cell is reused as it is. Only a null convertView builds the avatar (child 0)
        // and the nickname (child 1) that the lines below read by index.
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            int size = DimenUtils.dipToPx((float) itemWidth);
            cell = new LinearLayout(this);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setLayoutParams(new AbsListView.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView avatar = new ImageView(this);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(avatar, new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(this);
            name.setGravity(Gravity.CENTER);
            name.setSingleLine(true);
            name.setTextColor(Color.BLACK);
            cell.addView(name, new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // An item that is not a JSONObject is shown as an empty user, because optString gives ""
        // for missing keys. The result is a blank name and an empty avatar address.
        JSONObject user = item instanceof JSONObject ? (JSONObject) item : new JSONObject();
        ((TextView) cell.getChildAt(1)).setText(user.optString("nickname"));
        JSONObject avatarJson = user.optJSONObject("avatar");
        // The avatar may be an object, whose "big" entry is used, or a plain string.
        String avatarUrl = avatarJson != null ? avatarJson.optString("big") : user.optString("avatar");
        ImageLoader.getInstance().displayImage(avatarUrl, (ImageView) cell.getChildAt(0),
                ImageOptions.getDisplayOptions());
        return cell;
    }

    /**
     * Holds the activity through its own field. Only MSG_UPDATE_EMPTY is acted on, and it is
     * dropped once the activity is finishing.
     */
    static class CategoryStarHandler extends Handler {
        static final int MSG_UPDATE_EMPTY = 1;

        private final Activity_Category_Star mStar;

        CategoryStarHandler(Activity_Category_Star star) {
            mStar = star;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_EMPTY && !mStar.isFinishing()) {
                updateEmptyView(mStar);
            }
        }
    }

    /**
     * A pull on the grid reloads the first page through reloadUsers.
     */
    static class CategoryStarRefreshListener implements PullToRefreshBase.OnRefreshListener {
        private final Activity_Category_Star mStar;

        CategoryStarRefreshListener(Activity_Category_Star star) {
            mStar = star;
        }

        @Override
        public void onRefresh() {
            mStar.reloadUsers();
        }
    }

    /**
     * The top bar's action button refreshes the grid.
     */
    static class CategoryStarActionClickListener implements View.OnClickListener {
        private final Activity_Category_Star mStar;

        CategoryStarActionClickListener(Activity_Category_Star star) {
            mStar = star;
        }

        @Override
        public void onClick(View v) {
            mStar.pullToRefreshGridView.setRefreshing();
        }
    }

    /**
     * onLoaded runs after every load, whether or not it succeeded.
     */
    static class CategoryStarDataCallback extends DataSourceHandler {
        private final Activity_Category_Star mStar;

        CategoryStarDataCallback(Activity_Category_Star star) {
            mStar = star;
        }

        @Override
        public void onLoaded(boolean success) {
            // The error toast shows only while the network is reported up. onUsersLoaded runs in
            // both cases, so the header and spinner always go away.
            if (!success && Youku.isNetworkAvailable) {
                Youku.showToast(R.string.networkerror);
            }
            mStar.onUsersLoaded();
        }
    }

    /**
     * Supplies grid cells for the inherited adapter; each one is built by buildUserView.
     */
    static class CategoryStarItemCallback extends ListDataProvider {
        private final Activity_Category_Star mStar;

        CategoryStarItemCallback(Activity_Category_Star star) {
            mStar = star;
        }

        @Override
        public View getView(int position, Object item, View convertView, ViewGroup parent) {
            return mStar.buildUserView(item, convertView);
        }
    }
}
