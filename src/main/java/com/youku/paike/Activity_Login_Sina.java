/*
 * Signs a user in with a weibo account name and password and links the result to the app's own
 * session. The login button checks both fields and the network, then starts Sina_Xauth_Task and
 * hands it the shared handler; the handler's 1300 case runs Login_Sina on a background thread,
 * which posts the xauth token and secret to the login URL. On success Login_Sina collects the
 * session cookies, stores user details in Youku's static fields and in preferences, and returns
 * SINA_SUCCESS. When started from the settings screen, a not-bound reply calls bindSina instead.
 * The handler turns each result code into a tip, a bind-or-register dialog, or a finish with an
 * isNeedFinish extra for the caller.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.youku.paike.utils.YoukuUtil;
import com.youku.paike.xauth.AccessToken;
import com.youku.paike.xauth.Weibo;
import com.youku.paike.xauth.WeiboException;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

/**
 * 登陆
 */

public class Activity_Login_Sina extends Activity {
	
	/**
	 * Passed to setResult as the result code, not used as a request code; callers read the
	 * isNeedFinish extra alongside it.
	 */
	int REQUEST_CODE = -999;
	private EditText et_login_name;
	private EditText et_login_pwd;
	/**
	 * Holds the last outcome code of Login_Sina or bindSina. Login_Sina copies bindSina's return
	 * value back into it, so each request overwrites it.
	 */
	public int message;
	public static final int TYPE_SINA = 1;// 登入新浪的类型
	public static final int SINA_SUCCESS = 1400;// 从服务器获取到信息
	public static final int SINA_FAIL = 1401;// 从服务器没有获取到信息
	public static final int SINA_XAUTH_ERROR = 1402;// 从新浪xauth access token获取错误
	public static final int SINA_NOT_BIND = 1403;//新浪未绑定过
	/**
	 * Request codes for the login and register screens started from showDialog; onActivityResult
	 * uses them to tell the two returns apart.
	 */
	public static final int BIND_SUCCESS_LOGIN = 101;
	public static final int BIND_SUCCESS_REGISTER = 102;

	/**
	 * These codes are set only by bindSina, but they reach the handler through Login_Sina's return
	 * value.
	 */
	public static final int BIND_SUCCESS = 1405;//绑定成功
	public static final int BIND_FAIL = 1406;//绑定失败
	public static final int BIND_FAIL_REPEAT = 1407;//绑定失败-已绑定

	private ProgressBar progressBar1;
	
	protected JSONObject jsonObject;
	/**
	 * Read once in onCreate. In Login_Sina it decides whether a success stores the session and
	 * whether a not-bound reply goes straight to bindSina.
	 */
	public boolean isFromSetting = false;//如果为真，则来自设置界面，假则来自进入界面
	private Sina_Xauth_Task sinaTask;

	/**
	 * Reused as the result Intent on a successful login; the bind cases replace it with a fresh
	 * Intent.
	 */
	Intent intent = new Intent();// 页面之间传值
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_sina);
		Intent intent_getFromSetting = getIntent();
		// When the extras bundle is missing, isFromSetting stays false, which is the entry-screen
		// path.
		if(intent_getFromSetting != null && intent_getFromSetting.getExtras() != null){
			isFromSetting = intent_getFromSetting.getExtras().getBoolean("isFromSetting");
		}
		initLogin();
	}
	private void initLogin() {
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1_sina);
		et_login_name = (EditText) findViewById(R.id.editText1_sina);
		et_login_pwd = (EditText) findViewById(R.id.editText2_sina);
		et_login_pwd.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		Button btn_login = (Button) findViewById(R.id.button_sina_login);
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取EditText的内容
				if (et_login_name.getText().toString().equals("") || et_login_name.getText().toString().equals(getString(R.string.user_login_name))) {
					// A name equal to its hint string counts as empty, so a field still showing
					// its prompt text is rejected.
					Youku.showTips(getString(R.string.user_login_name) + getString(R.string.user_must_hasVal));				
					et_login_name.requestFocus();
				} else {
					if (et_login_pwd.getText().toString().equals("") || et_login_pwd.getText().toString().equals(getString(R.string.user_pwd))) {
						Youku.showTips(getString(R.string.user_pwd) + getString(R.string.user_must_hasVal));	
						et_login_pwd.requestFocus();
					} else {
						if (!YoukuUtil.hasInternet(Activity_Login_Sina.this)) {
							Youku.showTips(getString(R.string.none_network));
						} else {
							// Both values are trimmed first. The handler is passed to the task,
							// and the handler's 1300 case below starts the server login.
							sinaTask = new Sina_Xauth_Task(et_login_name.getText().toString().trim(), et_login_pwd.getText().toString().trim());
							sinaTask.execute(handler);
							// The bar stays visible until one of the handler's outcome cases hides
							// it.
							progressBar1.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
		
		// Only non-empty saved values are copied into the fields; the password field keeps its
		// masked input type after setText.
		if(!Youku.getPreference("loginAccount_sina").equals("")){
			et_login_name.setText(Youku.getPreference("loginAccount_sina"));
		}
		if(!Youku.getPreference("loginPassword_sina").equals("")){
			et_login_pwd.setText(Youku.getPreference("loginPassword_sina"));
			et_login_pwd.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}
	
	
	/**
	 * 
	 * @param type 登录的type 1为新浪授权直接登录
	 */
	public int Login_Sina(int type) {
		try {
			// The body carries the token and secret held in Youku's static fields, so these must
			// already be set; autoLogin_sina is one place that sets them.
			String data = "pid=YOUR_PID&token="
					+ Youku.oauth_token + "&secret="
					+ Youku.oauth_token_secret + "&type="
					+ TYPE_SINA + "&guid=" + Youku.GUID + Youku.StatisticsParameter;
			String urlString = Youku.getSinaLogin();// 登入地址
			
			F.print("=====urlstring===="+urlString);
			
			URL url = new URL(urlString);
			URLConnection conn = url.openConnection();

			// Connect and read each give up after 20 seconds. A timeout is an IOException and ends
			// as SINA_FAIL.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);

			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			httpConn.setRequestProperty("User-agent", Youku.User_Agent);
			httpConn.connect();

			// Output is allowed because setDoOutput was called before connect. writeBytes keeps
			// only the low byte of each char, so the body must be ASCII.
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.writeBytes(data);
			out.flush();
			out.close();

			// getResponseCode sends the request and blocks. Only 200 and 400 replies are parsed;
			// any other status gives SINA_FAIL.
			int response = httpConn.getResponseCode();
			F.print("=======Login_Sina====response======" + response);
			if (response == HttpURLConnection.HTTP_OK) {// 如果服务器有返回值
				String jsonString = F.convertStreamToString(httpConn.getInputStream());// HTTP获取返回值
				F.print("=====jsonstring====="+jsonString);
				jsonObject = new JSONObject(jsonString);
				if (F.getJsonValue(jsonObject, "status").equals("success")) {// 判断查询服务器是否有返回值
					message = SINA_SUCCESS;
					
					// From the settings screen the session is not stored: success only reports
					// SINA_SUCCESS, which the handler shows as an already-bound tip.
					if(!isFromSetting){
					StringBuffer sb = new StringBuffer();
					// HttpURLConnection reports a null key for index 0, the status line, so the
					// scan starts at 1 and stops at the first null key.
					for (int i = 1; true; i++) {
						String key = conn.getHeaderFieldKey(i);
						if (key == null) {
							break;
						}
						F.out("COOKIE::" + key + "->"
								+ conn.getHeaderField(i));
						if (key.equalsIgnoreCase("set-cookie")) {
							sb.append(conn.getHeaderField(i) + ";");
							String cookieVal = conn.getHeaderField(i);
							// Keeps only the name=value part before the first ';'. Example:
							// YOUKUSESSID=ab12; path=/ becomes YOUKUSESSID=ab12, which is stored
							// as cookieSid.
							cookieVal = cookieVal.indexOf(";") < 0 ? cookieVal : cookieVal.substring(0, cookieVal
									.indexOf(";"));
							if (cookieVal.contains("YOUKUSESSID")) {
								Youku.cookieSid = cookieVal;
							}
						}
					}
					// Each full Set-Cookie value is followed by ';', and the last ';' is cut here.
					// Example: headers a=1 and b=2 give a=1;b=2;, which becomes a=1;b=2. With no
					// cookies the string stays empty.
					Youku.cookieString = sb.toString();
					if (Youku.cookieString != null
							&& Youku.cookieString.length() > 0) {
						Youku.cookieString = Youku.cookieString.substring(0,
								Youku.cookieString.length() - 1);
					}
					F.out("Cookie:" + Youku.cookieString);

					Youku.isLogined = true;
					// Read from the EditText on the background thread, so the typed name is saved,
					// not a name returned by the server.
					Youku.loginAccount_sina = et_login_name.getText().toString().trim();

					F.print("用户名保存" + Youku.loginAccount_sina);

					Youku.savePreference("loginAccount_sina", Youku.loginAccount_sina);

					Youku.savePreference("isNotAutoLogin", false);
					Youku.savePreference("theLastLoginCount", 1);			

					Youku.isBind = true;// 可以分享

					JSONObject jobj = null;
					// getJSONObject and getString throw if results, userid or username is missing.
					// The catch-all below then turns that into SINA_FAIL, while the cookies and
					// earlier preferences stay written.
					jobj = jsonObject.getJSONObject("results");
					Youku.UID = jobj.getString("userid");
					Youku.userName = jobj.getString("username");

					F.print("新浪登录！！！！！！username=========" + Youku.userName);
					Youku.savePreference("uid", Youku.UID);
					Youku.savePreference("loginAccount", Youku.userName);
					Youku.savePreference("username", Youku.userName);
					
					//查询新浪是否绑定过---激活---绑定--
					Activity_Login.checkBind();
					}
				} else {
					message = SINA_FAIL;
				}
			}else if(response == HttpURLConnection.HTTP_BAD_REQUEST){
				// A 400 reply carries its JSON in the error stream, not the input stream.
				String jsonString = F
				.convertStreamToString(httpConn.getErrorStream());
				F.ot("jsonString:"+jsonString);
				F.print("===!!!!!!!!!==jsonstring====="+jsonString);
				JSONObject obj = new JSONObject(jsonString);
				// A 400 reply whose status is not failed leaves message unchanged, so the value
				// from an earlier call is returned.
				if(obj.getString("status").equals("failed")){
					F.print("===Login_Sina=====code======"+obj.getInt("code"));
					if(obj.getInt("code") == 0){//==== 错误码
					//未知错误
						message = SINA_FAIL;
					}else if(obj.getInt("code") == -1){
					//xauth access token获取错误
						message = SINA_XAUTH_ERROR;	
					}else if(obj.getInt("code") == -2){
					//根据xauth 的accesstoken没搜到对应的user，说明该新浪微博用户未和优酷绑定
						message = SINA_NOT_BIND;
						//如果是来自设置界面，可以直接做绑定 ---- 调用bindSina()
						if(isFromSetting){							
							// Binding replaces SINA_NOT_BIND with one of bindSina's codes, and the
							// 1300 case forwards that code as it is.
							message = bindSina();
						}
					}else {
						message = SINA_FAIL;

					}
				}
			}else {
				message = SINA_FAIL;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			message = SINA_FAIL;
		} catch (IOException e) {
			e.printStackTrace();
			message = SINA_FAIL;
		} catch (Exception e) {
			e.printStackTrace();
			message = SINA_FAIL;
		}
		return message;
	}
	
	/**
	 * 绑定新浪微博
	 */
	private int bindSina(){
		try{
			// Same form body as Login_Sina, posted to the bind URL. It sends whatever
			// Youku.cookieString holds now, because on the settings path that calls this,
			// Login_Sina stores no cookies.
			String data = "pid=YOUR_PID&token="
			+ Youku.oauth_token + "&secret="
			+ Youku.oauth_token_secret + "&type="
			+ TYPE_SINA + "&guid=" + Youku.GUID + Youku.StatisticsParameter;
			
			String urlString =	Youku.getSinaBindURL();
			
			URL url = new URL(urlString);
			URLConnection conn = url.openConnection();

			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);

			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			httpConn.setRequestProperty("Cookie", Youku.cookieString);
			httpConn.setRequestProperty("User-agent", Youku.User_Agent);
			httpConn.connect();

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.writeBytes(data);
			out.flush();
			out.close();
			
			int response = httpConn.getResponseCode();
			
			F.print("bindSina response======" + response);
			
			if (response == HttpURLConnection.HTTP_OK) {// 如果服务器有返回值
				String jsonString = F.convertStreamToString(httpConn.getInputStream());// HTTP获取返回值
				jsonObject = new JSONObject(jsonString);
				// On success it marks the account bound, sets Youku.share to 3 and returns at
				// once. Every other path falls through to the final return.
				if (F.getJsonValue(jsonObject, "status").equals("success")) {// 判断查询服务器是否有返回值
					Youku.isBind = true;
					Youku.share = 3;
					message = BIND_SUCCESS;
					F.print("绑定成功！！！！！！！！！！！");
					return message;
				} else {
					message = BIND_FAIL;
				}
			} else if(response == HttpURLConnection.HTTP_BAD_REQUEST){
				String jsonString = F
				.convertStreamToString(httpConn.getErrorStream());
				F.print("==========jsonString======!!!!!!!!==="+jsonString);
				F.ot("jsonString:"+jsonString);
				JSONObject obj = new JSONObject(jsonString);
				// Code mapping: 0 or any unknown code gives BIND_FAIL, -1 gives SINA_XAUTH_ERROR,
				// -2 gives BIND_FAIL_REPEAT. Here -2 means already bound, whereas in Login_Sina it
				// means not bound.
				if(obj.getString("status").equals("failed")){
					F.print("====bindSina==code===="+obj.getInt("code"));
					if(obj.getInt("code") == 0){//==== 错误码
					//未知错误
						message = BIND_FAIL;
					}else if(obj.getInt("code") == -1){
					//xauth access token获取错误
						message = SINA_XAUTH_ERROR;	
					}else if(obj.getInt("code") == -2){
					//重复绑定
						message = BIND_FAIL_REPEAT;
					}else{
						message = BIND_FAIL;
					}
				}
			} else {
				message = BIND_FAIL;
			}
			
		}catch (MalformedURLException e) {
			e.printStackTrace();
			message = BIND_FAIL;
		} catch (IOException e) {
			e.printStackTrace();
			message = BIND_FAIL;
		}catch (Exception e) {
			e.printStackTrace();
			message = BIND_FAIL;
		}
		return message;
	}
	
	/**
	 * MD5摘要，返回十六进制字符串
	 */
	 public static String md5(String s) {
	  try {
	   // Create MD5 Hash
	   MessageDigest digest = java.security.MessageDigest
	     .getInstance("MD5");
	   // getBytes uses the platform default charset, so for non-ASCII input the digest depends on
	   // it. A NoSuchAlgorithmException gives an empty string.
	   digest.update(s.getBytes());
	   byte messageDigest[] = digest.digest();

	   // Create Hex String
	   StringBuffer hexString = new StringBuffer();
	   for (int i = 0; i < messageDigest.length; i++) {
	    // The mask maps each signed byte to 0..255, and each value is padded to two digits. Byte
	    // -1 gives ff; byte 10 gives a, padded to 0a. So the 16-byte digest always becomes 32 hex
	    // characters.
	    String h = Integer.toHexString(0xFF & messageDigest[i]);
	    while (h.length() < 2)
	     h = "0" + h;
	    hexString.append(h);
	   }
	   return hexString.toString();

	  } catch (NoSuchAlgorithmException e) {
	   e.printStackTrace();
	  }
	  return "";
	 }
	
	/**
	 * Created during field setup on the activity's thread, so the view and dialog work below runs
	 * there; only Login_Sina runs off that thread, inside case 1300's AsyncTask.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1300:// xauth获取成功，登录服务器
				// The AsyncTask forwards each known result code to this same handler and maps
				// anything else to SINA_FAIL. Every outcome case below hides the progress bar.
				new AsyncTask<Void, Void, Integer>(){
					@Override
					protected Integer doInBackground(Void... params) {
						return Login_Sina(1);
					}			

					@Override
					protected void onPostExecute(Integer result) {
						if(result == SINA_SUCCESS){
							handler.sendEmptyMessage(SINA_SUCCESS);
						}else if(result == SINA_XAUTH_ERROR){
							handler.sendEmptyMessage(SINA_XAUTH_ERROR);
						}else if(result == SINA_NOT_BIND){
							handler.sendEmptyMessage(SINA_NOT_BIND);
						}else if(result == BIND_SUCCESS){
							handler.sendEmptyMessage(BIND_SUCCESS);
						}else if(result == BIND_FAIL){
							handler.sendEmptyMessage(BIND_FAIL);
						}else if(result == BIND_FAIL_REPEAT){
							handler.sendEmptyMessage(BIND_FAIL_REPEAT);
						}else{
							handler.sendEmptyMessage(SINA_FAIL);
						}
					}	
				}.execute();
				F.print("获取成功！！");
				F.print("sina uid="+Youku.user_id);
				break;
			case 1301:// 获取失败
				// 弹出提示：个人信息获取失败
				F.print("获取失败！！");
				Youku.showTips(getString(R.string.user_login_fail_unknow));
				progressBar1.setVisibility(View.GONE);
				break;
			case 1302:// 用户名密码错误
				// 弹出提示：用户名密码错误
				F.print("用户名密码错误！！");
				Youku.showTips(getString(R.string.user_login_error));
				progressBar1.setVisibility(View.GONE);
				break;
			// On the entry path, success closes the screen with isNeedFinish true. From settings
			// it only shows the already-bound tip and stays open.
			case SINA_SUCCESS://新浪登录成功
				if(!isFromSetting){
					Youku.showTips(getString(R.string.user_login_success));
					intent.putExtra("isNeedFinish", true);
					setResult(REQUEST_CODE, intent);
					progressBar1.setVisibility(View.GONE);
					finish();
				}else{
					// 来自设置界面：已绑定
					Youku.showTips(getString(R.string.sina_bind_havebind));
					progressBar1.setVisibility(View.GONE);
				}
				break;
				
			case SINA_FAIL://新浪获取失败
				// 弹出提示：个人信息获取失败
				Youku.showTips(getString(R.string.user_login_fail_unknow));
				progressBar1.setVisibility(View.GONE);
				break;
			case SINA_XAUTH_ERROR:// xauth access token获取错误
				// 弹出提示：个人信息获取错误
				Youku.showTips(getString(R.string.xauth_error));
				progressBar1.setVisibility(View.GONE);
				break;
			case SINA_NOT_BIND:// 新浪未绑定过
				progressBar1.setVisibility(View.GONE);
				
				//隐藏输入法键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Activity_Login_Sina.INPUT_METHOD_SERVICE);
				// getCurrentFocus returns null when no view has focus, so the keyboard is hidden
				// only when there is a focused view. The dialog follows.
				View view = Activity_Login_Sina.this.getCurrentFocus();
				if (view != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				showDialog();//显示询问对话框－－－是否关联新浪微博
				break;
			case BIND_SUCCESS://绑定成功
				// 弹出提示：绑定成功
				Youku.showTips(getString(R.string.sina_bind_success));
				progressBar1.setVisibility(View.GONE);
				
				// Both bind outcomes close the screen with isNeedFinish true, failure included.
				intent = new Intent();
				intent.putExtra("isNeedFinish", true);
				setResult(REQUEST_CODE, intent);
				finish();
				break;
			case BIND_FAIL://绑定失败
				// 弹出提示：绑定失败
				Youku.showTips(getString(R.string.sina_bind_fail));
				progressBar1.setVisibility(View.GONE);				
				
				intent = new Intent();
				intent.putExtra("isNeedFinish", true);
				setResult(REQUEST_CODE, intent);
				finish();
				break;
			case BIND_FAIL_REPEAT://绑定失败-已绑定
				// Already-bound keeps this screen open, unlike the other bind results.
				Youku.showTips(getString(R.string.sina_bind_havebind));
				progressBar1.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both branches pass a close request from the login or register screen on to the caller as
		// isNeedFinish true.
		if (requestCode == BIND_SUCCESS_LOGIN && data != null) {//跳转到已有优酷帐号登陆回来时调用
			if (data.getExtras().getBoolean("isNeedFinish")) {
				Intent intent = new Intent();
				intent.putExtra("isNeedFinish",true);
				setResult(REQUEST_CODE, intent);		
				finish();
			}
		} else if (requestCode == BIND_SUCCESS_REGISTER && data != null) {//跳转到新建优酷帐号登陆回来时调用
			if (data.getExtras().getBoolean("isNeedFinish")) {
				Intent intent = new Intent();
				intent.putExtra("isNeedFinish",true);
				setResult(REQUEST_CODE, intent);		
				finish();
		}
		}

		// Reached on every return, matched or not: the activity finishes with RESULT_CANCELED and
		// the incoming data.
		setResult(RESULT_CANCELED, data);
		finish();
	}
	
	public void showDialog(){
        // The dialog can't be cancelled, and its key listener returns false without consuming
        // keys, so the user must choose one of the buttons. Each button starts a screen with
        // isNeedSinaBind true and waits for its result.
        new AlertDialog.Builder(this)
                .setTitle(R.string.tips)
                .setMessage(getString(R.string.tips_ask_have_youku))
                .setPositiveButton(R.string.tips_ask_have_youku_login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
					Intent intent = new Intent(Activity_Login_Sina.this,
					Activity_Login.class);
					intent.putExtra("isNeedSinaBind", true);
					startActivityForResult(intent, BIND_SUCCESS_LOGIN);
                    }
                })
                .setNegativeButton(R.string.tips_ask_have_youku_register, new DialogInterface.OnClickListener() {
                    @Override
					public void onClick(DialogInterface dialoginterface, int i) {
						Intent intent = new Intent(Activity_Login_Sina.this,
							Activity_Register.class);
						intent.putExtra("isNeedSinaBind", true);
						startActivityForResult(intent, BIND_SUCCESS_REGISTER);						
					}
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    	return false;
                    }
                })
                .setCancelable(false)
                .show();
    }
	
	/**
	 * 自动登陆新浪微博
	 * @param user_name
	 * @param pass_word
	 */
	public static void autoLogin_sina(String user_name,String pass_word){
		// The consumer key and secret are put into system properties before the Weibo instance is
		// created and asked for a token.
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret",
				Weibo.CONSUMER_SECRET);
		
		Weibo weibo = new Weibo();
		
		final String userId = user_name;
		final String passWord = pass_word;
		
		AccessToken accessToken = null;
		try {
			// A WeiboException returns early, before any server login is tried.
			accessToken = weibo.getXAuthAccessToken(userId, passWord,
					"client_auth");
			// A token is kept only if the user id's string form is not "null" and the token is
			// non-null. Otherwise the older token and secret in Youku stay, and those are posted
			// below.
			if( !(accessToken.getUserId()+"").equals("null") && accessToken.getToken() != null ){
				accessToken.getToken();
				Youku.user_id = accessToken.getUserId()+"";
				Youku.oauth_token = accessToken.getToken();
				
				// 从AccessToken的toString中截取tokenSecret
				String access_token_temp = accessToken.toString();
				// The secret is cut out of toString. 13 is the length of tokenSecret=' so the text
				// starts just after the opening quote, and the next ' ends it. Example:
				// tokenSecret='xyz', gives xyz.
				access_token_temp = access_token_temp.substring(access_token_temp.indexOf("tokenSecret='")+13);
				access_token_temp = access_token_temp.substring(0,access_token_temp.indexOf("'"));
				
						Youku.oauth_token_secret = access_token_temp;
			}
		} catch (WeiboException e) {
			e.printStackTrace();
			return;
		}
		
		JSONObject jsonObject = null;
		try {
			// Same request as Login_Sina, but the outcome is only logged; the caller gets no
			// result code.
			String data = "pid=YOUR_PID&token="
			+ Youku.oauth_token + "&secret="
			+ Youku.oauth_token_secret + "&type="
			+ TYPE_SINA + "&guid=" + Youku.GUID + Youku.StatisticsParameter;
			String urlString = Youku.getSinaLogin();// 登入地址
			
			F.print("=====urlstring===="+urlString);
			
			URL url = new URL(urlString);
			URLConnection conn = url.openConnection();

			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);

			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			httpConn.setRequestProperty("User-agent", Youku.User_Agent);
			httpConn.connect();

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.writeBytes(data);
			out.flush();
			out.close();

			int response = httpConn.getResponseCode();
			F.print("=======Login_Sina====response======" + response);
			if (response == HttpURLConnection.HTTP_OK) {// 如果服务器有返回值
				String jsonString = F.convertStreamToString(httpConn.getInputStream());// HTTP获取返回值
				F.print("=====jsonstring====="+jsonString);
				jsonObject = new JSONObject(jsonString);
				if (F.getJsonValue(jsonObject, "status").equals("success")) {// 判断查询服务器是否有返回值
					// On success this always stores the session, saves user_name as given, and
					// does not call checkBind, whatever the screen state.
					StringBuffer sb = new StringBuffer();
					for (int i = 1; true; i++) {
						String key = conn.getHeaderFieldKey(i);
						if (key == null) {
							break;
						}
						F.out("COOKIE::" + key + "->"
								+ conn.getHeaderField(i));
						if (key.equalsIgnoreCase("set-cookie")) {
							sb.append(conn.getHeaderField(i) + ";");
							String cookieVal = conn.getHeaderField(i);
							cookieVal = cookieVal.indexOf(";") < 0 ? cookieVal : cookieVal.substring(0, cookieVal
									.indexOf(";"));
							if (cookieVal.contains("YOUKUSESSID")) {
								Youku.cookieSid = cookieVal;
							}
						}
					}
					Youku.cookieString = sb.toString();
					if (Youku.cookieString != null
							&& Youku.cookieString.length() > 0) {
						Youku.cookieString = Youku.cookieString.substring(0,
								Youku.cookieString.length() - 1);
					}
					F.out("Cookie:" + Youku.cookieString);

					Youku.isLogined = true;
					Youku.loginAccount_sina = user_name;
					
					Youku.savePreference("loginAccount_sina", Youku.loginAccount_sina);

					Youku.savePreference("isNotAutoLogin", false);
					Youku.savePreference("theLastLoginCount", 1);			

					Youku.isBind = true;// 可以分享

					JSONObject jobj = null;
					jobj = jsonObject.getJSONObject("results");
					Youku.UID = jobj.getString("userid");
					Youku.userName = jobj.getString("username");

					F.print("新浪登录成功！！！！！！username=========" + Youku.userName);
					Youku.savePreference("uid", Youku.UID);
					Youku.savePreference("loginAccount", Youku.userName);
					Youku.savePreference("username", Youku.userName);
					
				}  
			} else if(response == HttpURLConnection.HTTP_BAD_REQUEST){
				// A 400 reply is only logged here; Youku.isLogined is left as it was.
				String jsonString = F
				.convertStreamToString(httpConn.getErrorStream());
				F.ot("jsonString:"+jsonString);
				F.print("===!!!!!!!!!==jsonstring====="+jsonString);
				JSONObject obj = new JSONObject(jsonString);
				if(obj.getString("status").equals("failed")){
					F.print("===Login_Sina=====code======"+obj.getInt("code"));
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	 public void onBackPressed()
	 {
	  // Back returns isNeedFinish false, so unlike the success exits the caller is not asked to
	  // close.
	  Intent intent = new Intent();// 页面之间传值		  
	  intent.putExtra("isNeedFinish", false);
	  setResult(REQUEST_CODE, intent);
	  finish();
	 }
}
