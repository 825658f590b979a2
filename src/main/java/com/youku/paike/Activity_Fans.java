/*
 * Shows a paged list of people for the uid passed in the launching intent, loading pages with
 * PeopleTask and growing the list as the user scrolls near its end. Load results come back to the
 * main-thread handler as codes 1300 to 1303; these hide the spinner and, on success, sync the
 * loaded count, redraw the list and broadcast the server total. The same handler is given to the
 * list adapter and handles codes 13000 and 13001, which follow or unfollow one row's person over
 * HTTP in an AsyncTask. The static isfetching flag lets only one such request run at a time. The
 * row index, id and arg2 flag are kept in fields that the task reads back when it finishes.
 */
package com.youku.paike;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youku.paike.adapter.ListViewAdapter_FansNAttention;
import com.youku.paike.po.PeopleChannel;
import com.youku.paike.po.PeopleInfo;
import com.youku.paike.utils.YoukuUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class Activity_Fans extends Activity {
	private static final int DLG_LOADING  = 0;
	public  static final int FANS         = 0;
	public  static final int ATTENTION    = 1;
	protected JSONObject jsonObject ;
	private String receiver;
	private static final int DLG_NETWORK_ERROR  = 1;
	private Button btn_cancel_att;
	private Button btn_add_att;
	private Button btn_add_double;
	/**
	 * Result code of the last addAttention or cancelAttention call; it is written on the
	 * background thread and then returned by doInBackground as the task result.
	 */
	private int    message;
	public static int state;
	/**
	 * Values stored in message: SUCCESS for a "success" status, FAIL for exceptions (and for a
	 * non-success status in addAttention), LOGIN_FIRST for a 401 body with code 401, FETCH_FAIL
	 * for other server errors.
	 */
	public static final int	SUCCESS = 14001;
	public static final int	FAIL = 14000;
	public static final int LOGIN_FIRST = 14002;
	public static final int FETCH_FAIL = 14003;
	public  String id;
	private int is_flower;
	/**
	 * Row index of the person being followed or unfollowed. onPostExecute reads it again to find
	 * that row's views and list entry, and isfetching keeps a second click from overwriting it
	 * mid-request.
	 */
	public static int position;
	private PeopleChannel fanschannel;
	private PeopleTask fanschannelTask;
	private TextView tip_nonetwork;
	private TextView tip_no_relate;
	private ProgressBar progressbar_refresh;
	/**
	 * Checked only once, in onCreate.
	 */
	private boolean hasInternet = false;
	protected int firstVisibleItem;
	private ListViewAdapter_FansNAttention fansAdapter;
	private ListView fanslist;
	private int type;
	private String uid;
	public View listitem;
	/**
	 * Set when the first load starts and cleared by each result code from 1300 to 1303.
	 */
	private static boolean isrefreshing = false;
	/**
	 * True while a follow or unfollow task is in flight. A 13000 or 13001 message that arrives
	 * meanwhile is dropped, not queued, and the flag is cleared at the end of onPostExecute.
	 */
	public static boolean isfetching = false;
	/**
	 * Created on the main thread together with the activity, so handleMessage runs on the UI
	 * thread and the AsyncTasks are launched from there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 刷新失败（网络错误）
			case 1300:
				// On a network failure during a page load only the spinner is hidden; rows already
				// loaded stay in the list.
				Youku.showTips(getString(R.string.network_error));
				progressbar_refresh.setVisibility(View.GONE);
				isrefreshing = false;
				break;
			// 刷新成功
			case 1301:
				tip_nonetwork.setVisibility(View.GONE);
				// nowSize is synced from the list only here, so fetchNextPage compares against the
				// count from the last completed load.
				fanschannel.nowSize = fanschannel.peopleList.size();
				isrefreshing = false;
				progressbar_refresh.setVisibility(View.GONE);
				fansAdapter.notifyDataSetChanged();
				// Broadcasts the server's total count, not the number of rows loaded so far.
				send(fanschannel.totalPeople);
				// Must run after nowSize is synced above, because it decides the empty tip from
				// nowSize.
				judge_related_tips();
				break;
			// 未登录
			case 1302:
				Youku.showTips(getString(R.string.login_first));
				progressbar_refresh.setVisibility(View.GONE);
				isrefreshing = false;
				break;
			// 接口错误
			case 1303:
				Youku.showTips(getString(R.string.api_error));
				progressbar_refresh.setVisibility(View.GONE);
				isrefreshing = false;
				break;
			// 添加关注
			case 13000:
				// The message carries the row index in arg1, a flag in arg2 that picks which
				// button shows after success, and the person's id under "id" in its data bundle.
				if(!isfetching){
						isfetching = true;
						id = msg.getData().getString("id");
						position = msg.arg1;
						is_flower = msg.arg2;
						F.print("position======="+position);
						AsyncTask<Void, Void, Integer> cancelTask = new AsyncTask<Void, Void, Integer>(){
							protected void onPreExecute(){
								// Row views are found by tag plus index; position 4, for example,
								// gives "progressbar4". If the row is off screen, a lookup can
								// return null, and then the spinner is skipped.
								progressBar = (ProgressBar) fanslist.findViewWithTag("progressbar"+position);
								btn_cancel_att = (Button) fanslist.findViewWithTag("btn_cancel_att"+position);
								btn_add_att = (Button)fanslist.findViewWithTag("btn_add_att"+position);
								btn_add_double = (Button)fanslist.findViewWithTag("btn_cancel_double"+position);
								if(progressBar!=null&&btn_cancel_att!=null&&btn_add_att!=null&&btn_add_double!=null){
									progressBar.setVisibility(View.VISIBLE);
									btn_cancel_att.setVisibility(View.INVISIBLE);
									btn_add_att.setVisibility(View.INVISIBLE);
									btn_add_double.setVisibility(View.INVISIBLE);
								}
						}
							
						@Override
						protected Integer doInBackground(Void... params) {
							// Runs the blocking POST off the UI thread. The call returns nothing
							// and leaves its outcome in message.
							addAttention(id);
							return message;
						}
						protected void onPostExecute(Integer result) {
							// Views are looked up again because the list may have scrolled or
							// rebound its rows while the request ran.
							btn_cancel_att = (Button) fanslist.findViewWithTag("btn_cancel_att"+position);
							btn_add_att = (Button)fanslist.findViewWithTag("btn_add_att"+position);
							btn_add_double = (Button)fanslist.findViewWithTag("btn_cancel_double"+position);
							progressBar = (ProgressBar) fanslist.findViewWithTag("progressbar"+position);
							if(progressBar!=null&&btn_cancel_att!=null&&btn_add_att!=null&&btn_add_double!=null){
								if(result == Activity_Fans.SUCCESS){
									F.print("success\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
									// An arg2 of 0 shows btn_cancel_att; any other value shows the
									// view tagged btn_cancel_double instead.
									if(is_flower==0){
										btn_cancel_att.setVisibility(View.VISIBLE);
										btn_add_att.setVisibility(View.INVISIBLE);
										btn_add_double.setVisibility(View.INVISIBLE);
									}
									else{
										btn_cancel_att.setVisibility(View.INVISIBLE);
										btn_add_att.setVisibility(View.INVISIBLE);
										btn_add_double.setVisibility(View.VISIBLE);
									}
									// Setting is_friend on the model keeps the row correct when
									// the adapter redraws it, apart from the buttons set just
									// above.
									PeopleInfo peopleInfo = fanschannel.peopleList.get(position);
									peopleInfo.is_friend = true;
									fansAdapter.notifyDataSetChanged();
								}
								else if(result == Activity_Fans.FAIL){
									 Youku.showTips(getString(R.string.network_error));
										F.print("=======message====="+message);
									 btn_cancel_att.setVisibility(View.INVISIBLE);
									 btn_add_att.setVisibility(View.VISIBLE);
									 btn_add_double.setVisibility(View.INVISIBLE);
								 }
								else{
									Youku.showTips(getString(R.string.api_error));
									 btn_cancel_att.setVisibility(View.INVISIBLE);
									 btn_add_att.setVisibility(View.VISIBLE);
									 btn_add_double.setVisibility(View.INVISIBLE);
								}
								 progressBar.setVisibility(View.INVISIBLE);	
						}else{
						    // When the row is not on screen, only the model is updated on success;
						    // a failure leaves nothing to restore.
						    if(result == Activity_Fans.SUCCESS){
								PeopleInfo peopleInfo = fanschannel.peopleList.get(position);
								peopleInfo.is_friend = true;
								fansAdapter.notifyDataSetChanged();
							}
						}
						// Reset whatever the outcome, so a failed request does not block later
						// clicks.
						isfetching = false;
					}
				};
				cancelTask.execute();
				}
				break;
			// 取消关注
			case 13001:
				// Mirrors case 13000 with the outcomes swapped: success shows the add button and
				// clears is_friend, while failure restores whichever button arg2 selects.
				if(!isfetching){
						isfetching = true;
						id = msg.getData().getString("id");
						is_flower = msg.arg2;
						position = msg.arg1;
						F.print("position======="+position);
						AsyncTask<Void, Void, Integer> cancelTask = new AsyncTask<Void, Void, Integer>(){
							protected void onPreExecute(){
								progressBar = (ProgressBar) fanslist.findViewWithTag("progressbar"+position);
								btn_cancel_att = (Button) fanslist.findViewWithTag("btn_cancel_att"+position);
								btn_add_att = (Button)fanslist.findViewWithTag("btn_add_att"+position);
								btn_add_double = (Button)fanslist.findViewWithTag("btn_cancel_double"+position);
								if(progressBar!=null&&btn_cancel_att!=null&&btn_add_att!=null&&btn_add_double!=null){
									progressBar.setVisibility(View.VISIBLE);
									btn_cancel_att.setVisibility(View.INVISIBLE);
									btn_add_att.setVisibility(View.INVISIBLE);
									btn_add_double.setVisibility(View.INVISIBLE);
								}
						}
							
						@Override
						protected Integer doInBackground(Void... params) {
							cancelAttention(id);
							return message;
						}
						protected void onPostExecute(Integer result) {
							btn_add_double = (Button) fanslist.findViewWithTag("btn_cancel_double"+position);
							btn_cancel_att = (Button) fanslist.findViewWithTag("btn_cancel_att"+position);
							btn_add_att = (Button)fanslist.findViewWithTag("btn_add_att"+position);
							progressBar = (ProgressBar) fanslist.findViewWithTag("progressbar"+position);
							if(progressBar!=null&&btn_cancel_att!=null&&btn_add_att!=null&&btn_add_double!=null){
								if(result == Activity_Fans.SUCCESS){
									F.print("success\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
									F.print("====is_flower!!!!!!!!"+is_flower);
									btn_cancel_att.setVisibility(View.INVISIBLE);
									btn_add_att.setVisibility(View.VISIBLE);
									btn_add_double.setVisibility(View.INVISIBLE);
									PeopleInfo peopleInfo = fanschannel.peopleList.get(position);
									peopleInfo.is_friend = false;
									fansAdapter.notifyDataSetChanged();
								}
								else if(result == Activity_Fans.FAIL){
									 Youku.showTips(getString(R.string.network_error));
										F.print("=======message====="+message);
										if(is_flower==0){
											btn_cancel_att.setVisibility(View.VISIBLE);
											btn_add_att.setVisibility(View.INVISIBLE);
											btn_add_double.setVisibility(View.INVISIBLE);
										}
										else{
											btn_cancel_att.setVisibility(View.INVISIBLE);
											btn_add_att.setVisibility(View.INVISIBLE);
											btn_add_double.setVisibility(View.VISIBLE);
										}
								 }
								else{
									Youku.showTips(getString(R.string.api_error));
									if(is_flower==0){
										btn_cancel_att.setVisibility(View.VISIBLE);
										btn_add_att.setVisibility(View.INVISIBLE);
										btn_add_double.setVisibility(View.INVISIBLE);
									}
									else{
										btn_cancel_att.setVisibility(View.INVISIBLE);
										btn_add_att.setVisibility(View.INVISIBLE);
										btn_add_double.setVisibility(View.VISIBLE);
								}}
								 progressBar.setVisibility(View.INVISIBLE);	
						}else{
						    if(result == Activity_Fans.SUCCESS){
								PeopleInfo peopleInfo = fanschannel.peopleList.get(position);
								peopleInfo.is_friend = false;
								fansAdapter.notifyDataSetChanged();
							}
						}
						isfetching = false;
					}
				};
				cancelTask.execute();
				}
				break;
			}
		}
	};

	private ProgressBar progressBar;
	private boolean isself = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fans);
		Intent intent =getIntent();
		 // Without extras, type stays 0 and uid and receiver stay null.
		 if (intent!=null&&intent.getExtras()!= null){
	            Bundle bundle =intent.getExtras();
	            type = bundle.getInt("type");
	            uid = bundle.getString("uid");
	            receiver = bundle.getString("receiver");
	            	
		 }
		hasInternet = YoukuUtil.hasInternet(Activity_Fans.this);
		fanschannel = new PeopleChannel();
		progressbar_refresh = (ProgressBar)findViewById(R.id.progressBar_fans);
		tip_nonetwork = (TextView)findViewById(R.id.textview_nonetwork_fans);
		tip_nonetwork.setText(R.string.none_network);
		tip_no_relate = (TextView)findViewById(R.id.textview_norelate_fans);
		tip_no_relate.setText(R.string.no_fans_other);
			// The own-list empty text is used only when the user is logged in and this page's uid
			// equals Youku.UID; every other case keeps no_fans_other.
			if(this.uid != null && Youku.isLogined && Youku.UID != null){
				if(this.uid.equals(Youku.UID)){
				    tip_no_relate.setText(R.string.no_fans);
				}
			}else{
				tip_no_relate.setText(R.string.no_fans_other);
			}
			fanslist = (ListView) findViewById(R.id.list_fans);
			fanslist.setOnScrollListener(scrollListener);
			// The adapter shares the same PeopleChannel and handler, so its rows read the list
			// this activity pages into.
			fansAdapter = new ListViewAdapter_FansNAttention(Activity_Fans.this,
						fanslist, fanschannel, handler, 15001);
				fanslist.setAdapter(fansAdapter);
			// With no connection at start, no load is begun and the list stays hidden; nothing in
			// this class retries later.
			if(!hasInternet){
				tip_nonetwork.setVisibility(View.VISIBLE);
				fanslist.setVisibility(View.GONE);
				progressbar_refresh.setVisibility(View.GONE);
			}else{
			isrefreshing  = true;
			fanslist.setVisibility(View.VISIBLE);
			// A new PeopleTask is built for each load because an AsyncTask instance can be
			// executed only once.
			fanschannelTask = new PeopleTask(fanschannel, uid, type);
			fanschannelTask.execute(handler);
			progressbar_refresh.setVisibility(View.VISIBLE);
			}
			fanslist.setOnItemClickListener(itemClickListener);
			fanslist.setOnScrollListener(scrollListener);
	}
	/**
	 * Loads the next page only when no load is running, the last visible position is within three
	 * of the loaded count, the server has more people and fewer than 10000 are loaded. Example:
	 * nowSize 20, totalPeople 57, first visible 12 and 6 visible gives 18, which is at least 17,
	 * so a page is requested.
	 */
	public void fetchNextPage(int lastVisibleItem) {
		if (!fanschannel.isFetching
				&& lastVisibleItem >= fanschannel.nowSize - 3
				&& fanschannel.nowSize < fanschannel.totalPeople
				&& fanschannel.nowSize < 10000) {
			fetchNextPage();
		}
	}
	private void fetchNextPage() {
			fanschannelTask = new PeopleTask(fanschannel, uid, type);
			fanschannelTask.execute(handler);
	}
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			 PeopleInfo pi = fanschannel.peopleList.get(position);
		        // isSelf is true only when the user is logged in, this page has a uid, and the
		        // tapped person's id equals Youku.UID.
		        isself = Youku.isLogined && uid != null && Youku.UID != null && pi.id.equals(Youku.UID);
				Intent detailIntent = new Intent(Activity_Fans.this,
						UC_Home_Other_Activity.class);
				Bundle bundle = new Bundle();
				bundle.putString("uid", pi.id);
				bundle.putBoolean("isSelf", isself);
				bundle.putString("name", pi.name);
				detailIntent.putExtras(bundle);						
				 startActivity(detailIntent);
		}};
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		Activity_Fans.this.firstVisibleItem = firstVisibleItem;
		// This is one past the last visible index; first 12 with 6 visible gives 18.
		final int lastVisibleItem = firstVisibleItem + visibleItemCount;
		// Runs on every scroll callback, so the guards in fetchNextPage, mainly
		// fanschannel.isFetching, are what keep loads from overlapping.
		fetchNextPage(lastVisibleItem);
	}};
    /**
     * The receiver extra is used as the broadcast action, with tag 2 and the count as extras.
     */
    public void send(int count){
         Intent videocount = new Intent(receiver);
         videocount.putExtra("tag",2);
         videocount.putExtra("count",count);
         this.sendBroadcast(videocount);	
    }
	private void judge_related_tips() {
		// An empty list after a load shows the no-relation tip instead of a blank list.
		if(fanschannel.nowSize==0){
			tip_no_relate.setVisibility(View.VISIBLE);
		}else{
			tip_no_relate.setVisibility(View.GONE);
		}
	}

	public void clickBackBtn(View v){
		finish();
	}
	
	public void onBackPressed(){
		finish();
	}

	protected void onResume() {
		super.onResume();
	}
	protected void onPostResume() {
		super.onPostResume();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Blocking POST that follows friend_uid and stores a result code in message. It must run off
	 * the UI thread, as the task in case 13000 does. The body is form text made of the id, the
	 * device GUID and the statistics parameters.
	 */
	public void addAttention(String friend_uid){ 
        HttpURLConnection httpConn = null;
        URLConnection conn=null;
    	try{
			String data = "pid=YOUR_PID"
									+"&friend_uid="+friend_uid 
									+ "&guid="+ Youku.GUID
									+ Youku.StatisticsParameter;   
	        
			String urlString = Youku.getAddattention();	        	
	        URL url = new URL(urlString);
	        conn = (URLConnection)url.openConnection();
	        // Connect and read each time out after 20 seconds; a timeout is an IOException and
	        // becomes FAIL.
	        conn.setConnectTimeout(20*1000);
	        conn.setReadTimeout(20*1000);
	        httpConn = (HttpURLConnection)conn;
	        httpConn.setAllowUserInteraction(false);
	        httpConn.setInstanceFollowRedirects(true);
	        httpConn.setRequestMethod("POST");
	    	conn.setDoInput(true);
    		conn.setDoOutput(true);
   			conn.setUseCaches(false);
    		httpConn.setRequestProperty("Cookie", Youku.cookieString);
    		httpConn.setRequestProperty("User-agent", Youku.User_Agent);
            httpConn.connect();
           // The body is written after connect. DataOutputStream.writeBytes keeps only the low
           // byte of each char, so the body text must be ASCII.
           DataOutputStream out = new DataOutputStream (conn.getOutputStream());
    	   out.writeBytes(data);
    	   out.flush();
    	   out.close();
          int response = httpConn.getResponseCode();
          F.print("response======" + response);
          // On a 200 reply the JSON status decides the result: "success" gives SUCCESS and
          // anything else gives FAIL.
          if(response == HttpURLConnection.HTTP_OK){
        	  F.print("添加成功11111111111!!!!!!!!!");
        	 String jsonString = F.convertStreamToString(httpConn.getInputStream());
 			jsonObject = new JSONObject (jsonString); 
 			String status = F.getJsonValue(jsonObject, "status");
 			if(!status.equals("success")){
 				message = Activity_Fans.FAIL;
 	        }
 	        else{
 	        	message = Activity_Fans.SUCCESS;
 	        }         
          }else if(response == 401){
        		// On a 401 reply the error body is parsed. A "failed" status with code 401 gives
        		// LOGIN_FIRST, and any other code gives FETCH_FAIL.
        		String jsonString  = F.convertStreamToString(httpConn.getErrorStream());
        		F.ot("jsonString:"+jsonString);
     			JSONObject object = new JSONObject (jsonString);
     			String status = object.getString("status");
     			int errorcode = 0;
     			if(status.equals("failed")){
     			errorcode = object.getInt("code");
     			if(errorcode==401){
     				message = Activity_Fans.LOGIN_FIRST;
     			}else{
     				message = Activity_Fans.FETCH_FAIL;
     			}
     		}
          }
          else{
        	  // Any response code other than 200 or 401 is treated as a server error.
        	  message = Activity_Fans.FETCH_FAIL;
          }
      }
    	  catch(MalformedURLException e){
        	  e.printStackTrace();
        	  message = Activity_Fans.FAIL;
          }catch(IOException e){
              message = Activity_Fans.FAIL;
        	  e.printStackTrace();
          } catch (Exception e) {
			e.printStackTrace();
			message = Activity_Fans.FAIL;
          } finally {
        	  // Disconnect runs on every path, including after exceptions.
        	  if (httpConn != null)
        		  httpConn.disconnect();
          }
    }
	
	/**
	 * Same request flow as addAttention, sent to the delete endpoint. The only difference in
	 * result mapping is that a 200 reply without a success status gives FETCH_FAIL.
	 */
	public void cancelAttention (String friend_uid){
        HttpURLConnection httpConn = null;
        URLConnection conn=null;
		try{
			String data = "pid=YOUR_PID"
									+ "&friend_uid="+friend_uid
								    + "&guid=" + Youku.GUID
								    + Youku.StatisticsParameter;
		                              	        
	        String urlString = Youku.getDelattention();	        	
	        URL url = new URL(urlString);
	        conn = (URLConnection)url.openConnection();
	        conn.setConnectTimeout(20*1000);
	        conn.setReadTimeout(20*1000);
	        httpConn = (HttpURLConnection)conn;
	        httpConn.setAllowUserInteraction(false);
	        httpConn.setInstanceFollowRedirects(true);
	        httpConn.setRequestMethod("POST");
	    	conn.setDoInput(true);
    		conn.setDoOutput(true);
   			conn.setUseCaches(false);
   			httpConn.setRequestProperty("Cookie", Youku.cookieString);
    		httpConn.setRequestProperty("User-agent", Youku.User_Agent);
            httpConn.connect();
           DataOutputStream out = new DataOutputStream (conn.getOutputStream());
    	   out.writeBytes(data);
    	   out.flush();
    	   out.close();
           int response = httpConn.getResponseCode();
           F.print("response======" + response);
           if(response == HttpURLConnection.HTTP_OK){
         	  F.print("删除成功11111111111!!!!!!!!!");
         	 String jsonString = F.convertStreamToString(httpConn.getInputStream());
  			jsonObject = new JSONObject (jsonString); 
  			String status = F.getJsonValue(jsonObject, "status");
  			if(!status.equals("success")){
  				message = Activity_Fans.FETCH_FAIL;
  	        }
  	        else{
  	        	message = Activity_Fans.SUCCESS;
  	        }         
           }else if(response == 401){
		        // As in addAttention, the 401 error body must be JSON; if parsing fails, the
		        // generic catch turns it into FAIL.
		        String jsonString  = F.convertStreamToString(httpConn.getErrorStream());
		        F.ot("jsonString:"+jsonString);
	 			JSONObject object = new JSONObject (jsonString);
	 			String status = object.getString("status");
	 			int errorcode = 0;
	 			if(status.equals("failed")){
	 			errorcode = object.getInt("code");
	 			if(errorcode==401){
	 				message = Activity_Fans.LOGIN_FIRST;
	 			}else{
	 				message = Activity_Fans.FETCH_FAIL;
	 			}
	          }
			  }
           else{
         	  message = Activity_Fans.FETCH_FAIL;
           }
       }
     	  catch(MalformedURLException e){
         	  e.printStackTrace();
         	  message = Activity_Fans.FAIL;
           }catch(IOException e){
               message = Activity_Fans.FAIL;
         	  e.printStackTrace();
           }catch (Exception e) {
  			e.printStackTrace();
  			message = Activity_Fans.FAIL;
            } finally {
         	  // Releases the connection on every path, as addAttention does.
         	  if (httpConn != null)
         		  httpConn.disconnect();
            }
		}
	  
	  
    }
