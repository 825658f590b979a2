package com.youku.paike;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.app.core.app.ManagedActivity;
import com.app.core.app.ManagedContextBase;
import com.app.ui.common.LinearPagesController;

/**
 * The page frame the shoot button's dialog opens on, for tests that can't start PaiKeActivity's
 * tabs: like SurfingController, a LinearPagesController that offers PaiKeFrameFeature to the pages
 * pushed on it. Its context is the one SurfingView gives CameraSelectorDialog.
 */
public class TestFrameActivity extends ManagedActivity {
	private Frame mFrame;

	public static class Frame extends LinearPagesController implements PaiKeFrameFeature {
		Frame(ManagedContextBase context) {
			super(context);
			setHomeView(new FrameLayout(getContext()));
		}

		public boolean hasPage() {
			return getTopPageHolder() != null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFrame = new Frame(this);
		setContentController(mFrame);
	}

	public Frame getFrame() {
		return mFrame;
	}
}
