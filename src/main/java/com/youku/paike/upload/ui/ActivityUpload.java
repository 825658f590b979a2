/*
 * Runs the screen where a recorded or picked video gets its title, tags, location, privacy and
 * share settings before it is queued for upload, or where an existing upload's settings are
 * edited. initView reads the intent extras, fetches the upload record from UploadManager by task
 * id, starts the tag list request and a background geocode, and wires the views to the activity's
 * listener methods. The geocode task reports back through the shared Handler into handleMessage,
 * which fills the location field, and later LocationEvent posts can start it again. The submit tap
 * validates the title, writes normalized tags and location onto the record and saves it. The small
 * static nested classes hold a reference back to the activity and call its package-private
 * helpers.
 */
package com.youku.paike.upload.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.analytics.Analytics;
import com.youku.framework.BaseActivity;
import com.youku.framework.HttpRequestListener;
import com.youku.framework.HttpRequestTask;
import com.youku.framework.ResponseAdapter;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.camera.CameraLocalVideo;
import com.youku.paike.camera.CameraLauncher;
import com.youku.paike.camera.camera8s.Camera8sActivity;
import com.youku.paike.lbs.GeocodeTask;
import com.youku.paike.location.LocationTracker;
import com.youku.paike.main.ActivityTabMain;
import com.youku.paike.main.SpaceSwitchEvent;
import com.youku.paike.main.TabType;
import com.youku.paike.po.LocationInfo;
import com.youku.paike.po.UploadActivity;
import com.youku.paike.settings.ApiConfig;
import com.youku.paike.settings.Preferences;
import com.youku.paike.upload.LocationEvent;
import com.youku.paike.upload.UploadManager;
import com.youku.paike.upload.UploadPathUtils;
import com.youku.upload.UploadVideo;
import com.youku.paike.users.UserSession;
import com.youku.paike.users.login.AccountType;
import com.youku.paike.users.login.LoginHelper;
import com.youku.paike.utils.BitmapUtils;
import com.youku.paike.utils.DialogUtils;
import com.youku.paike.utils.DimenUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;

/**
 * Acts as its own click, focus, list item and Handler callback, so a single onClick switch routes
 * every wired tap by view id.
 */
public class ActivityUpload extends BaseActivity implements Handler.Callback, View.OnClickListener,
        View.OnFocusChangeListener, AdapterView.OnItemClickListener {

    private ImageView thumbnailView;
    ImageView locateIcon;
    private ImageView locationIcon;

    /**
     * Text the location field held before the locate icon cleared it, so a later tap on the icon
     * can put it back; stays null until the first clear.
     */
    private String savedLocationName;

    private Button submitButton;
    private EditText titleEdit;
    private TextView titleCounter;
    private EditText locationEdit;
    private TextView publicPrivacyView;
    private TextView friendPrivacyView;
    TextView passwordPrivacyView;

    /**
     * Shared location source: its last fix seeds the geocode for new videos and overwrites the
     * record's coordinates on submit.
     */
    private LocationTracker locationTracker = LocationTracker.getInstance();

    /**
     * Formats with six fixed decimals and US symbols, so the decimal separator is a dot whatever
     * the device locale; 116.3975 becomes "116.397500". With "#" as the integer part, a value such
     * as 0.5 comes out as ".500000".
     */
    private static String formatCoordinate(double coordinate) {
        DecimalFormat df = new DecimalFormat("#.000000", new DecimalFormatSymbols(Locale.US));
        return df.format(coordinate);
    }

    /**
     * Columns read from the media store row of a non-new video in initView; both must be non-null
     * for that stored position to be used.
     */
    private String[] locationColumns = new String[] { "latitude", "longitude" };
    /**
     * Set true the first time the location field gains focus and never set back anywhere in this
     * class; it switches the location icon's tap from focusing the field to offering to clear it.
     */
    private boolean locationFocused = false;

    /**
     * Starts at most one reverse geocode at a time: the geocoding flag stays true until
     * handleMessage gets message 2500 or 2501, and calls made meanwhile are dropped. The task gets
     * the shared locationInfos list and the handler. Below SDK 11 plain execute is used, since
     * executeOnExecutor only exists from API 11; from API 11 the thread pool executor keeps the
     * task from queuing behind others on AsyncTask's serial default executor.
     */
    @SuppressLint("NewApi")
    private void startGeocode(double latitude, double longitude) {
        if (!geocoding) {
            String latStr = formatCoordinate(latitude);
            String lngStr = formatCoordinate(longitude);
            geocodeTask = new GeocodeTask(locationInfos, latStr, lngStr);
            geocoding = true;
            if (Youku.sdkVersion < 11) {
                geocodeTask.execute(handler);
            } else {
                geocodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, handler);
            }
        }
    }

    /**
     * Draws one privacy option on or off and, when turning one on, records it and redraws the
     * previous option off through a second call with enable false. Value 1 maps to the friend view
     * and 4 to the password view; every other value, 0 included, draws the public view. Every call
     * that gets past the early return marks the metadata as changed. Example: privacy 0 and a tap
     * on public-to-password gives updatePrivacy(4, true), which draws password on, stores 4, then
     * calls updatePrivacy(0, false) to draw public off.
     */
    private void updatePrivacy(int newPrivacy, boolean enable) {
        int oldPrivacy = uploadVideo.getPrivacy();
        // In initView this early return leaves public drawn as the layout draws it.
        if (oldPrivacy == newPrivacy && enable) {
            return;
        }

        uploadVideo.setNeedUpdateMeta(true);

        switch (newPrivacy) {
        case 1:
            Drawable drawable = enable ? getResources().getDrawable(R.drawable.upload_privacy_choose_on) : getResources()
                    .getDrawable(R.drawable.upload_privacy_choose_off);
            friendPrivacyView
                    .setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            int textColor = enable ? getResources().getColor(R.color.share_text) : getResources().getColor(
                    R.color.share_text_unselect);
            friendPrivacyView.setTextColor(textColor);
            break;
        case 4:
            drawable = enable ? getResources().getDrawable(R.drawable.upload_privacy_choose_on_password) : getResources()
                    .getDrawable(R.drawable.upload_privacy_choose_off_password);
            passwordPrivacyView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            textColor = enable ? getResources().getColor(R.color.share_text) : getResources().getColor(
                    R.color.share_text_unselect);
            passwordPrivacyView.setTextColor(textColor);
            break;
        default:
            drawable = enable ? getResources().getDrawable(R.drawable.upload_privacy_choose_on_public) : getResources()
                    .getDrawable(R.drawable.upload_privacy_choose_off_public);
            publicPrivacyView
                    .setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            textColor = enable ? getResources().getColor(R.color.share_text) : getResources().getColor(
                    R.color.share_text_unselect);
            publicPrivacyView.setTextColor(textColor);
            break;
        }

        // The inner call passes enable false, so it can't take the early return and doesn't
        // recurse again.
        if (enable) {
            uploadVideo.setPrivacy(newPrivacy);
            updatePrivacy(oldPrivacy, false);
        }

    }

    /**
     * When true, submit copies filePath from the intent onto the record before saving.
     */
    private boolean uploadNewFile;

    private String filePath;
    /**
     * These source flags pick which capture screen onBackPressed relaunches; the 8s camera is
     * checked first.
     */
    private boolean fromCamera;
    private boolean fromCamera8s;
    private String sessionId;

    // 判断是否是编辑已存在的视频
    private boolean editingExisting = false;
    /**
     * Clip bounds from the intent, -1 when the extra is missing and 0 when editing; startPoint
     * offsets every thumbnail position and both are handed to the thumbnail picker.
     */
    private int startPoint = 0;
    private int endPoint = 0;

    // 是否来自本地视频
    private boolean fromLocalVideo = false;

    /**
     * Size of selectedTags, kept in step by initView and onItemClick; submit appends the selected
     * tags only when it is above zero.
     */
    private int tagCount = 0;
    /**
     * Tags chosen from the list plus any activity tags left after the default words are removed;
     * onItemClick refuses to add one once this holds two.
     */
    List<String> selectedTags = new ArrayList<String>();
    /**
     * False from the intent skips loading the tag list, so no list tags can be chosen.
     */
    private boolean modifiable = true;
    /**
     * Tag string the screen started with: the record's own tags when editing, otherwise the
     * intent's activity tag; onBackPressed hands it on to the capture screen.
     */
    private String activityTag;

    /**
     * Asks the server to change sync for one share service, with parameters such as
     * "type=4&onupload=1"; the progress dialog stays up until UploadConfigCallback dismisses it on
     * either outcome.
     */
    private void requestConnection(View view, int type, int onUpload) {
        String params = "type=" + type;
        params += "&onupload=" + onUpload;
        ProgressDialog dialog = DialogUtils.showProgressDialog(this);
        new HttpRequestTask(ApiConfig.BASE_URL + "user/connection/config", params, new UploadConfigCallback(this,
                dialog, view, type, onUpload)).execute();
    }

    /**
     * Asks before clearing; a blank or whitespace-only field is left alone and no dialog appears.
     */
    private void confirmClear(EditText editText) {
        if (editText.getText().toString().trim().length() != 0) {
            AlertDialog.Builder builder = DialogUtils.createAlertDialog(this);
            builder.setTitle(R.string.RemovePreviousText);
            builder.setPositiveButton(R.string.Clear, new ClearTextListener(this, editText));
            builder.setNegativeButton(R.string.Cancel, new CancelListener(this));
            builder.show();
        }
    }

    /**
     * 更新分享图标
     */
    final void refreshShareIcons() {
        // Each of the three share views has three icons: unbound, bound and synced, bound but not
        // synced. This runs from onResume and from UserInfoSyncReceiver, so bindings changed on
        // other screens show up here.
        int weiboIconResId = R.drawable.upload_connect_unbound_weibo;
        if (UserSession.isWeiboBound()) {
            weiboIconResId = UserSession.isWeiboSynced() ? R.drawable.upload_connect_icon_weibo
                    : R.drawable.upload_connect_off_weibo;
        }
        ((TextView) findViewById(R.id.weiboView)).setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                .getDrawable(weiboIconResId), null, null);
        int tencentIconResId = R.drawable.upload_connect_unbound_tencent;
        if (UserSession.isTencentBound()) {
            tencentIconResId = UserSession.isTencentSynced() ? R.drawable.upload_connect_icon_tencent
                    : R.drawable.upload_connect_off_tencent;
        }
        ((TextView) findViewById(R.id.tencentView)).setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                .getDrawable(tencentIconResId), null, null);
        int renrenRes = R.drawable.upload_connect_unbound_renren;
        if (UserSession.isRenrenBound()) {
            renrenRes = UserSession.isRenrenSynced() ? R.drawable.upload_connect_icon_renren
                    : R.drawable.upload_connect_off_renren;
        }
        ((TextView) findViewById(R.id.renrenView)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(renrenRes), null, null);
    }

    /**
     * Same path as a tap on an option, so the previous option is also redrawn off.
     */
    void selectPrivacy(int privacy) {
        updatePrivacy(privacy, true);
    }

    // 保存同步设置并更新对应的分享图标
    void updateShareIcon(TextView view, int type, boolean synced) {
        // Types 1, 4 and 16 are the ones requestConnection sends; any other type saves and changes
        // nothing.
        switch (type) {
        case 1: {
            UserSession.setWeiboSynced(synced);
            int iconResId = synced ? R.drawable.upload_connect_icon_weibo : R.drawable.upload_connect_off_weibo;
            view.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(iconResId), null, null);
            break;
        }
        case 4: {
            UserSession.setTencentSynced(synced);
            int iconResId = synced ? R.drawable.upload_connect_icon_tencent : R.drawable.upload_connect_off_tencent;
            view.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(iconResId), null, null);
            break;
        }
        case 16: {
            UserSession.setRenrenSynced(synced);
            int iconResId = synced ? R.drawable.upload_connect_icon_renren : R.drawable.upload_connect_off_renren;
            view.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(iconResId), null, null);
            break;
        }
        default:
            break;
        }
    }

    /**
     * Video file behind the size label and every thumbnail; when editing it is the record's own
     * file path.
     */
    private String srcVideoPath;

    /**
     * Filled from the geocode task's results in handleMessage; submit reads its second entry to
     * build the address.
     */
    private List<LocationInfo> locationInfos = new ArrayList<LocationInfo>();
    private boolean geocoding = false;

    /**
     * Created in the field initializer, so it binds to the thread that constructs the activity;
     * its messages arrive in handleMessage.
     */
    private Handler handler = new Handler(this);

    /**
     * Only created when the tag list is loaded (not editing and modifiable); onItemClick and
     * markSelectedTags read its items.
     */
    HttpRequestTask tagsRequest;
    /**
     * Selected tags joined with single spaces on submit, so ["a", "b"] gives "a b".
     */
    private String selectedTagsText;

    /**
     * Handles messages on the shared handler. 2500 takes the geocode results: it copies them into
     * locationInfos and shows the base address, plus the second entry's address when there are at
     * least two entries. 2501 only clears the flag and shows the closed locate icon. 0 makes the
     * submit button clickable again. Returning false lets Handler go on to its own handleMessage
     * too.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 2500: {
            geocoding = false;
            locationInfos.clear();
            locationInfos.addAll(geocodeTask.getLocationInfos());
            if (locationInfos.size() >= 2) {
                String locationString = geocodeTask.getBaseAddress() + locationInfos.get(1).getAddress();
                locationEdit.setText(locationString);
            } else {
                locationEdit.setText(geocodeTask.getBaseAddress());
            }
        }
            break;
        case 2501:
            geocoding = false;
            locateIcon.setBackgroundResource(R.drawable.locate_close);
            break;
        case 0:
            submitButton.setClickable(true);
            break;
        default:
            break;
        }
        return false;
    }

    ResponseAdapter tagAdapter;

    ListView tagListView;

    /**
     * Registered in onResume and unregistered in onPause, so icons refresh from broadcasts only
     * while the screen is in front.
     */
    private BroadcastReceiver userInfoReceiver = new UserInfoSyncReceiver(this);

    /**
     * Record for this task, fetched in initView; every setting on the screen is written onto it,
     * and submit may swap it for a fresh copy.
     */
    UploadVideo uploadVideo;

    private GeocodeTask geocodeTask;

    /**
     * Key the record is fetched with; submit also uses it to ask whether the task is already in
     * the upload manager.
     */
    private String taskId;


    /**
     * Builds the screen. The order matters: uploadVideo must be fetched before the editing branch
     * reads and rewrites its tags, and srcVideoPath must be set before the size label and
     * thumbnail use it. Editing (key_from_activity 1) keeps the record's tags in activityTag;
     * every other entry reads clip bounds, source flags and paths from the intent and clears the
     * video password.
     */
    @Override
    public void initView() {
        setContentView(R.layout.upload_activity);
        enableEventListening();
        this.taskId = getIntent().getStringExtra("taskId");
        this.uploadVideo = UploadManager.getInstance().getUpload(taskId);
        int fromActivityType = getIntent().getIntExtra("key_from_activity", 0);
        if (fromActivityType == 1) {
            // 从编辑界面传过来
            editingExisting = true;
            activityTag = uploadVideo.getTags();
            srcVideoPath = uploadVideo.getFilePath();
            // Submit later appends the selected tags to this string, so the default words lead the
            // edited tag list.
            uploadVideo.setTags("示例影像 Android 拍客 原创");
        } else {
            startPoint = getIntent().getIntExtra("start_point", -1);
            endPoint = getIntent().getIntExtra("end_point", -1);
            uploadNewFile = getIntent().getBooleanExtra("uploadNewFile", false);
            filePath = getIntent().getStringExtra("file");
            fromCamera = getIntent().getBooleanExtra("key_from_camera", false);
            fromCamera8s = getIntent().getBooleanExtra("key_from_camera_8s", false);
            sessionId = getIntent().getStringExtra("key_session_id");
            // Normalized to empty so later code never sees null here.
            if (sessionId == null) {
                sessionId = "";
            }
            fromLocalVideo = getIntent().getBooleanExtra("key_from_localvideo", false);
            taskId = getIntent().getStringExtra("taskId");

            activityTag = getIntent().getStringExtra("key_activity_tag");
            modifiable = getIntent().getBooleanExtra("key_activity_modifiable", true);

            srcVideoPath = getIntent().getStringExtra("src_video_path");

            uploadVideo.setTopicId(getIntent().getStringExtra("topic_id"));
            uploadVideo.setNewVideo(getIntent().getBooleanExtra("key_new_video", false));
            uploadVideo.setVideoPassword("");
        }

        // 活动的标签，如果有的话，必须保留
        if (!TextUtils.isEmpty(activityTag)) {
            // Example: an activity tag made of the four default words plus "x" leaves ["x"], so
            // tagCount is 1 and that tag counts against the two-tag limit in onItemClick.
            selectedTags = new ArrayList<String>(Arrays.asList(activityTag.split(" ")));
            List<String> defaultTags = Arrays.asList("示例影像 Android 拍客 原创".split(" "));
            selectedTags.removeAll(defaultTags);
            tagCount = selectedTags.size();
        }

        submitButton = (Button) findViewById(R.id.submitButton);
        if (editingExisting) {
            submitButton.setText(R.string.save);
        }
        titleEdit = (EditText) findViewById(R.id.titleEdit);
        titleCounter = (TextView) findViewById(R.id.titleCounter);

        TextView sizeView = (TextView) findViewById(R.id.sizeView);
        StringBuilder sb = new StringBuilder();
        sb.append(getResources().getText(R.string.UploadVideoSize)).append(": ");
        // A missing file leaves the size part empty rather than failing.
        File videoFile = new File(srcVideoPath);
        String videoSize = videoFile.exists() ? UploadPathUtils.formatFileSize(videoFile.length()) : "";
        sb.append(videoSize);
        sizeView.setText(sb.toString());

        thumbnailView = (ImageView) findViewById(R.id.thumbnailView);

        thumbnailView.setImageBitmap(UploadPathUtils.createThumbnail(srcVideoPath, startPoint));

        locateIcon = (ImageView) findViewById(R.id.locateIcon);
        locationEdit = (EditText) findViewById(R.id.locationEdit);
        locationIcon = (ImageView) findViewById(R.id.locationIcon);

        publicPrivacyView = (TextView) findViewById(R.id.publicPrivacyView);
        friendPrivacyView = (TextView) findViewById(R.id.friendPrivacyView);
        passwordPrivacyView = (TextView) findViewById(R.id.passwordPrivacyView);

        tagListView = (ListView) findViewById(R.id.list);
        tagListView.setDivider(null);
        // Editing or a non-modifiable activity skips the request, leaving tagsRequest and
        // tagAdapter null and the list without an adapter.
        if (!editingExisting && modifiable) {
            tagsRequest = new HttpRequestTask(ApiConfig.BASE_URL + "layout/paike/tags", new TagsCallback(this));
            tagsRequest.setResultType(UploadActivity.class);
            tagAdapter = new ResponseAdapter(this);
            tagAdapter.bindRequest(tagsRequest);
            tagAdapter.setListener(new TagAdapterListener(this));
            tagListView.setAdapter(tagAdapter);
            tagsRequest.execute();
        }

        // A video that is not new takes its position from the media store row whose DATA column
        // equals its file path; a new one uses the tracker's current fix.
        if (!uploadVideo.isNewVideo()) {
            String videoFilePath = uploadVideo.getFilePath();

            String[] args = new String[1];
            args[0] = videoFilePath;
            Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, locationColumns,
                    MediaStore.Video.Media.DATA + "=?", args, null);
            // moveToFirst returns false when no row matched; the cursor is still closed below.
            if (cursor != null && cursor.moveToFirst()) {
                int latColumn = cursor.getColumnIndex("latitude");
                String lat = cursor.getString(latColumn);
                int lngColumn = cursor.getColumnIndex("longitude");
                String lng = cursor.getString(lngColumn);
                if (lat != null && lng != null) {
                    uploadVideo.setLatitude(lat);
                    uploadVideo.setLongitude(lng);

                    // The strings are parsed only to start the geocode; the record keeps them as
                    // read.
                    double latValue = Double.valueOf(lat);
                    double lngValue = Double.valueOf(lng);
                    startGeocode(latValue, lngValue);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } else {

            // With no fix yet but location available, a locating hint is shown and
            // onEvent(LocationEvent) starts the geocode later.
            if (locationTracker.getLocation() != null) {
                locateIcon.setBackgroundResource(R.drawable.locate_open);
                startGeocode(locationTracker.getLocation().getLatitude(), locationTracker.getLocation().getLongitude());
            } else if (locationTracker.isLocationAvailable()) {
                locationEdit.setText(R.string.LocatingPositionHint);
            }
        }

        // The layout draws public as chosen, so the stored option is chosen from public, and
        // opening the screen does not mark meta as changed.
        int storedPrivacy = uploadVideo.getPrivacy();
        boolean needUpdateMeta = uploadVideo.isNeedUpdateMeta();
        // Example: stored privacy 4 gives updatePrivacy(4, true), which draws password on, stores
        // 4 and draws public off; the saved flag is then put back.
        uploadVideo.setPrivacy(0);
        updatePrivacy(storedPrivacy, true);
        uploadVideo.setNeedUpdateMeta(needUpdateMeta);

        submitButton.setOnClickListener(this);
        thumbnailView.setOnClickListener(this);
        // The same watcher class serves the title and the location field; its target decides
        // whether it updates the title counter or the locate icon.
        titleEdit.addTextChangedListener(new TitleWatcher(this, titleCounter));
        titleCounter.setOnClickListener(this);

        locateIcon.setOnClickListener(this);
        locationEdit.setOnFocusChangeListener(this);
        locationIcon.setOnClickListener(this);
        locationEdit.addTextChangedListener(new TitleWatcher(this, locationEdit));

        // privacy
        publicPrivacyView.setOnClickListener(this);
        friendPrivacyView.setOnClickListener(this);
        passwordPrivacyView.setOnClickListener(this);

        // 分享

        findViewById(R.id.weiboView).setOnClickListener(this);
        findViewById(R.id.tencentView).setOnClickListener(this);
        findViewById(R.id.renrenView).setOnClickListener(this);

        tagListView.setOnItemClickListener(this);

        // Restores a title kept in preferences and puts the cursor at its end.
        if (!TextUtils.isEmpty(Preferences.getString("upload_video_title"))) {
            titleEdit.setText(Preferences.getString("upload_video_title"));
            titleEdit.setSelection(titleEdit.getText().toString().length());
        }

        if (!editingExisting && (uploadVideo.isNewVideo() || uploadVideo.getEditProfile() != null)) {
            Youku.showToast(R.string.video_edited_hint);
        }
    }

    /**
     * Request code 5 is the thumbnail picker started from onClick. The returned position is
     * relative to the clip, clamped at 0, stored on the record, and offset by startPoint for the
     * preview: startPoint 2000 and position 500 draw the frame at 2500.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5 && resultCode == RESULT_OK) {
            int pos = data.getIntExtra("thumbnail_position", 0);
            if (pos < 0) {
                pos = 0;
            }
            uploadVideo.setThumbPosition(pos);
            thumbnailView.setImageBitmap(UploadPathUtils.createThumbnail(srcVideoPath, pos + startPoint));
        }
    }

    /**
     * Editing asks before discarding. Otherwise the record is saved as a draft and the capture
     * screen the video came from is relaunched with the activity tag; with none of the three
     * source flags set the screen just finishes.
     */
    @Override
    public void onBackPressed() {
        if (editingExisting) {
            AlertDialog.Builder builder = DialogUtils.createAlertDialog(this).setPositiveButton(R.string.Confirm,
                    new ConfirmExitListener(this))
                    .setNegativeButton(R.string.Cancel, new BackCancelListener(this));
            builder.setMessage(R.string.DiscardUploadTip);
            builder.show();
            return;
        }

        // 保存到草稿箱
        UploadManager.getInstance().saveDraft(uploadVideo);
        Bundle bundle = new Bundle();
        bundle.putString("key_activity_tag", activityTag);
        if (fromCamera8s) {
            CameraLauncher.launch(this, bundle, Camera8sActivity.class);
        } else if (fromCamera) {
            CameraLauncher.launch(this, bundle);
        } else if (fromLocalVideo) {
            Intent intent = new Intent(this, CameraLocalVideo.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        Youku.skipTabMain = false;
        Analytics.trackEvent(Youku.appContext, "5_89", "shooting", UserSession.getUserId());
        finish();
    }

    /**
     * Routes every wired tap by view id; the three share views fall into the default branch, which
     * needs network and a token before touching bindings.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.thumbnailView: {
            Analytics.trackEvent(Youku.appContext, "5_33", "shooting", UserSession.getUserId());
            Intent intent = new Intent(this, ActivityUploadThumbnail.class);
            intent.putExtra("src_video_path", srcVideoPath);
            intent.putExtra("start_point", startPoint);
            intent.putExtra("end_point", endPoint);
            startActivityForResult(intent, 5);
        }
            break;
        case R.id.submitButton:
            if (!UserSession.isLoggedIn()) {
                if (Youku.networkAvailable) {
                    LoginHelper.startLogin(this);
                } else {
                    Youku.showToast(R.string.NetworkError);
                }
            } else {
                // The intent's path replaces the record's path only when the intent asked for a
                // new file.
                if (uploadNewFile) {
                    uploadVideo.setFilePath(filePath);
                }

                boolean valid = true;
                String userIDStr = UserSession.getUserId();
                uploadVideo.setUserId(userIDStr);
                String title = titleEdit.getText().toString().trim();

                // A blank title stops the submit with a toast; the 30 is only formatted into the
                // message.
                if (DimenUtils.isBlank(title)) {
                    valid = false;
                    int tagsLimit = 30;
                    Youku.showToast(String.format(getString(R.string.TagsLimitMessage), tagsLimit));
                } else {
                    // Compared after trimming, so changing only surrounding spaces does not mark
                    // metadata changed.
                    if (!title.equals(uploadVideo.getTitle())) {
                        uploadVideo.setNeedUpdateMeta(true);
                    }
                    if (title.length() == 0) {
                        Preferences.putString("upload_video_title", "");
                        uploadVideo.setTitle(UploadPathUtils.defaultTitle(this));
                    } else {
                        uploadVideo.setTitle(title);
                    }
                }

                if (valid) {
                    // Message 0 in handleMessage is the only place in this class that makes the
                    // button clickable again.
                    submitButton.setClickable(false);
                    // Example: record tags "d1 d2" and selected ["a", "b"] give "d1 d2 a b".
                    if (tagCount > 0) {
                        selectedTagsText = "";
                        int i = 0;

                        for (String tag : selectedTags) {
                            selectedTagsText += tag;
                            if (i != selectedTags.size() - 1) {
                                selectedTagsText += " ";
                            }
                            i++;
                        }
                        uploadVideo.setTags(uploadVideo.getTags() + " " + selectedTagsText);
                    }
                    // modify tags
                    String[] tmp = uploadVideo.getTags().split(" ");
                    String myTags = "";
                    for (int t = 0; t < tmp.length; t++) {
                        if (DimenUtils.countWideChars(tmp[t]) > 0) {
                            if (tmp[t].length() > 6) {
                                myTags += tmp[t].substring(0, 6);
                            } else {
                                myTags += tmp[t];
                            }
                        } else {
                            if (tmp[t].length() > 12) {
                                myTags += tmp[t].substring(0, 12);
                            } else {
                                myTags += tmp[t];
                            }
                        }
                        if (t != tmp.length - 1) {
                            myTags += " ";
                        }
                    }
                    uploadVideo.setTags(myTags);

                    // With a current fix, its coordinates overwrite the record's, even ones read
                    // from the media store; the geocoded address is then applied only to new
                    // videos.
                    if (locationTracker.getLocation() != null) {
                        uploadVideo.setLongitude(formatCoordinate(locationTracker.getLocation().getLongitude()));
                        uploadVideo.setLatitude(formatCoordinate(locationTracker.getLocation().getLatitude()));

                        if (uploadVideo.isNewVideo()) {
                            // Address is the base address plus the second result's address when
                            // there are at least two results, else the task's default address;
                            // nothing is set when the geocode produced no results.
                            if (geocodeTask != null && geocodeTask.getLocationInfos() != null
                                    && geocodeTask.getLocationInfos().size() > 0) {
                                if (locationInfos.size() >= 2) {
                                    String locationString = geocodeTask.getBaseAddress()
                                            + locationInfos.get(1).getAddress();
                                    uploadVideo.setLocationAddress(locationString);
                                } else {
                                    uploadVideo.setLocationAddress(geocodeTask.getDefaultAddress());
                                }
                            }
                        }
                    } else {
                        // Without a fix, only a non-new video, whose geocode started from its
                        // media store coordinates, gets the address.
                        if (!uploadVideo.isNewVideo()) {
                            if (geocodeTask != null && geocodeTask.getLocationInfos() != null
                                    && geocodeTask.getLocationInfos().size() > 0) {
                                if (locationInfos.size() >= 2) {
                                    String locationString = geocodeTask.getBaseAddress()
                                            + locationInfos.get(1).getAddress();
                                    uploadVideo.setLocationAddress(locationString);
                                } else {
                                    uploadVideo.setLocationAddress(geocodeTask.getDefaultAddress());
                                }
                            }
                        }
                    }

                    // The location name is saved as shown, empty if the user cleared it with the
                    // locate icon.
                    uploadVideo.setLocationName(locationEdit.getText().toString().trim());

                    // Editing saves with state 2 and returns before the analytics event and tab
                    // switch.
                    if (editingExisting) {
                        // 只修改属性
                        uploadVideo.setState(2);
                        UploadManager.getInstance().saveUpload(uploadVideo);
                        finish();
                        return;
                    }
                    // If the task is already in the upload manager, the listed metadata and any
                    // non-null password are copied onto a record from createUpload, and that new
                    // record is the one tracked and saved below.
                    if (UploadManager.getInstance().hasUpload(taskId)) {
                        // 在上传中心当中
                        UploadVideo temp = UploadManager.getInstance().createUpload(); // 建立新的
                        temp.setThumbPosition(uploadVideo.getThumbPosition())
                                .setLocationName(uploadVideo.getLocationName())
                                .setLocationAddress(uploadVideo.getLocationAddress()).setTitle(uploadVideo.getTitle())
                                .setTags(uploadVideo.getTags()).setPrivacy(uploadVideo.getPrivacy())
                                .setLatitude(uploadVideo.getLatitude())
                                .setLongitude(uploadVideo.getLongitude())
                                .setNeedUpdateMeta(uploadVideo.isNeedUpdateMeta());
                        if (uploadVideo.getVideoPassword() != null) {
                            temp.setVideoPassword(uploadVideo.getVideoPassword());
                        }
                        uploadVideo = temp;
                    }

                    HashMap<String, String> eventMap = new HashMap<String, String>();
                    eventMap.put("privacy", String.valueOf(uploadVideo.getPrivacy()));

                    eventMap.put("weibo", UserSession.isWeiboSynced() + "");
                    eventMap.put("renren", UserSession.isRenrenSynced() + "");
                    eventMap.put("tencent", UserSession.isTencentSynced() + "");

                    eventMap.put("upload_mode", Preferences.getUploadMode() + "");


                    Analytics.trackEvent(Youku.appContext, "5_90", "shooting", UserSession.getUserId(), eventMap);

                    // After saving, the personal tab is selected through EventBus and the screen
                    // finishes in both branches; the main tab screen is started only when
                    // skipTabMain is false and its hint has not been shown.
                    UploadManager.getInstance().saveUpload(uploadVideo);
                    SpaceSwitchEvent spaceSwitchEvent = new SpaceSwitchEvent(TabType.PERSONAL);
                    EventBus.getDefault().post(spaceSwitchEvent);
                    if (Youku.skipTabMain) {
                        finish();
                    } else {
                        finish();
                        if (!ActivityTabMain.hasShownHint) {
                            Intent intent = new Intent(this, ActivityTabMain.class);
                            startActivity(intent);
                        }
                    }
                }
            }
            break;
        case R.id.titleCounter:
            confirmClear(titleEdit);
            break;
        // Toggles the location text: a non-empty field is stashed in savedLocationName and
        // cleared, and an empty field gets the stash back. The location watcher also updates the
        // icon after each setText, to the same state.
        case R.id.locateIcon: {
            String text = locationEdit.getText().toString().trim();
            if (text.length() != 0) {
                savedLocationName = text;
                locationEdit.setText("");
                locateIcon.setBackgroundResource(R.drawable.locate_close);
            } else if (savedLocationName != null) {
                locationEdit.setText(savedLocationName);
                locateIcon.setBackgroundResource(R.drawable.locate_open);
            }
        }
            break;
        // Before the field has ever been focused, the tap focuses it and hides the keyboard; from
        // then on it offers to clear the text.
        case R.id.locationIcon: {
            EditText editText = locationEdit;
            if (!locationFocused) {
                locationEdit.requestFocusFromTouch();
                DimenUtils.hideKeyboard(this);
            } else {
                confirmClear(editText);
            }
        }
            break;
        case R.id.publicPrivacyView: {
            HashMap<String, String> eventMap = new HashMap<String, String>();
            eventMap.put("privacy", "public");
            Analytics.trackEvent(Youku.appContext, "5_37", "shooting", UserSession.getUserId(), eventMap);
            updatePrivacy(0, true);
            break;
        }
        case R.id.friendPrivacyView: {
            HashMap<String, String> eventMap = new HashMap<String, String>();
            eventMap.put("privacy", "friend");
            Analytics.trackEvent(Youku.appContext, "5_37", "shooting", UserSession.getUserId(), eventMap);
            updatePrivacy(1, true);
            break;
        }
        // Password privacy is applied only through the dialog's confirm button and applyPassword;
        // the input is capped at 32 characters, masked, and prefilled with the current password.
        case R.id.passwordPrivacyView: {
            HashMap<String, String> eventMap = new HashMap<String, String>();
            eventMap.put("privacy", "password");
            Analytics.trackEvent(Youku.appContext, "5_37", "shooting", UserSession.getUserId(), eventMap);
            EditText input = DialogUtils.createInputDialog(this);
            input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            input.setText(uploadVideo.getVideoPassword());

            AlertDialog.Builder builder = DialogUtils.createAlertDialog(this);
            builder.setMessage(R.string.VideoPasswordHint).setView(input)
                    .setPositiveButton(R.string.Confirm, new PasswordConfirmListener(this, input))
                    .setNegativeButton(R.string.Cancel, new PasswordCancelListener(this)).setCancelable(true).create()
                    .show();
            break;
        }

        // Each share view flips its sync state: onupload is the opposite of the current state, so
        // a synced service sends 0. An unbound service starts login for that account type instead.
        default: {
            if (!Youku.networkAvailable) {
                Youku.showToast(R.string.NetworkError);
            } else {
                if (!Preferences.hasToken()) {
                    LoginHelper.startLogin(this);
                } else {
                    switch (view.getId()) {
                    case R.id.weiboView:
                        if (UserSession.isWeiboBound()) {
                            requestConnection(view, 1, UserSession.isWeiboSynced() ? 0 : 1);
                        } else {
                            LoginHelper.startLogin(this, AccountType.ACCOUNT_SINA_WEIBO);
                        }
                        break;
                    case R.id.tencentView:
                        if (UserSession.isTencentBound()) {
                            requestConnection(view, 4, UserSession.isTencentSynced() ? 0 : 1);
                        } else {
                            LoginHelper.startLogin(this, AccountType.ACCOUNT_TENCENT_WEIBO);
                        }
                        break;
                    case R.id.renrenView:
                        if (UserSession.isRenrenBound()) {
                            requestConnection(view, 16, UserSession.isRenrenSynced() ? 0 : 1);
                        } else {
                            LoginHelper.startLogin(this, AccountType.ACCOUNT_RENREN);
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
        }
        }
    }

    /**
     * Recycles the thumbnail bitmap; setImageBitmap in initView and onActivityResult wraps it in
     * the BitmapDrawable read back here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Bitmap bms = ((BitmapDrawable) thumbnailView.getDrawable()).getBitmap();
        BitmapUtils.recycleBitmap(bms);
    }

    /**
     * EventBus delivers this by method name; it repeats initView's new-video branch, and
     * startGeocode's flag keeps repeated events from running overlapping geocodes.
     */
    public void onEvent(LocationEvent event) {
        if (uploadVideo.isNewVideo()) {
            if (locationTracker.getLocation() != null) {
                locateIcon.setBackgroundResource(R.drawable.locate_open);
                startGeocode(locationTracker.getLocation().getLatitude(), locationTracker.getLocation().getLongitude());
            } else if (locationTracker.isLocationAvailable()) {
                locationEdit.setText(R.string.LocatingPositionHint);
            }
        }
    }

    /**
     * Only gaining focus matters: it logs the event, sets locationFocused and swaps the location
     * icon to the delete image; losing focus changes nothing.
     */
    @Override
    public void onFocusChange(View view, boolean focused) {
        switch (view.getId()) {
        case R.id.locationEdit: {
            if (focused) {
                Analytics.trackEvent(Youku.appContext, "5_35", "shooting", UserSession.getUserId());
                locationFocused = true;
                locationIcon.setImageResource(R.drawable.upload_title_delete);
            }
        }
            break;

        default:
            break;
        }
    }

    /**
     * Toggles a tag from the list. Unchecking removes it; checking is refused with a prompt once
     * two tags are selected, activity tags included. Positions past the loaded items are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < tagsRequest.getItems().size()) {
            UploadActivity tgas = (UploadActivity) tagsRequest.getItems().get(position);
            if (tgas.checked) {
                tgas.checked = false;
                selectedTags.remove(tgas.value);
            } else {
                if (selectedTags.size() >= 2) {
                    findViewById(R.id.promptMessage).setVisibility(View.VISIBLE);
                    return;
                }
                tgas.checked = true;
                selectedTags.add(tgas.value);
            }
            tagCount = selectedTags.size();
            tagAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        // Unregisters here because onResume registers again each time.
        super.onPause();
        Analytics.trackPageEnd(this, UserSession.getUserId());
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userInfoReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackPageStart(this, "publish", UserSession.getUserId());
        // Refreshed on every resume, so bindings changed while paused show up.
        refreshShareIcons();
        LocalBroadcastManager.getInstance(this).registerReceiver(userInfoReceiver,
                new IntentFilter("receiver_sync_userinfo_success_tag"));
    }

    /** 标题最多的字数 */
    static final int TITLE_LIMIT = 30;

    /** 标题字数：还能输入多少字 */
    final void updateTitleCounter(TextView counter, CharSequence text) {
        // Shows characters left: a 12-character title shows 18.
        counter.setText(String.valueOf(TITLE_LIMIT - text.length()));
    }

    /** 地点改了：有地点时定位图标亮，没有时暗 */
    final void updateLocateIcon(CharSequence text) {
        // Whitespace-only text counts as empty and shows the closed icon.
        locateIcon.setBackgroundResource(text.toString().trim().length() == 0 ? R.drawable.locate_close
                : R.drawable.locate_open);
    }

    /** 标签列表加载完：之前选过的标签（活动的标签）打勾 */
    final void markSelectedTags() {
        // Items whose value is already in selectedTags are checked and all others unchecked, so
        // activity tags show as chosen when the list arrives.
        for (Object item : tagsRequest.getItems()) {
            UploadActivity tag = (UploadActivity) item;
            tag.checked = tag.value != null && selectedTags.contains(tag.value);
        }
        tagAdapter.notifyDataSetChanged();
    }

    /** 设置观看密码：空密码不接受，否则设为密码可见 */
    final void applyPassword(String password) {
        // Empty input, or spaces only after the caller's trim, is rejected with a toast and leaves
        // privacy as it was.
        if (TextUtils.isEmpty(password)) {
            Youku.showToast(R.string.space_video_modify_videodeprivacy_empty);
            return;
        }
        uploadVideo.setVideoPassword(password);
        selectPrivacy(4);
    }

    /** 同步设置的请求回来了：成功时保存并换图标 */
    static class UploadConfigCallback extends HttpRequestListener {
        private final ActivityUpload mActivity;
        private final ProgressDialog mDialog;
        private final View mView;
        private final int mType;
        private final int mOnUpload;

        UploadConfigCallback(ActivityUpload activity, ProgressDialog dialog, View view, int type, int onUpload) {
            mActivity = activity;
            mDialog = dialog;
            mView = view;
            mType = type;
            mOnUpload = onUpload;
        }

        @Override
        public void onSuccess(HttpRequestTask task) {
            // Dismissed on either outcome; the isShowing check skips a dialog that is already
            // gone.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // The new sync state is mOnUpload == 1; it is saved to the session and drawn on the
            // tapped view.
            mActivity.updateShareIcon((TextView) mView, mType, mOnUpload == 1);
        }

        @Override
        public void onFailed(HttpRequestTask task, Exception exception) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // On failure the stored sync state and icon stay as they were.
            Youku.showToast(R.string.NetworkError);
        }
    }

    /**
     * Clears the given field and puts focus back in it.
     */
    static class ClearTextListener implements DialogInterface.OnClickListener {
        private final ActivityUpload mActivity;
        private final EditText mEditText;

        ClearTextListener(ActivityUpload activity, EditText editText) {
            mActivity = activity;
            mEditText = editText;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            mEditText.setText("");
            mEditText.requestFocus();
            dialog.dismiss();
        }
    }

    static class CancelListener implements DialogInterface.OnClickListener {
        private final ActivityUpload mActivity;

        CancelListener(ActivityUpload activity) {
            mActivity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // 不清空，留着原来的文字
            dialog.dismiss();
        }
    }

    /** 别的界面同步了用户信息（绑定、同步设置）：刷新分享图标 */
    static class UserInfoSyncReceiver extends BroadcastReceiver {
        private final ActivityUpload mActivity;

        UserInfoSyncReceiver(ActivityUpload activity) {
            mActivity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            mActivity.refreshShareIcons();
        }
    }

    /**
     * On success, ticks tags already in selectedTags; on failure the list stays empty.
     */
    static class TagsCallback extends HttpRequestListener {
        private final ActivityUpload mActivity;

        TagsCallback(ActivityUpload activity) {
            mActivity = activity;
        }

        @Override
        public void onSuccess(HttpRequestTask task) {
            mActivity.markSelectedTags();
        }

        @Override
        public void onFailed(HttpRequestTask task, Exception exception) {
            // 没有标签可选，列表留空
        }
    }

    /** 标签列表的一项：标签名，选中的打勾 */
    static class TagAdapterListener implements ResponseAdapter.Listener {
        private final ActivityUpload mActivity;

        TagAdapterListener(ActivityUpload activity) {
            mActivity = activity;
        }

        @Override
        public View getView(Context context, int position, Object item, View convertView, ViewGroup parent) {
            // Reuses the recycled row when there is one; rows use the platform multiple-choice
            // item layout.
            CheckedTextView view = (CheckedTextView) convertView;
            if (view == null) {
                view = (CheckedTextView) LayoutInflater.from(mActivity).inflate(
                        android.R.layout.simple_list_item_multiple_choice, parent, false);
            }
            UploadActivity tag = (UploadActivity) item;
            view.setText(tag.name);
            view.setChecked(tag.checked);
            return view;
        }
    }

    /** 标题改了时更新字数，地点改了时更新定位图标 */
    static class TitleWatcher implements TextWatcher {
        private final ActivityUpload mActivity;
        private final TextView mTarget;

        TitleWatcher(ActivityUpload activity, TextView target) {
            mActivity = activity;
            mTarget = target;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The location field is the only EditText target; the title counter is a plain
            // TextView and takes the else branch.
            if (mTarget instanceof EditText) {
                mActivity.updateLocateIcon(s);
            } else {
                mActivity.updateTitleCounter(mTarget, s);
            }
        }
    }

    /** 放弃对已有视频的修改 */
    static class ConfirmExitListener implements DialogInterface.OnClickListener {
        private final ActivityUpload mActivity;

        ConfirmExitListener(ActivityUpload activity) {
            mActivity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            mActivity.finish();
        }
    }

    static class BackCancelListener implements DialogInterface.OnClickListener {
        private final ActivityUpload mActivity;

        BackCancelListener(ActivityUpload activity) {
            mActivity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // 继续修改
            dialog.dismiss();
        }
    }

    /**
     * Trims the input before applyPassword, so spaces alone count as empty.
     */
    static class PasswordConfirmListener implements DialogInterface.OnClickListener {
        private final ActivityUpload mActivity;
        private final EditText mInput;

        PasswordConfirmListener(ActivityUpload activity, EditText input) {
            mActivity = activity;
            mInput = input;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            mActivity.applyPassword(mInput.getText().toString().trim());
        }
    }

    static class PasswordCancelListener implements DialogInterface.OnClickListener {
        private final ActivityUpload mActivity;

        PasswordCancelListener(ActivityUpload activity) {
            mActivity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // 隐私设置不变
            dialog.dismiss();
        }
    }
}
