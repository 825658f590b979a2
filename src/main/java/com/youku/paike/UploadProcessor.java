/*
 * Runs one video upload per thread. run checks the network and login, rejects a file that is
 * already being prepared or a task that is already current, and then calls prepare, which
 * registers the video with the upload API and may finish it at once when the server already has
 * its MD5. A prepared task either waits in the shared static QUEUE with status 3, or becomes
 * CURRENT_TASK with status 0 and is sent in segments over an UploadSocket by upload. An inner
 * UploadListener reports state changes by updating a per-task notification, the upload database,
 * CURRENT_TASK and a Wi-Fi lock. Failures set an error code that handleException turns into a tip
 * for the user.
 */
package com.youku.paike;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.RemoteViews;

import com.youku.paike.db.UploadDB;
import com.youku.paike.interfaces.UploadListener;
import com.youku.paike.po.UploadInfo;
import com.youku.paike.utils.UploadUtil;
import com.youku.paike.utils.YoukuUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadProcessor extends Thread {
	public static final int ERROR_CODE_LOGIN = 100;
	public static final int ERROR_CODE_INIT = 101;
	public static final int ERROR_CODE_ADDINFO = 102;
	public static final int ERROR_CODE_GETFID = 103;
	public static final int ERROR_CODE_SIZE = 104;
	public static final int ERROR_CODE_MD5 = 105;
	public static final int ERROR_CODE_FINISH = 106;
	public static final int ERROR_CODE_FILE_CHANGED = 108;// 本地文件被移动或删除或发生更改
	public static final int ERROR_CODE_IKU_CREATE = 109;// iku create阶段
	public static final int ERROR_CODE_IKU_NEWTASK = 110;// iku newtask阶段
	public static final int ERROR_CODE_IKU_SOCKET = 111;// iku socket的异常
	public static final int ERROR_CODE_IKU_URL = 112;// iku url
	public static final int ERROR_CODE_IKU_STATUS = 113;// iku status
	
	/**
	 * Maps task id to task and is shared by every processor; writes lock UploadProcessor.class,
	 * the same monitor held by the synchronized static readers.
	 */
	private static Map<String, UploadInfo> QUEUE = new HashMap<String, UploadInfo>();
	/**
	 * Holds the file paths of tasks that have passed the duplicate check in run but are not yet
	 * queued or failed; run checks and adds while holding this list's monitor, so two threads with
	 * the same path cannot both pass.
	 */
	private static List<String> QUEUE_PREPARE = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Task id of the task now transferring; pause, exception, finish and cancel reset it to "".
	 */
	private static String CURRENT_TASK = "";
	private UploadInfo info;
	/**
	 * Set by prepare when the database already has a row for this file path; run then updates that
	 * row instead of inserting one.
	 */
	private boolean isContinueUpload = false;
	private NotificationManager nm;
	private Notification n;
	/**
	 * With a limit of 1, run lets a new task transfer only while no queued task has status 0.
	 */
	private final int MAX_THREAD_COUNT = 1;
	private WifiManager.WifiLock wifiLock;
	
	public UploadProcessor(UploadInfo info){
		// A task is kept only if its path is non-empty; status -1 keeps it out of the counts for 0
		// and 3 until run assigns one of them.
		if(info.getFilePath() != null && !"".equals(info.getFilePath())){
			this.info = info;
			this.info.setStatus(-1);
			F.out("新上传任务->" + info.getFilePath());
		}
		
	}
	
	public static synchronized Map<String, UploadInfo> getQUEUE(){
		return QUEUE;
	}

	
	public static String getCURRENT_TASK() {
		return CURRENT_TASK;
	}

	public static void setCURRENT_TASK(String mCURRENT_TASK) {
		CURRENT_TASK = mCURRENT_TASK;
	}
	
	/**
	 * Because the field is reset to "", passing "" matches when no task is current.
	 */
	public static boolean isCurrentTask(String mCURRENT_TASK) {
		return getCURRENT_TASK().equals(mCURRENT_TASK);		
	}

	public static synchronized int getUploadingTaskCount(){
		int count = 0;
		Set<String> tasks = getQUEUE().keySet();
		Iterator<String> iterator = tasks.iterator();
		while(iterator.hasNext()){
			String key = iterator.next();
			if(getQUEUE().get(key).getStatus() == 0){
				count += 1;
			}
		}
		return count;
	}

	public static synchronized UploadInfo getNextTaskInfo(){
		UploadInfo info = null;		
		// Keys are copied into a TreeMap so they are walked in ascending string order; ids of
		// equal length then come out oldest first. The first task with status 3 is returned, or
		// null if none is waiting.
		Set<String> tasks = new TreeMap<String, UploadInfo>(getQUEUE()).keySet();
		Iterator<String> iterator = tasks.iterator();		
		while(iterator.hasNext()){
			String key = iterator.next();
			if(getQUEUE().get(key).getStatus() == 3){
				info = getQUEUE().get(key);
				break;
			}
		}
		return info;
	}
	


	public static synchronized List<UploadInfo> getUploadTasks() {
    	// Reads unfinished rows from the database, not from the in-memory QUEUE.
    	List<UploadInfo> list = UploadDB.getUnFinishedItems();
		return list;
	}
	

	@Override
	public void run() {
		// Without a network only a tip is shown, and the path is never added to QUEUE_PREPARE.
		if(!Youku.isConnectInternet()){
			Youku.showTips(R.string.none_network);
		}else if(Youku.isLogined){
			//防止重复上传
			synchronized (QUEUE_PREPARE) {
			Iterator<String> iter = QUEUE_PREPARE.iterator();
			while(iter.hasNext()){
				if(iter.next().equals(info.getFilePath())){
					Youku.showTips(R.string.upload_exists_queue);
					return;
				}
			}
			// The id compared here is the caller's, because prepare has not yet replaced info with
			// a resumed record.
			if(info.getTaskId() != null && info.getTaskId().equals(getCURRENT_TASK())){
				Youku.showTips(R.string.upload_exists_queue);
				return;
			}
			//QUEUE_PREPARE
			QUEUE_PREPARE.add(info.getFilePath());
			}
			// prepare may swap info for the saved database record, so every later step uses the
			// resumed task's id and fields.
			if(prepare()){
				if(!isContinueUpload){
					UploadDB.insert(info);// 首次加入数据库
				}else{
					UploadDB.update(info);
				}
				//构建Notification
				createNotification();
				//秒传情况
				if(!isContinueUpload && info.getStatus() == 9){
					if(onPreparedListener!=null){
						onPreparedListener.onPrepared(true,info);
					}
					updateNotification(Youku.mContext.getString(R.string.upload_success) + info.getTitle(),
							(info.getStatus() == 1)?Youku.mContext.getString(R.string.uploaded):Youku.mContext.getString(R.string.uploaded_flash), 
							true, false);
					UploadDB.delete(info.getTaskId());
					synchronized (UploadProcessor.class) {
						// prepare put the task into QUEUE before calling uploadFinish, so it has
						// to be removed here.
						getQUEUE().remove(info.getTaskId());
					}
					QUEUE_PREPARE.remove(info.getFilePath());
					return;
				}
				// Each ending callback (pause, exception, finish, cancel) clears CURRENT_TASK and
				// releases the Wi-Fi lock acquired in onStart.
				info.setUploadInnerListener(new UploadListener(){

					@Override
					public void onStart() {
						updateNotification(Youku.mContext.getString(R.string.upload_start) + info.getTitle(), 
								Youku.mContext.getString(R.string.uploading) + " " + info.getProgress() + "%", 
								false, true);
						// Keeps the first start time when a task is resumed.
						if(info.getStartTime() == 0L){
							info.setStartTime(System.currentTimeMillis());
						}
						UploadDB.update(info);
						// The flag makes the mobile-network tip appear at most once while it stays
						// true.
						if(!Youku.isAlertNetWork && !Youku.isWifi()){
							Youku.isAlertNetWork = true;
							Youku.showTips(R.string.upload_alert_network);
						}
						//WifiLock
						wifiLock = ((WifiManager)Youku.mContext.getSystemService(Context.WIFI_SERVICE)).
								createWifiLock(WifiManager.WIFI_MODE_FULL, "youku_paike_lock_"+info.getTitle());
						wifiLock.acquire();
					}

					@Override
					public void onWait() {
						updateNotification(Youku.mContext.getString(R.string.upload_wait) + info.getTitle(), 
								Youku.mContext.getString(R.string.upload_state_wait), 
								false, false);
						UploadDB.update(info);
					}

					@Override
					public void onPause() {
						updateNotification("", Youku.mContext.getString(R.string.upload_state_paused), false, false);
						UploadDB.update(info);
						setCURRENT_TASK("");
						if(wifiLock!=null&&wifiLock.isHeld()){
							wifiLock.release();
						}
					}

					@Override
					public void onException() {
						updateNotification(Youku.mContext.getString(R.string.upload_exception) + info.getTitle(), 
								Youku.mContext.getString(R.string.upload_state_exception) + "(" + info.getExceptionCode() + ")", 
								true, false);
						UploadDB.update(info);
						setCURRENT_TASK("");
						if(wifiLock!=null&&wifiLock.isHeld()){
							wifiLock.release();
						}
					}

					@Override
					public void onFinish() {
						updateNotification(Youku.mContext.getString(R.string.upload_success) + info.getTitle(),
								(info.getStatus() == 1) ? Youku.mContext.getString(R.string.uploaded) : Youku.mContext.getString(R.string.uploaded_flash),
								true, false);
						UploadDB.delete(info.getTaskId());
						synchronized (UploadProcessor.class) {
							getQUEUE().remove(info.getTaskId());
						}
						setCURRENT_TASK("");
						if(wifiLock!=null&&wifiLock.isHeld()){
							wifiLock.release();
						}
						
					}

					@Override
					public void onCancel() {
						// The notification id is the task id parsed as an int, the same id
						// updateNotification posts with.
						nm.cancel(Integer.parseInt(info.getTaskId()));
						UploadDB.delete(info.getTaskId());
						synchronized (UploadProcessor.class) {
							getQUEUE().remove(info.getTaskId());
						}
						setCURRENT_TASK("");
						if(wifiLock!=null&&wifiLock.isHeld()){
							wifiLock.release();
						}
					}

					@Override
					public void onProgressChange() {
						long now = System.currentTimeMillis();
						// While uploading (status 0), updates are limited to one every 2 seconds;
						// any other status updates at once. Example: last update at 10000 ms, an
						// event at 11500 is skipped and one at 12001 is shown.
						if(info.getStatus() != 0 || (info.getLastUpdateTime() + 2 * 1000) < now){
							info.setLastUpdateTime(now);
							updateNotification("", Youku.mContext.getString(R.string.uploading) + " " + info.getProgress() + "%", false, true);
						}
					}
				});
				// Normal tasks are reported as prepared only after the listener is attached.
				if(onPreparedListener!=null){
					onPreparedListener.onPrepared(true,info);
				}
				//是否可以执行worker
				boolean canWork = (getUploadingTaskCount() >= MAX_THREAD_COUNT) ? false : true;
				if(!canWork){
					// 加入等待上传队列
					info.setStatus(3);
					synchronized (UploadProcessor.class) {
						getQUEUE().put(info.getTaskId(), info);
					}
					//QUEUE_PREPARE
					QUEUE_PREPARE.remove(info.getFilePath());
				}else{
					// Status 0 is set before the put, so getUploadingTaskCount counts this task at
					// once.
					info.setStatus(0);
					setCURRENT_TASK(info.getTaskId());
					// 加入正在上传队列
					synchronized (UploadProcessor.class) {
						getQUEUE().put(info.getTaskId(), info);
					}
					//QUEUE_PREPARE
					QUEUE_PREPARE.remove(info.getFilePath());
					// 运行upload
					if (!upload()) {
						F.out("ERROR::上传过程出现异常，代码" + info.getExceptionCode());
						info.setStatus(2);
						handleException();
					}
				}
			}else{
				// When preparation fails, the path is released so the same file can be retried.
				F.out("ERROR::准备过程出现异常，代码" + info.getExceptionCode());
				//QUEUE_PREPARE
				QUEUE_PREPARE.remove(info.getFilePath());
				handleException();
				if(onPreparedListener!=null){
					onPreparedListener.onPrepared(false,info);
				}
			}
		}else{
			Youku.showTips(R.string.login_first);
		}
	}
	/**
	 * Called at most once per run: true for an instant finish or a ready task, false after a
	 * prepare failure; it is not called for duplicates or for missing network or login.
	 */
	public interface OnPreparedListener{
		void onPrepared(boolean isPrepared,UploadInfo info);
	}

	OnPreparedListener onPreparedListener;
	public void setOnPreparedListener(OnPreparedListener onPreparedListener){
		this.onPreparedListener = onPreparedListener;
	}
	
	/**
	 *  执行准备工作
	 */
	private boolean prepare() {
		// Calls the API steps in order (server, video info, file id, size limit, MD5 check) and
		// stops at the first failure with an exception code set. A true result means the task is
		// ready to transfer, or that it was already finished instantly with status 9.
		UploadApi api = new UploadApi();
		info.setUserName(Youku.getPreference("uid"));
		File file = new File(info.getFilePath());
		info.setSize(file.length());
		// A resumed task takes the current file length; if that matches the saved size, it returns
		// early and keeps its saved server, sid, file id and MD5.
		UploadInfo resume_info = UploadDB.getItemByFile(info.getFilePath());
		if (resume_info != null) {
			// 续传
			isContinueUpload = true;
			long preSize = resume_info.getSize();
			info = resume_info;
			info.setSize(file.length());
			if(preSize == info.getSize()){
				//上传表单原样上传
				F.out("<!--续传任务-->");
				return true;
			}
		}
		if(resume_info == null || resume_info.getTaskId() == null){
			F.out("<!--生成TaskId-->");
			// The id is the millisecond clock with its first five digits cut off, so
			// "1234567890123" becomes "67890123". A resumed record with an id keeps it.
			info.setTaskId((System.currentTimeMillis() + "").substring(5));
			info.setCreateTime(System.currentTimeMillis());
		}
		F.out("TaskId::" + info.getTaskId());
		F.out("第二步：获取上传服务器");
		String server = api.getSuperServerName();
		if (server == null) {
			info.setExceptionCode(ERROR_CODE_INIT);
			return false;
		} else {
			info.setTargetHost(server);
			F.out("第三步：添加视频信息");
			JSONObject addinfo_json = api.addInfo(info.getTitle(), info.getDesc(), info.getTag(), info.getCategory() + "", 
					"XMjE4OA==", info.getPrivacy(), 1, info.getVideoPassword());
			int iSid = 0;
			try {
				// optInt gives 0 for a missing key, so a missing or non-positive sid fails; the
				// reply is kept so handleException can show its error messages.
				if (addinfo_json == null || addinfo_json.optInt("sid") <= 0) {
					info.setExceptionDetail(addinfo_json);
					info.setExceptionCode(ERROR_CODE_ADDINFO);
					return false;
				}
				iSid = addinfo_json.getInt("sid");
			} catch (JSONException e) {
				e.printStackTrace();
				info.setExceptionCode(ERROR_CODE_ADDINFO);
				return false;
			}
			info.setSid(iSid);
			F.out("第四步：获取FID");
			String fid = api.getFileId();
			if (fid == null) {
				info.setExceptionCode(ERROR_CODE_GETFID);
				return false;
			} else {
				info.setFileId(fid);
				F.out("第五步：验证文件大小");
				long maxSize = api.getUploadMaxSize();
				if (info.getSize() > maxSize) {
					info.setExceptionCode(ERROR_CODE_SIZE);
					return false;
				} else {
					F.out("第六步：验证MD5");
					//耗时操作，大文件时提示用户
					if(info.getSize() > 51200000L){
						Youku.showTips(R.string.upload_checkmd5_tips);
					}

					long t1 = System.currentTimeMillis();
					String md5 = UploadUtil.getFileMD5String(info.getFilePath());
					info.setMd5(md5);

					F.out("MD5耗时::" + (System.currentTimeMillis() - t1) / 1000L);
					try {
						JSONObject md5check_json = api.md5Check(info.getMd5());
						if (md5check_json == null) {
							info.setExceptionCode(ERROR_CODE_MD5);
							return false;
						} else {
							// global false means the server lacks the file, so a normal upload
							// follows. global true with user false finishes instantly without
							// sending data. user true fails with the reply kept, so the "myself"
							// tip is shown.
							boolean bMD5 = md5check_json.getBoolean("global");
							if (!bMD5) {
								return true;
							} else {
								boolean buser = md5check_json.getBoolean("user");
								if (!buser) {
									F.out("第七步：秒传");
									info.setMd5(info.getMd5());
									// 加入正在上传队列
									synchronized (UploadProcessor.class) {
										// Queued before uploadFinish; run removes the entry once
										// it sees status 9.
										getQUEUE().put(info.getTaskId(), info);
									}
									int vid = api.uploadFinish(info.getSid(), info.getMd5(), info.getFileId(), info.getFileName(), info.getFilePostfix(), "", "XMjE4OA==", info.getSize(), 15);
									if(vid > 0){
										info.setStatus(9);
										info.setProgress(100);
										String url = Youku.getUrlUploadTaskAdd(vid, info.getMd5(), info.getLongitude(), info.getLatitude());
										YoukuUtil.save(url);
										return true;
									}else{
										info.setExceptionCode(ERROR_CODE_FINISH);
										return false;
									}
								} else {
									info.setExceptionCode(ERROR_CODE_MD5);
									info.setExceptionDetail(md5check_json);
									return false;
								}
							}
						}
					} catch (JSONException e) {
						info.setExceptionCode(ERROR_CODE_MD5);
						return false;
					}
				}
			}
		}
	}
	
	/**
	 *  执行上传操作
	 */
	private boolean upload(){
		F.out("第一步：验证原文件是否存在" + info.getTitle() + ">>" + info.getFilePath());
		File file = new File(info.getFilePath());
		// 检查文件状态
		if (!file.exists() || file.length() != info.getSize()) {
			info.setExceptionCode(ERROR_CODE_FILE_CHANGED);
			try {
				Thread.currentThread().sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			return false;
		}
		UploadSocket us = new UploadSocket(info);
		F.out("第二步：Create");
		// The create line carries the file id, the size, the extension after the last dot ("a.mp4"
		// gives "mp4"), the first 16 hex characters of an MD5 over id, "youkuloader" and size, and
		// a segment size of 1024000 on Wi-Fi or 262144 otherwise.
		String result = us.sendCommand("create " + info.getFileId() + " " + info.getSize() + " " + info.getFilePath().substring(info.getFilePath().lastIndexOf(".") + 1) + " " + UploadUtil.md5(info.getFileId() + "youkuloader" + info.getSize()).substring(0, 16) + " " + (Youku.isWifi() ? "1024000" : "262144") + "\r\n");
		// && binds tighter than ||, so a null reply, or one with neither OK nor DUPLICATED, fails.
		if (result == null || result.indexOf("OK") == -1 && result.indexOf("DUPLICATED") == -1) {
			info.setExceptionCode(ERROR_CODE_IKU_CREATE);
			us.close();
			return false;
		} else {
			F.out("第三步：上传分片文件");
			boolean bNewTask = false;
			long t_start_plus = System.currentTimeMillis();
			// Every path through this outer loop returns, so its body runs once.
			while (true) {
				while (true) {
					// A reply such as "+OK: 524288 262144 50.0" parses after "OK: " into offset
					// 524288, segment size 262144 and 50 percent.
					String sNewTask = us.sendCommand("newtask " + info.getFileId() + "\r\n");
					if (sNewTask == null || sNewTask.indexOf("+OK") == -1)
					{
						bNewTask = false;
						break;
					}

					try {
						String substring = sNewTask.substring(sNewTask.indexOf("OK: ") + "OK: ".length());
						String[] split = substring.split(" ");
						long g_iSegOffset = Long.parseLong(split[0]);
						int g_iSegSize = Integer.parseInt(split[1]);
						Float percent = Float.parseFloat(split[2]);
						// An offset and size of 0 below 100 percent is treated as a refused
						// segment.
						if (g_iSegOffset == 0L && g_iSegSize == 0 && percent.intValue() != 100) {
							bNewTask = false;
							break;
						}
						if (percent.intValue() == 100) {
							info.setStatus(1);
							info.setProgress(100);
							bNewTask = true;
							break;
						}
					
						// The server's offset overrides the local count, so resumed transfers
						// continue where the server stopped.
						if (info.getUploadedSize() != g_iSegOffset) {
							info.setUploadedSize(g_iSegOffset);
							F.out("修正上传进度::本地" + info.getUploadedSize() + "::iku" + g_iSegOffset);
						}
						info.setOffset(g_iSegOffset);
						info.setSegmentSize(g_iSegSize);
					} catch (Exception ex) {
						info.setExceptionCode(ERROR_CODE_IKU_NEWTASK);
						ex.printStackTrace();
						us.close();
						return false;
					}
				
					if(!us.sendData()){
						// If sending stops on status 4, the API is told to cancel and the result
						// is true; status 8 also returns true; any other status counts as a socket
						// error.
						if(info.getStatus() == 4){
							UploadApi api = new UploadApi();
							api.uploadCancel(info.getSid());
							us.close();
							return true;
						}else if(info.getStatus() == 8){
							us.close();
							return true;
						}else{
							info.setExceptionCode(ERROR_CODE_IKU_SOCKET);
							us.close();
							return false;
						}						
					}
					// An empty line follows every segment; its reply is not checked.
					us.sendCommand("\r\n");
					// 全部分片已上传
					if (info.getProgress() == 100)
					{
						bNewTask = true;
						break;
					}
					continue;
				}
				if (!bNewTask) {
					info.setExceptionCode(ERROR_CODE_IKU_NEWTASK);
					us.close();
					return false;
				} else {
					long t_finish_plus = System.currentTimeMillis();
					info.setFinishTime(t_finish_plus);
					F.out("上传文件总耗时::" + (t_finish_plus- t_start_plus) / 1000L + "秒");
					F.out("第四步：完成上传");
					// The host returned after "OK: " is passed to uploadFinish, but only after the
					// status command also replies OK.
					String urlResult = us.sendCommand("url " + info.getFileId() + "\r\n");
					if (urlResult != null && urlResult.indexOf("OK: ") != -1) {
						String hostIp = urlResult.substring(urlResult.indexOf("OK: ") + "OK: ".length());
						String statusResult = us.sendCommand("status " + info.getFileId() + "\r\n");
						if (statusResult != null && statusResult.indexOf("OK") != -1) {
							us.close();
							UploadApi api = new UploadApi();
							int vid = api.uploadFinish(info.getSid(), info.getMd5(), info.getFileId(), info.getFileName(),
									info.getFilePostfix(), hostIp, "XMjE4OA==", info.getSize(), 15);
							// A positive video id means success: the status becomes 1 and the
							// task-add URL is handed to YoukuUtil.save.
							if(vid > 0){
								info.setStatus(1);
								String url = Youku.getUrlUploadTaskAdd(vid, info.getMd5(), info.getLongitude(), info.getLatitude());
								YoukuUtil.save(url);
								return true;
							}else{
								info.setExceptionCode(ERROR_CODE_FINISH);
								return false;
							}
						} else {
							info.setExceptionCode(ERROR_CODE_IKU_STATUS);
							us.close();
							return false;
						}
					} else {
						info.setExceptionCode(ERROR_CODE_IKU_URL);
						us.close();
						return false;
					}
				}
			
			}
		}
	}
	
	/**
	 * Sets status 2 and shows one tip per error code. For add-info errors, every message under the
	 * reply's "error" object is shown; for MD5 errors, the tip depends on the "user" flag. Parse
	 * errors are caught and printed, and codes without a case get the default tip.
	 */
	private void handleException() {
		if(info!=null){
			info.setStatus(2);
		}
		switch (info.getExceptionCode()) {
		case ERROR_CODE_INIT:
			Youku.showTips(R.string.uploading_error_getAddr);
			break;
		case ERROR_CODE_ADDINFO:
			if (info.getExceptionDetail() != null) {
				try {
					JSONObject json_error = (JSONObject)(((JSONObject)info.getExceptionDetail()).get("error"));
					Iterator<String> iter = json_error.keys();
					while(iter.hasNext()){
						String key = iter.next();
						Youku.showTips(json_error.getString(key));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case ERROR_CODE_GETFID:
			Youku.showTips(R.string.uploading_error_getFileId);
			break;
		case ERROR_CODE_SIZE:
			Youku.showTips(R.string.uploading_error_size);
			break;
		case ERROR_CODE_MD5:
			try {
				if(((JSONObject)info.getExceptionDetail()).getBoolean("user")){
					Youku.showTips(R.string.uploading_error_checkMD5_myself);
				}else{
					Youku.showTips(R.string.uploading_error_checkMD5_other);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case ERROR_CODE_FINISH:
			Youku.showTips(R.string.uploading_error_finish);
			break;
		case ERROR_CODE_FILE_CHANGED:
			Youku.showTips(R.string.uploading_file_not_exist);
			break;
		case ERROR_CODE_IKU_CREATE:
			Youku.showTips(Youku.mContext.getString(R.string.upload_state_exception) + "(" + ERROR_CODE_IKU_CREATE + ")");
			break;
		case ERROR_CODE_IKU_NEWTASK:
			Youku.showTips(Youku.mContext.getString(R.string.upload_state_exception) + "(" + ERROR_CODE_IKU_NEWTASK + ")");
			break;
		case ERROR_CODE_IKU_SOCKET:
			Youku.showTips(R.string.uploading_error_network);
			break;
		default:
			Youku.showTips(R.string.uploading_error_default);
			break;
		}
	}
	
	/**
	 * Must run before any updateNotification, which uses nm and n. Every task uses request code 4
	 * with FLAG_UPDATE_CURRENT, so matching intents share one PendingIntent whose extras come from
	 * the latest task.
	 */
	private Notification createNotification() {

		nm = (NotificationManager) Youku.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		n = new Notification();

		Intent intent = new Intent();

		intent.setClass(Youku.mContext, Jumper.class);
		intent.putExtra("taskID", info.getTaskId());
		intent.putExtra("JumpToProfile", true);
		intent.putExtra("targetActivity", "com.youku.paike.TabMain");
		
		n.contentIntent = PendingIntent.getActivity(Youku.mContext, 4, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		n.contentView = new RemoteViews(Youku.mContext.getPackageName(), R.layout.notify);
		return n;
	}
	
	/**
	 * playSound marks an ending state: the notification plays a sound and can be cleared.
	 * Otherwise it cannot be cleared. The progress bar is indeterminate for status 3 or 8, and
	 * each task id posts its own notification.
	 */
	private void updateNotification(String barText,String notify_state, boolean playSound, boolean iconRunning) {
		n.icon = iconRunning?android.R.drawable.stat_sys_upload:android.R.drawable.stat_sys_upload_done;
		n.flags = playSound?Notification.FLAG_AUTO_CANCEL:Notification.FLAG_NO_CLEAR;
		n.defaults = playSound?Notification.DEFAULT_SOUND:0;
		n.tickerText = barText;
		n.contentView.setImageViewResource(R.id.noitfy_icon, iconRunning?android.R.drawable.stat_sys_upload:android.R.drawable.stat_sys_upload_done);
		n.contentView.setTextViewText(R.id.notify_text, info.getTitle());
		n.contentView.setTextViewText(R.id.notify_state, notify_state);
		n.contentView.setProgressBar(R.id.notify_processbar, 100, info.getProgress(), (info.getStatus() == 3 || info.getStatus() == 8));
		nm.notify(Integer.parseInt(info.getTaskId()), n);
	}
}
