// Stand-in for the missing app framework com.app.* (written from its callers in this project).
package com.app.ui.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.core.app.Controller;
import com.app.core.app.ManagedContextBase;

import java.util.LinkedList;

/**
 * A controller that shows a home view and stacks pages (sub-controllers) over it. The top page is
 * the active one; back, requestBack and requestDetach from a page pop it and reactivate the page
 * below.
 */
public abstract class PagesController extends Controller {

	public static class PageHolder {
		private final Controller mPage;

		private PageHolder(Controller page) {
			mPage = page;
		}

		public Controller getPage() {
			return mPage;
		}
	}

	private final FrameLayout mFrameView;
	private View mHomeView;
	private final LinkedList<PageHolder> mPages = new LinkedList<PageHolder>();

	protected PagesController(ManagedContextBase context) {
		super(context);
		mFrameView = new FrameLayout(getContext());
		setContentView(mFrameView);
	}

	public void setHomeView(View view) {
		if (mHomeView != null) {
			mFrameView.removeView(mHomeView);
		}
		mHomeView = view;
		mFrameView.addView(view, 0, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	protected PageHolder getTopPageHolder() {
		return mPages.isEmpty() ? null : mPages.getLast();
	}

	public boolean pushPageSmoothly(Controller page, final Runnable afterPagePushed) {
		if (page == null || page.getContentView() == null) {
			return false;
		}
		final View belowView = getTopView();
		PageHolder below = getTopPageHolder();
		mPages.add(new PageHolder(page));
		addSubController(page);
		mFrameView.addView(page.getContentView(), new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (below != null) {
			deactivate(below.getPage());
		}
		activate(page);
		animatePage(page.getContentView(), true, new Runnable() {
			@Override
			public void run() {
				// The covered view takes no more touches while the page is over it.
				if (belowView != null && getTopView() != belowView) {
					belowView.setVisibility(View.INVISIBLE);
				}
				if (afterPagePushed != null) {
					afterPagePushed.run();
				}
			}
		});
		return true;
	}

	@Override
	protected boolean onBack() {
		if (mPages.isEmpty()) {
			return false;
		}
		popPage(mPages.getLast());
		return true;
	}

	@Override
	protected boolean onRequestDetach(Controller sub) {
		for (PageHolder each : mPages) {
			if (each.getPage() == sub) {
				popPage(each);
				return true;
			}
		}
		return super.onRequestDetach(sub);
	}

	/**
	 * Slides a page view in over the view below, or out of sight, then runs onEnd.
	 */
	protected abstract void animatePage(View pageView, boolean in, Runnable onEnd);

	private View getTopView() {
		return mPages.isEmpty() ? mHomeView : mPages.getLast().getPage().getContentView();
	}

	private void popPage(PageHolder holder) {
		final boolean wasTop = holder == mPages.getLast();
		mPages.remove(holder);
		final View pageView = holder.getPage().getContentView();
		removeSubController(holder.getPage());
		if (!wasTop) {
			mFrameView.removeView(pageView);
			return;
		}
		View belowView = getTopView();
		if (belowView != null) {
			belowView.setVisibility(View.VISIBLE);
		}
		PageHolder below = getTopPageHolder();
		if (below != null) {
			activate(below.getPage());
		}
		animatePage(pageView, false, new Runnable() {
			@Override
			public void run() {
				mFrameView.removeView(pageView);
			}
		});
	}
}
