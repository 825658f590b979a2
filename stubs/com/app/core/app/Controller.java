// Stand-in for the missing app framework com.app.* (written from its callers in this project).
package com.app.core.app;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A piece of screen: a plain object owning a content view, placed in a tree of controllers. A
 * controller is attached while its tree hangs on an activity, and active while it is attached,
 * activated by its parent and its parent is active (the root: while its activity is resumed).
 * The hooks are no-ops here; the framework's work is done in the perform* methods.
 */
public class Controller {

	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	private final ManagedContext mContext;
	private View mContentView;
	Controller mParent;
	private final List<Controller> mSubs = new ArrayList<Controller>();
	// Activated subs, the most recently activated last.
	private final List<Controller> mActivated = new ArrayList<Controller>();
	private final LinkedList<Runnable> mOnActiveList = new LinkedList<Runnable>();
	boolean mActivatedByParent = false;
	private boolean mAttached = false;
	private boolean mActive = false;
	private boolean mEverActive = false;

	public Controller(ManagedContextBase context) {
		mContext = new ManagedContext(context, this);
	}

	public ManagedContext getContext() {
		return mContext;
	}

	public Activity getActivity() {
		Context context = mContext;
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	public Resources getResources() {
		return mContext.getResources();
	}

	public void setContentView(View view) {
		mContentView = view;
	}

	public void setContentView(int layoutResId) {
		setContentView(LayoutInflater.from(mContext).inflate(layoutResId, null));
	}

	public View getContentView() {
		return mContentView;
	}

	public View findViewById(int id) {
		return mContentView == null ? null : mContentView.findViewById(id);
	}

	// ---- the controller tree ----

	public void addSubController(Controller sub) {
		if (sub == null || sub.mParent == this) {
			return;
		}
		sub.mParent = this;
		mSubs.add(sub);
		if (mAttached) {
			sub.performAttach();
		}
	}

	public void removeSubController(Controller sub) {
		if (sub == null || !mSubs.remove(sub)) {
			return;
		}
		mActivated.remove(sub);
		sub.mActivatedByParent = false;
		sub.performDeactive();
		sub.performDetach();
		sub.mParent = null;
	}

	public void activate(Controller sub) {
		if (sub == null || sub.mParent != this) {
			return;
		}
		sub.mActivatedByParent = true;
		mActivated.remove(sub);
		mActivated.add(sub);
		if (mActive) {
			sub.performActive();
		}
	}

	public void deactivate(Controller sub) {
		if (sub == null || sub.mParent != this) {
			return;
		}
		sub.mActivatedByParent = false;
		mActivated.remove(sub);
		sub.performDeactive();
	}

	public boolean isActive() {
		return mActive;
	}

	public void runOnActive(Runnable runnable) {
		if (mActive) {
			runnable.run();
		} else {
			mOnActiveList.add(runnable);
		}
	}

	public void runLater(Runnable runnable, long delayMs) {
		sMainHandler.postDelayed(runnable, delayMs);
	}

	public boolean requestDetach() {
		return mParent != null && mParent.onRequestDetach(this);
	}

	/**
	 * Leaves this controller: its parent closes it as it would on a detach request (a pages
	 * controller pops the page). The controller's own onBack is not asked.
	 */
	public boolean requestBack() {
		return mParent != null && mParent.onRequestDetach(this);
	}

	// ---- hooks ----

	protected void onActive(boolean isFirstActive) {
	}

	protected void onDeactive() {
	}

	protected boolean onBack() {
		return false;
	}

	protected boolean onRequestDetach(Controller sub) {
		return false;
	}

	protected void onAttachToStub() {
	}

	protected void onDetachFromStub() {
	}

	protected void onWindowFocusChanged(boolean hasFocus) {
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	// ---- dispatch ----

	final void performAttach() {
		if (mAttached) {
			return;
		}
		mAttached = true;
		onAttachToStub();
		for (Controller sub : new ArrayList<Controller>(mSubs)) {
			if (sub.mParent == this) {
				sub.performAttach();
			}
		}
	}

	final void performDetach() {
		if (!mAttached) {
			return;
		}
		performDeactive();
		List<Controller> subs = new ArrayList<Controller>(mSubs);
		for (int i = subs.size() - 1; i >= 0; --i) {
			subs.get(i).performDetach();
		}
		mAttached = false;
		onDetachFromStub();
	}

	final void performActive() {
		if (mActive || !mAttached || !mActivatedByParent) {
			return;
		}
		if (mParent != null && !mParent.mActive) {
			return;
		}
		mActive = true;
		final boolean first = !mEverActive;
		mEverActive = true;
		onActive(first);
		for (Controller sub : new ArrayList<Controller>(mActivated)) {
			if (!mActive) {
				return;
			}
			sub.performActive();
		}
		while (mActive && !mOnActiveList.isEmpty()) {
			mOnActiveList.removeFirst().run();
		}
	}

	final void performDeactive() {
		if (!mActive) {
			return;
		}
		List<Controller> subs = new ArrayList<Controller>(mActivated);
		for (int i = subs.size() - 1; i >= 0; --i) {
			subs.get(i).performDeactive();
		}
		mActive = false;
		onDeactive();
	}

	/**
	 * Back goes to the active subs first, the most recently activated first, then to onBack.
	 */
	final boolean performBack() {
		if (!mActive) {
			return false;
		}
		List<Controller> subs = new ArrayList<Controller>(mActivated);
		for (int i = subs.size() - 1; i >= 0; --i) {
			Controller sub = subs.get(i);
			if (sub.mActive && sub.performBack()) {
				return true;
			}
		}
		return onBack();
	}

	final void performActivityResult(int requestCode, int resultCode, Intent data) {
		if (!mAttached) {
			return;
		}
		onActivityResult(requestCode, resultCode, data);
		for (Controller sub : new ArrayList<Controller>(mSubs)) {
			sub.performActivityResult(requestCode, resultCode, data);
		}
	}

	final void performWindowFocusChanged(boolean hasFocus) {
		if (!mAttached) {
			return;
		}
		onWindowFocusChanged(hasFocus);
		for (Controller sub : new ArrayList<Controller>(mSubs)) {
			sub.performWindowFocusChanged(hasFocus);
		}
	}
}
