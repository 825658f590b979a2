package com.youku.paike;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Lets an ActivityGroup (the old version's TabMain and UC_Home_Activity) embed its tab screens.
 * Android's LocalActivityManager launches them through ActivityThread.startActivityNow, which
 * Robolectric's ActivityThread can't do; here each embedded screen is created, started and resumed
 * by Robolectric with the group as its parent, and its window is handed back as Android's does.
 * As there: the same id with an equal intent and no FLAG_ACTIVITY_CLEAR_TOP gives the running
 * screen back; otherwise the earlier one under that id is destroyed and a new one started.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	@RealObject
	private LocalActivityManager mReal;

	private final Map<String, ActivityController<? extends Activity>> mChildren = new HashMap<String, ActivityController<? extends Activity>>();

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> running = mChildren.get(id);
		if (running != null) {
			boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
			if (!clearTop && intent.filterEquals(running.getIntent())) {
				return running.get().getWindow();
			}
			running.pause().stop().destroy();
			mChildren.remove(id);
		}
		Activity parent = ReflectionHelpers.getField(mReal, "mParent");
		Class<? extends Activity> type;
		try {
			type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
		ActivityController<? extends Activity> child = Robolectric.buildActivity(type, intent);
		child.create();
		ReflectionHelpers.setField(child.get(), "mParent", parent);
		child.start().postCreate(null).resume();
		mChildren.put(id, child);
		return child.get().getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> child = mChildren.get(id);
		return child == null ? null : child.get();
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		for (ActivityController<? extends Activity> child : mChildren.values()) {
			child.pause().stop().destroy();
		}
		mChildren.clear();
	}
}
