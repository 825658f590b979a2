/*
 * Acts as a pass-through activity that reads its launching intent and then finishes in every
 * branch. It first cancels the upload notification for taskID once that task is gone from the
 * upload queue or has status 4. With no user name set, it shows the welcome screen only for the
 * two listed flag values. Otherwise it starts the activity named by targetActivity and copies the
 * remaining extras over.
 */
package com.youku.paike;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.youku.paike.po.UploadInfo;

import java.util.Set;

public class Jumper extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 首先解析出来要跳转到的哪个Activity
		Bundle paras = getIntent().getExtras();
		F.out("Jumper::"
				+ getIntent().getStringExtra("taskID")
				+ ">>"
				+ UploadProcessor.getQUEUE().get(
						getIntent().getStringExtra("taskID")));

		// Cancel the upload notification once its task is gone or in status 4
		if (getIntent().getStringExtra("taskID") != null
				&& (UploadProcessor.getQUEUE().get(
						getIntent().getStringExtra("taskID")) == null
				|| ((UploadInfo) UploadProcessor.getQUEUE()
						.get(getIntent().getStringExtra("taskID"))).getStatus() == 4)) {
			F.out("Jumper::cancel");
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
					.cancel(Integer.parseInt(getIntent().getStringExtra(
							"taskID")));
		}

		if (Youku.userName == null) { // 判断是否退出登录
			if (getIntent().getFlags() == 1048576
					|| getIntent().getFlags() == 269484032) { // launched from history
				Intent intent = new Intent(getApplicationContext(),
						ActivityWelcome.class);
				startActivity(intent);
			}

			finish();
		} else {
			// The logged-in branch needs extras that contain a fully qualified class name; if no
			// class matches, nothing is started but the activity still finishes.
			String targetActivity = paras.getString("targetActivity");
			try {
				Class<?> target = Class.forName(targetActivity);

				boolean jumpToProfile = paras.getBoolean("JumpToProfile", false);// 判断是否从我的页面跳转过来
				if (jumpToProfile) {
					TabMain.setJumpToTab(3);
				}
				// 跳转到下一个Activity
				Intent gointent = new Intent(getApplicationContext(), target);
				Set<String> keySet = paras.keySet();
				// Keys starting with is are copied as booleans and all other keys as strings, so
				// an extra of any other type arrives at the target as null.
				for (String key : keySet) { // 把需要传递的参数塞进去
					if (!key.equals("JumpToProfile")
							&& !key.equals("targetActivity"))
						if (key.startsWith("is")) {
							gointent.putExtra(key, paras.getBoolean(key));
						} else {
							gointent.putExtra(key, paras.getString(key));
						}
				}
				startActivity(gointent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			finish();
		}
	}
}
