/*
 * Controller whose content is a new UploadView built from the controller's own context.
 */
package com.youku.paike.ui.personal.setting;

import com.app.core.app.Controller;
import com.app.core.app.ManagedContextBase;

public class UploadController extends Controller {

	public UploadController(ManagedContextBase mumContext) {
		super(mumContext);
		setContentView(new UploadView(getContext()));
	}
}
