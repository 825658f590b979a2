/*
 * Page controller that hosts a VideoBrowserView for one device. While it is attached to its stub,
 * it listens for DeviceManager state refreshes and reloads the view on each one, whichever device
 * is reported.
 */
package com.youku.paike.ui.device;

import com.app.core.app.Controller;
import com.app.core.app.ManagedContextBase;
import com.yk.heplus.core.DeviceManager;
import com.yk.heplus.device.Device;

/**
 * 视频子目录
 */
public class VideoBrowserController extends Controller implements
        DeviceManager.DeviceStateRefreshListener {

    private VideoBrowserView mBrowserView;

    public VideoBrowserController(ManagedContextBase mumContext, Device device) {
        super(mumContext);
        mBrowserView = new VideoBrowserView(getContext(), device);
        setContentView(mBrowserView);
    }

    @Override
    protected void onAttachToStub() {
        super.onAttachToStub();
        // This registration is undone in onDetachFromStub, so a detached page gets no refresh
        // callbacks.
        DeviceManager.get().addDeviceStateRefreshListener(this);
    }

    @Override
    protected void onDetachFromStub() {
        super.onDetachFromStub();
        DeviceManager.get().removeDeviceStateRefreshListener(this);
    }

    @Override
    public void onDeciveStateRefresh(Device device) {
        mBrowserView.refresh();
    }
}
