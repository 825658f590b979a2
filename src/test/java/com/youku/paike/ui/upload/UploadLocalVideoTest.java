package com.youku.paike.ui.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.core.app.ManagedActivity;
import com.app.core.app.ManagedContextBase;
import com.app.ui.common.LinearPagesController;
import com.youku.androidlib.net.ApiWebQueryHandler;
import com.youku.paike.Await;
import com.youku.paike.PaiKeActivity;
import com.youku.paike.PaiKeFrameFeature;
import com.youku.paike.R;
import com.youku.paike.TestMediaStore;
import com.youku.paike.TestServer;
import com.youku.paike.domain.account.Account;
import com.youku.paike.domain.upload.PublishedVideosEntity;
import com.youku.paike.ui.personal.UploadVideoObject;
import com.youku.paike.ui.camera.CameraSelectorDialog;
import com.youku.paike.ui.local.LocalVideo;
import com.youku.paike.utils.PKUtils;
import com.youku.paike.web.YKWebStore;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UploadLocalVideoTest {
	@BeforeClass
	public static void startServer() {
		TestServer.get();
	}

	/**
	 * The page frame the shoot button's dialog opens on: like SurfingController (whose tabs belong
	 * to the app shell), a LinearPagesController that offers PaiKeFrameFeature to its pages.
	 */
	public static class FrameActivity extends ManagedActivity {
		Frame mFrame;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mFrame = new Frame(this);
			setContentController(mFrame);
		}
	}

	static class Frame extends LinearPagesController implements PaiKeFrameFeature {
		Frame(ManagedContextBase context) {
			super(context);
			setHomeView(new FrameLayout(getContext()));
		}

		boolean hasPage() {
			return getTopPageHolder() != null;
		}
	}

	@Test
	public void aPickedLocalVideoUploadsWithItsTitleAndPrivacyAndIsListedUnderTheUsersUploads() throws Exception {
		TestMediaStore mediaStore = TestMediaStore.install();
		final File video = videoFile("trip.mp4", 1536 * 1024 + 100);
		// 2016-03-08
		mediaStore.addVideo(video.getPath(), "trip", video.length(), 12000, 1457400000000L, "video/mp4");
		mediaStore.addVideo(video.getPath() + ".avi", "skipped", 10, 1000, 1457400000000L, "video/avi");
		NewUserLogin login = new NewUserLogin();
		Account.setAccountCallback(login);

		final FrameActivity frameActivity = Robolectric.buildActivity(FrameActivity.class).setup().get();
		// PKUtils makes its Toast when the class loads, which needs a looper thread: in the app the
		// tabs under the frame load it on the main thread long before the local video list does
		assertNotNull(PKUtils.mToast);
		// the shoot button: SurfingView opens the dialog on its own context
		CameraSelectorDialog dialog = new CameraSelectorDialog(frameActivity.mFrame.getContext());
		dialog.show();
		dialog.findViewById(R.id.camera__camera_selector_view__localvideo).performClick();
		assertTrue(!dialog.isShowing());

		final View[] item = new View[1];
		Await.until("the local video is listed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				item[0] = findText(frameActivity.getWindow().getDecorView(), "trip");
				return item[0] != null;
			}
		});
		assertNotNull(findText(frameActivity.getWindow().getDecorView(), "2016年03月"));
		assertEquals(null, findText(frameActivity.getWindow().getDecorView(), "skipped"));
		// the grid cell holding the item takes the tap
		((View) item[0].getParent().getParent()).performClick();

		ShadowActivity.IntentForResult started = shadowOf(frameActivity).getNextStartedActivityForResult();
		assertEquals(VideoUploadActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(PaiKeActivity.REQUEST_CODE_UPLOAD, started.requestCode);
		LocalVideo picked = started.intent.getParcelableExtra("LOCAL_VIDEO_INFO");
		assertEquals(video.getPath(), picked.getFilePath());

		final List<JSONObject> broadcasts = new ArrayList<JSONObject>();
		LocalBroadcastManager.getInstance(frameActivity).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					broadcasts.add(new JSONObject(intent.getStringExtra("data")));
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}
		}, new IntentFilter("UPLOAD_TASK_UI_BROADCAST"));

		final VideoUploadActivity upload = Robolectric.buildActivity(VideoUploadActivity.class, started.intent).setup().get();
		EditText title = (EditText) upload.findViewById(R.id.title);
		assertEquals("trip", title.getText().toString());
		title.setText("春天的旅行");
		upload.findViewById(R.id.privacy_friend).performClick();
		upload.findViewById(R.id.submit).performClick();

		// not logged in yet: the app asks for a login, then the upload starts
		Await.until("the upload screen is done", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return upload.isFinishing();
			}
		});
		assertEquals(PaiKeActivity.REQUEST_CODE_UPLOAD, shadowOf(upload).getResultCode());
		assertTrue(shadowOf(upload).getResultIntent().getBooleanExtra("result", false));

		final String uid = TestServer.get().getUid(login.phone);
		Await.until("the upload is committed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !TestServer.get().getVideosOf(uid).isEmpty() && !broadcasts.isEmpty()
						&& broadcasts.get(broadcasts.size() - 1).optInt("statusCode") == 20004;
			}
		});
		String vid = TestServer.get().getVideosOf(uid).get(0);
		assertEquals("春天的旅行", TestServer.get().getVideo(vid).get("title"));
		assertEquals("friend", TestServer.get().getVideo(vid).get("publicType"));
		assertArrayEquals(Files.readAllBytes(video.toPath()),
				Files.readAllBytes(TestServer.get().getUploadedFile(vid).toPath()));
		JSONObject done = broadcasts.get(broadcasts.size() - 1);
		assertEquals(100, done.getInt("progress"));
		assertEquals(vid, done.getString("vid"));

		// the user's uploads, as My space asks for them
		final PublishedVideosEntity[] mine = new PublishedVideosEntity[1];
		YKWebStore.get().FetchPublisedVideos(1, 20, new ApiWebQueryHandler<PublishedVideosEntity>() {
			@Override
			public void onWebQueryOk(PublishedVideosEntity data, boolean hasMore) {
				mine[0] = data;
			}

			@Override
			public void onWebQueryError(String errorMessage) {
				throw new AssertionError(errorMessage);
			}
		});
		Await.until("my uploads arrive", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return mine[0] != null;
			}
		});
		UploadVideoObject listed = mine[0].getVideos().get(0);
		assertEquals(vid, listed.getId());
		assertEquals("春天的旅行", listed.getTitle());

		// the upload screen's result closes the local video list
		assertTrue(frameActivity.mFrame.hasPage());
		shadowOf(frameActivity).receiveResult(started.intent, shadowOf(upload).getResultCode(),
				shadowOf(upload).getResultIntent());
		Await.until("the local video list closes", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !frameActivity.mFrame.hasPage();
			}
		});
	}

	static File videoFile(String name, int size) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		File file = new File(dir, name);
		byte[] bytes = new byte[size];
		new Random(size).nextBytes(bytes);
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		return file;
	}

	static View findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
