/*
 * Signs a user in against a remote account service, optionally binds a third-party account, and
 * forwards to whichever screen the caller named. The login button checks the two fields and
 * network access, then runs login() on a background task. login() posts the name and hashed
 * password, keeps the returned cookies and user state in static fields on Youku, and may call
 * bindSina() and then checkBind(), which send those cookies. The outcome travels as a string
 * resource id in the static result field. onPostExecute, onActivityResult, onResume and
 * onBackPressed then copy the launching intent's extras into a new intent for the named target
 * activity.
 */
package com.youku.paike;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.youku.paike.utils.YoukuUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Login extends Activity {

	private EditText et_login_name;
	private EditText et_login_pwd;
	private ProgressBar progressBar1;
	public static boolean loginSuccessAfterRegister = false;
	public static boolean loginSuccessAfterSina = false;
	/**
	 * Read from the launching intent's extras; when true, login() also runs bindSina(), and the
	 * register and Sina buttons are hidden.
	 */
	public boolean isNeedSinaBind =false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		Intent intent_sina = getIntent();
		// getExtras() returns null when the intent carries no extras, so both checks are needed
		// before reading the flag.
		if(intent_sina != null && intent_sina.getExtras() != null){
			isNeedSinaBind = intent_sina.getExtras().getBoolean("isNeedSinaBind");
		}
		initLogin();
	}

	private void initLogin() {
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		et_login_name = (EditText) findViewById(R.id.editText1);
		et_login_pwd = (EditText) findViewById(R.id.editText2);
		et_login_pwd.setInputType(129);
		Button btn_login = (Button) findViewById(R.id.button1);
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A field counts as empty when it is blank or still holds its hint text, so the
				// hint string itself can never be submitted as a name or password.
				if (et_login_name.getText().toString().equals("")
						|| et_login_name.getText().toString()
								.equals(getString(R.string.user_login_name))) {
					Youku.showTips(getString(R.string.user_login_name) + getString(R.string.user_must_hasVal));
					et_login_name.requestFocus();
				} else if (et_login_pwd.getText().toString().equals("")
						|| et_login_pwd.getText().toString()
								.equals(getString(R.string.user_pwd))) {
					Youku.showTips(getString(R.string.user_pwd) + getString(R.string.user_must_hasVal));
					et_login_pwd.requestFocus();

				} else {
					if (!YoukuUtil.hasInternet(Activity_Login.this)) {
						Youku.showTips(getString(R.string.none_network));
					} else {
						new AsyncTask<Void, Void, Integer>() {
							@Override
							protected void onPreExecute() {
								progressBar1.setVisibility(View.VISIBLE);
								
							}
							@Override
							protected Integer doInBackground(Void... params) {
								return login(et_login_name.getText().toString()
										.trim(), et_login_pwd.getText()
										.toString().trim(),isNeedSinaBind);
							}

							@Override
							protected void onPostExecute(Integer result) {
								progressBar1.setVisibility(View.INVISIBLE);
								F.print("========result=======等于========" + result);
								// result is a string resource id, so it serves both as the message
								// shown and as the value the branches below compare against.
								Youku.showTips(result.intValue());
								if (result.intValue() == R.string.user_login_success) {
									Intent intent = getIntent();
									Bundle paras = intent.getExtras();
									if(paras!=null) {
										if(paras.getBoolean("IsFromTabMain",false)) {
											TabMain.setJumpToTab(paras.getInt("JumpToTab"));                		
										}
										// The forwarding block recurs in onActivityResult,
										// onResume and onBackPressed: it resolves the target class
										// by name and copies every extra.
										String targetActivity = paras.getString("targetActivity");
										if(targetActivity != null && !targetActivity.equals("")){
											Intent goIntent = new Intent();
											try {
												Class c = Class.forName(targetActivity);
												goIntent.setClass(getApplicationContext(), c);
												Set<String> keys = paras.keySet();
												String key = null;
												Iterator<String> keys_iterator = keys.iterator();
												while(keys_iterator.hasNext()){
													key = keys_iterator.next();
													// Keys starting with "is" in any case are copied as
													// booleans. Every other value is turned into a
													// string, so an int extra JumpToTab of 2 arrives at
													// the target as "2".
													if(key.toLowerCase().startsWith("is")){
														goIntent.putExtra(key, paras.getBoolean(key));
													}
													else{
														goIntent.putExtra(key, "" + paras.get(key));
													}
												}
												// Only stored here; this branch always uses
												// startActivity. The value is later used as the
												// result code in the bind branch.
												REQUEST_CODE = paras.getInt("REQUEST_CODE",REQUEST_CODE);
													startActivity(goIntent);
													overridePendingTransition(
															android.R.anim.slide_in_left,
															android.R.anim.slide_out_right
														);	
													finish();
											}
											 catch (ClassNotFoundException e) {
												
												e.printStackTrace();
											}
										}	
									}						
									// Runs even after a successful forward, so the caller still
									// gets result 1. If the class name cannot be resolved, the
									// stack trace is printed and the activity just finishes with
									// that result.
									setResult(1);
									finish();
								}else if(result.intValue() == R.string.bind_success) {
									Youku.isBind = true;
									Intent intent = new Intent();
									intent.putExtra("isNeedFinish", true);
									// REQUEST_CODE stays -999 unless an earlier forward read a
									// REQUEST_CODE extra. isNeedFinish tells the caller to close
									// as well.
									setResult(REQUEST_CODE,intent);
									finish();		
								}
								else {
									setResult(0);
								}
							}
						}.execute();
					}
				}
			}
		});
		Button btn_reg_new = (Button) findViewById(R.id.button2);
		btn_reg_new.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent registerIntent = new Intent(Activity_Login.this,
						Activity_Register.class);
				registerIntent.putExtra("isNeedSinaBind", false);
				Activity_Login.this.startActivity(registerIntent);

			}
		});
        Button btn_login_sina = (Button) findViewById(R.id.button_sina);
        btn_login_sina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sinaIntent = new Intent(Activity_Login.this,
						Activity_Login_Sina.class);
				sinaIntent.putExtra("isFromSetting", false);
				// Request code 100 equals SINA_LOGIN_SUCCESS, which onActivityResult checks for.
				startActivityForResult(sinaIntent, 100);
			}
		});
        if(isNeedSinaBind){
        	btn_reg_new.setVisibility(View.GONE);
        	btn_login_sina.setVisibility(View.GONE);
        }
		// Prefills both fields from saved preferences, and skips either field whose stored value
		// is empty.
		if (!Youku.getPreference("loginAccount").equals("")) {
			et_login_name.setText(Youku.getPreference("loginAccount"));
		}
		if (!Youku.getPreference("loginPassword").equals("")) {
			et_login_pwd.setText(Youku.getPreference("loginPassword"));
			et_login_pwd.setInputType(129);
		}

	}

	/**
	 * Shared by login(), bindSina() and onPostExecute; bindSina() overwrites it, so the order
	 * login, then bind, then return decides what the user sees.
	 */
	static int result = -1;
	/**
	 * Returns a string resource id rather than throwing: any exception, such as a timeout or
	 * malformed JSON, becomes network_error. The password is sent only as its MD5 hex digest.
	 */
	static public int login(String name, String pwd,boolean binasina) {
		try {
			URL url = new URL(Youku.getUrlLogin() + "&uname="
					+ F.URLEncoder(name) + "&pwd=" + md5(pwd));
			F.p(Youku.getUrlLogin());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setReadTimeout(20000);
			conn.setConnectTimeout(20000);
			conn.setRequestProperty("User-agent", Youku.User_Agent);
			conn.connect();
			int response = conn.getResponseCode();
			F.p("getResponseCode:" + response);
			if (response == HttpURLConnection.HTTP_OK) {
				StringBuffer sb = new StringBuffer();
				// Walks the response headers from index 1 until getHeaderFieldKey returns null.
				// Each Set-Cookie value is appended with a trailing ";", and the last one is
				// trimmed off below, so headers "a=1; path=/" and "b=2" become "a=1; path=/;b=2".
				for (int i = 1; true; i++) {
					String key = conn.getHeaderFieldKey(i);
					if (key == null)
						break;
					F.out("COOKIE::" + key);
					if (key.equalsIgnoreCase("set-cookie")) {
						sb.append(conn.getHeaderField(i) + ";");
						String cookieVal = conn.getHeaderField(i);
						// Keeps only the name=value part before the first ";". For example,
						// "YOUKUSESSID=x1; path=/" is stored in cookieSid as "YOUKUSESSID=x1".
						int semicolon = cookieVal.indexOf(";");
						if (semicolon >= 0) {
							cookieVal = cookieVal.substring(0, semicolon);
						}
						if (cookieVal.contains("YOUKUSESSID")) {
							Youku.cookieSid = cookieVal;
						}
					}
				}
				Youku.cookieString = sb.toString();
				if ((Youku.cookieString != null)
						&& (Youku.cookieString.length() > 0)) {
					Youku.cookieString = Youku.cookieString.substring(0,
							Youku.cookieString.length() - 1);
				}
				InputStream is = conn.getInputStream();
				String jsonString = F.convertStreamToString(is);
				JSONObject jsonObject = new JSONObject(jsonString);
				// A 200 response whose JSON status is not "success" is still a login failure. User
				// state and preferences are set only after this check passes.
				if (!F.getJsonValue(jsonObject, "status").equals("success")) {
					result = R.string.user_login_error;
					return result;
				}
				JSONObject jobj = jsonObject.getJSONObject("results");
				Youku.UID = jobj.getString("userid");
				Youku.userName = jobj.getString("username");
				Youku.isLogined = true;
				Youku.loginAccount = name;
				Youku.savePreference("theLastLoginCount", 0);
				F.p("loginAccount:" + Youku.loginAccount);
				result = R.string.user_login_success;
				Youku.savePreference("loginAccount", Youku.loginAccount);
				Youku.savePreference("isNotAutoLogin", false);
				Youku.savePreference("uid", Youku.UID);
				Youku.savePreference("username", Youku.userName);
				F.print("UID===============" +Youku.UID);
				// On success bindSina() replaces result with bind_success or an error id. When
				// binasina is false, result stays user_login_success.
				if(binasina){
					F.print("绑定新浪方法！！！！！！！！！！！");
					bindSina();
				}
				else{
					result = R.string.user_login_success;
				}
				// Runs after every successful login. It needs the cookieString captured above, and
				// only updates isBind, share and check_message, never result.
				checkBind();
				F.print("youku.isbind"+Youku.isBind);
				F.print("youku.share_sina"+Youku.share_sina);
				F.print("check_message====" + check_message);
			} else if (response == HttpURLConnection.HTTP_BAD_REQUEST) {
				F.out("LOGIN ERROR:"
						+ F.convertStreamToString(conn.getErrorStream()));
				result = R.string.user_login_error;
			} else {
				result = R.string.user_login_error_unknown;
			}
		} catch (Exception e) {
			F.p("error" + e.toString());
			e.printStackTrace();
			return R.string.network_error;
		}
		return result;
	}
	
	protected static JSONObject jsonObject;
	/**
	 * Posts the OAuth token pair and device id as a form body, with the login cookies attached. It
	 * reports only by setting the static result and Youku.isBind, and every exception maps to
	 * create_fail.
	 */
	private static void bindSina() {
		try {
			String data = "pid=YOUR_PID&token=" + Youku.oauth_token +
			        	"&secret=" + Youku.oauth_token_secret + "&type=1&guid=" + 
					Youku.GUID + Youku.StatisticsParameter;
			String urlString = Youku.getSinaBindURL(); 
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
			conn.setUseCaches(false); //不适用缓存
			httpConn.setRequestProperty("Cookie", Youku.cookieString);
			httpConn.setRequestProperty("User-agent", Youku.User_Agent);
			httpConn.connect(); 	
			// setDoOutput(true) above lets this stream be opened. The body must be written and
			// closed before getResponseCode(), which sends the request.
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());// 获得输出流
			out.writeBytes(data); 				//写入参数
			out.flush(); 						//输出缓存
			out.close(); 						//关闭数据流
			int response = httpConn.getResponseCode();	
			F.print("bindSina response======" + response);
			if(response == HttpURLConnection.HTTP_OK){
				String jsonString = F.convertStreamToString(httpConn.getInputStream());
				jsonObject = new JSONObject(jsonString);
				if(!F.getJsonValue(jsonObject,"status").equals("success")){
					result = R.string.create_fail;
				}
				else {
					Youku.isBind = true;
					result = R.string.bind_success;
				}	
			}
			else if(response == HttpURLConnection.HTTP_BAD_REQUEST){
				String jsonString = F.convertStreamToString(httpConn.getErrorStream());
				F.print("==========jsonString======!!!!!!!!===" + jsonString);
				F.ot("jsonString:"+jsonString);
				JSONObject object = new JSONObject(jsonString);
				// A 400 body whose status is not "failed" leaves result unchanged, so login()
				// would still report user_login_success. Codes 0, -1 and -2 map to separate
				// messages, and any other code maps to create_fail.
				if(object.getString("status").equals("failed")){
					F.print("====bindSina==code====" + object.getInt("code"));
					if(object.getInt("code") == 0){
						result = R.string.create_fail;
					}
					else if(object.getInt("code") == -1){
						result = R.string.xauth_error;
					}
					else if(object.getInt("code") == -2){
						result = R.string.bind_repeat;
					}
					else {
						result = R.string.create_fail;
					}				
				}	
			}
			else{
				result = R.string.create_fail;
			}
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
			result = R.string.create_fail;
		} catch (IOException e2) {
			e2.printStackTrace();
			result = R.string.create_fail;
		}
		catch (Exception e1) {
			e1.printStackTrace();
			result = R.string.create_fail;
		}
	}
	public static String check_message;
	/**
	 * Asks whether the logged-in account is already bound. Success sets isBind to true and reads
	 * the share values; a 400 with code -1 sets it to false. Every other outcome only sets
	 * check_message and leaves isBind as it was.
	 */
	public static void checkBind(){
		try {
			String urlString = Youku.checkBindURL(1); 
			URL url = new URL(urlString);  
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			HttpURLConnection httpConn = (HttpURLConnection) conn;  
			httpConn.setAllowUserInteraction(false);  
			httpConn.setInstanceFollowRedirects(true);  
			httpConn.setRequestMethod("GET");  
			httpConn.setRequestProperty("Cookie", Youku.cookieString);
			httpConn.setRequestProperty("User-agent", Youku.User_Agent);
			httpConn.connect(); 		
			int response = httpConn.getResponseCode();	
			F.print("checkbindSina response======" + response);
			if(response == HttpURLConnection.HTTP_OK){
				String jsonString = F.convertStreamToString(httpConn.getInputStream());
				jsonObject = new JSONObject(jsonString);
				if(F.getJsonValue(jsonObject,"status").equals("success")){
					check_message = "查询成功";
					Youku.isBind = true;
					// Each entry overwrites the same share fields, so with several entries the
					// last one wins. An empty array leaves share unchanged.
					JSONArray array = jsonObject.getJSONArray("results");					
					for (int i = 0; i < array.length(); i++) {						
						parseJson(array,i);						
					}
						
				}
				else {
					check_message = "查询失败";
				}	
			}
			else if(response == HttpURLConnection.HTTP_BAD_REQUEST){
				String jsonString = F.convertStreamToString(httpConn.getErrorStream());
				F.print("==========jsonString======!!!!!!!!===" + jsonString);
				F.ot("jsonString:"+jsonString);
				JSONObject object = new JSONObject(jsonString);
				if(object.getString("status").equals("failed")){
					F.print("====bindSina==code====" + object.getInt("code"));
					if(object.getInt("code") == 0){
						check_message="查询失败";
					}
					else if(object.getInt("code") == -1){
						F.print("============查询未绑定！！！！！！");
						check_message="未绑定";
						Youku.isBind = false;
					}
					else{
						check_message="查询失败";
					}
				}	
			}
			else{
				check_message="查询失败";
			}
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
			check_message="查询失败";
		} catch (IOException e2) {
			e2.printStackTrace();
			check_message="查询失败";
		}
		catch (Exception e1) {
			e1.printStackTrace();
			check_message="查询失败";
		}
	}
	public static  String  share;	
	
	/**
	 * Integer.valueOf throws NumberFormatException for a non-numeric share value. checkBind's
	 * catch-all then records the failure message.
	 */
	public static void parseJson(JSONArray array,int i) throws JSONException{
		JSONObject result = array.getJSONObject(i);
		share = F.getJsonValue(result, "share");
		Youku.share = Integer.valueOf(share);
		
	}
	
	
	/**
	 * Masks each byte with 0xFF to avoid sign extension and left-pads it to two hex digits, giving
	 * 32 lowercase hex characters. For example, byte -1 gives "ff" and byte 10 gives "0a". It
	 * returns "" if MD5 is unavailable.
	 */
	static public String md5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2) {
					h = "0" + h;
				}
				hexString.append(h);
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
	public  final static int SINA_LOGIN_SUCCESS = 100;
	public  final static int CHECK_SINA_SUCCESS = 200;
	public  final static int CHECK_FAIL = 201;
	public  final static int CHECK_NO_BIND = 202;
	/**
	 * -999 means no REQUEST_CODE extra was found: forwards then use startActivity instead of
	 * startActivityForResult.
	 */
	int  REQUEST_CODE = -999;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		F.print("data=========" + data);
		// Acts only on the Sina login result that carries isNeedFinish. Any other result is
		// ignored and this screen stays open.
		if(requestCode == SINA_LOGIN_SUCCESS &&  data!=null && data.getExtras().getBoolean("isNeedFinish")){
			Intent intent = getIntent();
			Bundle paras = intent.getExtras();
			if(paras!=null) {
				if(paras.getBoolean("IsFromTabMain",false)) {
					TabMain.setJumpToTab(paras.getInt("JumpToTab"));                		
				}
				String targetActivity = paras.getString("targetActivity");
				if(targetActivity != null && !targetActivity.equals("")){
					Intent goIntent = new Intent();
					try {
						Class c = Class.forName(targetActivity);
						goIntent.setClass(getApplicationContext(), c);
						Set<String> keys = paras.keySet();
						String key = null;
						Iterator<String> keys_iterator = keys.iterator();
						while(keys_iterator.hasNext()){
							key = keys_iterator.next();
							if(key.toLowerCase().startsWith("is")){
								goIntent.putExtra(key, paras.getBoolean(key));
							}
							else{
								goIntent.putExtra(key, "" + paras.get(key));
							}
						}
						REQUEST_CODE = paras.getInt("REQUEST_CODE",REQUEST_CODE);
						if(REQUEST_CODE == -999){
							startActivity(goIntent);
							finish();
						}
						else{
							// The forward is started for a result, but finish() follows at once,
							// so this screen is gone before any result arrives.
							startActivityForResult(goIntent, REQUEST_CODE);
							finish();
						}
						
					}
					 catch (ClassNotFoundException e1) {
						e1.printStackTrace();
					}
				}	
			}
			finish();
		}
	}
	protected void onResume() {
		F.print("login==========onResume!!!");
		super.onResume();
		// The flag is static and is set outside this class. It is cleared on every resume, so the
		// forward happens at most once per set.
		if (loginSuccessAfterRegister){
			F.print("login==========onResume===loginSuccessAfterRegister ====true!!!");
			Intent intent = getIntent();
			Bundle paras = intent.getExtras();
			if(paras!=null) {
				if(paras.getBoolean("IsFromTabMain",false)) {
					TabMain.setJumpToTab(paras.getInt("JumpToTab"));                		
				}
				String targetActivity = paras.getString("targetActivity");
				if(targetActivity != null && !targetActivity.equals("")){
					Intent goIntent = new Intent();
					try {
						Class c = Class.forName(targetActivity);
						goIntent.setClass(getApplicationContext(), c);
						Set<String> keys = paras.keySet();
						String key = null;
						Iterator<String> keys_iterator = keys.iterator();
						while(keys_iterator.hasNext()){
							key = keys_iterator.next();
							if(key.toLowerCase().startsWith("is")){
								goIntent.putExtra(key, paras.getBoolean(key));
							}
							else{
								goIntent.putExtra(key, "" + paras.get(key));
							}
						}
						REQUEST_CODE = paras.getInt("REQUEST_CODE",REQUEST_CODE);
						if(REQUEST_CODE == -999){
							startActivity(goIntent);
							finish();
						}
						else{
							startActivityForResult(goIntent, REQUEST_CODE);
							finish();
						}
						
					}
					 catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}	
			}
			finish();
		}
		loginSuccessAfterRegister = false;
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	//监听返回键
	public void onBackPressed() {
		Intent intent = getIntent();  
		Bundle paras = intent.getExtras();
		if(paras!=null && paras.getBoolean("IsFromTabMain")) {
			String targetActivity = paras.getString("targetActivity");
			if(targetActivity != null && !targetActivity.equals("")){
				Intent goIntent = new Intent();
			
				try {
					Class c = Class.forName(targetActivity);
					goIntent.setClass(getApplicationContext(), c);
					Set<String> keys = paras.keySet();
					String key = null;
					Iterator<String> keys_iterator = keys.iterator();
					while(keys_iterator.hasNext()){
						key = keys_iterator.next();
						if(key.toLowerCase().startsWith("is")){
							goIntent.putExtra(key, paras.getBoolean(key));
						}
						else{
							goIntent.putExtra(key, "" + paras.get(key));
						}
					}
					REQUEST_CODE = paras.getInt("REQUEST_CODE",REQUEST_CODE);
					if(REQUEST_CODE == -999){
						startActivity(goIntent);
						overridePendingTransition(
								android.R.anim.slide_in_left,
								android.R.anim.slide_out_right
							);	
							finish();
					}
					else{
						startActivityForResult(goIntent, REQUEST_CODE);
						overridePendingTransition(
								android.R.anim.slide_in_left,
								android.R.anim.slide_out_right
							);	
							finish();
					}
						}
				 catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}	
		}
		setResult(0);
		finish();		
    }
}
