/*
 * Runs a video upload as a chain of server steps: each step calls the API, stores the next step in
 * the shared VideoInfo and calls dispatch, which runs that step. So one addTask call drives the
 * whole upload recursively on the caller's thread. The chain ends when a step returns without
 * dispatching, or once isContinue is cleared. Tokens live in this object, while the step and
 * progress live in the VideoInfo, so adding the same info again resumes from its saved step. Slice
 * uploads run on threadCount worker threads, each with its own buffer, and a latch joins them
 * before the server is checked. Failures pass through handlerException, which maps known error
 * codes to a retry step or else stops the task and reports to the listener.
 */
package com.youku.upload.core;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.youku.upload.User;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultProcessor implements IProcessor, ISteps {
	// 登录\获取token
	public final static int STEP_LOGIN = 0x00;
	public final static int STEP_REFRESH_TOKEN = 0x01;
	// 创建
	public final static int STEP_CREATE = 0x02;
	// 创建文件
	public final static int STEP_CREATE_FILE = 0x03;
	// 申请\上传分片数据
	public final static int STEP_NEW_SLICE = 0x04;
	public final static int STEP_UPLOAD_SLICE = 0x05;
	// 检测上传
	public final static int STEP_CHECK = 0x06;
	// 提交视频
	public final static int STEP_COMMIT = 0x07;
	// 更新、重新申请
	public final static int STEP_UPDATE = 0x08;
	public final static int STEP_SLICE = 0x09;
	// 取消任务
	public final static int STEP_CANCEL = 0x0A;

	public final static int MAX_THREAD_COUNT = 0x2;
	/**
	 * In kilobytes: buffers are sliceSize * 1024 bytes, so the default gives 1 MiB per slice.
	 */
	public final static int DEFAULT_SLICE_SIZE = 1024;
	// token
	protected String access_token = null;
	private String refresh_token = null;
	// info
	protected VideoInfo info = null;

	// event listener
	protected IListener listener = null;

	/**
	 * Written by pauseTask/cancelTask from another thread and read by the worker loops, so it is
	 * volatile; once it is false, dispatch does nothing and the recursion unwinds back to addTask.
	 */
	private volatile boolean isContinue = true;
	private boolean isPause = false;
	private boolean isCancel = false;
	// 线程数
	private int threadCount = 0x2;
	// 分片大小
	private int sliceSize = DEFAULT_SLICE_SIZE;
	// 子线程异常
	private volatile String subThreadException = null;

	/**
	 * Step that failed with code 1009; -1 means none, and refresh_token then keeps the current
	 * step.
	 */
	protected int EXCEPTION_STEP = -0x01;
	// 用户名，密码
	private String username = "";
	private String password = "";

	/**
	 * Keyed by worker index 0..threadCount-1; each worker reads and writes only its own entry.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, SliceSpace> sliceSpace = new HashMap<Integer, SliceSpace>();

	private class SliceSpace {
		public SliceSpace(byte data[]) {
			this.data = data;
		}

		byte[] data;
	}

	public DefaultProcessor() {

	}

	public DefaultProcessor(String username, String password) {
		this.username = username;
		this.password = password;
	}

	@Override
	public void login() {
		JSONObject jsonObject = Api.login(username,password);

		try {
			SyncNetUtil.Log("upload task", "login response " + jsonObject.toString());
			access_token = jsonObject.getString("access_token");
			refresh_token = jsonObject.getString("refresh_token");
			info.setStep(STEP_CREATE);
			dispatch();
		} catch (Exception e) {
			handlerException(e, jsonObject);
		}
	}

	@Override
	public void refresh_token() {
		JSONObject jsonObject = Api.refresh_token(refresh_token);
		try {
			SyncNetUtil.Log("upload task", "refresh token response " + jsonObject.toString());
			access_token = jsonObject.getString("access_token");
			refresh_token = jsonObject.getString("refresh_token");
			// resume the step that failed with the expired token
			if (EXCEPTION_STEP != -0x01)
				info.setStep(EXCEPTION_STEP);
			dispatch();
		} catch (Exception e) {
			handlerException(e, jsonObject);
		}
	}

	@Override
	public void create() {
		JSONObject jsonObject = Api.create(access_token, info.toHashMap());
		try {
			SyncNetUtil.Log("upload task", "create response " + jsonObject.toString());
			info.setUploadToken(jsonObject.getString("upload_token"));
			// The host name is resolved to an address here, which create_file then validates
			// before using it as the upload server.
			info.setUploadServerUri(InetAddress.getByName(jsonObject.getString("upload_server_uri")).getHostAddress());
			listener.onStart();
			// When the server reports "yes" for an instant upload, no bytes are sent and the task
			// goes straight to commit.
			info.setStep(jsonObject.getString("instant_upload_ok").equals("yes") ? STEP_COMMIT
					: STEP_CREATE_FILE);
			dispatch();
		} catch (Exception e) {
			handlerException(e, jsonObject);
		}
	}

	@Override
	public void create_file() {
		if (!SyncNetUtil.validateIp(info.getUploadServerUri()))
			info.setStep(STEP_CANCEL);
		else {
			String jsonObject = Api.create_file(info.getUploadToken(), info.getFileSize(),
					info.getFilePostfix(), sliceSize, info.getUploadServerUri());
			// An empty JSON object is the success reply; any other body is parsed as an error and
			// no further step is dispatched here.
			if (!jsonObject.equals("{}")) {
				handlerException(null, SyncNetUtil.toJsonObject(jsonObject));
				return;
			}
			info.setStep(STEP_NEW_SLICE);
		}
		dispatch();
	}

	@Override
	public void new_slice() {
		// Each worker counts down once when its slice loop ends, whether or not it failed.
		final CountDownLatch latch = new CountDownLatch(threadCount);
		for (int i = 0x0; i < threadCount; i++) {
			final int threadNum = i;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						upload_slice(Api.new_slice(info.getUploadToken(),
								info.getUploadServerUri()), threadNum);
					} catch (Exception e) {
						if (subThreadException == null)
							subThreadException = e.getMessage();
					}
					SyncNetUtil.Log("upload task", "sub thread num " + threadNum + " has finished...");
					latch.countDown();
				}
			}).start();
			// Compares bytes with kilobytes times 1024: with the default 1024 KB, a file of at
			// most 1 MiB starts only one worker, and the extra countDown stands in for the second
			// of the default two.
			if (info.getFileSize() <= sliceSize * 1024.0) {
				latch.countDown();
				break;
			}
		}
		try {
			latch.await();
		} catch (InterruptedException e) {
			SyncNetUtil.Log("upload task", "upload slice threads Interrupted Exception ! latch count: "
					+ latch.getCount());
			// Workers are still running, so the shared client's connections are shut down. The
			// workers end once their current slice fails or is done (isContinue is false); they are
			// waited for, since a resumed task reuses this processor's slice buffers. Then the
			// method returns without dispatching.
			if (latch.getCount() > 0x0) {
				SyncNetUtil.client.getHttpClient().getConnectionManager().shutdown();
				SyncNetUtil.client = null;
				while (latch.getCount() > 0x0) {
					try {
						latch.await();
					} catch (InterruptedException again) {
					}
				}
				return;
			}
		}
		SyncNetUtil.Log("upload task", "all upload slice threads have finished");
		// If no worker failed, the next step is a server check; otherwise the first failure is
		// treated as a JSON error reply.
		if (subThreadException == null)
			info.setStep(STEP_CHECK);
		else {
			try {
				handlerException(null, new JSONObject(subThreadException));
				return;
			} catch (JSONException e1) {
			}
		}
		dispatch();
	}

	@Override
	public void upload_slice() {

	}

	@Override
	public void check() {
		JSONObject jsonObject = Api.check(info.getUploadToken(), info.getUploadServerUri());
		try {
			SyncNetUtil.Log("upload task", "check response " + jsonObject.toString());
			int jsonStatus = jsonObject.getInt("status");
			info.setUploadServerIp(jsonObject.getString("upload_server_ip"));
			switch (jsonStatus) {
			// finished
			case 1:
				info.setStep(info.isNeedUpdateMeta() ? STEP_UPDATE : STEP_COMMIT);
				// If the task is not confirmed, the chain stops here with the next step already
				// saved, and it resumes from that step on the next addTask.
				if (!info.isConfirm())
					return;
				break;
			// processing -> reset slices or request new ones
			case 2:
				// With no empty tasks left, the slices are reset first; otherwise new slices are
				// requested at once.
				info.setStep(jsonObject.getInt("empty_tasks") <= 0 ? STEP_SLICE : STEP_NEW_SLICE);
				break;
			// waiting -> check again after a pause
			case 3:
				try {
					SyncNetUtil.Log("upload task", "check status 3 sleep start");
					// The step stays at check, so the dispatch below polls again after five
					// seconds; an interrupt stops the chain instead.
					Thread.currentThread().sleep(5000);
				} catch (InterruptedException e) {
					SyncNetUtil.Log("upload task", "check status 3 sleep is Interrupted !");
					return;
				}
				break;
			case 4:
				info.setStep(STEP_NEW_SLICE);
				break;
			// Unknown statuses leave the step unchanged, so the server is checked again right
			// away.
			default:
				break;
			}
			dispatch();
		} catch (Exception e) {
			handlerException(e, jsonObject);
		}
	}

	@Override
	public void commit() {
		JSONObject jsonObject = Api.commit(access_token, info.getUploadToken(),
				info.getUploadServerIp());
		try {
			SyncNetUtil.Log("upload task", "commit response " + jsonObject.toString());
			info.setVid(jsonObject.getString("video_id"));
			// 完成进度
			info.setProgress(100);
			listener.onProgress(100);
			listener.onSuccess(jsonObject);
		} catch (Exception e) {
			handlerException(e, jsonObject);
		}
	}

	@Override
	public void cancelTask() {
		isContinue = false;
		isCancel = true;
	}

	@Override
	public void cancel() {
		listener.onCancel(cancel(info));
	}

	/**
	 * 取消并返回用户取消结果，同步方式
	 */
	public JSONObject cancel(VideoInfo info) {
		JSONObject jsonObject = null;
		// Without an upload token nothing exists on the server, so null is returned and listeners
		// may receive onCancel(null).
		if (info.getUploadToken() != null)
			jsonObject = Api.cancel(access_token, info.getUploadToken(), info.getUploadServerIp());
		return jsonObject;
	}

	/**
	 * 分发任务
	 */
	protected void dispatch() {
		// Cleared on every step so that an error from one new_slice round is not seen in the next.
		subThreadException = null;
		if (isContinue)
			switch (info.getStep()) {
			case STEP_LOGIN:
				SyncNetUtil.Log("upload task", "login");
				login();
				break;
			case STEP_REFRESH_TOKEN:
				SyncNetUtil.Log("upload task", "refresh_token");
				refresh_token();
				break;
			case STEP_CREATE:
				SyncNetUtil.Log("upload task", "create");
				create();
				break;
			case STEP_CREATE_FILE:
				SyncNetUtil.Log("upload task", "create file");
				create_file();
				break;
			case STEP_NEW_SLICE:
				SyncNetUtil.Log("upload task", "new slice");
				new_slice();
				break;
			case STEP_UPDATE:
				SyncNetUtil.Log("upload task", "update");
				update();
				break;
			case STEP_COMMIT:
				SyncNetUtil.Log("upload task", "commit");
				commit();
				break;
			case STEP_CHECK:
				SyncNetUtil.Log("upload task", "check");
				check();
				break;
			case STEP_SLICE:
				SyncNetUtil.Log("upload task", "slice && reset slice");
				slice();
				break;
			case STEP_CANCEL:
				SyncNetUtil.Log("upload task", "cancel");
				cancelTask();
				break;
			default:
				break;
			}
	}

	/**
	 * Slice
	 */
	private void slice() {
		JSONObject jsonObject = Api.slice(info.getUploadToken(), info.getUploadServerUri());
		ArrayList<String> sliceList = new ArrayList<String>();
		try {
			SyncNetUtil.Log("upload task", "slice response " + jsonObject.toString());
			JSONArray jsonArray = jsonObject.getJSONArray("slices");
			for (int i = 0x0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				String sid = item.getString("sid");
				// Only slices with status 1 are collected and sent, comma-joined, to be reset; the
				// list can be empty.
				if (item.getInt("status") == 0x1) {
					sliceList.add(sid);
				}
			}
			Api.reset_slice(info.getUploadToken(), info.getUploadServerUri(),
					TextUtils.join(",", sliceList));
			info.setStep(STEP_NEW_SLICE);
			dispatch();
		} catch (Exception e) {
			handlerException(e, jsonObject);
		}
	}

	/**
	 * Upload Slice
	 * 
	 * @throws Exception
	 */
	private void upload_slice(JSONObject jsonObject, int threadNum) throws Exception {
		HashMap<String, String> sliceInfo = new HashMap<String, String>();
		try {
			SyncNetUtil.Log("upload task", "new slice thread " + threadNum + " response "
					+ jsonObject.toString());
			do {
				int pro = SyncNetUtil.getProgress(info.getFileSize(),
						jsonObject.getLong("transferred"));
				// Progress only grows; a server total above 100 is shown as 99.
				if (pro > info.getProgress()) {
					info.setProgress(pro > 100 ? 99 : pro);
					listener.onProgress(info.getProgress());
				}
				if (!isContinue)
					break;
				if (jsonObject.getBoolean("finished"))
					break;
				// An id of 0 ends the loop, as no slice task is assigned.
				if (jsonObject.getInt("slice_task_id") == 0x0)
					break; // 逻辑错误容错
				sliceInfo.put("slice_task_id", jsonObject.getString("slice_task_id"));
				sliceInfo.put("offset", jsonObject.getString("offset"));
				sliceInfo.put("length", jsonObject.getString("length"));
				// The response to each upload carries the next offset and length for this worker,
				// so the loop keeps going until the server reports finished.
				readSliceData(info.getFilePath(), jsonObject.getLong("offset"),
						jsonObject.getInt("length"), sliceSpace.get(threadNum));
				long start = System.currentTimeMillis();
				jsonObject = Api.upload_slice(info.getUploadToken(), info.getUploadServerUri(),
						sliceInfo, sliceSpace.get(threadNum).data);
				SyncNetUtil.Log("upload task", "upload slice thread " + threadNum + " response "
						+ jsonObject.toString());
				// Bytes per millisecond divided by 1.024 gives KiB/s: 1048576 bytes in 1000 ms
				// gives 1024.
				int speedPro = (int) (sliceSpace.get(threadNum).data.length / 1.024 / (System
						.currentTimeMillis() - start));
				if (speedPro != info.getSpeed()) {
					info.setSpeed(speedPro);
					listener.onSpeed(info.getSpeed());
				}
			} while (isContinue);
		} catch (Exception e) {
			// Only a response holding an "error" field is rethrown for new_slice to record; other
			// failures end this worker quietly.
			if (jsonObject != null && jsonObject.has("error"))
				throw new Exception(jsonObject.toString());
		}
	}

	protected void handlerException(Exception e, JSONObject jsonObject) {
		// Errors arriving after a pause or cancel are ignored, so stopping does not trigger
		// retries or extra callbacks.
		if (isContinue) {
			if (e != null)
				SyncNetUtil.exception(e);
			if (jsonObject != null && jsonObject.has("error")) {
				int code = 0x0;
				try {
					code = ((JSONObject) jsonObject.get("error")).getInt("code");
				} catch (JSONException e1) {
				}
				// Known codes set a retry step and continue the chain; a missing or unknown code
				// stops the task.
				if (handlerErrorCode(code))
					dispatch();
				else {
					isContinue = false;
					listener.onException(jsonObject);
				}
			} else {
				// A failure with no server error object is reported to the listener as a generic
				// error.
				isContinue = false;
				listener.onException(SyncNetUtil
						.getErrorToJson("HttpResponseException %s response error %s 50001"));
			}
		}
	}

	// responses that are not valid JSON are ignored
	protected void handlerException(Exception e, String response) {
		try {
			handlerException(e, new JSONObject(response));
		} catch (JSONException e1) {
		}
	}

	/**
	 * 响应码处理，是否重试
	 */
	private boolean handlerErrorCode(int code) {
		boolean result = false;
		switch (code) {
		case 1007:
			result = true;
			info.setStep(STEP_LOGIN);
			break;
		case 1009:
			// remember the failed step, then refresh the token
			result = true;
			// While the refresh step itself is running, the saved step is kept, so a failed
			// refresh still resumes the original step.
			if (info.getStep() != 0x1)
				EXCEPTION_STEP = info.getStep();
			info.setStep(STEP_REFRESH_TOKEN);
			break;
		case 120010005:
			result = true;
			info.setStep(STEP_CREATE);
			break;
		case 120010221:
			result = true;
			info.setStep(STEP_CHECK);
			break;
		case 120010210:// 最大上传分片数
			result = true;
			info.setStep(STEP_SLICE);
			break;
		case 120010223:
			result = true;
			listener.onCancel(null);
			info.setStep(STEP_CREATE);
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public void addTask(VideoInfo info, IListener listener) {
		// All flags are reset, so one processor can run a paused task again.
		isContinue = true;
		isPause = false;
		isCancel = false;
		this.info = info;
		this.listener = listener;
		subThreadException = null;
		
		// A user who is not logged in starts from the login step, skipping the file check and
		// buffer allocation below.
		if (!User.isUserLogin()) {
			info.setStep(STEP_LOGIN);
			dispatch();
		} else {
			listener.onPrepare();
			SyncNetUtil.Log("upload task", "file md5 start");
			// The path is checked only when no MD5 is stored yet.
			if (TextUtils.isEmpty(this.info.getFileMd5()) && !this.info.checkFilePath(this.info.getFilePath())) {
				SyncNetUtil.Log("upload task exception", "file patch" + this.info.getFilePath());
				handlerException(null,
						SyncNetUtil.getErrorToJson("FileNotFoundException %s The video clip does not exist %s 120020001"));
				listener.onFinished();
			} else {
				SyncNetUtil.Log("upload task", "file md5 end");
				for (int i = 0x0; i < threadCount; i++) {
					// One sliceSize-kilobyte buffer per worker, replaced on each new task.
					sliceSpace.put(i, new SliceSpace(new byte[sliceSize * 0x400]));
				}
				// A task that had passed file creation resumes with a check, so the server decides
				// which slices are still needed.
				if (info.getStep() > STEP_CREATE_FILE)
					info.setStep(STEP_CHECK);
				SyncNetUtil.Log("upload task", "new upload task info " + info.toHashMap());
				dispatch();
				SyncNetUtil.Log("upload task", "dispatch is finished");
				// When the chain has unwound, the flag set by pauseTask or cancelTask picks the
				// callback; onFinished always comes last on this path.
				if (!isContinue && isPause())
					listener.onPause();
				if (!isContinue && isCancel)
					cancel();
				listener.onFinished();
			}
		}
	}

	@Override
	public void pauseTask() {
		isContinue = false;
		isPause = true;
	}

	private void readSliceData(String file_path, long offset, int length, SliceSpace spaceID)
			throws Exception {
		FileInputStream fis = new FileInputStream(file_path);
		fis.skip(offset);
		// The buffer is resized to the exact slice length because the whole array is uploaded; a
		// shorter final slice gets a smaller array.
		if (spaceID.data.length != length) {
			spaceID.data = new byte[length];
		}
		fis.read(spaceID.data);
		fis.close();
	}

	private void update() {
		JSONObject jsonObject = Api.update(access_token, info.getUploadToken(), info.toHashMap());
		try {
			SyncNetUtil.Log("upload task", "update response " + jsonObject.getString("upload_token"));
			info.setStep(STEP_COMMIT);
			dispatch();
		} catch (Exception e) {
			handlerException(e, jsonObject);
		}
	}

	public int getThreadCount() {
		return threadCount;
	}

	public DefaultProcessor setThreadCount(int threadCount) {
		this.threadCount = threadCount;
		return this;
	}

	public int getSliceSize() {
		return sliceSize;
	}

	public DefaultProcessor setSliceSize(int sliceSize) {
		// Capped at 10240 KB (10 MiB); smaller values are kept as given.
		this.sliceSize = sliceSize > 10 * 1024 ? 10 * 1024 : sliceSize;
		return this;
	}

	public boolean isPause() {
		return isPause;
	}

	public boolean isCancel() {
		return isCancel;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
