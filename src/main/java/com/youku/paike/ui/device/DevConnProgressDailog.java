/*
 * Shows a progress dialog while DeviceManager scans for a device. The scan result goes to an
 * optional caller listener, and then the dialog dismisses itself. The two-argument constructor
 * starts the scan at once. The one-argument constructor only builds the dialog, so
 * autoConnectDevice must be called separately.
 */
package com.youku.paike.ui.device;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import com.yk.heplus.core.Debugger;
import com.yk.heplus.core.DeviceManager;
import com.yk.heplus.device.Device;
import com.youku.paike.R;

public class DevConnProgressDailog extends Dialog {

    public DevConnProgressDailog(Context context) {
	super(context, R.style.general__share__full_screen_dialog);
	initView();
    }
    public DevConnProgressDailog(Context context, final DeviceManager.ScanDeviceListener listener) {
	super(context, R.style.general__share__full_screen_dialog);
	initView();
	autoConnectDevice(listener);
    }

    /**
     * Both outcomes are passed on first and the dialog is dismissed after, so the listener runs
     * while the dialog is still showing. With a null listener the dialog just closes.
     */
    public void autoConnectDevice(final DeviceManager.ScanDeviceListener listener) {
	DeviceManager.get().scanDevice(
		getContext(), new DeviceManager.ScanDeviceListener() {
		    @Override
		    public void onScanDeviceError(String reson) {
			Debugger.print("DevConnProgressDailog: onScanDeviceError");
			if (listener != null) {
			    listener.onScanDeviceError(reson);
			}
			dismiss();
		    }
		    @Override
		    public void onScanDeviceOk(Device device) {
			if (listener != null) {
			    listener.onScanDeviceOk(device);
			}
			dismiss();
		    }
		}
	);
    }

    private void initView() {
	// Not cancelable, so the back key cannot close it; the scan callbacks in autoConnectDevice are
	// what dismiss it.
	setCancelable(false);
	setContentView(R.layout.device__conn_progress_dialog_view);
	getWindow().setWindowAnimations(R.style.general__dialog_down_inout_animation);
	getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

}
