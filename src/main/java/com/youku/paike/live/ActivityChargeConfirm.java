/*
 * Confirms one exchange and pays for it. onCreate takes the ConversionInfo from the intent and
 * starts ConfirmTask right away, which posts a signed order query and stores the returned order id
 * and balance. The confirm button runs startPayment, which needs that order id, no running payment
 * and a network before SecurePayer posts the payment on its own thread. ConfirmHandler receives
 * the status on the main thread, clears isPaying, and then either returns result 2 and finishes or
 * marks the payment canceled, after which a package-added broadcast starts payment again.
 */
package com.youku.paike.live;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.youku.framework.BaseActivity;
import com.youku.framework.HttpRequestTask;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.settings.ApiConfig;
import com.youku.paike.users.UserSession;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class ActivityChargeConfirm extends BaseActivity {

    /**
     * Set only when ConfirmTask finishes, so until then startPayment shows the log-in message
     * whenever no order id exists.
     */
    boolean loggedIn = false;

    int minCount;
    int maxCount;
    /**
     * Null until ConfirmTask succeeds, and also null when the response has no order_id;
     * startPayment will not pay while it is empty.
     */
    String orderId;
    private ConversionInfo conversionInfo;

    private ProgressDialog progressDialog = null;
    private TextView balanceView;
    private TextView confirmButton;
    private TextView hintView;
    private TextView countView;
    private TextView priceView;
    private TextView titleView;
    private TextView totalView;
    private TextView userNameView;
    private TextView subtitleView;
    private Integer quantity = Integer.valueOf(0);
    /**
     * isPaying blocks a second payment from the button or the receiver, and isCanceled marks a
     * failed payment that PackageReceiver may retry; both are changed only on the main thread,
     * since the payment thread only posts a message.
     */
    private boolean isPaying = false;
    private boolean isCanceled = false;
    /**
     * One client is shared by every instance; its open(URL) call supplies the HttpURLConnection
     * used in executeRequest.
     */
    private static com.squareup.okhttp.OkHttpClient connectionFactory = new com.squareup.okhttp.OkHttpClient();
    private final String signKey = "YOUR_SIGN_KEY";

    /**
     * Built with the main looper, so payment results posted from the worker thread are handled on
     * the UI thread.
     */
    Handler handler = new ConfirmHandler(this);
    private BroadcastReceiver packageReceiver = new PackageReceiver(this);

    /**
     * Sends the task's post data as a POST body, with 20 s connect and read timeouts, using the
     * task's cookie or else the session cookie; success means HTTP 200, and the result is set only
     * when the body parses as JSON.
     */
    static HttpRequestTask executeRequest(HttpRequestTask requestTask,
                                          String urlString) {
        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = connectionFactory
                    .open(url);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            if (requestTask.getCookie() != null)
                connection.setRequestProperty("Cookie",
                        requestTask.getCookie());
            else if (UserSession.getCookie() != null)
                connection.setRequestProperty("Cookie", UserSession
                        .getCookie());
            connection.setRequestProperty("User-agent",
                    Youku.userAgent);
            connection.setDoOutput(true);
            DataOutputStream writer = new DataOutputStream(
                    connection.getOutputStream());
            // writeBytes writes only the low eight bits of each char, so each character of the
            // post data goes out as a single byte.
            writer.writeBytes(requestTask.getPostData());
            writer.flush();
            writer.close();
            requestTask.setResponseCode(connection
                    .getResponseCode());
            requestTask.setSuccess(requestTask.getResponseCode() == 200);
            InputStream in = connection.getInputStream();
            try {
                // new String(byte[]) decodes with the platform default charset.
                String responseStr = new String(readStream(in));
                requestTask.setResult(new org.json.JSONObject(responseStr));
                Map<String, List<String>> headers = connection
                        .getHeaderFields();
                requestTask.setHeaders(headers);
            } finally {
                in.close();
                connection.disconnect();
            }
            return requestTask;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only through one of the catches above, so any exception yields the same task
        // with success false.
        requestTask.setSuccess(false);
        return requestTask;
    }

    /**
     * Both callers treat a null result as a failed request.
     */
    static org.json.JSONObject postForJson(String urlString, String postData) {
        HttpRequestTask requestTask = new HttpRequestTask();
        requestTask.setPostData(postData);
        return executeRequest(requestTask, urlString).getResult();
    }

    /**
     * Without an order id, the message depends on loggedIn: a logged-in user is told the order is
     * missing, and anyone else is told to log in first. With an order id, PaymentChecker can still
     * refuse when a payment is running or there is no network.
     */
    static void startPayment(ActivityChargeConfirm activity) {
        if (TextUtils.isEmpty(activity.orderId)) {
            if (activity.loggedIn) {
                Youku.showToast(R.string.charge_order_missing);
            } else {
                Youku.showToast(R.string.charge_login_first);
            }
        } else if (new PaymentChecker(activity).isAvailable()) {
            try {
                new SecurePayer().pay(activity.orderId, activity.handler, activity);
            } catch (Exception e) {
                // A payment that fails to start is ignored
            }
        }
    }

    private static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte['Ѐ'];
        int len;
        // Copies chunks until read returns -1, so the whole body is held in memory before it is
        // parsed.
        do {
            len = in.read(buffer);
            if (len == -1) {
                return output.toByteArray();
            }
            output.write(buffer, 0, len);
        } while (true);
    }

    /**
     * Fields are appended in a fixed order (count, guid, pid, price, uid), and sign is the HMAC of
     * exactly that string, so any change before sign changes the signature. For example, count 10
     * and price 2 give "count=10&guid=…&pid=…&price=2&uid=…" followed by "&sign=" and 40 hex
     * characters. If signing throws, the query is returned without sign.
     */
    final String buildQuery() {
        StringBuilder builder = new StringBuilder();
        builder.append("count=" + this.conversionInfo.getCount());
        builder.append("&guid=").append(Youku.guid);
        builder.append("&pid=").append(Youku.pid);
        builder.append("&price=" + this.conversionInfo.getPrice());
        builder.append("&uid=" + UserSession.getUserId());
        try {
            builder.append("&sign=" + SignHelper.sign(builder.toString(), signKey));
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    @Override
    public void initView() {
        this.userNameView = ((TextView) findViewById(R.id.user_name));
        this.userNameView.setText(UserSession.getCurrentUsername());
        this.priceView = ((TextView) findViewById(R.id.price));
        this.priceView.setText(String.valueOf(this.conversionInfo.getPrice()));
        this.countView = ((TextView) findViewById(R.id.count));
        this.countView.setText(String.valueOf(this.conversionInfo.getCount()));
        this.totalView = ((TextView) findViewById(R.id.total));
        // Plain int product, so count 10 at price 2 shows "20".
        this.totalView.setText(String.valueOf(this.conversionInfo.getCount()
                * this.conversionInfo.getPrice()));
        this.balanceView = ((TextView) findViewById(R.id.balance));
        this.titleView = ((TextView) findViewById(R.id.title));
        this.titleView.setText(R.string.charge);
        this.subtitleView = ((TextView) findViewById(R.id.hiddenSubtitle));
        this.subtitleView.setVisibility(View.GONE);
        this.hintView = ((TextView) findViewById(R.id.hiddenTitle));
        this.hintView.setVisibility(View.GONE);
        this.confirmButton = ((TextView) findViewById(R.id.confirm));
        this.confirmButton.setOnClickListener(new ConfirmClickListener(this));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // conversionInfo must be set before ConfirmTask's buildQuery and before initView read it;
        // the code assumes the intent carries extras.
        this.conversionInfo = ((ConversionInfo) intent.getExtras()
                .getSerializable("conversion_info"));

        // The order request starts before the layout is set; onPostExecute runs on the main thread
        // later and still checks balanceView for null.
        new ConfirmTask(this).execute(new Void[0]);
        setContentView(R.layout.activity_charge_confirm);
        super.onCreate(savedInstanceState);
        // PACKAGE_ADDED broadcasts carry a package: data URI, so the filter matches them only
        // because it declares that scheme.
        IntentFilter intentFilter = new IntentFilter(
                "android.intent.action.PACKAGE_ADDED");
        intentFilter.addDataScheme("package");
        registerReceiver(this.packageReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.packageReceiver);
    }


    static final int MSG_PAY_RESULT = 1;
    /** Result status the server returns when the payment succeeds. */
    static final String PAY_SUCCESS = "9000";
    static final String RESULT_KEY = "charge_confirm_result_key";

    /** Count and unit price to exchange (one item of the exchange list). */
    public static class ConversionInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        private final int mCount;
        private final int mPrice;

        public ConversionInfo(int count, int price) {
            mCount = count;
            mPrice = price;
        }

        public int getCount() {
            return mCount;
        }

        public int getPrice() {
            return mPrice;
        }
    }

    /** Request signature: HmacSHA1 of data with key, as a lowercase hex string. */
    static class SignHelper {
        static String sign(String data, String key) throws InvalidKeyException,
                NoSuchAlgorithmException {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(Charset.forName("UTF-8")), "HmacSHA1"));
            byte[] digest = mac.doFinal(data.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking turns the signed byte into 0–255, so -1 becomes "ff" and 10 becomes
                // "0a", two characters per byte.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        }
    }

    /** Places the order with the server when the screen opens: gets the order id and balance. */
    static class ConfirmTask extends AsyncTask<Void, Void, JSONObject> {
        private final ActivityChargeConfirm mActivity;

        ConfirmTask(ActivityChargeConfirm activity) {
            mActivity = activity;
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            return postForJson(ApiConfig.baseUrl + "v1/live/exchange/order", mActivity.buildQuery());
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            ActivityChargeConfirm activity = mActivity;
            // Updated even when the request failed, so startPayment's message reflects the session
            // at that moment.
            activity.loggedIn = UserSession.isLoggedIn();
            // A failed request or a closing screen leaves orderId null, and payment then stays
            // blocked.
            if (result == null || activity.isFinishing()) {
                return;
            }
            // The null fallback keeps orderId empty when the field is missing, so
            // TextUtils.isEmpty in startPayment catches it.
            activity.orderId = result.optString("order_id", null);
            if (activity.balanceView != null) {
                activity.balanceView.setText(String.valueOf(result.optInt("balance")));
            }
        }
    }

    /** Confirm button: starts the payment. */
    static class ConfirmClickListener implements View.OnClickListener {
        private final ActivityChargeConfirm mActivity;

        ConfirmClickListener(ActivityChargeConfirm activity) {
            mActivity = activity;
        }

        @Override
        public void onClick(View v) {
            startPayment(mActivity);
        }
    }

    /** Check before paying: no new payment while one runs; shows a message without a network. */
    static class PaymentChecker {
        private final ActivityChargeConfirm mActivity;

        PaymentChecker(ActivityChargeConfirm activity) {
            mActivity = activity;
        }

        boolean isAvailable() {
            // Returns without a message, so repeated taps during a payment do nothing.
            if (mActivity.isPaying) {
                return false;
            }
            if (!Youku.isNetworkReady) {
                Youku.showToast(R.string.network_not_ready);
                return false;
            }
            return true;
        }
    }

    /** Pays for the order on a background thread and passes the result status to the handler. */
    static class SecurePayer {
        void pay(final String orderId, final Handler handler, final ActivityChargeConfirm activity) {
            // Both flags are set before the thread starts, so a tap or broadcast that arrives
            // meanwhile sees a running payment.
            activity.isPaying = true;
            activity.isCanceled = false;
            // Indeterminate and not cancelable, so the dialog stays until ConfirmHandler dismisses
            // it.
            activity.progressDialog = ProgressDialog.show(activity, null,
                    activity.getString(R.string.charge_paying), true, false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject result = postForJson(ApiConfig.baseUrl + "v1/live/exchange/pay",
                            "order_id=" + orderId + "&uid=" + UserSession.getUserId());
                    // A null result becomes an empty status, which never equals PAY_SUCCESS, so
                    // ConfirmHandler takes the failure path.
                    String status = result == null ? "" : result.optString("result_status");
                    handler.obtainMessage(MSG_PAY_RESULT, status).sendToTarget();
                }
            }).start();
        }
    }

    /** Pay result: success returns it to the exchange list and closes; failure hints, can retry. */
    static class ConfirmHandler extends Handler {
        private final ActivityChargeConfirm mActivity;

        ConfirmHandler(ActivityChargeConfirm activity) {
            super(Looper.getMainLooper());
            mActivity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MSG_PAY_RESULT) {
                return;
            }
            ActivityChargeConfirm activity = mActivity;
            // Cleared before the status is checked, so a failed payment can be retried from the
            // button or the receiver.
            activity.isPaying = false;
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            String status = (String) msg.obj;
            if (PAY_SUCCESS.equals(status)) {
                Intent data = new Intent();
                data.putExtra(RESULT_KEY, status);
                // ActivityCharge acts only on this result 2, passing it on as 3.
                activity.setResult(2, data);
                activity.finish();
            } else {
                // Set only on failure; with isPaying already false, the next package-added
                // broadcast restarts payment.
                activity.isCanceled = true;
                Youku.showToast(R.string.charge_pay_failed);
            }
        }
    }

    /** After a new app (such as a payment component) is installed, retries an unpaid order. */
    static class PackageReceiver extends BroadcastReceiver {
        private final ActivityChargeConfirm mActivity;

        PackageReceiver(ActivityChargeConfirm activity) {
            mActivity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Retries only a failed payment that is not currently running, so a broadcast during
            // payment starts nothing.
            if (mActivity.isCanceled && !mActivity.isPaying) {
                startPayment(mActivity);
            }
        }
    }
}
