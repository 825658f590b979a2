/*
 * Shows a full-screen dialog that offers four capture sources (the 8s camera, the standard camera,
 * local videos and an external device) plus a close button. The two camera choices start
 * activities from the app's top activity with the upload request code. The local-video and device
 * choices push controller pages onto the PaiKeFrameFeature found through the dialog's managed
 * context. The device choice reuses the current connection when its SSID matches the last cached
 * device; otherwise it joins that cached Wi-Fi network and scans for the device before opening the
 * live-show page.
 */
package com.youku.paike.ui.camera;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.app.core.app.ManagedContext;
import com.app.core.app.ManagedContextBase;
import com.yk.heplus.core.DeviceCache;
import com.yk.heplus.core.DeviceManager;
import com.yk.heplus.core.MainThread;
import com.yk.heplus.device.Device;
import com.youku.androidlib.utils.NetWorkUtils;
import com.youku.paike.PaiKeActivity;
import com.youku.paike.PaiKeApp;
import com.youku.paike.PaiKeFrameFeature;
import com.youku.paike.R;
import com.youku.paike.ui.device.DevConnProgressDailog;
import com.youku.paike.ui.device.DeviceConnectDialog;
import com.youku.paike.ui.device.DeviceLiveShowController;
import com.youku.paike.ui.local.LocalVideoController;

/**
 * 拍摄设备选择对话框
 *
 */
public class CameraSelectorDialog extends Dialog {

    /**
     * All five click listeners are attached here, after setContentView, because findViewById needs
     * the inflated layout.
     */
    public CameraSelectorDialog(Context context) {
        super(context, R.style.general__share__full_screen_dialog);
        setContentView(R.layout.camera__camera_selector_view);
        getWindow().setWindowAnimations(R.style.general__dialog_down_inout_animation);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); //设置窗口大小充满全屏
        
        findViewById(R.id.camera__camera_selector_view__8s).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the selector is no longer showing when the user comes
                // back from the camera screen.
                dismiss();
                Intent in = new Intent(PaiKeApp.get().getTopActivity(), PkCamera8sActivity.class);
                // The activity is started from the top activity rather than the dialog, so the
                // REQUEST_CODE_UPLOAD result arrives in that activity's onActivityResult;
                // PkCamera8sActivity passes the upload result through to it.
                PaiKeApp.get().getTopActivity().startActivityForResult(in, PaiKeActivity.REQUEST_CODE_UPLOAD);
            }
        });
        
        findViewById(R.id.camera__camera_selector_view__standard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent in = new Intent(PaiKeApp.get().getTopActivity(), PkCameraActivity.class);
                // This works the same way as the 8s button, with PkCameraActivity forwarding the
                // result.
                PaiKeApp.get().getTopActivity().startActivityForResult(in, PaiKeActivity.REQUEST_CODE_UPLOAD);
            }
        });
        
        findViewById(R.id.camera__camera_selector_view__localvideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                
                // The cast lets queryFeature be called; a context whose ManagedContext is not a
                // ManagedContextBase throws ClassCastException here.
                ManagedContextBase mctx = (ManagedContextBase) ManagedContext.of(getContext());
                LocalVideoController linkCotroller = new LocalVideoController(mctx);
                PaiKeFrameFeature mainFrame = mctx.queryFeature(PaiKeFrameFeature.class);
                mainFrame.pushPageSmoothly(linkCotroller, null);
            }
        });
        
        findViewById(R.id.camera__camera_selector_view__device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no cached last device, the user is sent to the connect dialog; otherwise
                // the cache's SSID drives either reuse or reconnection.
                DeviceCache deviceCache = DeviceManager.get().getLastConnectDeviceCache();
                
                if (deviceCache == null) {
                    // 尚未有连接过的设备
                    dismiss();
                    DeviceConnectDialog deviceConnectDialog = new DeviceConnectDialog(getContext());
                    deviceConnectDialog.show();
                } else {
                    // 已经链接过的设备
                    Device device = DeviceManager.get().getConnectedDevice();
                    // SSIDs are compared case-insensitively, so "ABC" and "abc" count as the same
                    // device and no reconnect happens.
                    if (device != null && device.getAuthInfo().getDevSSID().equalsIgnoreCase(deviceCache.mSSID)) {
                        // 2个设备相同，直接从链接中
                        gotoDeviceLiveShow(device);
                        dismiss();
                    } else {
                        // The selector stays open during reconnection and is dismissed only after
                        // a successful scan.
                        autoConnectDevice();
                    }
                }
            }
        });
        
        findViewById(R.id.camera__camera_selector_view__close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 自动链接设备
     */
    private void autoConnectDevice() {
        // The progress dialog stays over the selector for both the Wi-Fi join and the device scan,
        // and its autoConnectDevice performs the scan.
        final DevConnProgressDailog dailog = new DevConnProgressDailog(getContext());
        dailog.show();
        
        // The cache is read again here; the method is only reached from the branch where it was
        // non-null.
        DeviceCache lastConnectDevice = DeviceManager.get().getLastConnectDeviceCache();
        NetWorkUtils.connectWifi(getContext(), lastConnectDevice.mSSID, new NetWorkUtils.WifiConnectHandler() {
            @Override
            public void onWifiConnectDone(boolean successs, String reason) {
                if (successs) {
                    dailog.autoConnectDevice(new DeviceManager.ScanDeviceListener() {
                        @Override
                        public void onScanDeviceOk(final Device device) {
                            // Dismissing the selector, the success toast and opening the live-show
                            // page are all handed to MainThread.runLater with a 1000 argument, not
                            // run in the scan callback itself.
                            MainThread.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    dismiss();
                                    Toast.makeText(getContext(), "连接成功!", Toast.LENGTH_SHORT).show();
                                    gotoDeviceLiveShow(device);
                                }
                            }, 1000);
                        }
                        
                        @Override
                        public void onScanDeviceError(String reason) {
                            // Here 0 is the value of Toast.LENGTH_SHORT.
                            Toast.makeText(getContext(), "设备连接失败!", 0).show();
                        }
                    });
                } else {
                    // On Wi-Fi failure, only the progress dialog closes, so the selector remains
                    // available for another choice.
                    dailog.dismiss();
                    String errStr = "设备连接失败!";
                    // A non-empty reason is appended directly, so "timeout" gives
                    // "设备连接失败!timeout"; an empty or null reason leaves the base text.
                    Toast.makeText(getContext(), errStr + (TextUtils.isEmpty(reason) ? "" : reason), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    
    /**
     * 启动设备直播
     */
    private void gotoDeviceLiveShow(Device device) {
        // This uses the same managed-context lookup as the local-video button, but builds the page
        // around the given device.
        ManagedContextBase mctx = (ManagedContextBase) ManagedContext.of(getContext());
        DeviceLiveShowController showController = new DeviceLiveShowController(mctx, device);
        PaiKeFrameFeature mainFrame = mctx.queryFeature(PaiKeFrameFeature.class);
        mainFrame.pushPageSmoothly(showController, null);
    }
}
