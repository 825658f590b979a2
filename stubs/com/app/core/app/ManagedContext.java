// Stand-in for the missing app framework com.app.* (written from its callers in this project).
package com.app.core.app;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;

/**
 * The context of one controller. It wraps the context the controller was built with, so views made
 * on it (also inflated ones) reach the controller's features through ManagedContext.of.
 */
public class ManagedContext extends ContextWrapper implements ManagedContextBase {

	private final ManagedContextBase mParent;
	private final Controller mOwner;
	private LayoutInflater mInflater;

	ManagedContext(ManagedContextBase parent, Controller owner) {
		super((Context) parent);
		mParent = parent;
		mOwner = owner;
	}

	/**
	 * The managed context the given context belongs to, unwrapping wrappers such as a dialog's
	 * theme wrapper; null if there is none.
	 */
	public static ManagedContextBase of(Context context) {
		while (context != null) {
			if (context instanceof ManagedContextBase) {
				return (ManagedContextBase) context;
			}
			if (!(context instanceof ContextWrapper)) {
				break;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	@Override
	public <T extends Feature> T queryFeature(Class<T> featureClass) {
		if (featureClass.isInstance(mOwner)) {
			return featureClass.cast(mOwner);
		}
		return mParent == null ? null : mParent.queryFeature(featureClass);
	}

	@Override
	public Object getSystemService(String name) {
		if (LAYOUT_INFLATER_SERVICE.equals(name)) {
			if (mInflater == null) {
				mInflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
			}
			return mInflater;
		}
		return super.getSystemService(name);
	}
}
