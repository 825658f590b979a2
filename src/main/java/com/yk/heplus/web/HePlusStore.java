/*
 * Process-wide entry point for device commands. startup builds the single instance once, and get
 * returns it afterwards. Each public method makes a fresh HePlusWebService around the shared
 * AsyncHttpClient and wraps the caller's ApiWebQueryHandler in an ApiResponseCallBack, so results
 * reach the handler through that wrapper. Callers must run startup before any get.
 */
package com.yk.heplus.web;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.yk.heplus.device.Device;
import com.yk.heplus.device.DeviceAnchor;
import com.yk.heplus.device.DeviceStauts;
import com.yk.heplus.domain.Media;
import com.youku.androidlib.net.ApiResponseCallBack;
import com.youku.androidlib.net.ApiWebQueryHandler;

import java.util.List;
import java.util.Map;

public class HePlusStore {

    /**
     * Holds the instance that startup creates. get returns it unchanged.
     */
    protected static HePlusStore mSingleton = null;

    /**
     * The asserts demand the main thread and a single call, but they only check when assertions
     * are enabled. Otherwise a second call silently replaces the instance.
     */
    public static void startup(Context context) {
        assert Thread.currentThread() == Looper.getMainLooper().getThread();
        assert mSingleton == null;
        mSingleton = new HePlusStore(context);
    }

    /**
     * Returns null if startup has not run and assertions are off.
     */
    public static HePlusStore get() {
        assert mSingleton != null;
        return mSingleton;
    }

    protected HePlusStore(Context context) {

        // The cookie store is static, so it is created only once and later instances reuse it.
        if (null == s_myCookieStore) {
            s_myCookieStore = new PersistentCookieStore(context);
        }
        mHttp = new AsyncHttpClient();
        // Allows up to two retries per request on this client. Among the service calls, only
        // pushOtaPackage sends through mHttp and therefore uses these retries and the cookie
        // store.
        mHttp.setMaxRetriesAndTimeout(2, 30);
        // set the cookie store for the http client, so it can remember cookies
        // for us.
        mHttp.setCookieStore(s_myCookieStore);
    }

    private final AsyncHttpClient mHttp;

    /**
     * Shared across instances and built from the first Context passed to the constructor.
     */
    static PersistentCookieStore s_myCookieStore;


    /**
     * Every call below follows the same pattern. The service object is throwaway and keeps no
     * state except the shared client.
     */
    public void fetchDeviceStatus(Device device, ApiWebQueryHandler<DeviceStauts> handler) {
        HePlusWebService srv = new HePlusWebService(mHttp);
        srv.fetchDeviceStatus(device, new ApiResponseCallBack<DeviceStauts>(handler));
    }

    public void doDeviceAuthen(DeviceAnchor anchor, ApiWebQueryHandler<Device> handler) {
        HePlusWebService srv = new HePlusWebService(mHttp);
        srv.doDeviceAuthen(anchor, new ApiResponseCallBack<Device>(handler));
    }

    public void doDeviceLiveShow(Device device, boolean isOn, ApiWebQueryHandler<String> handler) {
        HePlusWebService srv = new HePlusWebService(mHttp);
        srv.doDeviceLiveShow(device, isOn, new ApiResponseCallBack<String>(handler));
    }


    public void doDeviceShootVideo(Device device, boolean isStart, ApiWebQueryHandler<String> handler) {
        HePlusWebService srv = new HePlusWebService(mHttp);
        srv.doDeviceShootVideo(device, isStart, new ApiResponseCallBack<String>(handler));
    }

    public void changeDeviceShootMode(Device device, boolean isVideo, ApiWebQueryHandler<String> handler) {
        HePlusWebService srv = new HePlusWebService(mHttp);
        srv.changeDeviceShootMode(device, isVideo, new ApiResponseCallBack<String>(handler));
    }

    public void fetchDeviceInfo(Device device, ApiWebQueryHandler<String> handler) {
        HePlusWebService srv = new HePlusWebService(mHttp);
        srv.fetchDeviceInfo(device, new ApiResponseCallBack<String>(handler));
    }

    /**
     * page is handed to the service, which builds the list URI from the device alone.
     */
    public void fetchMediaList(Device device, int page, ApiWebQueryHandler<Map<String, List<Media>>> handler) {
        HePlusWebService srv = new HePlusWebService(mHttp);
        srv.fetchMediaList(device, page, new ApiResponseCallBack<Map<String, List<Media>>>(handler));
    }


    public void setSettingOption(Device device, String key, String opts, ApiWebQueryHandler<String> handler) {
        HePlusWebService srv = new HePlusWebService(mHttp);
        srv.setSettingOption(device, key, opts, new ApiResponseCallBack<String>(handler));
    }

    public void syncDeviceTime(Device device, ApiWebQueryHandler<String> handler) {
        HePlusWebService srv = new HePlusWebService(mHttp);
        srv.syncDeviceTime(device, new ApiResponseCallBack<String>(handler));
    }

    public void deleteFile(Device device, String delfile, ApiWebQueryHandler<String> handler) {
        HePlusWebService srv = new HePlusWebService(mHttp);
        srv.deleteFile(device, delfile, new ApiResponseCallBack<String>(handler));
    }

    /**
     * If reading the file fails, the handler hears of it synchronously, before this method
     * returns.
     */
    public void pushOtaPackage(Device device, String localPath, ApiWebQueryHandler<String> handler) {
        HePlusWebService srv = new HePlusWebService(mHttp);
        srv.pushOtaPackage(device, localPath, new ApiResponseCallBack<String>(handler));
    }

    public void startOta(Device device, ApiWebQueryHandler<String> handler) {
        HePlusWebService srv = new HePlusWebService(mHttp);
        srv.startOta(device, new ApiResponseCallBack<String>(handler));
    }

}
