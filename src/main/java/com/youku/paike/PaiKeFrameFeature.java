/*
 * Feature that pushes a controller as a page, then runs a callback.
 */
package com.youku.paike;

import com.app.core.app.Controller;
import com.app.core.app.Feature;

public interface PaiKeFrameFeature extends Feature {

	public boolean pushPageSmoothly(Controller ctr, Runnable afterPagePushed);

}
