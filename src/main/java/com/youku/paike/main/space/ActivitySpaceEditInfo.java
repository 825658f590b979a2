/*
 * Lets the signed-in user edit a profile (gender, a province and city, and a one-line signature)
 * and replace the avatar using the camera or the gallery followed by a crop step. onCreate copies
 * the values in UserSession into a "saved" snapshot and into working fields. The click, wheel and
 * text listeners then change only the working fields. The save button and the back key compare the
 * working fields with the snapshot, and either close the screen or run UpdateInfoTask. Both
 * background tasks report through EditInfoHandler on the main looper, which writes accepted values
 * back to UserSession. The avatar path runs from pick or camera to crop, then to size-checked JPEG
 * bytes, and ends with a multipart POST in AvatarUploadTask.
 */
package com.youku.paike.main.space;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.framework.BaseActivity;
import com.youku.framework.HttpRequestTask;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.data.AreaData;
import com.youku.paike.po.FormFile;
import com.youku.paike.settings.ApiConfig;
import com.youku.paike.users.UserSession;
import com.youku.paike.utils.DialogUtils;
import com.youku.paike.widget.ArrayWheelAdapter;
import com.youku.paike.widget.WheelView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ActivitySpaceEditInfo extends BaseActivity {
	/**
	 * Request codes passed to startActivityForResult. onActivityResult dispatches on them: a pick
	 * or camera result leads to a crop, and only a crop result leads to an upload.
	 */
	public final int REQUEST_PICK = 101;
	public final int REQUEST_CAMERA = 102;
	public final int REQUEST_CROP = 103;

	/**
	 * Largest JPEG accepted for upload, 2 * 1024 * 1024 = 2,097,152 bytes. A larger encoded avatar
	 * is rejected with a toast before any network call.
	 */
	private final int MAX_AVATAR_BYTES = 2 * 1024 * 1024;
	/**
	 * Sent as both the x and y upload parameters, so the requested region starts at 0,0.
	 */
	private final int minValue = 0;
	private final int minIndex = 0;
	/**
	 * Each 360 is sent twice, as _w/_h and as w/h, so the requested region spans the whole 360 by
	 * 360 square.
	 */
	private final int avatarWidth = 360;
	private final int avatarHeight = 360;

	/**
	 * Used as a dialog id for showDialog and onCreateDialog, not as a request code. Dialog ids and
	 * activity request codes are separate number spaces, so sharing the value 101 with
	 * REQUEST_PICK does not collide.
	 */
	public final int REQUEST_PICK_DIALOG = 101;
	private static boolean flag = false;

	private View backView;
	private View headerView;
	private TextView hintView;
	private RelativeLayout infoLayout;
	private TextView nameView;
	private TextView saveView;
	String title = "";
	String fromActivity;
	Button maleButton;
	Button femaleButton;
	View avatarLayout;
	View avatarHintView;

	/**
	 * 地区列表区域按钮
	 */
	TextView areaText;
	TextView countView;
	TextView areaArrow;
	EditText signatureEdit;
	private View genderLayout;
	private final int choiceA = 0;

	private final int choiceB = 1;

	private final int choiceC = 2;

	private final int choiceD = 3;

	private final int choiceE = 4;

	private final int choiceF = 5;

	private final int choiceG = 6;

	ImageView avatarImage;
	ProgressDialog loadingDialog;
	ProgressDialog uploadDialog;

	Dialog photoDialog;
	/**
	 * Working gender: 1 when male is selected and 2 when female is selected. UserSession may also
	 * supply 0, which the screen shows and compares as male.
	 */
	int gender;

	/**
	 * Static, so these values outlive a single activity instance. selectedProvince indexes both
	 * AreaData.provinces and the rows of the city table in showAreaDialog. onCreate resets it from
	 * savedArea, but selectedCity is only changed by the area dialog.
	 */
	static int selectedProvince;
	static int selectedCity;

	/**
	 * Snapshot of the session gender taken in onCreate. The save and back checks compare against
	 * it to decide whether anything changed.
	 */
	int savedGender;
	/**
	 * 未修改前的地区（用户自行设置的地区）
	 */
	int savedArea;
	/**
	 * Working province index. onCreate sets it from savedArea, and AreaConfirmClickListener
	 * replaces it with the province wheel position.
	 */
	int area;

	boolean enabled = true;

	String signature = "";

	String placeholder = "";

	View.OnKeyListener keyListener;

	/**
	 * 文本变化事件监听
	 */
	TextWatcher textWatcher;
	String savedSignature = "";

	/**
	 * 异步更新数据事件监听
	 */
	public Handler handler;

	/**
	 * Signature length limit, parsed from a string resource in onCreate. While it is 0,
	 * EditTextWatcher does not truncate.
	 */
	int maxLength = 0;

	private boolean saved = false;

	boolean changed;
	/**
	 * Working city name from the area dialog. It is empty when the chosen province has no city
	 * entries. savedAreaName is the session value it is compared against.
	 */
	String areaName;
	String savedAreaName;
	/**
	 * True from UpdateInfoTask.onPreExecute until EditInfoHandler handles the result. Both save
	 * paths check it so a second update is not started while one is running.
	 */
	boolean pending = false;

	Bundle extras = null;

	/**
	 * Dialog ids for the exit and save confirmations built in onCreateDialog.
	 */
	private final int DIALOG_EXIT_CONFIRM = 1002;

	private final int DIALOG_SAVE_CONFIRM = 1003;

	/**
	 * Content URI created in takePhoto for the camera to write into. onActivityResult falls back
	 * to it when the camera returns no data URI.
	 */
	private Uri mCameraUri;

	/**
	 * The listener objects are built here, before onCreate runs, so the fields are ready when
	 * onCreate attaches them. Each listener keeps a reference to this activity.
	 */
	public ActivitySpaceEditInfo() {
		handler = new EditInfoHandler(this);
		keyListener = new EditKeyListener(this);
		textWatcher = new EditTextWatcher(this);
	}

	/**
	 * 根据Uri来加载图片
	 */
	private Bitmap loadBitmap(Uri uri) {
		// Opens the URI through openInputStream2, decodes it with BitmapFactory and closes the
		// stream in finally, so the stream is released even if decoding throws. A close failure is
		// ignored.
		InputStream is = null;
		Bitmap bitmap = null;
		try {
			is = openInputStream2(uri);
			bitmap = BitmapFactory.decodeStream(is);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return bitmap;
	}

	/**
	 * A "file" scheme is opened directly by path, and any other scheme through the content
	 * resolver. A FileNotFoundException is printed and turned into a null return value.
	 */
	private InputStream openInputStream2(Uri uri) {
		InputStream is = null;
		try {
			is = uri.getScheme().equals("file") ? new FileInputStream(uri
					.getPath()) : getContentResolver().openInputStream(uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return is;
	}

	static void refresh() {
	}

	/**
	 * Called by EditInfoHandler after a successful update. It copies the working fields into
	 * UserSession, replacing a null areaName with an empty string and trimming the signature, so
	 * the next onCreate starts from the accepted values.
	 */
	static void saveToSession(ActivitySpaceEditInfo info) {
		UserSession.setGender(info.gender);
		UserSession.setArea(info.area);
		if (info.areaName == null) {
			info.areaName = "";
		}
		UserSession.setAreaName(info.areaName);
		UserSession.setSignature(info.signature.trim());
	}

	private void startCrop(Uri uri) {
		// The crop result returns under REQUEST_CROP, and onActivityResult reads the cropped image
		// URI from the "crop_image_uri" extra.
		Intent intent = new Intent("android.intent.action.CROP");
		intent.putExtra("iamge_uri", uri);
		startActivityForResult(intent, REQUEST_CROP);
	}

	/**
	 * 从相册选择图片
	 */
	final void pickImage() {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, REQUEST_PICK);
		} catch (Exception e) {
			try {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				ActivitySpaceEditInfo.this.startActivityForResult(intent,
						REQUEST_PICK);
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * 用相机拍照
	 */
	final void takePhoto() {
		// The camera path runs only when external storage is mounted, because the photo is written
		// to a row in the external image store. Otherwise the user gets a toast.
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy_MM_dd_HH_mm_ss");
			// A timestamp such as 2020_01_31_09_05_07 becomes the TITLE of the new media row.
			String name = dateFormat.format(new Date());
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, name);
			// Inserting an empty image row yields a content URI. The camera writes to it through
			// EXTRA_OUTPUT, and it is kept in mCameraUri because many camera apps return no data
			// intent when EXTRA_OUTPUT is given.
			mCameraUri = getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
			cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(cameraIntent, REQUEST_CAMERA);
		} else {
			Youku.showToast(R.string.space_no_sdcard);
		}
	}

	static void startUpdateTask(ActivitySpaceEditInfo info) {
		// executeOnExecutor exists only from API 11 on, so older devices use execute. Newer
		// devices pick the thread-pool executor explicitly.
		if (Youku.sdkVersion < 11) {
			new UpdateInfoTask(info).execute(new Void[0]);
		} else {
			new UpdateInfoTask(info).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
	}

	/**
	 * Builds the area picker from two wheels: provinces from AreaData.provinces, and cities from
	 * the table row at the same index. It preselects selectedProvince and a city found by name,
	 * then wires the wheels to the OK and cancel buttons.
	 */
	static void showAreaDialog(ActivitySpaceEditInfo info) {
		int i = 0;
		AlertDialog.Builder builder = DialogUtils.createBuilder(info);
		View view = info.getLayoutInflater().inflate(R.layout.space_dialog_area, null);
		builder.setView(view);
		builder.setTitle(R.string.space_area_title);
		WheelView provinceWheel = (WheelView) view.findViewById(R.id.space_area_province);
		WheelView cityWheel = (WheelView) view.findViewById(R.id.space_area_city);
		info.getResources();
		String[] provinces = AreaData.provinces;
		// Both wheels show nine rows at a time.
		provinceWheel.setVisibleItems(9);
		cityWheel.setVisibleItems(9);
		provinceWheel.setAdapter(new ArrayWheelAdapter<>(provinces, (byte) 0));
		provinceWheel.setCurrentItem(selectedProvince);
		// Row i holds the city choices for the province at index i of AreaData.provinces, so the
		// row order must follow that array. Row 0 is empty, so province 0 gives an empty city
		// wheel and an empty areaName on confirm.
		String[][] cities = {new String[0],
				{"\u4e1c\u57ce\u533a", "\u897f\u57ce\u533a", "\u5d07\u6587\u533a", "\u5ba3\u6b66\u533a",
				"\u671d\u9633\u533a", "\u4e30\u53f0\u533a", "\u77f3\u666f\u5c71\u533a", "\u6d77\u6dc0\u533a",
				"\u95e8\u5934\u6c9f\u533a", "\u623f\u5c71\u533a", "\u901a\u5dde\u533a", "\u987a\u4e49\u533a",
				"\u5ef6\u5e86\u53bf", "\u660c\u5e73\u533a", "\u6000\u67d4\u533a", "\u5bc6\u4e91\u53bf",
				"\u5e73\u8c37\u533a", "\u5927\u5174\u533a", "\u5176\u5b83\u5730\u533a"},
				{"\u6e1d\u4e2d\u533a", "\u5927\u6e21\u53e3\u533a", "\u6c5f\u5317\u533a", "\u6c99\u576a\u575d\u533a",
				"\u4e5d\u9f99\u5761\u533a", "\u5357\u5cb8\u533a", "\u5317\u789a\u533a", "\u4e07\u76db\u533a",
				"\u53cc\u6865\u533a", "\u6e1d\u5317\u533a", "\u5df4\u5357\u533a", "\u4e07\u5dde\u533a",
				"\u6daa\u9675\u533a", "\u5408\u5ddd\u5e02", "\u6c38\u5ddd\u5e02", "\u6c5f\u6d25\u5e02",
				"\u5357\u5ddd\u5e02", "\u957f\u5bff\u533a", "\u7da6\u6c5f\u53bf", "\u6f7c\u5357\u53bf",
				"\u94dc\u6881\u53bf", "\u5927\u8db3\u53bf", "\u8363\u660c\u53bf", "\u74a7\u5c71\u53bf",
				"\u57ab\u6c5f\u53bf", "\u6b66\u9686\u53bf", "\u4e30\u90fd\u53bf", "\u57ce\u53e3\u53bf",
				"\u6881\u5e73\u53bf", "\u9ed4\u6c5f\u533a", "\u5949\u8282\u53bf", "\u5f00\u53bf", "\u4e91\u9633\u53bf",
				"\u5fe0\u53bf", "\u5deb\u6eaa\u53bf", "\u5deb\u5c71\u53bf",
				"\u77f3\u67f1\u571f\u5bb6\u65cf\u81ea\u6cbb\u53bf",
				"\u79c0\u5c71\u571f\u5bb6\u65cf\u82d7\u65cf\u81ea\u6cbb\u53bf",
				"\u9149\u9633\u571f\u5bb6\u65cf\u82d7\u65cf\u81ea\u6cbb\u53bf",
				"\u5f6d\u6c34\u82d7\u65cf\u571f\u5bb6\u65cf\u81ea\u6cbb\u53bf", "\u5176\u5b83\u5730\u533a"},
				{"\u798f\u5dde\u5e02", "\u5357\u5e73\u5e02", "\u4e09\u660e\u5e02", "\u8386\u7530\u5e02",
				"\u6cc9\u5dde\u5e02", "\u53a6\u95e8\u5e02", "\u6f33\u5dde\u5e02", "\u9f99\u5ca9\u5e02",
				"\u5b81\u5fb7\u5e02", "\u5176\u5b83\u5730\u533a"},
				{"\u5170\u5dde\u5e02", "\u5609\u5cea\u5173\u5e02", "\u91d1\u660c\u5e02", "\u767d\u94f6\u5e02",
				"\u5929\u6c34\u5e02", "\u9152\u6cc9\u5e02", "\u5f20\u6396\u5e02", "\u6b66\u5a01\u5e02",
				"\u5e86\u9633\u5e02", "\u5e73\u51c9\u5e02", "\u5b9a\u897f\u5e02", "\u9647\u5357\u5730\u533a",
				"\u4e34\u590f\u56de\u65cf\u81ea\u6cbb\u5dde", "\u7518\u5357\u85cf\u65cf\u81ea\u6cbb\u5dde",
				"\u7389\u95e8\u5e02", "\u6566\u714c\u5e02", "\u5176\u5b83\u5730\u533a"},
				{"\u5e7f\u5dde\u5e02", "\u6e05\u8fdc\u5e02", "\u97f6\u5173\u5e02", "\u6cb3\u6e90\u5e02",
				"\u6885\u5dde\u5e02", "\u6f6e\u5dde\u5e02", "\u6c55\u5934\u5e02", "\u63ed\u9633\u5e02",
				"\u6c55\u5c3e\u5e02", "\u60e0\u5dde\u5e02", "\u4e1c\u839e\u5e02", "\u6df1\u5733\u5e02",
				"\u73e0\u6d77\u5e02", "\u4e2d\u5c71\u5e02", "\u6c5f\u95e8\u5e02", "\u4f5b\u5c71\u5e02",
				"\u8087\u5e86\u5e02", "\u4e91\u6d6e\u5e02", "\u9633\u6c5f\u5e02", "\u8302\u540d\u5e02",
				"\u6e5b\u6c5f\u5e02", "\u5176\u5b83\u5730\u533a"},
				{"\u5357\u5b81\u5e02", "\u6842\u6797\u5e02", "\u67f3\u5dde\u5e02", "\u68a7\u5dde\u5e02",
				"\u8d35\u6e2f\u5e02", "\u7389\u6797\u5e02", "\u94a6\u5dde\u5e02", "\u5317\u6d77\u5e02",
				"\u9632\u57ce\u6e2f\u5e02", "\u767e\u8272\u5e02", "\u6cb3\u6c60\u5e02", "\u8d3a\u5dde\u5e02",
				"\u5d07\u5de6\u5e02", "\u51ed\u7965\u5e02", "\u6765\u5bbe\u5e02", "\u5176\u5b83\u5730\u533a"},
				{"\u8d35\u9633\u5e02", "\u516d\u76d8\u6c34\u5e02", "\u9075\u4e49\u5e02", "\u6bd5\u8282\u5730\u533a",
				"\u94dc\u4ec1\u5730\u533a", "\u5b89\u987a\u5e02",
				"\u9ed4\u4e1c\u5357\u82d7\u65cf\u4f97\u65cf\u81ea\u6cbb\u5dde",
				"\u9ed4\u5357\u5e03\u4f9d\u65cf\u82d7\u65cf\u81ea\u6cbb\u5dde",
				"\u9ed4\u897f\u5357\u5e03\u4f9d\u65cf\u82d7\u65cf\u81ea\u6cbb\u5dde", "\u5176\u5b83\u5730\u533a"},
				{"\u6d77\u53e3\u5e02", "\u4e09\u4e9a\u5e02", "\u743c\u5c71\u5e02", "\u6587\u660c\u5e02",
				"\u743c\u6d77\u5e02", "\u4e07\u5b81\u5e02", "\u4e1c\u65b9\u5e02", "\u510b\u5dde\u5e02",
				"\u4e34\u9ad8\u53bf", "\u6f84\u8fc8\u53bf", "\u5b9a\u5b89\u53bf", "\u5c6f\u660c\u53bf",
				"\u660c\u6c5f\u9ece\u65cf\u81ea\u6cbb\u53bf", "\u767d\u6c99\u9ece\u65cf\u81ea\u6cbb\u53bf",
				"\u743c\u4e2d\u9ece\u65cf\u82d7\u65cf\u81ea\u6cbb\u53bf", "\u9675\u6c34\u9ece\u65cf\u81ea\u6cbb\u53bf",
				"\u4fdd\u4ead\u9ece\u65cf\u82d7\u65cf\u81ea\u6cbb\u53bf", "\u4e50\u4e1c\u9ece\u65cf\u81ea\u6cbb\u53bf",
				"\u4e94\u6307\u5c71\u5e02", "\u5176\u5b83\u5730\u533a"},
				{"\u77f3\u5bb6\u5e84\u5e02", "\u5f20\u5bb6\u53e3\u5e02", "\u627f\u5fb7\u5e02",
				"\u79e6\u7687\u5c9b\u5e02", "\u5510\u5c71\u5e02", "\u5eca\u574a\u5e02", "\u4fdd\u5b9a\u5e02",
				"\u6ca7\u5dde\u5e02", "\u8861\u6c34\u5e02", "\u90a2\u53f0\u5e02", "\u90af\u90f8\u5e02",
				"\u5176\u5b83\u5730\u533a"},
				{"\u90d1\u5dde\u5e02", "\u4e09\u95e8\u5ce1\u5e02", "\u6d1b\u9633\u5e02", "\u7126\u4f5c\u5e02",
				"\u65b0\u4e61\u5e02", "\u9e64\u58c1\u5e02", "\u5b89\u9633\u5e02", "\u6fee\u9633\u5e02",
				"\u5f00\u5c01\u5e02", "\u5546\u4e18\u5e02", "\u8bb8\u660c\u5e02", "\u6f2f\u6cb3\u5e02",
				"\u5e73\u9876\u5c71\u5e02", "\u5357\u9633\u5e02", "\u4fe1\u9633\u5e02", "\u6d4e\u6e90\u5e02",
				"\u5468\u53e3\u5e02", "\u9a7b\u9a6c\u5e97\u5e02", "\u5176\u5b83\u5730\u533a"},
				{"\u54c8\u5c14\u6ee8\u5e02", "\u9f50\u9f50\u54c8\u5c14\u5e02", "\u9ed1\u6cb3\u5e02",
				"\u5927\u5e86\u5e02", "\u4f0a\u6625\u5e02", "\u9e64\u5c97\u5e02", "\u4f73\u6728\u65af\u5e02",
				"\u53cc\u9e2d\u5c71\u5e02", "\u4e03\u53f0\u6cb3\u5e02", "\u9e21\u897f\u5e02",
				"\u7261\u4e39\u6c5f\u5e02", "\u7ee5\u5316\u5730\u533a", "\u5927\u5174\u5b89\u5cad\u5730\u533a",
				"\u5176\u5b83\u5730\u533a"},
				{"\u6b66\u6c49\u5e02", "\u5341\u5830\u5e02", "\u8944\u6a0a\u5e02", "\u8346\u95e8\u5e02",
				"\u5b5d\u611f\u5e02", "\u9ec4\u5188\u5e02", "\u9102\u5dde\u5e02", "\u9ec4\u77f3\u5e02",
				"\u54b8\u5b81\u5e02", "\u8346\u5dde\u5e02", "\u5b9c\u660c\u5e02", "\u968f\u5dde\u5e02",
				"\u4ed9\u6843\u5e02", "\u5929\u95e8\u5e02", "\u6f5c\u6c5f\u5e02", "\u795e\u519c\u67b6\u6797\u533a",
				"\u6069\u65bd\u571f\u5bb6\u65cf\u82d7\u65cf\u81ea\u6cbb\u5dde", "\u5176\u5b83\u5730\u533a"},
				{"\u957f\u6c99\u5e02", "\u5f20\u5bb6\u754c\u5e02", "\u5e38\u5fb7\u5e02", "\u76ca\u9633\u5e02",
				"\u5cb3\u9633\u5e02", "\u682a\u6d32\u5e02", "\u6e58\u6f6d\u5e02", "\u8861\u9633\u5e02",
				"\u90f4\u5dde\u5e02", "\u6c38\u5dde\u5e02", "\u90b5\u9633\u5e02", "\u6000\u5316\u5e02",
				"\u5a04\u5e95\u5e02", "\u6e58\u897f\u571f\u5bb6\u65cf\u82d7\u65cf\u81ea\u6cbb\u5dde",
				"\u5176\u5b83\u5730\u533a"},
				{"\u957f\u6625\u5e02", "\u767d\u57ce\u5e02", "\u677e\u539f\u5e02", "\u5409\u6797\u5e02",
				"\u56db\u5e73\u5e02", "\u8fbd\u6e90\u5e02", "\u901a\u5316\u5e02", "\u767d\u5c71\u5e02",
				"\u5ef6\u8fb9\u671d\u9c9c\u65cf\u81ea\u6cbb\u5dde", "\u5176\u5b83\u5730\u533a"},
				{"\u5357\u4eac\u5e02", "\u5f90\u5dde\u5e02", "\u8fde\u4e91\u6e2f\u5e02", "\u5bbf\u8fc1\u5e02",
				"\u6dee\u5b89\u5e02", "\u76d0\u57ce\u5e02", "\u626c\u5dde\u5e02", "\u6cf0\u5dde\u5e02",
				"\u5357\u901a\u5e02", "\u9547\u6c5f\u5e02", "\u5e38\u5dde\u5e02", "\u65e0\u9521\u5e02",
				"\u82cf\u5dde\u5e02", "\u6dee\u5b89\u5e02", "\u5176\u5b83\u5730\u533a"},
				{"\u5357\u660c\u5e02", "\u4e5d\u6c5f\u5e02", "\u666f\u5fb7\u9547\u5e02", "\u9e70\u6f6d\u5e02",
				"\u65b0\u4f59\u5e02", "\u840d\u4e61\u5e02", "\u8d63\u5dde\u5e02", "\u4e0a\u9976\u5e02",
				"\u629a\u5dde\u5e02", "\u5b9c\u6625\u5e02", "\u5409\u5b89\u5e02", "\u5176\u5b83\u5730\u533a"},
				{"\u6c88\u9633\u5e02", "\u671d\u9633\u5e02", "\u961c\u65b0\u5e02", "\u94c1\u5cad\u5e02",
				"\u629a\u987a\u5e02", "\u672c\u6eaa\u5e02", "\u8fbd\u9633\u5e02", "\u978d\u5c71\u5e02",
				"\u4e39\u4e1c\u5e02", "\u5927\u8fde\u5e02", "\u8425\u53e3\u5e02", "\u76d8\u9526\u5e02",
				"\u9526\u5dde\u5e02", "\u846b\u82a6\u5c9b\u5e02", "\u5176\u5b83\u5730\u533a"},
				{"\u547c\u548c\u6d69\u7279\u5e02", "\u5305\u5934\u5e02", "\u4e4c\u6d77\u5e02", "\u8d64\u5cf0\u5e02",
				"\u547c\u4f26\u8d1d\u5c14", "\u5174\u5b89\u76df", "\u9521\u6797\u90ed\u52d2\u76df",
				"\u4e4c\u5170\u5bdf\u5e03\u5e02", "\u5df4\u5f66\u6dd6\u5c14\u5e02", "\u963f\u62c9\u5584\u76df",
				"\u9102\u5c14\u591a\u65af\u5e02", "\u901a\u8fbd\u5e02", "\u5176\u5b83\u5730\u533a"},
				{"\u94f6\u5ddd\u5e02", "\u77f3\u5634\u5c71\u5e02", "\u5434\u5fe0\u5e02", "\u56fa\u539f\u5e02",
				"\u4e2d\u536b\u5e02", "\u5176\u5b83\u5730\u533a"},
				{"\u897f\u5b81\u5e02", "\u6d77\u4e1c\u5730\u533a", "\u6d77\u5317\u85cf\u65cf\u81ea\u6cbb\u5dde",
				"\u6d77\u5357\u85cf\u65cf\u81ea\u6cbb\u5dde", "\u9ec4\u5357\u85cf\u65cf\u81ea\u6cbb\u5dde",
				"\u679c\u6d1b\u85cf\u65cf\u81ea\u6cbb\u5dde", "\u7389\u6811\u85cf\u65cf\u81ea\u6cbb\u5dde",
				"\u6d77\u897f\u8499\u53e4\u65cf\u85cf\u65cf\u81ea\u6cbb\u5dde", "\u5176\u5b83\u5730\u533a"},
				{"\u6d4e\u5357\u5e02", "\u804a\u57ce\u5e02", "\u5fb7\u5dde\u5e02", "\u4e1c\u8425\u5e02",
				"\u6dc4\u535a\u5e02", "\u6f4d\u574a\u5e02", "\u70df\u53f0\u5e02", "\u5a01\u6d77\u5e02",
				"\u9752\u5c9b\u5e02", "\u65e5\u7167\u5e02", "\u4e34\u6c82\u5e02", "\u67a3\u5e84\u5e02",
				"\u6d4e\u5b81\u5e02", "\u6cf0\u5b89\u5e02", "\u83b1\u829c\u5e02", "\u6ee8\u5dde\u5e02",
				"\u83cf\u6cfd\u5e02", "\u5176\u5b83\u5730\u533a"},
				{"\u592a\u539f\u5e02", "\u5927\u540c\u5e02", "\u6714\u5dde\u5e02", "\u9633\u6cc9\u5e02",
				"\u957f\u6cbb\u5e02", "\u664b\u57ce\u5e02", "\u5ffb\u5dde\u5e02", "\u5415\u6881\u5e02",
				"\u664b\u4e2d\u5e02", "\u4e34\u6c7e\u5e02", "\u8fd0\u57ce\u5e02", "\u5176\u5b83\u5730\u533a"},
				{"\u897f\u5b89\u5e02", "\u5ef6\u5b89\u5e02", "\u94dc\u5ddd\u5e02", "\u6e2d\u5357\u5e02",
				"\u54b8\u9633\u5e02", "\u5b9d\u9e21\u5e02", "\u6c49\u4e2d\u5e02", "\u6986\u6797\u5e02",
				"\u5546\u6d1b\u5e02", "\u5b89\u5eb7\u5e02", "\u5176\u5b83\u5730\u533a"},
				{"\u9ec4\u6d66\u533a", "\u5362\u6e7e\u533a", "\u5f90\u6c47\u533a", "\u957f\u5b81\u533a",
				"\u9759\u5b89\u533a", "\u666e\u9640\u533a", "\u95f8\u5317\u533a", "\u8679\u53e3\u533a",
				"\u6768\u6d66\u533a", "\u95f5\u884c\u533a", "\u5b9d\u5c71\u533a", "\u5609\u5b9a\u533a",
				"\u6d66\u4e1c\u65b0\u533a", "\u91d1\u5c71\u533a", "\u677e\u6c5f\u533a", "\u5d07\u660e\u53bf",
				"\u9752\u6d66\u533a", "\u5357\u6c47\u533a", "\u5949\u8d24\u533a", "\u5176\u5b83\u5730\u533a"},
				{"\u6210\u90fd\u5e02", "\u5e7f\u5143\u5e02", "\u7ef5\u9633\u5e02", "\u5fb7\u9633\u5e02",
				"\u5357\u5145\u5e02", "\u5e7f\u5b89\u5e02", "\u9042\u5b81\u5e02", "\u5185\u6c5f\u5e02",
				"\u4e50\u5c71\u5e02", "\u81ea\u8d21\u5e02", "\u6cf8\u5dde\u5e02", "\u5b9c\u5bbe\u5e02",
				"\u6500\u679d\u82b1\u5e02", "\u5df4\u4e2d\u5e02", "\u8fbe\u5dde\u5e02", "\u8d44\u9633\u5e02",
				"\u7709\u5c71\u5e02", "\u96c5\u5b89\u5e02", "\u963f\u575d\u85cf\u65cf\u7f8c\u65cf\u81ea\u6cbb\u5dde",
				"\u7518\u5b5c\u85cf\u65cf\u81ea\u6cbb\u5dde", "\u51c9\u5c71\u5f5d\u65cf\u81ea\u6cbb\u5dde",
				"\u5176\u5b83\u5730\u533a"},
				{"\u548c\u5e73\u533a", "\u6cb3\u4e1c\u533a", "\u6cb3\u897f\u533a", "\u5357\u5f00\u533a",
				"\u6cb3\u5317\u533a", "\u7ea2\u6865\u533a", "\u5858\u6cbd\u533a", "\u5927\u6e2f\u533a",
				"\u4e1c\u4e3d\u533a", "\u897f\u9752\u533a", "\u6d25\u5357\u533a", "\u5317\u8fb0\u533a", "\u84df\u53bf",
				"\u5b9d\u577b\u533a", "\u6b66\u6e05\u533a", "\u5b81\u6cb3\u53bf", "\u9759\u6d77\u53bf",
				"\u6c49\u6cbd\u533a", "\u5176\u5b83\u5730\u533a"},
				{"\u62c9\u8428\u5e02", "\u90a3\u66f2\u5730\u533a", "\u660c\u90fd\u5730\u533a",
				"\u6797\u829d\u5730\u533a", "\u5c71\u5357\u5730\u533a", "\u65e5\u5580\u5219\u5730\u533a",
				"\u963f\u91cc\u5730\u533a", "\u5176\u5b83\u5730\u533a"},
				{"\u4e4c\u9c81\u6728\u9f50\u5e02", "\u514b\u62c9\u739b\u4f9d\u5e02", "\u77f3\u6cb3\u5b50\u5e02",
				"\u5580\u4ec0\u5730\u533a", "\u963f\u514b\u82cf\u5730\u533a", "\u548c\u7530\u5730\u533a",
				"\u5410\u9c81\u756a\u5730\u533a", "\u54c8\u5bc6\u5730\u533a",
				"\u514b\u5b5c\u52d2\u82cf\u67ef\u5c14\u514b\u5b5c\u81ea\u6cbb\u5dde",
				"\u535a\u5c14\u5854\u62c9\u8499\u53e4\u81ea\u6cbb\u5dde", "\u660c\u5409\u56de\u65cf\u81ea\u6cbb\u5dde",
				"\u5df4\u97f3\u90ed\u695e\u8499\u53e4\u81ea\u6cbb\u5dde",
				"\u4f0a\u7281\u54c8\u8428\u514b\u81ea\u6cbb\u5dde", "\u963f\u62c9\u5c14\u5e02",
				"\u5854\u57ce\u5730\u533a", "\u963f\u52d2\u6cf0\u5730\u533a", "\u56fe\u6728\u8212\u514b\u5e02",
				"\u4e94\u5bb6\u6e20\u5e02", "\u5176\u5b83\u5730\u533a"},
				{"\u6606\u660e\u5e02", "\u66f2\u9756\u5e02", "\u7389\u6eaa\u5e02", "\u4e3d\u6c5f\u5e02",
				"\u662d\u901a\u5e02", "\u666e\u6d31\u5e02", "\u4e34\u6ca7\u5e02", "\u4fdd\u5c71",
				"\u5fb7\u5b8f\u50a3\u65cf\u666f\u9887\u65cf\u81ea\u6cbb\u5dde",
				"\u6012\u6c5f\u5088\u5088\u65cf\u81ea\u6cbb\u5dde", "\u8fea\u5e86\u85cf\u65cf\u81ea\u6cbb\u5dde",
				"\u5927\u7406\u767d\u65cf\u81ea\u6cbb\u5dde", "\u695a\u96c4\u5f5d\u65cf\u81ea\u6cbb\u5dde",
				"\u7ea2\u6cb3\u54c8\u5c3c\u65cf\u5f5d\u65cf\u81ea\u6cbb\u5dde",
				"\u6587\u5c71\u58ee\u65cf\u82d7\u65cf\u81ea\u6cbb\u5dde",
				"\u897f\u53cc\u7248\u7eb3\u50a3\u65cf\u81ea\u6cbb\u5dde", "\u5176\u5b83\u5730\u533a"},
				{"\u676d\u5dde\u5e02", "\u6e56\u5dde\u5e02", "\u5609\u5174\u5e02", "\u821f\u5c71\u5e02",
				"\u5b81\u6ce2\u5e02", "\u7ecd\u5174\u5e02", "\u91d1\u534e\u5e02", "\u53f0\u5dde\u5e02",
				"\u6e29\u5dde\u5e02", "\u4e3d\u6c34\u5e02", "\u8862\u5dde\u5e02", "\u5176\u5b83\u5730\u533a"},
				{"\u4e5d\u9f99\u57ce\u533a", "\u4e2d\u897f\u533a", "\u4e1c\u533a", "\u89c2\u5858\u533a", "\u5357\u533a",
				"\u6df1\u6c34\u57d7\u533a", "\u9ec4\u5927\u4ed9\u533a", "\u6e7e\u4ed4\u533a",
				"\u6cb9\u5c16\u65fa\u533a", "\u79bb\u5c9b\u533a", "\u8475\u9752\u533a", "\u5317\u533a",
				"\u897f\u8d21\u533a", "\u6c99\u7530\u533a", "\u5c6f\u95e8", "\u5927\u57d4\u533a", "\u8343\u6e7e\u533a",
				"\u5143\u6717\u533a", "\u5176\u5b83\u5730\u533a"},
				{"\u6fb3\u95e8\u534a\u5c9b", "\u51fc\u4ed4\u5c9b", "\u8def\u73af\u5c9b", "\u5176\u5b83\u5730\u533a"},
				{"\u53f0\u5317\u5e02", "\u9ad8\u96c4\u5e02", "\u53f0\u5357\u5e02", "\u53f0\u4e2d\u5e02",
				"\u57fa\u9686\u5e02", "\u65b0\u7af9\u5e02", "\u5609\u4e49\u5e02", "\u53f0\u5317\u53bf",
				"\u5b9c\u5170\u53bf", "\u65b0\u7af9\u53bf", "\u6843\u56ed\u53bf", "\u82d7\u6817\u53bf",
				"\u53f0\u4e2d\u53bf", "\u5f70\u5316\u53bf", "\u5357\u6295\u53bf", "\u5609\u4e49\u53bf",
				"\u4e91\u6797\u53bf", "\u53f0\u5357\u53bf", "\u9ad8\u96c4\u53bf", "\u5c4f\u4e1c\u53bf",
				"\u53f0\u4e1c\u53bf", "\u82b1\u83b2\u53bf", "\u6f8e\u6e56\u53bf", "\u9493\u9c7c\u5c9b",
				"\u5176\u5b83\u5730\u533a"},
				{"\u7f8e\u56fd", "\u82f1\u56fd", "\u6cd5\u56fd", "\u4fc4\u7f57\u65af", "\u52a0\u62ff\u5927",
				"\u5df4\u897f", "\u6fb3\u5927\u5229\u4e9a", "\u5370\u5c3c", "\u6cf0\u56fd", "\u9a6c\u6765\u897f\u4e9a",
				"\u65b0\u52a0\u5761", "\u83f2\u5f8b\u5bbe", "\u8d8a\u5357", "\u5370\u5ea6", "\u65e5\u672c",
				"\u65b0\u897f\u5170", "\u97e9\u56fd", "\u5fb7\u56fd", "\u610f\u5927\u5229", "\u7231\u5c14\u5170",
				"\u8377\u5170", "\u745e\u58eb", "\u4e4c\u514b\u5170", "\u5357\u975e", "\u82ac\u5170", "\u745e\u5178",
				"\u5965\u5730\u5229", "\u897f\u73ed\u7259", "\u6bd4\u5229\u65f6", "\u632a\u5a01", "\u4e39\u9ea6",
				"\u6ce2\u5170", "\u963f\u6839\u5ef7", "\u767d\u4fc4\u7f57\u65af", "\u54e5\u4f26\u6bd4\u4e9a",
				"\u53e4\u5df4", "\u57c3\u53ca", "\u5e0c\u814a", "\u5308\u7259\u5229", "\u4f0a\u6717", "\u8499\u53e4",
				"\u58a8\u897f\u54e5", "\u8461\u8404\u7259", "\u6c99\u7279\u963f\u62c9\u4f2f", "\u571f\u8033\u5176",
				"\u4fdd\u5bc6"},
				{"\u5408\u80a5\u5e02", "\u5bbf\u5dde\u5e02", "\u6dee\u5317\u5e02", "\u961c\u9633\u5e02",
				"\u868c\u57e0\u5e02", "\u6dee\u5357\u5e02", "\u6ec1\u5dde\u5e02", "\u9a6c\u978d\u5c71\u5e02",
				"\u829c\u6e56\u5e02", "\u94dc\u9675\u5e02", "\u5b89\u5e86\u5e02", "\u9ec4\u5c71\u5e02",
				"\u516d\u5b89\u5e02", "\u5de2\u6e56\u5e02", "\u6c60\u5dde\u5e02", "\u5ba3\u57ce\u5e02",
				"\u4eb3\u5dde\u5e02", "\u5176\u5b83\u5730\u533a"}};
		// The city wheel starts with the row for the current province. AreaWheelChangedListener
		// swaps the row when the province wheel moves.
		cityWheel.setAdapter(new ArrayWheelAdapter<>(cities[selectedProvince], (byte) 0));
		// Preselects the city by matching the session's saved city name against the current row.
		// The loop does not break, so the last match wins. Example: if savedAreaName equals
		// cities[p][3], selectedCity becomes 3. With no match, selectedCity keeps its earlier
		// static value.
		if (!TextUtils.isEmpty(info.savedAreaName)) {
			for (; i < cities[selectedProvince].length; i++) {
				if (info.savedAreaName.equals(cities[selectedProvince][i])) {
					selectedCity = i;
				}
			}
		}
		cityWheel.setCurrentItem(selectedCity);
		// The listener keeps the whole table so it can reload the city wheel for any province
		// index.
		provinceWheel.addChangingListener(new AreaWheelChangedListener(info, cityWheel, cities));
		// The positive button commits both wheels through AreaConfirmClickListener. The negative
		// button only dismisses, so area and areaName keep their previous values.
		builder.setPositiveButton("\u786e\u5b9a", new AreaConfirmClickListener(info, provinceWheel, cityWheel));
		builder.setNegativeButton("\u53d6\u6d88", new AreaCancelClickListener(info));
		builder.show();
	}

	@Override
	public void initView() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled. Cancelled or failed results skip straight to the
		// super call at the end.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == this.REQUEST_PICK && resultCode == Activity.RESULT_OK) {
				if (data == null) {
					return;
				}
				// A gallery result goes straight to the crop step with the returned URI. A result
				// without data or without a URI is dropped.
				Uri uri = data.getData();
				if (uri != null) {
					startCrop(uri);
				}
			} else if (requestCode == REQUEST_CAMERA
					&& resultCode == Activity.RESULT_OK) {
				// A camera result prefers a URI in the returned intent and falls back to
				// mCameraUri, the row handed to the camera through EXTRA_OUTPUT.
				Uri uri = null;

				if (data != null && data.getData() != null) {
					uri = data.getData();
				}

				if (uri == null && mCameraUri != null) {
					uri = mCameraUri;
				}
				if (uri != null) {
					// 取得查询结果中的第一行
					Cursor cursor = getContentResolver().query(uri,
							new String[]{MediaStore.Images.Media.DATA}, null, null, null);
					String img_path = null;
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							// 取得图像数据
							img_path = cursor.getString(0);
						}
						cursor.close();
					}
					if (img_path != null) {
						startCrop(Uri.fromFile(new File(img_path)));
					}
				}
			} else if (requestCode == REQUEST_CROP
					&& resultCode == Activity.RESULT_OK) {
				// Decodes the cropped image, then re-encodes it as JPEG at quality 100. The byte
				// size checked next is this re-encoded size, not the size of the crop output.
				Bitmap bitmap = loadBitmap((Uri) data
						.getParcelableExtra("crop_image_uri"));
				byte[] imageBytes = null;
				if (bitmap != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					try {
						imageBytes = baos.toByteArray();
						baos.flush();
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// An empty encoding produces an "empty" toast. Anything over MAX_AVATAR_BYTES
					// produces a "too large" toast. Both return before any upload starts.
					if (imageBytes == null || imageBytes.length <= 0) {
						Youku.showToast(R.string.space_avatar_empty);
						return;
					}
					if (imageBytes.length > MAX_AVATAR_BYTES) {
						Youku.showToast(R.string.space_avatar_too_large);
						return;
					}
					// With the constants above, the form fields are avtf=1, _w=360, _h=360, x=0,
					// y=0, w=360 and h=360. Each one becomes its own part in AvatarUploadTask.
					Map<String, String> params = new HashMap<String, String>();
					params.put("avtf", "1");
					params.put("_w", Integer.toString(avatarWidth));
					params.put("_h", Integer.toString(avatarHeight));
					params.put("x", Integer.toString(this.minValue));
					params.put("y", Integer.toString(this.minValue));
					params.put("w", Integer.toString(avatarWidth));
					params.put("h", Integer.toString(avatarHeight));
					FormFile file = new FormFile(imageBytes, "avatar",
							"avatar_orig");
					// This content type becomes the Content-Type header of the file part in the
					// multipart body.
					file.setContentType("image/jpeg");
					// The task is started before the dialog is created. Its onPostExecute runs on
					// the main thread only after this method returns, so uploadDialog is always
					// assigned before EditInfoHandler tries to dismiss it.
					new AvatarUploadTask(this, params, file).execute();
					uploadDialog = DialogUtils.createProgressDialog(this);
					uploadDialog
							.setMessage(getString(R.string.space_avatar_uploading));
					uploadDialog.show();
				} else {
					// The cropped image could not be decoded, so the user gets the same toast as
					// for an empty encoding.
					Youku.showToast(R.string.space_avatar_empty);
				}
			}
		}
		// super runs for every result, handled or not.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Only handles the case without a FromActivity extra. When that extra is present, the back
		// key does nothing here: no finish and no super call.
		if (fromActivity == null) { // 从个人空间进行修改信息
			// Rebuilds gender from the button state and strips newlines from the signature, so the
			// comparison uses what is on screen.
			if (maleButton.isSelected()) {
				gender = 1;
			} else {
				gender = 2;
			}
			signature = signatureEdit.getText().toString()
					.replaceAll("\\n", "");
			// 如果编辑内容和原来都一样则直接退出
			if (!((gender == savedGender || ((savedGender == 0) && gender == 1))
					&& area == savedArea
					&& savedAreaName.equals(areaName)
					&& (savedSignature == null || savedSignature
					.equals(signature.trim())))) {
				showDialog(this.DIALOG_SAVE_CONFIRM);

			} else {
				finish();
			}
		}
	}

	/**
	 * Item ids come from onCreateContextMenu: 1 takes a photo, 2 opens the gallery, 3 is the
	 * cancel entry and does nothing, 10 clears the signature, and 11 closes the menu.
	 */
	public boolean onContextItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case 1 :
				takePhoto();
				break;
			case 2 :
				pickImage();
				break;
			case 3 :
				break;
			case 10 : // 清空
				signatureEdit.setText("");
				break;
			case 11 : // 取消
				closeContextMenu();
				break;
			default :
				break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.space_activity_edit_info); // layout

		// Keeps the keyboard hidden on entry even though the signature field can take focus.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// 个人签名允许的最大字数
		maxLength = Integer.parseInt(getString(R.string.space_signature_max));
		backView = findViewById(R.id.space_edit_back);
		backView.setOnClickListener(new BackClickListener2(this));
		headerView = findViewById(R.id.space_edit_header);
		avatarLayout = findViewById(R.id.space_edit_avatar_layout);
		avatarImage = (ImageView) findViewById(R.id.space_edit_avatar);

		((TextView) findViewById(R.id.space_title_text)).setText(R.string.space_edit_info_title);

		saveView = (TextView) findViewById(R.id.space_title_right_text);
		saveView.setText(getString(R.string.space_save));
		saveView.setVisibility(View.VISIBLE);

		maleButton = (Button) findViewById(R.id.space_edit_male);
		femaleButton = (Button) findViewById(R.id.space_edit_female);
		maleButton.setOnClickListener(new MaleClickListener(this));
		femaleButton.setOnClickListener(new FemaleClickListener(this));

		areaText = (TextView) findViewById(R.id.space_edit_area);
		genderLayout = findViewById(R.id.space_edit_area_layout);
		areaArrow = ((TextView) findViewById(R.id.space_edit_area_arrow));

		nameView = (TextView) findViewById(R.id.space_edit_name);

		signatureEdit = (EditText) findViewById(R.id.space_edit_signature);
		// The key listener consumes Enter so the signature stays on one line. The watcher
		// truncates to maxLength and updates the remaining count.
		signatureEdit.setOnKeyListener(keyListener);
		signatureEdit.addTextChangedListener(textWatcher);

		countView = (TextView) findViewById(R.id.space_edit_count);

		avatarHintView = findViewById(R.id.space_edit_avatar_hint);
		// Registering for context menus makes long-presses show the menus from
		// onCreateContextMenu. Plain clicks open the photo dialog instead.
		registerForContextMenu(avatarHintView);

		avatarHintView.setOnClickListener(new PhotoClickListener(this));

		hintView = ((TextView) findViewById(R.id.space_edit_hint));

		infoLayout = (RelativeLayout) findViewById(R.id.space_edit_info_layout);
		Intent intent = getIntent();
		// When a FromActivity extra is present, the back button is hidden and its layout params
		// move to the header. The hint and info layout are hidden as well, and onBackPressed does
		// nothing.
		fromActivity = intent.getStringExtra("FromActivity");
		extras = intent.getExtras();

		// 如果是其他捕获的Activity，则变化位置
		if (fromActivity != null) {
			ViewGroup.LayoutParams params = backView.getLayoutParams();
			backView.setVisibility(View.GONE);
			headerView.setLayoutParams(params);
			headerView
					.setBackgroundResource(R.drawable.space_header_bg);
			hintView.setVisibility(View.GONE);
			infoLayout.setVisibility(View.GONE);
		}
		// The title bar's right-hand text acts as the save button.
		saveView.setOnClickListener(new NameClickListener(this));
		registerForContextMenu(avatarLayout);

		avatarLayout.setOnClickListener(new AvatarClickListener(this));
		// genderLayout holds the area row, so tapping it opens the province and city wheels.
		genderLayout.setOnClickListener(new AreaClickListener(this));
		// Shown by UpdateInfoTask while the update runs. It is cancelable, and cancelling it does
		// not clear pending.
		loadingDialog = DialogUtils.createProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.space_submitting));
		loadingDialog.setCancelable(true);

		if (!TextUtils.isEmpty(UserSession.getUserName())) {
			nameView.setText(UserSession.getUserName());
		}

		// Loads the trimmed session signature and puts the cursor at its end. setText also
		// triggers EditTextWatcher, which fills in the remaining count.
		if (!TextUtils.isEmpty(UserSession.getSignature())) {
			signatureEdit.setText(UserSession.getSignature().trim());
			Selection.setSelection(signatureEdit.getText(), signatureEdit.length());
		}
		if (UserSession.getAvatar() != null) {
			avatarImage.setImageDrawable(UserSession.getAvatar());
		}
		// The snapshot read here is the baseline for every later change check.
		savedGender = UserSession.getGender();
		savedArea = UserSession.getArea();
		savedAreaName = UserSession.getAreaName();
		savedSignature = UserSession.getSignature();

		// Gender 0 is shown as male, matching the 0-to-1 rule in the change checks. Any value
		// other than 0, 1 or 2 leaves both buttons unselected.
		switch (savedGender) {
			case 1 :
				maleButton.setSelected(true);
				femaleButton.setSelected(false);
				break;
			case 2 :
				maleButton.setSelected(false);
				femaleButton.setSelected(true);
				break;
			case 0 :
				maleButton.setSelected(true);
				femaleButton.setSelected(false);
				break;
		}

		// Shows only the province when there is no city name, when the province index is 0, or
		// when the name equals the literal compared here. Otherwise the label is the province, a
		// space and the city.
		String location;
		if (!TextUtils.isEmpty(savedAreaName)) {
			if (savedArea == 0 || "保密".equals(savedAreaName)) {
				location = AreaData.provinces[savedArea];
			} else {
				location = AreaData.provinces[savedArea] + " "
						+ savedAreaName;
			}
		} else {
			location = AreaData.provinces[savedArea];
		}
		areaText.setText(location);
		// Labels longer than 12 characters hide the arrow. Example: a 5-character province, a
		// space and a 7-character city make 13, so the arrow is hidden.
		if (location.length()>12) {
			areaArrow.setVisibility(View.INVISIBLE); //设置右箭头隐藏
		}else{
			areaArrow.setVisibility(View.VISIBLE);  //设置右箭头可见
		}
		// The working fields start equal to the snapshot, so untouched fields compare as
		// unchanged. Setting selectedProvince makes the area dialog open on the saved province.
		this.gender = savedGender;
		this.area = savedArea;
		this.signature = savedSignature;
		this.areaName = this.savedAreaName;
		selectedProvince = savedArea;
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The menu depends on which registered view was long-pressed. The item ids match the cases
		// in onContextItemSelected.
		switch (v.getId()) {
			case R.id.space_edit_avatar_layout : // Avatar
				menu.add(0, 1, 0, R.string.space_take_photo);
				menu.add(0, 2, 0, R.string.space_pick_album);
				menu.add(0, 3, 0, R.string.space_menu_cancel);
				break;
			case R.id.space_edit_avatar_hint : // Description
				menu.add(0, 10, 0, R.string.space_clear);
				menu.add(0, 11, 0, R.string.space_cancel);
				break;
			default :
				break;
		}
	}

	/**
	 * Activity calls this once per id from showDialog and reuses the dialog it returns, so
	 * photoDialog is assigned the first time and then shared.
	 */
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = null;
		switch (id) {
			case REQUEST_PICK_DIALOG :
				View layout = LayoutInflater.from(this).inflate(
						R.layout.space_dialog_pick_photo, null);
				// Asks for a minimum width larger than any screen, so the dialog content stretches
				// as wide as the window allows.
				layout.setMinimumWidth(9999);
				Button btnPhotograph = (Button) layout
						.findViewById(R.id.space_pick_camera);
				Button btnPickImage = (Button) layout
						.findViewById(R.id.space_pick_album);
				Button btnCancel = (Button) layout.findViewById(R.id.space_pick_cancel);
				btnPhotograph.setOnClickListener(new PhotoDialogClickListener(
						this));
				btnPickImage.setOnClickListener(new PickDialogClickListener(
						this));
				btnCancel.setOnClickListener(new CancelDialogClickListener(
						this));
				builder = DialogUtils.createBuilder(this);
				builder.setView(layout);
				dialog = builder.create();
				// Kept in a field so the three button listeners can dismiss it before acting.
				photoDialog = dialog;
				break;
			case DIALOG_EXIT_CONFIRM :
				return DialogUtils.createBuilder(this).setTitle(R.string.space_dialog_title)
						.setMessage(R.string.space_exit_message)
						.setPositiveButton(R.string.space_ok,
								new ExitDialogPositiveListener(this))
						.setNegativeButton(R.string.space_cancel,
								new ExitDialogNegativeListener(this)).create();
			case DIALOG_SAVE_CONFIRM :
				return DialogUtils.createBuilder(this).setTitle(R.string.space_dialog_title)
						.setMessage(R.string.space_save_message)
						.setPositiveButton(R.string.space_save_yes,
								new SaveDialogPositiveListener(this))
						.setNegativeButton(R.string.space_save_no,
								new SaveDialogNegativeListener(this)).create();
		}
		return dialog;
	}

	/**
	 * Refreshes the user name from the session each time the screen comes back to the front.
	 */
	protected void onResume() {
		super.onResume();
		nameView.setText(UserSession.getUserName());

	}

	/** 资料和头像请求的结果，在主线程上处理 */
	static class EditInfoHandler extends Handler {
		/**
		 * Result codes sent by UpdateInfoTask and AvatarUploadTask.
		 */
		static final int MSG_UPDATED = 1;
		static final int MSG_UPDATE_FAILED = 2;
		static final int MSG_AVATAR_UPLOADED = 3;
		static final int MSG_AVATAR_FAILED = 4;
		final ActivitySpaceEditInfo info;

		EditInfoHandler(ActivitySpaceEditInfo info) {
			// Bound to the main looper, so handleMessage always runs on the UI thread and can
			// touch views and dialogs.
			super(Looper.getMainLooper());
			this.info = info;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_UPDATED :
					// 保存成功：新资料存进登录会话后关闭界面
					info.pending = false;
					saveToSession(info);
					refresh();
					Youku.showToast(R.string.space_saved);
					info.finish();
					break;
				case MSG_UPDATE_FAILED :
					// On failure the screen stays open with the edits intact, and clearing pending
					// lets the user try again.
					info.pending = false;
					Youku.showToast(R.string.space_save_failed);
					break;
				case MSG_AVATAR_UPLOADED :
					// The dialog is dismissed only if it is still showing, since the user may have
					// dismissed it already.
					if (info.uploadDialog != null && info.uploadDialog.isShowing()) {
						info.uploadDialog.dismiss();
					}
					// obj is the bitmap decoded from the uploaded bytes. If decoding failed it is
					// null, the old image stays, and the success toast still appears.
					if (msg.obj instanceof Bitmap) {
						info.avatarImage.setImageBitmap((Bitmap) msg.obj);
					}
					Youku.showToast(R.string.space_avatar_uploaded);
					break;
				case MSG_AVATAR_FAILED :
					if (info.uploadDialog != null && info.uploadDialog.isShowing()) {
						info.uploadDialog.dismiss();
					}
					Youku.showToast(R.string.space_avatar_upload_failed);
					break;
				default :
					break;
			}
		}
	}

	/** 签名不能换行：吃掉回车键 */
	static class EditKeyListener implements View.OnKeyListener {
		final ActivitySpaceEditInfo info;

		EditKeyListener(ActivitySpaceEditInfo info) {
			this.info = info;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Returning true for KEYCODE_ENTER consumes both the down and up events, so the field
			// never gets a hardware newline. Pasted newlines are removed later by replaceAll in
			// the save paths.
			return keyCode == KeyEvent.KEYCODE_ENTER;
		}
	}

	/** 签名变化时截到最大字数，并显示还能输入的字数 */
	static class EditTextWatcher implements TextWatcher {
		final ActivitySpaceEditInfo info;

		EditTextWatcher(ActivitySpaceEditInfo info) {
			this.info = info;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Deleting the tail causes afterTextChanged to run again, but the second pass finds
			// the length equal to maxLength and stops. Example: with a limit of 30, pasting up to
			// 35 characters deletes 30 to 35 and the count shows 0.
			if (info.maxLength > 0 && s.length() > info.maxLength) {
				s.delete(info.maxLength, s.length());
			}
			info.changed = true;
			if (info.countView != null) {
				// Math.max keeps the count at 0 or above, for example while maxLength is still 0.
				info.countView.setText(String.valueOf(Math.max(0, info.maxLength - s.length())));
			}
		}
	}

	/** 左上角返回，和返回键相同 */
	static class BackClickListener2 implements View.OnClickListener {
		final ActivitySpaceEditInfo info;

		BackClickListener2(ActivitySpaceEditInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			// The on-screen back control follows exactly the same path as the back key.
			info.onBackPressed();
		}
	}

	/** 选男 */
	static class MaleClickListener implements View.OnClickListener {
		final ActivitySpaceEditInfo info;

		MaleClickListener(ActivitySpaceEditInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			info.maleButton.setSelected(true);
			info.femaleButton.setSelected(false);
			// The button state is what the save and back paths read back, so it has to stay in
			// step with gender.
			info.gender = 1;
		}
	}

	/** 选女 */
	static class FemaleClickListener implements View.OnClickListener {
		final ActivitySpaceEditInfo info;

		FemaleClickListener(ActivitySpaceEditInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			info.maleButton.setSelected(false);
			info.femaleButton.setSelected(true);
			info.gender = 2;
		}
	}

	/** 头像下方的提示：和点头像一样打开换头像的对话框 */
	static class PhotoClickListener implements View.OnClickListener {
		final ActivitySpaceEditInfo info;

		PhotoClickListener(ActivitySpaceEditInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			// Opens the dialog built in onCreateDialog for REQUEST_PICK_DIALOG.
			info.showDialog(info.REQUEST_PICK_DIALOG);
		}
	}

	/** 头像一栏：打开拍照、相册、取消的对话框 */
	static class AvatarClickListener implements View.OnClickListener {
		final ActivitySpaceEditInfo info;

		AvatarClickListener(ActivitySpaceEditInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			info.showDialog(info.REQUEST_PICK_DIALOG);
		}
	}

	/** 地区一栏：打开省市滚轮对话框 */
	static class AreaClickListener implements View.OnClickListener {
		final ActivitySpaceEditInfo info;

		AreaClickListener(ActivitySpaceEditInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			showAreaDialog(info);
		}
	}

	/**
	 * 标题栏右侧的保存：读出性别和签名，有改动时提交，否则直接关闭。
	 */
	static class NameClickListener implements View.OnClickListener {
		final ActivitySpaceEditInfo info;

		NameClickListener(ActivitySpaceEditInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			// Recomputes gender and signature from the views, exactly as onBackPressed does.
			info.gender = info.maleButton.isSelected() ? 1 : 2;
			info.signature = info.signatureEdit.getText().toString().replaceAll("\\n", "");
			// Same rule as onBackPressed, except that TextUtils.equals treats two null city names
			// as equal instead of calling equals on a null.
			boolean unchanged = (info.gender == info.savedGender || (info.savedGender == 0 && info.gender == 1))
					&& info.area == info.savedArea
					&& TextUtils.equals(info.savedAreaName, info.areaName)
					&& (info.savedSignature == null || info.savedSignature.equals(info.signature.trim()));
			// An unchanged form closes without a network call. A changed form starts an update
			// only if none is pending, so a repeated tap during a save is ignored.
			if (unchanged) {
				info.finish();
			} else if (!info.pending) {
				startUpdateTask(info);
			}
		}
	}

	/** 省份滚轮变化时，城市滚轮换成这个省的城市，从第一个开始 */
	static class AreaWheelChangedListener implements WheelView.OnWheelChangedListener {
		final ActivitySpaceEditInfo info;
		final WheelView cityWheel;
		final String[][] cities;

		AreaWheelChangedListener(ActivitySpaceEditInfo info, WheelView cityWheel, String[][] cities) {
			this.info = info;
			this.cityWheel = cityWheel;
			this.cities = cities;
		}

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Positions outside the city table are ignored. A valid move loads that province's row
			// and resets the city wheel to its first entry.
			if (newValue >= 0 && newValue < cities.length) {
				cityWheel.setAdapter(new ArrayWheelAdapter<String>(cities[newValue], (byte) 0));
				cityWheel.setCurrentItem(0);
			}
		}
	}

	/** 地区对话框的确定：记下省份和城市，显示到地区一栏 */
	static class AreaConfirmClickListener implements DialogInterface.OnClickListener {
		final ActivitySpaceEditInfo info;
		final WheelView provinceWheel;
		final WheelView cityWheel;

		AreaConfirmClickListener(ActivitySpaceEditInfo info, WheelView provinceWheel, WheelView cityWheel) {
			this.info = info;
			this.provinceWheel = provinceWheel;
			this.cityWheel = cityWheel;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Copies both wheel positions into the static selections, so a later showAreaDialog
			// opens on them, and copies the province into the working area.
			selectedProvince = provinceWheel.getCurrentItem();
			selectedCity = cityWheel.getCurrentItem();
			info.area = selectedProvince;
			WheelView.WheelAdapter cityAdapter = cityWheel.getAdapter();
			// Reads the city from the adapter only when the index is within its item count. For
			// the empty row of province 0 the count is 0, so areaName becomes an empty string.
			info.areaName = cityAdapter != null && selectedCity < cityAdapter.getItemsCount()
					? cityAdapter.getItem(selectedCity) : "";
			// Builds the label and sets the arrow with the same rules used in onCreate, so both
			// paths show the same text.
			String location = TextUtils.isEmpty(info.areaName) ? AreaData.provinces[info.area]
					: AreaData.provinces[info.area] + " " + info.areaName;
			info.areaText.setText(location);
			info.areaArrow.setVisibility(location.length() > 12 ? View.INVISIBLE : View.VISIBLE);
			dialog.dismiss();
		}
	}

	/** 地区对话框的取消 */
	static class AreaCancelClickListener implements DialogInterface.OnClickListener {
		final ActivitySpaceEditInfo info;

		AreaCancelClickListener(ActivitySpaceEditInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/** 换头像对话框的拍照 */
	static class PhotoDialogClickListener implements View.OnClickListener {
		final ActivitySpaceEditInfo info;

		PhotoDialogClickListener(ActivitySpaceEditInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			// Dismisses the photo dialog first so it is gone while the camera activity is in
			// front.
			info.photoDialog.dismiss();
			info.takePhoto();
		}
	}

	/** 换头像对话框的从相册选择 */
	static class PickDialogClickListener implements View.OnClickListener {
		final ActivitySpaceEditInfo info;

		PickDialogClickListener(ActivitySpaceEditInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			// Dismisses the photo dialog before pickImage launches the gallery.
			info.photoDialog.dismiss();
			info.pickImage();
		}
	}

	/** 换头像对话框的取消 */
	static class CancelDialogClickListener implements View.OnClickListener {
		final ActivitySpaceEditInfo info;

		CancelDialogClickListener(ActivitySpaceEditInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			info.photoDialog.dismiss();
		}
	}

	/** 放弃编辑的确认：关闭界面 */
	static class ExitDialogPositiveListener implements DialogInterface.OnClickListener {
		final ActivitySpaceEditInfo info;

		ExitDialogPositiveListener(ActivitySpaceEditInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Dismissing and finishing here discards any edits.
			dialog.dismiss();
			info.finish();
		}
	}

	/** 放弃编辑的取消：继续编辑 */
	static class ExitDialogNegativeListener implements DialogInterface.OnClickListener {
		final ActivitySpaceEditInfo info;

		ExitDialogNegativeListener(ActivitySpaceEditInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/** 返回时问是否保存：保存 */
	static class SaveDialogPositiveListener implements DialogInterface.OnClickListener {
		final ActivitySpaceEditInfo info;

		SaveDialogPositiveListener(ActivitySpaceEditInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Starts the update only when none is pending. The screen then stays open until
			// EditInfoHandler finishes it on success.
			if (!info.pending) {
				startUpdateTask(info);
			}
		}
	}

	/** 返回时问是否保存：不保存，直接关闭 */
	static class SaveDialogNegativeListener implements DialogInterface.OnClickListener {
		final ActivitySpaceEditInfo info;

		SaveDialogNegativeListener(ActivitySpaceEditInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Closes without saving, discarding any edits.
			dialog.dismiss();
			info.finish();
		}
	}

	/**
	 * 提交性别、地区和签名（POST v1/users/{uid}/profile），结果交给 handler。
	 */
	static class UpdateInfoTask extends AsyncTask<Void, Void, Boolean> {
		final ActivitySpaceEditInfo info;
		final String body;

		/**
		 * The request body is built in the constructor on the main thread, so it captures the
		 * fields as they were when the task was created. Example: gender 2, area 5, an empty city
		 * and " hi " give "gender=2&province_code=5&city=&signature=hi".
		 */
		UpdateInfoTask(ActivitySpaceEditInfo info) {
			this.info = info;
			String areaName = info.areaName == null ? "" : info.areaName;
			String signature = info.signature == null ? "" : info.signature.trim();
			this.body = "gender=" + info.gender + "&province_code=" + info.area + "&city=" + encode(areaName)
					+ "&signature=" + encode(signature);
		}

		/**
		 * URL-encodes with UTF-8. Every Java platform supports that charset, and if encoding ever
		 * throws, the raw value is returned.
		 */
		private static String encode(String value) {
			try {
				return URLEncoder.encode(value, "UTF-8");
			} catch (java.io.UnsupportedEncodingException e) {
				return value;
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground. Setting pending here blocks further
			// update taps from this point on.
			info.pending = true;
			info.loadingDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Builds the profile URL from ApiConfig.apiDomain and the session uid, then posts the
			// prepared body through HttpRequestTask.post. Only its success flag is kept.
			String url = ApiConfig.apiDomain + "v1/users/" + UserSession.getUid() + "/profile";
			return HttpRequestTask.post(url, body).isSuccess();
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// Dismisses the loading dialog and then posts the outcome. The handler processes it on
			// a later pass of the main loop.
			if (info.loadingDialog.isShowing()) {
				info.loadingDialog.dismiss();
			}
			info.handler.sendEmptyMessage(success.booleanValue() ? EditInfoHandler.MSG_UPDATED
					: EditInfoHandler.MSG_UPDATE_FAILED);
		}
	}

	/**
	 * 上传裁剪好的头像（multipart 表单：params 的各字段加上 file），结果交给 handler；
	 * 成功时带上新头像的图片。
	 */
	static class AvatarUploadTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Separates the multipart parts, and the same string appears in the Content-Type header.
		 * The parts themselves must not contain it.
		 */
		private static final String BOUNDARY = "----space-avatar-boundary";
		final ActivitySpaceEditInfo info;
		final Map<String, String> params;
		final FormFile file;

		AvatarUploadTask(ActivitySpaceEditInfo info, Map<String, String> params, FormFile file) {
			this.info = info;
			this.params = params;
			this.file = file;
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			HttpURLConnection connection = null;
			try {
				String url = ApiConfig.apiDomain + "v1/users/" + UserSession.getUid() + "/profile/avatar";
				connection = (HttpURLConnection) new URL(url).openConnection();
				// Connect and read each time out after 20 seconds. A timeout surfaces as an
				// IOException and reports failure.
				connection.setConnectTimeout(20000);
				connection.setReadTimeout(20000);
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				// Sends the session cookie when UserSession has one, so the upload runs as the
				// signed-in user.
				if (UserSession.getCookie() != null) {
					connection.setRequestProperty("Cookie", UserSession.getCookie());
				}
				OutputStream out = connection.getOutputStream();
				try {
					StringBuilder fields = new StringBuilder();
					// Each parameter becomes a part with a boundary line, a Content-Disposition
					// header naming the field, a blank line, then the value and CRLF. HashMap
					// iteration order decides the order of the parts.
					for (Map.Entry<String, String> entry : params.entrySet()) {
						fields.append("--").append(BOUNDARY).append("\r\n")
								.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n")
								.append(entry.getValue()).append("\r\n");
					}
					// The file part header carries its parameter name, file name and content type.
					// The raw JPEG bytes follow it, then the closing boundary with its trailing
					// "--".
					fields.append("--").append(BOUNDARY).append("\r\n")
							.append("Content-Disposition: form-data; name=\"").append(file.getParameterName())
							.append("\"; filename=\"").append(file.getFileName()).append("\"\r\n")
							.append("Content-Type: ").append(file.getContentType()).append("\r\n\r\n");
					out.write(fields.toString().getBytes("UTF-8"));
					out.write(file.getData());
					out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
				} finally {
					out.close();
				}
				// Reading the response code finishes the request. Any 2xx code counts as success,
				// any IOException counts as failure, and the connection is always disconnected.
				int code = connection.getResponseCode();
				return code >= 200 && code < 300;
			} catch (IOException e) {
				return false;
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (success.booleanValue()) {
				// On success the avatar shown is decoded from the same bytes that were uploaded,
				// so the server's copy is never downloaded.
				Bitmap avatar = BitmapFactory.decodeByteArray(file.getData(), 0, file.getData().length);
				info.handler.obtainMessage(EditInfoHandler.MSG_AVATAR_UPLOADED, avatar).sendToTarget();
			} else {
				info.handler.sendEmptyMessage(EditInfoHandler.MSG_AVATAR_FAILED);
			}
		}
	}
}
