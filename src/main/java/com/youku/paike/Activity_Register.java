/*
 * Runs a sign-up screen that checks the email and user name against a server while the user types,
 * checks the passwords locally, and then submits the registration on a background task. The focus
 * listeners start CheckNameThread workers, which report back through msgHandler on the UI thread
 * and set the emailChecked and usernameChecked flags that gate the submit button. On submit,
 * register() sends the form, stores the returned user id, name and cookies in app-wide static
 * state, and calls bindSina() when the launching intent asked for a binding. The outcome is a
 * string resource id in the shared result field, which onPostExecute turns into a dialog, a tip,
 * or a finished activity with a result intent.
 */
package com.youku.paike;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.youku.paike.utils.YoukuUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Activity_Register extends Activity
{
    /**
     * Form fields for email, user name, password and confirmation, looked up once in
     * initRegister() and read again on submit.
     */
    private EditText et_register_name, et_register_pwd, et_register_pwd_confirm, et_register_email;
    /**
     * progressBar1 shows during submission, and the other two during the remote email and name
     * checks; CheckNameThread tells the checks apart by comparing these bars' view ids.
     */
    private ProgressBar progressBar1, progressBar_email_check, progressBar_name_check;
    /**
     * isSubmitting blocks a second registration task while one is running; isNeedSinaBind_register
     * comes from the launching intent and makes register() call bindSina() instead of reporting
     * plain success.
     */
    public boolean isSubmitting = false, isNeedSinaBind_register = false;
    /**
     * Tick icons shown only after the server has accepted the email or name.
     */
    private ImageView email_check, name_check;
    /**
     * Passed as the result code to setResult when registration and binding both succeed.
     */
    int REQUEST_CODE = -999;
    /**
     * Set true only by msgHandler after a successful remote check, and cleared whenever the
     * matching field changes focus, so a stale pass cannot be submitted.
     */
    boolean emailChecked = false, usernameChecked = false;
    /**
     * Outcome as a string resource id, written by register() and bindSina() on the background
     * thread and returned to onPostExecute.
     */
    int result = R.string.user_login_error_unknown;
    /**
     * Holds the last successful bindSina() response body.
     */
    protected JSONObject jsonObject;
    
    /**
     * Created on the main thread, so handleMessage runs there and may touch views that the
     * CheckNameThread workers must not touch directly.
     */
    private Handler msgHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
            // 弹出toast
                case 0:
                    Toast.makeText(getApplicationContext(), msg.getData().getString("ToastMsg"), Toast.LENGTH_LONG).show();
                    break;
                
                // Email check result: hide the spinner, then show the tick or a tip that tells an
                // address already in use apart from a network failure.
                case 1:
                    progressBar_email_check.setVisibility(View.INVISIBLE);
                    if (msg.getData().getBoolean("result"))
                    {
                        email_check.setVisibility(View.VISIBLE);
                        emailChecked = true;
                    }
                    else
                    {
                        // The worker's local format rejection sets no network_error key, so
                        // getBoolean returns false here and the tip names the field as already
                        // taken.
                        if (!msg.getData().getBoolean("network_error"))
                        {
                            Youku.showTips(getString(R.string.user_login_error_exist_email));
                        }
                        else
                        {
                            Youku.showTips(getString(R.string.network_error));
                        }
                    }
                    break;
                
                // User name check result, handled like the email case but setting usernameChecked.
                case 2:
                    progressBar_name_check.setVisibility(View.INVISIBLE);
                    if (msg.getData().getBoolean("result"))
                    {
                        name_check.setVisibility(View.VISIBLE);
                        usernameChecked = true;
                    }
                    else
                    {
                        if (!msg.getData().getBoolean("network_error"))
                        {
                            Youku.showTips(getString(R.string.user_login_error_exist_name));
                        }
                        else
                        {
                            Youku.showTips(getString(R.string.network_error));
                        }
                    }
                    break;
                
                default:
                    break;
            }
            
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        
        Intent intent_sina = getIntent();
        // getExtras() is used directly, so the activity expects to be started with an extras
        // bundle holding isNeedSinaBind.
        isNeedSinaBind_register = intent_sina.getExtras().getBoolean("isNeedSinaBind");
        initRegister();
        
    }
    
    // /////////////////////////////Init Register///////////////////////////////////
    private void initRegister()
    {
        progressBar_email_check = (ProgressBar) this.findViewById(R.id.progressBar2);
        progressBar_name_check = (ProgressBar) this.findViewById(R.id.progressBar3);
        progressBar1 = (ProgressBar) this.findViewById(R.id.progressBar1);
        email_check = (ImageView) this.findViewById(R.id.email_check);
        name_check = (ImageView) this.findViewById(R.id.name_check);
        
        et_register_email = (EditText) this.findViewById(R.id.editText3);
        // The listener ignores hasFocus, so both entering and leaving the field reset the tick and
        // flag and start a new check.
        et_register_email.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                emailChecked = false;
                email_check.setVisibility(View.INVISIBLE);
                // An empty email starts no check, which leaves emailChecked false, and submission
                // will then be refused.
                if (et_register_email.getText().toString().trim().equals(""))
                {
                    return;
                }
                else
                {
                    progressBar_email_check.setVisibility(View.VISIBLE);
                    new CheckNameThread(et_register_email.getText().toString().trim(), progressBar_email_check).start();
                }
            }
        });
        et_register_name = (EditText) this.findViewById(R.id.editText4);
        et_register_name.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                usernameChecked = false;
                name_check.setVisibility(View.INVISIBLE);
                // A trimmed name must pass checkNameLength (4 to 16 units) before any remote check
                // starts; an empty name returns quietly and an out-of-range one only shows a tip,
                // and in both cases usernameChecked stays false.
                if (checkNameLength(et_register_name.getText().toString().trim()) || et_register_name.getText().toString().trim().equals(""))
                {
                    if (et_register_name.getText().toString().trim().equals(""))
                    {
                        return;
                    }
                    else
                    {
                        progressBar_name_check.setVisibility(View.VISIBLE);
                        new CheckNameThread(et_register_name.getText().toString().trim(), progressBar_name_check).start();
                    }
                    
                }
                else
                {
                    Youku.showTips(R.string.register_username_length_error);
                }
            }
        });
        et_register_pwd = (EditText) this.findViewById(R.id.editText5);
        et_register_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Gives early feedback only; a non-empty password failing YoukuUtil.checkPassword shows a
        // tip, and the same rule is enforced again on submit.
        et_register_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!(et_register_pwd.getText().toString().trim().equals("")))
                {
                    if (!YoukuUtil.checkPassword(et_register_pwd.getText().toString()))
                    {
                        Youku.showTips(R.string.user_register_psd_error);
                        return;
                    }
                }
            }
        });
        et_register_pwd_confirm = (EditText) this.findViewById(R.id.editText6);
        // Masked input for the confirmation, matching the password field.
        et_register_pwd_confirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        
        Button btn_reg = (Button) this.findViewById(R.id.button4);
        btn_reg.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
                // Checks run in a fixed order: email verified, name verified, both password
                // lengths in range, passwords equal and non-empty, password rule, and finally no
                // submission in flight; only the first failing check is reported.
                if ((emailChecked == false) || (et_register_email.getText().toString().equals("")))
                {
                    Youku.showTips(getString(R.string.user_register_new_email) + getString(R.string.user_must_hasVal));
                }
                else if ((usernameChecked == false) || (et_register_name.getText().toString().equals("")))
                {
                    Youku.showTips(getString(R.string.user_register_new_name) + getString(R.string.user_must_hasVal));
                    
                }
                else
                {
                    String p1 = et_register_pwd.getText().toString().trim();
                    String p2 = et_register_pwd_confirm.getText().toString().trim();
                    if (checkPasswordLength(p1) && checkPasswordLength(p2))
                    {
                        // A mismatch clears both password fields so the user types them again.
                        if (p1.equals("") || p2.equals("") || !p1.equals(p2))
                        {
                            Youku.showTips(getString(R.string.user_register_confirm_error));
                            et_register_pwd.setText("");
                            et_register_pwd_confirm.setText("");
                        }
                        else if (!YoukuUtil.checkPassword(p1))
                        {
                            Youku.showTips(R.string.user_register_psd_error);
                        }
                        else if (!isSubmitting)
                        {
                            // The network call must stay off the UI thread; onPreExecute and
                            // onPostExecute run on the UI thread, so isSubmitting and the progress
                            // bar are changed only there.
                            new AsyncTask<Void, Void, Integer>()
                            {
                                
                                @Override
                                protected void onPreExecute()
                                {
                                    isSubmitting = true;
                                    progressBar1.setVisibility(View.VISIBLE);
                                }
                                
                                @Override
                                protected Integer doInBackground(Void... params)
                                {
                                    // Reads the fields again inside doInBackground rather than
                                    // reusing p1, so the values sent are the field contents when
                                    // the task runs.
                                    return register(et_register_name.getText().toString().trim(), et_register_email.getText().toString().trim(), et_register_pwd.getText().toString().trim());
                                }
                                
                                @Override
                                protected void onPostExecute(Integer result)
                                {
                                    isSubmitting = false;
                                    progressBar1.setVisibility(View.INVISIBLE);
                                    // Plain success shows a dialog that must be acknowledged; a
                                    // completed binding finishes straight away with isNeedFinish
                                    // so the caller can close too; any other id is shown as a tip.
                                    if (result == R.string.user_register_success)
                                    {
                                        dialog(getString(result));
                                    }
                                    else if (result == R.string.bind_success_after_register)
                                    {
                                        Youku.isBind = true;
                                        Youku.showTips(result);
                                        Intent intent = new Intent();
                                        intent.putExtra("isNeedFinish", true);
                                        setResult(REQUEST_CODE, intent);
                                        finish();
                                    }
                                    else
                                    {
                                        Youku.showTips(result);
                                    }
                                }
                            }.execute();
                        }
                    }
                    else
                    {
                        Youku.showTips(getString(R.string.user_register_password_length_error));
                    }
                }
            }
        });
    }
    
    // 注册时用户名长度4~16字节
    public boolean checkNameLength(String str)
    {
        String regex = "[\\u4e00-\\u9fa5]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        int count = 0;
        while (m.find())
            count++;// count是chinese的个数
        int length = str.length();// 默认长度
        length = length - count;
        length = 2 * count + length;
        if (length > 16)
        {
            return false;
        }
        else if (length < 4)
        {
            return false;
        }
        else
        {
            return true;
        }
    }
    
    // 注册时密码长度6~16
    public boolean checkPasswordLength(String str)
    {
        if (str.length() > 16)
        {
            return false;
        }
        else if (str.length() < 6)
        {
            return false;
        }
        else
        {
            return true;
        }
    }
    
    // /////////////////////////////Register////////////////////////////////////////////////
    private int register(String puid, String email, String pwd)
    {
        // Reset on each call because the field can still hold the previous attempt's outcome.
        result = R.string.user_login_error_unknown;
        try
        {
            // Form values travel in the query string, with puid and email URL-encoded and the
            // password replaced by Activity_Login.md5(pwd).
            URL url = new URL(Youku.getUrlRegist() + "&puid=" + URLEncoder.encode(puid) + "&email=" + URLEncoder.encode(email) + "&pwd=" + Activity_Login.md5(pwd));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setRequestProperty("User-agent", Youku.User_Agent);
            conn.connect();
            int res = conn.getResponseCode();
            F.p("res" + res);
            if (res == 200)
            {
                InputStream is = conn.getInputStream();
                String s = F.convertStreamToString(is);
                JSONObject jsonObject = new JSONObject(s);
                if (!F.getJsonValue(jsonObject, "status").equals("success"))
                {
                    result = R.string.user_login_error_unknown;
                }
                else
                {
                    // On success the server's user id and name become the current session and are
                    // saved as preferences, so they are kept after the activity is gone.
                    JSONObject jobj = jsonObject.getJSONObject("results");
                    Youku.UID = jobj.getString("userid");
                    Youku.userName = jobj.getString("username");
                    Youku.savePreference("uid", Youku.UID);
                    Youku.savePreference("username", Youku.userName);
                    F.print("UID===============" + Youku.UID);
                    F.print("UserName========" + Youku.userName);
                    
                    StringBuffer sb = new StringBuffer();
                    // Index 0 of HttpURLConnection's header list is the status line, so the scan
                    // starts at 1 and stops at the first index with no key.
                    for (int i = 1; ; i++)
                    {
                        String headerName = conn.getHeaderFieldKey(i);
                        if (headerName == null)
                        {
                            break;
                        }
                        F.out("COOKIE::" + headerName);
                        // Each Set-Cookie header is added whole with a ";" separator, and the one
                        // containing YOUKUSESSID is also kept on its own with its attributes
                        // removed; for example "YOUKUSESSID=x; path=/" becomes "YOUKUSESSID=x".
                        if (headerName.equalsIgnoreCase("set-cookie"))
                        {
                            sb.append(conn.getHeaderField(i) + ";");
                            String cookie = conn.getHeaderField(i);
                            int semi = cookie.indexOf(";");
                            if (semi >= 0)
                            {
                                cookie = cookie.substring(0, semi);
                            }
                            if (cookie.contains("YOUKUSESSID"))
                            {
                                Youku.cookieSid = cookie;
                            }
                        }
                    }
                    Youku.cookieString = sb.toString();
                    // Drops the trailing ";" left by the loop; with no Set-Cookie headers the
                    // string stays empty.
                    if (Youku.cookieString != null && Youku.cookieString.length() > 0)
                    {
                        Youku.cookieString = Youku.cookieString.substring(0, Youku.cookieString.length() - 1);
                    }
                    F.out("Cookie length:" + Youku.cookieString.length());
                    Youku.isLogined = true;
                    Youku.loginAccount = email;
                    Youku.savePreference("theLastLoginCount", 0);
                    Youku.savePreference("loginAccount", Youku.loginAccount);
                    Youku.savePreference("isNotAutoLogin", false);
                    // bindSina() runs only after cookieString is filled, because it sends that
                    // string as its Cookie header, and it overwrites result with its own outcome.
                    if (isNeedSinaBind_register == false)
                    {
                        result = R.string.user_register_success;
                    }
                    else
                    {
                        bindSina();
                    }
                    // Runs after both branches, whether or not a binding was attempted.
                    Activity_Login.checkBind();
                }
            }
            else if (res == 400)
            {
                // On a 400 response the body is read from the error stream, since getInputStream
                // throws for error statuses.
                InputStream is = conn.getErrorStream();
                String s = F.convertStreamToString(is);
                F.p(s);
                JSONObject jo = new JSONObject(s);
                // Codes "0" to "3" map to parameter error, name taken, email taken and unknown;
                // any other code keeps the unknown value set at the top.
                if (F.getJsonValue(jo, "code").equals("0"))
                {
                    result = R.string.user_login_error_param;
                }
                else if (F.getJsonValue(jo, "code").equals("1"))
                {
                    result = R.string.user_login_error_exist_name;
                }
                else if (F.getJsonValue(jo, "code").equals("2"))
                {
                    result = R.string.user_login_error_exist_email;
                }
                else if (F.getJsonValue(jo, "code").equals("3"))
                {
                    result = R.string.user_login_error_unknown;
                }
                
                F.p(result + ":" + s);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return R.string.network_error;
        }
        return result;
    }
    
    // //////////////////////////Bind Sina after Register and login Success////////////////////
    private void bindSina()
    {
        try
        {
            // The body is sent as form text without URL encoding, with the statistics parameter
            // appended after the guid.
            String data = "pid=PID_PLACEHOLDER" + "&token=" + Youku.oauth_token + "&secret=" + Youku.oauth_token_secret + "&type=1" + "&guid=" + Youku.GUID + Youku.StatisticsParameter;
            String urlString = Youku.getSinaBindURL();
            URL url = new URL(urlString);
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            // 设置连接属性
            httpConn.setAllowUserInteraction(false);
            httpConn.setInstanceFollowRedirects(true);
            // Output must be enabled before connect() and getOutputStream(), otherwise the POST
            // body cannot be written.
            httpConn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // 清除缓存
            conn.setUseCaches(false);
            httpConn.setRequestProperty("Cookie", Youku.cookieString);
            httpConn.setRequestProperty("User-agent", Youku.User_Agent);
            // 连接服务器
            httpConn.connect();
            // 发送数据流
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            out.writeBytes(data);
            out.flush();
            out.close();
            int res = httpConn.getResponseCode();
            F.print("bindSina response======" + res);
            if (res == HttpURLConnection.HTTP_OK)
            {
                // 获得服务器返回信息
                InputStream response = httpConn.getInputStream();
                String jsonString = F.convertStreamToString(response);
                jsonObject = new JSONObject(jsonString);
                
                if (!(F.getJsonValue(jsonObject, "status").equals("success")))
                {
                    result = R.string.create_fail;
                }
                else
                {
                    result = R.string.bind_success_after_register;
                }
            }
            else if (res == HttpURLConnection.HTTP_BAD_REQUEST)
            {// 200 req sucess, 400 resp error
                InputStream response = httpConn.getErrorStream();
                String jsonString = F.convertStreamToString(response);
                F.print("==========jsonString======!!!!!!!!===" + jsonString);
                
                F.ot("jsonString:" + jsonString);
                JSONObject jsonObject = new JSONObject(jsonString);
                if (jsonObject.getString("status").equals("failed"))
                {
                    F.print("====bindSina==code====" + jsonObject.getInt("code"));
                    
                    if (jsonObject.getInt("code") == 0)
                    {
                        result = R.string.create_fail;
                    }
                    else if (jsonObject.getInt("code") == -1)
                    {
                        result = R.string.xauth_error;
                    }
                    else if (jsonObject.getInt("code") == -2)
                    {
                        // 重复绑定
                        result = R.string.bind_repeat;
                    }
                    else
                    {
                        result = R.string.create_fail;
                    }
                }
            }
            else
            {
                result = R.string.create_fail;
            }
        }
        catch (MalformedURLException e)
        {
            // 返回结果URL 转换异常
            e.printStackTrace();
            result = R.string.create_fail;
        }
        catch (IOException e)
        {
            // 网络断开
            e.printStackTrace();
            result = R.string.create_fail;
        }
        catch (Exception e)
        {
            // 网络异常
            e.printStackTrace();
            result = R.string.create_fail;
        }
    }
    
    // /////////////////////////Check Name////////////////////////////
    // use new thread to check user availability
    class CheckNameThread extends Thread
    {
        private String name;
        private ProgressBar progressBar;
        
        public CheckNameThread(String name, ProgressBar progressbar)
        {
            this.name = name;
            this.progressBar = progressbar;
        }
        
        public void run()
        {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            
            // The spinner identifies which field is being checked, and the local rules run first:
            // a bad nickname, a mixed length over 16, or a bad email address returns result false
            // without a request.
            if (progressBar.getId() == progressBar_name_check.getId())
            {
                msg.what = 2;
                if (!YoukuUtil.checkUserNickName(name) || (YoukuUtil.getEnNZhMixStringLength(name) > 16))
                {
                    bundle.putBoolean("result", false);
                    msg.setData(bundle);
                    msgHandler.sendMessage(msg);
                    return;
                }
            }
            if (progressBar.getId() == progressBar_email_check.getId())
            {
                msg.what = 1;
                if (!YoukuUtil.checkEmail(name))
                {
                    bundle.putBoolean("result", false);
                    msg.setData(bundle);
                    msgHandler.sendMessage(msg);
                    return;
                }
            }
            try
            {
                // Emails and names both go to the same endpoint in the uname parameter.
                URL url = new URL(Youku.getUrlCheckRegisterName() + "&uname=" + URLEncoder.encode(name));

                F.p(url.toString());
                
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setReadTimeout(20000);
                conn.setConnectTimeout(20000);
                conn.setRequestProperty("User-agent", Youku.User_Agent);
                
                int res = conn.getResponseCode();
                F.p("res" + res);
                if (res == HttpURLConnection.HTTP_OK)
                {
                    InputStream is = conn.getInputStream();
                    String s = F.convertStreamToString(is);
                    F.p(s);
                    JSONObject jo = new JSONObject(s);
                    // Only a JSON code of "0" counts as available; any other code means taken, and
                    // a non-200 status or an exception is reported as a network error.
                    if (F.getJsonValue(jo, "code").equals("0"))
                    {
                        bundle.putBoolean("result", true);
                    }
                    else
                    {
                        bundle.putBoolean("result", false);
                        bundle.putBoolean("network_error", false);
                    }
                }
                else
                {
                    bundle.putBoolean("result", false);
                    bundle.putBoolean("network_error", true);
                }
            }
            catch (Exception e)
            {
                bundle.putBoolean("result", false);
                bundle.putBoolean("network_error", true);
                F.p("error" + e.toString());
                e.printStackTrace();
            }
            // Reached after every path that tried the network, so the handler always hides the
            // spinner for that field.
            msg.setData(bundle);
            msgHandler.sendMessage(msg);
        }
    }
    
    // ///////////////////////////////////////Dialog///////////////////////////////////////
    private void dialog(String result)
    {
        new AlertDialog.Builder(this).setTitle(result).setPositiveButton(R.string.user_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialoginterface, int i)
            {
                // Closes the screen and sets loginSuccessAfterRegister only when register() marked
                // the session logged in; otherwise the dialog closes and the screen stays open.
                if (Youku.isLogined)
                {
                    finish();
                    Activity_Login.loginSuccessAfterRegister = true;
                }
            }
        }).setCancelable(false).show();
    }
    
    /**
     * The lifecycle overrides only call through to Activity and add no behaviour.
     */
    protected void onDestroy()
    {
        super.onDestroy();
        
    }
    
    protected void onPause()
    {
        super.onPause();
    }
    
    protected void onResume()
    {
        super.onResume();
        
    }
    
}
