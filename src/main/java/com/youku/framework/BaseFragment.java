/*
 * Base fragment that inflates a layout chosen by the subclass, keeps its host activity, registers
 * with the default EventBus for its lifetime, and reports visibility changes. onCreate remembers
 * whether registering worked, so onDestroy unregisters only what was registered. Both
 * setUserVisibleHint and onHiddenChanged feed the single onVisibilityChanged hook.
 */
package com.youku.framework;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

/**
 * 碎片基类：onCreateView 填充 getLayoutId() 给的布局，然后调用 initView()；宿主 Activity 在
 * hostActivity 里。子类声明了 onEvent 方法时，在 onCreate 到 onDestroy 之间收 EventBus 的事件。
 * 显示或隐藏（setUserVisibleHint、onHiddenChanged）时调用 onVisibilityChanged。
 */
public abstract class BaseFragment extends Fragment implements ViewInitializer {

	protected Activity hostActivity;
	private View mContentView;
	private boolean mEventRegistered = false;

	/** 布局资源 id；为 0 时子类自己在 onCreateView 里建视图 */
	protected int getLayoutId() {
		return 0;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		hostActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			EventBus.getDefault().register(this);
			// Set only after register succeeds, because unregister in onDestroy is guarded by this
			// flag.
			mEventRegistered = true;
		} catch (EventBusException e) {
			// 没有 onEvent 方法的碎片不收事件
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int layoutId = getLayoutId();
		if (layoutId == 0) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mContentView = inflater.inflate(layoutId, container, false);
		// initView runs after mContentView is set, so it can find children through getContentView.
		initView();
		return mContentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mEventRegistered) {
			EventBus.getDefault().unregister(this);
			mEventRegistered = false;
		}
	}

	/** getLayoutId() 填充出的视图 */
	public View getContentView() {
		return mContentView;
	}

	/** 碎片的根视图（onCreateView 返回的） */
	public View getRootView() {
		return getView();
	}

	public Activity getHostActivity() {
		return hostActivity != null ? hostActivity : getActivity();
	}

	/** 碎片的参数；没有时先设置一个空的，因此返回值不为 null */
	protected Bundle initArguments() {
		Bundle arguments = getArguments();
		if (arguments == null) {
			arguments = new Bundle();
			setArguments(arguments);
		}
		return arguments;
	}

	public boolean isFragmentVisible() {
		return isVisible();
	}

	public boolean isFragmentHidden() {
		return isHidden();
	}

	public boolean isFragmentRemoving() {
		return isRemoving();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		boolean changed = isVisibleToUser != getUserVisibleHint();
		super.setUserVisibleHint(isVisibleToUser);
		// Only a real change is reported, and only once the view exists, since the hint can be set
		// before onCreateView.
		if (changed && getView() != null) {
			onVisibilityChanged(isVisibleToUser);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hidden true means not visible, so subclasses get the same meaning from both sources.
		onVisibilityChanged(!hidden);
	}

	/** 碎片对用户显示（true）或不再显示（false）时调用；子类在这里刷新或暂停自己的内容 */
	public void onVisibilityChanged(boolean isVisibleToUser) {
	}
}
