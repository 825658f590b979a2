/*
 * Shows the exchange list for one xcid and hands a completed payment back to the caller. onCreate
 * reads the xcid from the launching intent before the base onCreate runs, and loadData builds the
 * exchange info URL from it. ExchangeInfoLoader turns the response's results into ConversionInfo
 * rows, which ChargeAdapter displays, and tapping a row opens ActivityChargeConfirm for a result.
 * The static currentActivity points at the most recently set-up instance, and only that same
 * instance clears it in onDestroy.
 */
package com.youku.paike.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youku.framework.BaseListActivity;
import com.youku.paike.R;
import com.youku.paike.settings.ApiConfig;
import com.youku.paike.users.UserSession;
import com.youku.paike.utils.DimenUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public class ActivityCharge extends BaseListActivity {

    List<Object> items;
    private View headerView;
    private ListView listView;
    private TextView userNameView;
    private TextView titleView;
    private TextView hiddenTitleView;
    private TextView hiddenSubtitleView;
    /**
     * Package-private so that ExchangeInfoLoader can switch the progress and loading views when a
     * request ends.
     */
    ProgressBar progressBar;
    View loadingView;
    TextView loadingText;

    /**
     * Set in onCreate from the "xcid" extra, or -1 when the extra is absent; loadData puts it into
     * the query unchanged, so -1 is sent as well.
     */
    private int xcid;

    public static Activity currentActivity;

    @Override
    public final void setupAdapter() {
        // The adapter keeps this activity so that each row's click can call openConfirm.
        bindListView(this.listView, new ChargeAdapter(this));
    }

    @Override
    public final void loadData() {
        // Loads the exchange info for the current xcid into the list
        String url = ApiConfig.baseUrl + "v1/live/exchange/info?xcid=" + this.xcid;
        // The same handler both parses the response into list items and updates the loading views
        // when the request ends.
        setDataSource(url, new ExchangeInfoLoader(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A finished charge is passed on to the caller and this screen closes
        if (resultCode == 2) {
            // The caller receives 3 rather than 2, along with the confirm screen's data intent
            // passed through as is.
            setResult(3, data);
            finish();
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_charge);

        this.titleView = (TextView) findViewById(R.id.title);
        this.titleView.setText(R.string.charge);
        this.hiddenTitleView = (TextView) findViewById(R.id.hiddenTitle);
        this.hiddenTitleView.setVisibility(View.GONE);
        this.hiddenSubtitleView = (TextView) findViewById(R.id.hiddenSubtitle);
        this.hiddenSubtitleView.setVisibility(View.GONE);

        this.listView = (ListView) findViewById(R.id.list);
        this.headerView = getLayoutInflater().inflate(
                R.layout.charge_header, null);
        this.userNameView = (TextView) this.headerView
                .findViewById(R.id.user_name);
        this.userNameView.setText(UserSession.getCurrentUsername());
        // The false argument makes the header unselectable; the ListView counts it as position 0,
        // so data rows start at position 1.
        this.listView.addHeaderView(this.headerView, null, false);
        this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        this.loadingView = findViewById(R.id.loading);
        this.loadingText = (TextView) this.loadingView
                .findViewById(R.id.loading_text);

        // Each new instance replaces this static reference during initView, so it points to the
        // most recently set up charge screen until that screen is destroyed.
        ActivityCharge.currentActivity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Read before super.onCreate so that xcid is already set for anything the base onCreate
        // triggers.
        this.xcid = intent.getIntExtra("xcid", -1);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Cleared only when no newer instance has replaced the reference in its own initView.
        if (ActivityCharge.currentActivity == this) {
            ActivityCharge.currentActivity = null;
        }
        super.onDestroy();
    }


    static final int REQUEST_CONFIRM = 1;

    /** 打开兑换确认页；确认页付款成功时以结果 2 返回 */
    final void openConfirm(ActivityChargeConfirm.ConversionInfo info) {
        Intent intent = new Intent(this, ActivityChargeConfirm.class);
        intent.putExtra("conversion_info", info);
        startActivityForResult(intent, REQUEST_CONFIRM);
    }

    /** 兑换列表的一行：数量和价格，点一下去确认 */
    static class ChargeAdapter extends ListDataProvider {
        private final ActivityCharge mActivity;

        ChargeAdapter(ActivityCharge activity) {
            mActivity = activity;
        }

        @Override
        public View getView(int position, Object item, View convertView, ViewGroup parent) {
            // Reuses a recycled TextView when given one and otherwise builds a new one; padding,
            // text and listener are set on every call so that a recycled row keeps nothing from
            // its old item.
            TextView row = convertView instanceof TextView ? (TextView) convertView
                    : new TextView(mActivity);
            int padding = DimenUtils.dp2px(12);
            row.setPadding(padding, padding, padding, padding);
            // The cast holds because parse adds only ConversionInfo objects to the list.
            final ActivityChargeConfirm.ConversionInfo info = (ActivityChargeConfirm.ConversionInfo) item;
            row.setText(mActivity.getString(R.string.charge_item, info.getCount(), info.getPrice()));
            // Each bind makes a new listener that captures this row's info, so a recycled row
            // opens the item it now shows.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.openConfirm(info);
                }
            });
            return row;
        }
    }

    /** 兑换信息：results 里每项的 count 和 price；加载完收起加载提示，失败时说明 */
    static class ExchangeInfoLoader extends DataSourceHandler {
        private final ActivityCharge mActivity;

        ExchangeInfoLoader(ActivityCharge activity) {
            mActivity = activity;
        }

        @Override
        public void parse(List<Object> items, JSONObject json, Class<?> itemType) {
            JSONArray results = json.optJSONArray("results");
            // A missing results array gives an empty list rather than an error.
            for (int i = 0; results != null && i < results.length(); i++) {
                JSONObject result = results.optJSONObject(i);
                // 价格为 0 的项没法换算，不显示
                if (result != null && result.optInt("price") > 0) {
                    // optInt gives 0 for a missing count, so an entry like {"price":5} still
                    // appears, with count 0 and price 5.
                    items.add(new ActivityChargeConfirm.ConversionInfo(result.optInt("count"),
                            result.optInt("price")));
                }
            }
        }

        @Override
        public void onLoaded(boolean success) {
            ActivityCharge activity = mActivity;
            // Null-checked because findViewById returns null when the layout lacks that id.
            if (activity.progressBar != null) {
                activity.progressBar.setVisibility(View.GONE);
            }
            if (success) {
                activity.loadingView.setVisibility(View.GONE);
            } else {
                // On any failure the loading view is shown again with the network message,
                // whatever the actual cause was.
                activity.loadingView.setVisibility(View.VISIBLE);
                activity.loadingText.setText(R.string.network_not_ready);
            }
        }
    }
}
