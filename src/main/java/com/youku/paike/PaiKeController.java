/*
 * Root controller that stacks a splash page and, later, the surfing page inside one black
 * full-screen frame. On first activation it waits for layout, shows the splash, and waits until
 * the app is ready. It then puts the surfing view beneath the splash and switches home: it hides
 * the splash and activates the surfing controller. pendSwitch runs page switches one at a time,
 * holding the active one in mRunningSwitch and queuing the others in mPendingSwitchList. The
 * controller also reapplies the chosen system-bar state when focus or system UI visibility
 * changes, and needs a second back press to exit.
 */
package com.youku.paike;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.app.core.app.Controller;
import com.app.core.app.ManagedContextBase;
import com.app.ui.gesture.IdleRunnable;
import com.app.ui.sys.CurrentThread;
import com.app.ui.utils.UiUtils;
import com.youku.paike.ui.surfing.SurfingController;
import com.youku.paike.ui.welcome.SplashController;

import java.util.LinkedList;

public class PaiKeController extends Controller {

	// main controller
	private final SplashController mSplashController;
	/**
	 * Stays null until the app is ready after the splash is shown, and goHome does nothing before
	 * then.
	 */
	private Controller mSurfingController;

	// ui
	private final FrameLayout mMainFrameView;
	/**
	 * System-bar state is reapplied only while this is true.
	 */
	private boolean mHasFocus = false;

	// back key
	private boolean mExitOnBack = false;

	// status bar
	private boolean mShowSystemBar = true;

	// switch page
	private Runnable mRunningSwitch = null;
	/**
	 * First-in first-out queue of switches waiting for the running one, started one at a time as
	 * each finishes.
	 */
	private final LinkedList<Runnable> mPendingSwitchList = new LinkedList<>();

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public PaiKeController(ManagedContextBase context) {
		super(context);

		// ui
		mMainFrameView = new FrameLayout(getContext());
		mMainFrameView.setBackgroundColor(0xff000000);
		setContentView(mMainFrameView);

		// splash controller
		mSplashController = new SplashController(getContext());
		mMainFrameView.addView(mSplashController.getContentView(),
						new FrameLayout.LayoutParams(
										FrameLayout.LayoutParams.MATCH_PARENT,
										FrameLayout.LayoutParams.MATCH_PARENT));
		addSubController(mSplashController);

		UiUtils.doShowSystemBar(getActivity());
	}

	/**
	 * The caller's onFinish runs only after the splash is hidden and the surfing page is active.
	 * If the surfing page does not exist yet, the request is dropped and onFinish never runs.
	 */
	public void goHome(Runnable onFinish) {
		assert mSurfingController != null;
		if (mSurfingController != null) {
			switchToHome(onFinish);

		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onActive(boolean isFirstActive) {
		// splash

		if (isFirstActive) {
			monitorSystemUiVisibilityChange();
			// First activation only: after layout and while active, show the splash; when it is
			// shown and the app is ready, build the surfing page and queue the home switch.
			UiUtils.runAfterLayout(getContentView(), new Runnable() {
				@Override
				public void run() {
					PaiKeController.this.runOnActive(new Runnable() {
						@Override
						public void run() {
							PaiKeController.this.activate(mSplashController);
							mSplashController.show(new Runnable() {
								@Override
								public void run() {
									PaiKeApp.get().runWhenReady(
											new Runnable() {
												@Override
												public void run() {
													mSurfingController = new SurfingController(
															getContext());
													// Index 0 puts the surfing view under the splash, so
													// the splash stays on top until it is hidden.
													mMainFrameView
															.addView(
																	mSurfingController
																			.getContentView(),
																	0);
													addSubController(mSurfingController);
													// The switch waits for the splash to hide and
													// then activates mSurfingController.
													switchToHome(null);
												}
											});
								}
							});
						}
					});
				}
			});
		}
	}

	@SuppressLint("NewApi")
	private void monitorSystemUiVisibilityChange() {
		// The visibility listener exists only from API level 14, so older devices skip this
		// monitoring.
		if (android.os.Build.VERSION.SDK_INT >= 14) {
			getActivity().getWindow()
					.getDecorView()
					.setOnSystemUiVisibilityChangeListener(
							new View.OnSystemUiVisibilityChangeListener() {
								@SuppressLint("NewApi")
								@Override
								public void onSystemUiVisibilityChange(
										final int visibility) {
									// Acts only when the reported visibility differs from the
									// decor view's current flags, and reapplies the bar state when
									// the thread is idle.
									if (visibility != getActivity().getWindow()
											.getDecorView()
											.getSystemUiVisibility()) {

										CurrentThread.runOnIdle(new IdleRunnable() {
											@Override
											public boolean idleRun() {
												if (mHasFocus) {
													if (mShowSystemBar) {
														UiUtils.doShowSystemBar(getActivity());
													} else {
														UiUtils.doHideSystemBar(getActivity());
													}
												}
												return false;
											}
										});
									}
								}
							});
		}
	}

	@SuppressLint("NewApi")
	private void giveUpMonitoringSystemUiVisibilityChange() {
		if (android.os.Build.VERSION.SDK_INT >= 14) {
			getActivity().getWindow().getDecorView()
					.setOnSystemUiVisibilityChangeListener(null);
		}
	}

	@Override
	protected boolean onBack() {
		// The first press shows a toast, consumes the event and arms exit for 2000 ms. A second
		// press inside that window returns false, so default back handling continues. Example:
		// presses at 0 and 1500 ms exit; at 0 and 2500 ms the second press only re-arms.
		if (!mExitOnBack) {
			mExitOnBack = true;

			Toast.makeText(getContext(), R.string.general__app__exit,
					Toast.LENGTH_SHORT).show();

			runLater(new Runnable() {
				@Override
				public void run() {
					mExitOnBack = false;
				}
			}, 2000);

			return true;
		}

		return false;
	}

	@Override
	protected boolean onRequestDetach(Controller sub) {
		// For the splash, this removes both its view and its sub-controller; every other
		// sub-controller goes to the base handling.
		if (sub == mSplashController) {
			mMainFrameView.removeView(mSplashController.getContentView());
			removeSubController(mSplashController);
			return true;
		}
		return super.onRequestDetach(sub);
	}

	@Override
	protected void onDetachFromStub() {
		// Clears the listener so the decor view stops calling back into this controller.
		giveUpMonitoringSystemUiVisibilityChange();
	}

	@Override
	protected void onWindowFocusChanged(boolean hasFocus) {
		mHasFocus = hasFocus;
		if (mHasFocus) {
			if (mShowSystemBar) {
				UiUtils.doShowSystemBar(getActivity());
			} else {
				UiUtils.doHideSystemBar(getActivity());
			}
		}
	}

	private void hideSplashScreen(Runnable runnable) {
		mSplashController.hide();
		// The runnable runs once the splash has finished hiding.
		mSplashController.runWhenHidden(runnable);
	}

	private final void switchToHome(Runnable onFinish) {
		// The doSwitch argument is the queue's completion callback, which runs the caller's
		// onFinish. The surfing controller is therefore active before the caller's onFinish runs.
		Switcher switcher = new Switcher() {
			@Override
			public void doSwitch(final Runnable onFinish) {
				hideSplashScreen(new Runnable() {
					@Override
					public void run() {
						activate(mSurfingController);
						if (onFinish != null) {
							onFinish.run();
						}
					}
				});
			}
		};
		pendSwitch(switcher, onFinish);
	}

	private final void pendSwitch(final Switcher switcher,
			final Runnable onFinish) {
		assert switcher != null;

		final Runnable aSwitch = new Runnable() {
			@Override
			public void run() {
				assert mRunningSwitch == null;
				// Set again here because a switch taken from the pending list is started without
				// the assignment below.
				mRunningSwitch = this;
				final Runnable current = this;
				switcher.doSwitch(new Runnable() {
					@Override
					public void run() {
						assert mRunningSwitch == current;

						// Cleared before onFinish, so a switch requested inside onFinish starts at
						// once instead of queuing.
						mRunningSwitch = null;
						if (onFinish != null) {
							onFinish.run();
						}

						// Checked again because onFinish may have started a new switch; the queue
						// is drained only when no switch is running. Example: B is requested while
						// A runs, so B queues; when A completes, B is removed and run.
						if (mRunningSwitch == null
								&& mPendingSwitchList.size() > 0) {
							Runnable nextSwitch = mPendingSwitchList
									.getFirst();
							mPendingSwitchList.removeFirst();
							nextSwitch.run();
						}
					}
				});
			}
		};

		// If doSwitch completes synchronously, the queued switches run one inside another on this
		// call stack.
		if (mRunningSwitch == null) {
			mRunningSwitch = aSwitch;
			mRunningSwitch.run();
		} else {
			mPendingSwitchList.add(aSwitch);
		}
	}

	/**
	 * An implementation must call the given runnable when its switch is done; otherwise
	 * mRunningSwitch stays set and every later switch stays queued.
	 */
	private interface Switcher {
		public void doSwitch(Runnable onFinish);
	}

}
