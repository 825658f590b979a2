package com.youku.paike.live;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.youku.framework.BaseActivity;
import com.youku.framework.HttpRequestTask;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.users.UserSession;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

public class ActivityChargeConfirm extends BaseActivity {

    boolean loggedIn = false;

    int minCount;
    int maxCount;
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
    private boolean isPaying = false;
    private boolean isCanceled = false;
    private static com.e.a.j connectionFactory = new com.e.a.j();
    private final String signKey = "YOUR_SIGN_KEY";

    Handler handler = new ConfirmHandler(this);
    private BroadcastReceiver packageReceiver = new PackageReceiver(this);

    /**
     * POSTs the task's post data and stores the response code, the parsed body and the headers on
     * the task. Success is true only for HTTP 200. Any exception sets success to false, and the
     * task keeps whatever result it held before.
     */
    static HttpRequestTask executeRequest(HttpRequestTask requestTask,
                                          String urlString) {
        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = connectionFactory
                    .a(url);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            // The task's own cookie takes precedence over the session cookie. If neither is set,
            // no Cookie header is sent.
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
            // writeBytes keeps only the low byte of each char, so the post data must consist of
            // single-byte characters.
            writer.writeBytes(requestTask.getPostData());
            writer.flush();
            writer.close();
            requestTask.setResponseCode(connection
                    .getResponseCode());
            requestTask.setSuccess(requestTask.getResponseCode() == 200);
            InputStream in = connection.getInputStream();
            // The body is decoded with the platform default charset.
            String responseStr = new String(readStream(in));
            requestTask.setResult(new org.b.c(responseStr));
            Map<String, List<String>> headers = connection
                    .getHeaderFields();
            requestTask.setHeaders(headers);
            in.close();
            connection.disconnect();
            return requestTask;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (org.b.b_2 e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestTask.setSuccess(false);
        return requestTask;
    }

    static org.b.c postForJson(String urlString, String postData) {
        HttpRequestTask requestTask = new HttpRequestTask();
        requestTask.setPostData(postData);
        return executeRequest(requestTask, urlString).getResult();
    }

    /**
     * Without an order id, the toast shown depends on loggedIn. With an order id, payment starts
     * only when PaymentChecker reports it is available.
     */
    static void startPayment(ActivityChargeConfirm activity) {
        if (TextUtils.isEmpty(activity.orderId)) {
            if (activity.loggedIn) {
                Youku.showToast(2131493534);
            } else {
                Youku.showToast(2131493533);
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
        // The char literal is U+0400, so the buffer is 1024 bytes.
        byte[] buffer = new byte['Ѐ'];
        int len;
        // Reads until the stream reports -1. The stream is not closed here; the caller closes it.
        do {
            len = in.read(buffer);
            if (len == -1) {
                return output.toByteArray();
            }
            output.write(buffer, 0, len);
        } while (true);
    }

    /**
     * The sign is computed over the exact string built so far, so changing the order or content of
     * these parameters changes the signature. A count of 10 and a price of 2 give
     * "count=10&guid=…&pid=…&price=2&uid=…" before "&sign=" is appended. If signing throws, the
     * query is returned without a sign.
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
        this.totalView.setText(String.valueOf(this.conversionInfo.getCount()
                / this.conversionInfo.getPrice()));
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
        // "conversion_info" must be present in the extras, because initView reads the price and
        // count from it.
        this.conversionInfo = ((ConversionInfo) intent.getExtras()
                .getSerializable("conversion_info"));

        new ConfirmTask(this).execute(new Void[0]);
        setContentView(R.layout.activity_charge_confirm);
        super.onCreate(savedInstanceState);
        // PACKAGE_ADDED broadcasts carry a package: data URI. The filter matches them only with
        // this data scheme added.
        IntentFilter intentFilter = new IntentFilter(
                "android.intent.action.PACKAGE_ADDED");
        intentFilter.addDataScheme("package");
        registerReceiver(this.packageReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This unregisters the receiver registered in onCreate, so each instance registers and
        // unregisters it once.
        unregisterReceiver(this.packageReceiver);
    }


}
