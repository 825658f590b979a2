/*
 * Holds process-wide device state: the connected device, the device cache, the update-package
 * list, and listeners told whenever the connection state changes. startup must run before get,
 * which returns null until then. A scan reads the Wi-Fi gateway address and SSID, tries an HP
 * anchor and then a GoPro anchor through device authentication, then fetches hardware info, saves
 * it and reports back. Cache and package calls pass straight through to DevManagerAssistant and
 * DevOtaPackageManage.
 */
package com.yk.heplus.core;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.yk.heplus.device.Device;
import com.yk.heplus.device.DeviceAnchor;
import com.yk.heplus.device.hp.HPDeviceAnchor;
import com.yk.heplus.device.third.GoProAnchor;
import com.yk.heplus.web.HePlusStore;
import com.yk.heplus.web.download.DownloadService;
import com.youku.androidlib.net.ApiWebQueryHandler;
import com.youku.androidlib.utils.NetWorkUtils;

import java.util.LinkedList;
import java.util.List;

public class DeviceManager {
    public interface ScanDeviceListener {
        public void onScanDeviceOk(Device device);
        public void onScanDeviceError(String reason);
    }
    public interface DeviceStateRefreshListener {
        public void onDeciveStateRefresh(Device device);
    }
    protected static DeviceManager mSingleton = null;
    private Context mContext;
    private DevManagerAssistant mAssistant;
    private DevOtaPackageManage mOtaManage;
    private Device mDevice;
    private List<DeviceStateRefreshListener> mListeners;

    /**
     * The store and language singletons are started first and the download service is launched;
     * each call replaces the previous singleton.
     */
    public static void startup(Context context){

        HePlusStore.startup(context);
        LanguageAssistant.startup(context);
        context.startService(new Intent(context, DownloadService.class));
        mSingleton = new DeviceManager(context);
    }
    public static DeviceManager get(){
        return mSingleton;
    }
    protected DeviceManager(Context context){
        mContext = context;
        mAssistant = new DevManagerAssistant(context);
        mOtaManage = new DevOtaPackageManage(context);
        mListeners = new LinkedList<DeviceStateRefreshListener>();
    }

    public Device getConnectedDevice(){
        return mDevice;
    }
    public void scanDevice(Context context, final ScanDeviceListener listener){
        String ip = NetWorkUtils.getGateWayAddress(context);
        final String devssid = NetWorkUtils.getWifiSSID(context);
        // the device SSID also serves as its mac
        final String mac = devssid;
        if(TextUtils.isEmpty(mac) || TextUtils.isEmpty(ip) || TextUtils.isEmpty(devssid)){
            Debugger.print("scanDevice: error 1111");
            // The error goes through MainThread.runLater rather than being reported inline.
            MainThread.runLater(new Runnable() {
                @Override
                public void run() {
                    notifyScanDeviceError(listener, "can not get device ip address!");
                }
            });
            return;
        }
        // The gateway address serves as the device address, and the HP anchor on port 8010 is
        // tried before the GoPro anchor on 8080.
        final DeviceAnchor[] anchores = {
                new HPDeviceAnchor(ip, 8010, mac, devssid),
                new GoProAnchor(ip, 8080, mac, devssid),
        };
        scanDevice(anchores, 0, new ScanDeviceListener() {
            @Override
            public void onScanDeviceOk(Device device) {

                // After authentication succeeds, hardware info is fetched; if that fails, the
                // device is still reported, nothing is cached and the message is shown as a toast.
                HePlusStore.get().fetchDeviceInfo(device, new ApiWebQueryHandler<String>() {

                    @Override
                    public void onWebQueryError(String s) {
                        notifyScanDeviceOk(listener, device);
                        Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onWebQueryOk(String s, boolean b) {
                        // The hardware info must be set before saveDevInfo so that the cached
                        // entry includes it.
                        device.getDeviceInfo().setHardWareInfo(s);
                        saveDevInfo(device);
                        notifyScanDeviceOk(listener, device);
                    }
                });

            }

            @Override
            public void onScanDeviceError(String s) {
                // The inner reason, which is empty when every anchor fails, is replaced by a fixed
                // message.
                notifyScanDeviceError(listener, "can not get device ip address!");
            }
        });
    }

    /**
     * A device other than the one held is ignored. Shows a toast only if a device was held and the
     * given one is now offline. isOnline is queried separately for the toast and for the
     * assignment. Listeners are notified otherwise, with null when the device is offline or null.
     */
    public void forceCheckConnDeviceState(Device device) {
        if(mDevice != null && device != null && device != mDevice)
            return;
        if(mDevice != null && device != null && !device.isOnline(mContext))
            Toast.makeText(mContext, "设备已断开连接!", Toast.LENGTH_SHORT).show();

        mDevice = (device == null)? null : (device.isOnline(mContext)? device : null);
        notifyDeviceStateRefreshed();
    }

    public void deleteDeviceCache(DeviceCache cache){
        mAssistant.deleteDeviceCache(cache);
    }
    public List<DeviceCache> getDeviceCacheList(){
        return mAssistant.getDeviceCacheList();
    }
    public DeviceCache getLastConnectDeviceCache(){
        return mAssistant.getLastConnectDeviceCache();
    }

    public void addDeviceStateRefreshListener(DeviceStateRefreshListener l){
        // Duplicate registrations are ignored, so a listener is notified once per refresh.
        if(!mListeners.contains(l))
            mListeners.add(l);
    }
    public void removeDeviceStateRefreshListener(DeviceStateRefreshListener l){
        if(mListeners.contains(l))
            mListeners.remove(l);
    }

    public void addDevOtaPackageCache(DevOtaPackage otaPackage){
        mOtaManage.addNewPackage(otaPackage);
    }
    public void removeDevOtaPackageCache(DevOtaPackage otaPackage){
        mOtaManage.removeNewPackage(otaPackage);
    }
    public List<DevOtaPackage> getDevOtaPackages(){
        // Returns the package manager's live list.
        return mOtaManage.getPackages();
    }
    /**
     * Tries anchors recursively: each authentication failure retries with the next anchor, and
     * running past the last index reports an error with an empty reason. For example, with two
     * anchors, failures at 0 and 1 reach index 2 and stop.
     */
    private void scanDevice(final DeviceAnchor[] anchores, final int index, final ScanDeviceListener listener){

        if(anchores == null || anchores.length <= index){
            Debugger.print("scanDevice: error 222");
            notifyScanDeviceError(listener, "");
            return;
        }
        Debugger.print("scanDevice: "+index);
        // try each anchor in turn until one authenticates
        HePlusStore.get().doDeviceAuthen(anchores[index], new ApiWebQueryHandler<Device>() {
            @Override
            public void onWebQueryError(String s) {
                scanDevice(anchores, index+1, listener);
            }

            @Override
            public void onWebQueryOk(Device device, boolean b) {
                // The device becomes the connected one as soon as it authenticates, before its
                // hardware info is fetched.
                mDevice = device;
                notifyScanDeviceOk(listener, device);
            }
        });

    }

    private void saveDevInfo(Device device){
        mAssistant.saveDeviceInfo(device);
    }

    /**
     * This also refreshes state listeners, so during a scan they are refreshed twice: once after
     * authentication through the wrapping listener and once after the hardware query.
     */
    private void notifyScanDeviceOk(ScanDeviceListener listener, Device device){
        if(listener != null)
            listener.onScanDeviceOk(device);
        notifyDeviceStateRefreshed();
    }
    private void notifyDeviceStateRefreshed(){
        // Callbacks must not add or remove listeners, because changing the LinkedList during this
        // for-each throws ConcurrentModificationException.
        for(DeviceStateRefreshListener each : mListeners){
            each.onDeciveStateRefresh(mDevice);
        }
    }
    private void notifyScanDeviceError(ScanDeviceListener listener, String reason){
        if(listener != null)
            listener.onScanDeviceError(reason);
    }


}
