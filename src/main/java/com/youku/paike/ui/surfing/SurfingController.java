/*
 * Builds the main tabbed screen from four sub-controllers whose content views become the pages of
 * a SurfingView, activating the first. Page changes reported by the view deactivate the old
 * controller and activate the new one, and a DeviceController being left is sent to the
 * background. A successful upload result selects page 3 after a delay. On back, when the device
 * page is inactive, the connected device is online and a DeviceLiveShowController is the top page,
 * a yes/no dialog offers to switch Wi-Fi away from the device.
 */
package com.youku.paike.ui.surfing;

import android.content.Intent;
import android.view.View;

import com.app.core.app.Controller;
import com.app.core.app.ManagedContextBase;
import com.app.ui.common.LinearPagesController;
import com.app.ui.common.PagesController;
import com.yk.heplus.core.DeviceCache;
import com.yk.heplus.core.DeviceManager;
import com.yk.heplus.core.MainThread;
import com.yk.heplus.device.Device;
import com.youku.androidlib.utils.NetWorkUtils;
import com.youku.paike.PaiKeActivity;
import com.youku.paike.PaiKeFrameFeature;
import com.youku.paike.R;
import com.youku.paike.ui.core.YesNoDialog;
import com.youku.paike.ui.device.DeviceController;
import com.youku.paike.ui.device.DeviceLiveShowController;
import com.youku.paike.ui.home.HomeController;
import com.youku.paike.ui.personal.PersonalController;
import com.youku.paike.ui.store.StoreHomeController;

import java.util.ArrayList;
import java.util.List;

public class SurfingController extends LinearPagesController implements
		PaiKeFrameFeature, SurfingView.SurfingPageChangedListener {

	private SurfingView mSurfingView;

	/**
	 * Indexes match the anchor arrays and the SurfingView page order, since page indexes from the
	 * view index this array directly; onBack takes index 2 as the device page.
	 */
	private Controller[] mControllers;

	public SurfingController(ManagedContextBase mumContext) {

		super(mumContext);

		mSurfingView = new SurfingView(getContext());
		setHomeView(mSurfingView);

		mControllers = new Controller[] { new HomeController(getContext()), new StoreHomeController(getContext()), new DeviceController(getContext()), new PersonalController(getContext()) };

		int[] anchorTexts = { R.string.surfing__anchor_view__home, R.string.surfing__anchor_view__store,  R.string.surfing__anchor_view__device, R.string.surfing__anchor_view__personal};
		int[] anchorIcons = { R.drawable.surfing__anchor_view__home, R.drawable.surfing__anchor_view__store, R.drawable.surfing__anchor_view__device, R.drawable.surfing__anchor_view__personal };
		View[] subViews = new View[mControllers.length];
		// Each controller is registered before its content view is taken, and views go in array
		// order, so anchor i shows controller i.
		for (int i = 0; i < mControllers.length; i++) {
			addSubController(mControllers[i]);
			subViews[i] = mControllers[i].getContentView();
		}

		// Activated directly rather than through onSurfingPageChanged, matching the view's
		// starting index of 0.
		activate(mControllers[0]);
		mSurfingView.addPageViews(subViews, anchorTexts, anchorIcons);
		mSurfingView.setSurfingPageChangedListener(this);
	}

	@Override
	public void onSurfingPageChanged(int oldIndex, int newIndex) {
		Controller old = mControllers[oldIndex];

		deactivate(old);
		activate(mControllers[newIndex]);

		// Backgrounding happens after the switch, once the old device page is deactivated.
		if (old instanceof DeviceController) {
			((DeviceController) old).gotoBackGround();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an upload result whose intent carries result=true switches pages; the switch to
		// index 3, the personal controller, runs 500 ms later on the main thread.
		if (requestCode == PaiKeActivity.REQUEST_CODE_UPLOAD) {
			if (data != null && data.getBooleanExtra("result", false)) {
				MainThread.runLater(new Runnable() {
					@Override
					public void run() {
						mSurfingView.setSelectPage(3);
					}
				}, 500);
			}
		}
	}

	@Override
	protected boolean onBack() {
		boolean result = false;

		Device device = DeviceManager.get().getConnectedDevice();

		// The dialog is posted 500 ms later, while super.onBack() runs at once in both branches,
		// so the back press is handled whatever the user picks.
		if(!mControllers[2].isActive() && device != null && device.isOnline(getContext())){
			PagesController.PageHolder holder = getTopPageHolder();
			if(holder != null && holder.getPage() instanceof DeviceLiveShowController){
				MainThread.runLater(new Runnable() {
					
					@Override
					public void run() {
						new YesNoDialog(getContext(), "","继续浏览需连接至互联网，是否断开与设备的连接", new YesNoDialog.OnFinishListener() {
							
							@Override
							public void onOk() {
								connectWifi();
							}
						}).show();
					}
				}, 500);
			}
						
			result = super.onBack();
			
		}else{
			result = super.onBack();
		}

		return result;
	}
	
	/**
	 * Gathers the SSID of every cached device and passes that list to
	 * NetWorkUtils.connectWifiExcept; the device connection state is rechecked when that attempt
	 * reports done and again after 4 seconds, whatever the outcome.
	 */
	private void connectWifi(){
		List<String> ssidList = new ArrayList<String>();
		List<DeviceCache> cachelist = DeviceManager.get().getDeviceCacheList();
		for(DeviceCache cache : cachelist){
			ssidList.add(cache.mSSID);
		}
		NetWorkUtils.connectWifiExcept(getContext(), ssidList, new NetWorkUtils.WifiConnectHandler() {
			
			@Override
			public void onWifiConnectDone(boolean successs, String reason) {
				DeviceManager.get().forceCheckConnDeviceState(null);
			}
		});
		
		MainThread.runLater(new Runnable() {
			
			@Override
			public void run() {
				DeviceManager.get().forceCheckConnDeviceState(null);
			}
		}, 4*1000);
	}
}
