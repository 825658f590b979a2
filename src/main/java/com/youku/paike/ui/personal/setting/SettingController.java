/*
 * Controller whose content is a SettingView built from the controller's own context.
 */
package com.youku.paike.ui.personal.setting;

import com.app.core.app.Controller;
import com.app.core.app.ManagedContextBase;

public class SettingController extends Controller {
	

	public SettingController(ManagedContextBase mumContext) {
		super(mumContext);
		SettingView setting = new SettingView(getContext());
		setContentView(setting);
	}

}
