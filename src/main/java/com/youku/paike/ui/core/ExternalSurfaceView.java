package com.youku.paike.ui.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * A surface that a player outside the view hierarchy renders into through its holder.
 */
public class ExternalSurfaceView extends SurfaceView {
	public ExternalSurfaceView(Context context) {
		super(context);
	}

	public ExternalSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
