package com.youku.paike.videoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.upload.ui.ActivityUploadThumbnail;
import com.youku.paike.upload.ui.ActivityUploadTopic;
import com.youku.paike.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * 拍摄、剪辑和上传的各个界面（另一版本的 camera/、videoedit/、upload/ui/）：各自从带着它读取的参数的
 * Intent 启动，检查它自己放到界面上的一样东西。请求只发往本机一个没有服务的端口（没有应答）。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Youku.class)
public class EditScreensTest {
	static {
		if (System.getProperty("api.url") == null) {
			System.setProperty("api.url", "http://127.0.0.1:9/");
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), screen);
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private File video() throws Exception {
		return folder.newFile("clip.mp4");
	}

	@Test
	public void topicListHasTheNoTopicFooter() {
		Intent intent = new Intent();
		intent.putExtra("topic_id", "t1");
		intent.putExtra("topic_name", "周末");
		ActivityUploadTopic topic = start(ActivityUploadTopic.class, intent);
		ListView list = ((PullToRefreshListView) topic.findViewById(R.id.topic_pull_to_refresh_list)).getRefreshableView();
		assertEquals(1, list.getFooterViewsCount());
	}

	@Test
	public void thumbnailFillsItsTimelineWithFrames() throws Exception {
		Intent intent = new Intent();
		intent.putExtra("src_video_path", video().getPath());
		intent.putExtra("start_point", 0);
		intent.putExtra("end_point", 8000);
		ActivityUploadThumbnail thumbnail = start(ActivityUploadThumbnail.class, intent);
		android.widget.LinearLayout strip = (android.widget.LinearLayout) thumbnail.findViewById(R.id.upload_thumb_strip);
		assertEquals(8, strip.getChildCount());
	}
}
