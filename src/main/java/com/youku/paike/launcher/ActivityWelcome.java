/*
 * Splash screen that shows a cover image from the storage directory and then moves on after a
 * delay. On first show, onCreate copies a bundled asset into the WelcomeImage folder and seeds the
 * cover name and loading preferences. loadCoverImage then posts message 1 with the bitmap, or
 * message 2 without one, to WelcomeHandler. Both messages schedule a LoadingTask on the Timer; it
 * posts message 3 from the timer thread, and the handler then calls openNext on the UI thread.
 * Tapping the cover or the skip button can leave early, and onDestroy cancels the timer.
 */
package com.youku.paike.launcher;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.youku.framework.BaseActivity;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.main.ActivityTabMain;
import com.youku.paike.settings.JsonParser;
import com.youku.paike.settings.Preferences;
import com.youku.paike.users.UserSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityWelcome extends BaseActivity implements View.OnClickListener {

    /**
     * True from onCreate until onDestroy; once false, openNext does nothing, so a late message 3
     * does not start another screen.
     */
    public static boolean isShowing = false;

    RelativeLayout splashLayout;
    ProgressBar progressBar;
    Button skipButton;
    TimerTask loadingTask;
    /**
     * Both keys include the channel id, so each channel keeps its own first-run flags.
     */
    private final String firstShowBackgroundKey = "is_first_show_activity_background" + Youku.channelId;
    private final String notFirstStartupKey = "isNotFirstStartupYoukuPaike" + Youku.channelId;

    /**
     * A single timer serves the whole screen; once cancelled by a tap or by onDestroy, it cannot
     * schedule again.
     */
    Timer timer = new Timer();

    /**
     * Created with the activity on the UI thread, so its messages are handled there.
     */
    public Handler handler = new WelcomeHandler(this);
    
	/**
	 * Leaves obj unset when no object is given.
	 */
	private void sendStateMessage(int state, Object object) {
		Message message = new Message();
		message.what = state;
		if (object != null) {
			message.obj = object;
		}
		handler.sendMessage(message);
	}

    // A loaded cover with a configured target stays on screen longer
    static void scheduleLoadingTask(ActivityWelcome welcome, int state) {
        boolean coverLoaded = state == 1;
        welcome.loadingTask = new LoadingTask(welcome);
        // The delay is 3000 ms only when loading-info is non-empty and a cover was shown,
        // otherwise 500 ms. On first run loading-info is seeded, so a decoded cover stays for 3
        // seconds.
        long delay = !TextUtils.isEmpty(Preferences.getString("loading-info")) && coverLoaded ? 3000L : 500L;
        welcome.timer.schedule(welcome.loadingTask, delay);
    }

    private void loadCoverImage() {
        final String directory = "/WelcomeImage";
        boolean findBitmap = false;
        File welcomePicDirectory = new File(Youku.storageDir, directory);
        String[] picFilePathNameArry = welcomePicDirectory.list();
        Bitmap bmCover = null;
        // Only a file whose name equals the normalized cover name exactly is decoded; with no name
        // or an empty folder, the screen reports that there is no cover.
        String coverName = JsonParser.normalize(Preferences.getString("welcome_cover_name"));
        if (null != picFilePathNameArry && picFilePathNameArry.length > 0 && !TextUtils.isEmpty(coverName)) {
        	
            for (int i = 0; i < picFilePathNameArry.length; i++) {
				if (coverName.equals(picFilePathNameArry[i])) {
					try {
						bmCover = BitmapFactory.decodeFile(welcomePicDirectory
								+ File.separator + picFilePathNameArry[i]);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					// decodeFile returns null for an unreadable file, so the loop keeps looking.
					if (bmCover != null) {
						findBitmap = true;
						break;
					}
				}
			}
        }

        if (findBitmap) {
        	sendStateMessage(1, bmCover);
        } else {
        	sendStateMessage(2, null);
        }
    }

    static void showSkipButton(ActivityWelcome welcome) {
        // The skip button appears only when a cover was found.
        welcome.skipButton.setVisibility(View.VISIBLE);
        welcome.skipButton.setOnClickListener(welcome);
    }
    
    @Override
    public void initView() {
        setContentView(R.layout.activity_welcome);
        splashLayout = (RelativeLayout) findViewById(R.id.splash_cover_layout);
        progressBar = (ProgressBar) findViewById(R.id.welcome_progress);
        skipButton = (Button) findViewById(R.id.welcome_skip_button);
        splashLayout.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Youku.exitApp();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.splash_cover_layout:
                // The cover stops taking taps after the first one, so a second tap cannot run this
                // again.
                v.setClickable(false);
                String action = Preferences.getString("loading-action");
                String value = Preferences.getString("loading-info");
                // Only action "1" leaves from here; for any other action the tap does nothing
                // further.
                if (action.equals("1")) {
                    // The timer is cancelled so that message 3 does not open a second screen after
                    // this one.
                    loadingTask.cancel();
                    timer.cancel();
                    Intent handlePushIntent = new Intent(ActivityWelcome.this,
                            ActivityTabMain.class);
                    // The main screen receives a push type and the loading-info value as its push
                    // value.
                    handlePushIntent.putExtra(
                            "key_param_system_push_type",
                            4);
                    handlePushIntent.putExtra(
                            "key_param_system_push_value", value);

                    startActivity(handlePushIntent);
                    finish();
                }

                break;
            case R.id.welcome_skip_button:
                // Cancelling the timer stops the pending delay before this screen moves on by
                // hand.
                v.setClickable(false);
                timer.cancel();
                startActivity(new Intent(ActivityWelcome.this, !UserSession
                        .isLoggedIn() ? ActivityGuideLogin.class
                        : ActivityTabMain.class));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isShowing = true;
        // The flag is stored before the copy, so a failed copy is not retried on the next start.
        if (!Preferences.contains(firstShowBackgroundKey)) {
            Preferences.put(firstShowBackgroundKey, true);
            InputStream myInput = null;
            FileOutputStream myOutput = null;
            try {  
                String backgroudPath = Youku.storageDir + "/WelcomeImage";
                if (!new File(backgroudPath).isDirectory() || !new File(backgroudPath).exists()) {
                    new File(backgroudPath).mkdirs();
                }

                myInput = this.getAssets().open("startpage/bg");
                String outFileName = backgroudPath + "/" + "bg";
                myOutput = new FileOutputStream(new File(outFileName)); 
                // Copies in 1 KB chunks until read returns -1 at the end of the asset.
                byte[] buffer = new byte[1024];  
                int length;  
                while ((length = myInput.read(buffer)) != -1) {  
                    myOutput.write(buffer, 0, length);  
                }
                myInput.close();  
                myOutput.close();  
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the streams when copying threw before they were closed above.
                try {
                    if (myInput != null) {
                        myInput.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (myOutput != null) {
                        myOutput.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // These preferences are written on first show even if the copy failed.
            Preferences.put("welcome_cover_name", "startpage/bg");
            Preferences.put("loading-info", "20140720");
            Preferences.put("loading-action", "1");
        }
        // Decodes on the UI thread during onCreate; the posted message is handled after onCreate
        // returns.
        loadCoverImage();
        Preferences.put(notFirstStartupKey, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isShowing = false;
        // Stops any pending LoadingTask along with the timer.
        timer.cancel();
    }


    /** 停留时间到：未登录时打开登录引导，已登录时进入主界面 */
    final void openNext() {
        if (!isShowing) {
            return;
        }
        startActivity(new Intent(ActivityWelcome.this, !UserSession
                .isLoggedIn() ? ActivityGuideLogin.class
                : ActivityTabMain.class));
        finish();
    }

    /**
     * 消息 1：找到封面，显示它和跳过按钮；消息 2：没有封面。两者都开始计时。消息 3：计时结束。
     */
    static class WelcomeHandler extends Handler {
        private final ActivityWelcome mActivity;

        WelcomeHandler(ActivityWelcome activity) {
            mActivity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                // With a cover, the progress bar is replaced by the image and the skip button.
                mActivity.splashLayout.setBackgroundDrawable(new BitmapDrawable(mActivity.getResources(),
                        (Bitmap) msg.obj));
                mActivity.progressBar.setVisibility(View.GONE);
                showSkipButton(mActivity);
                scheduleLoadingTask(mActivity, 1);
                break;
            case 2:
                scheduleLoadingTask(mActivity, 2);
                break;
            case 3:
                mActivity.openNext();
                break;
            default:
                break;
            }
        }
    }

    /** 计时器线程上运行，把计时结束交给界面线程 */
    static class LoadingTask extends TimerTask {
        private final ActivityWelcome mActivity;

        LoadingTask(ActivityWelcome activity) {
            mActivity = activity;
        }

        @Override
        public void run() {
            // This runs on the Timer's thread, so it only posts message 3 and leaves the views to
            // the handler.
            mActivity.handler.sendEmptyMessage(3);
        }
    }
}
