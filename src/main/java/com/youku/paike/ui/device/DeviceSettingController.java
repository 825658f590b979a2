/*
 * Page controller whose content is a DeviceSettingView for the given device, so the settings can
 * be pushed as a page.
 */
package com.youku.paike.ui.device;

import com.app.core.app.Controller;
import com.app.core.app.ManagedContextBase;
import com.yk.heplus.device.Device;

public class DeviceSettingController extends Controller{
	
	private DeviceSettingView mSettingView;

	public DeviceSettingController(ManagedContextBase mumContext, Device device) {
		super(mumContext);
		
		mSettingView = new DeviceSettingView(getContext(), device);
		setContentView(mSettingView);
	}

	
}
