/*
 * Controller whose content is an AboutView built from the controller's own context.
 */
package com.youku.paike.ui.personal.setting;

import com.app.core.app.Controller;
import com.app.core.app.ManagedContextBase;

public class AboutController extends Controller{

	public AboutController(ManagedContextBase mumContext) {
		super(mumContext);
		AboutView aboutView = new AboutView(getContext());
		setContentView(aboutView);
	}

}
