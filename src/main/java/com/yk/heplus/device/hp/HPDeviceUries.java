/*
 * Builds every request URL for this device type. Most paths come from named actions in the
 * authentication record's action map, joined to HostUri(). Media downloads use port 8080, settings
 * and commands port 8010, and OTA port 8050. The live-preview URL comes from the device info, not
 * from the host.
 */
package com.yk.heplus.device.hp;

import com.yk.heplus.device.DeviceContext;
import com.yk.heplus.device.DeviceInfo;
import com.yk.heplus.device.DeviceUries;
import com.yk.heplus.device.authen.Action;
import com.yk.heplus.device.authen.ActionMap;
import com.youku.androidlib.utils.NetWorkUtils;

import java.util.TimeZone;

public class HPDeviceUries extends DeviceUries {
    /**
     * Port for settings and command requests; it is not used by the HostUri()-based methods.
     */
    public final static int HPDEV_HOST_PORT = 8010;
    public final static String HPDEV_STATUS_URI = "status";
    public HPDeviceUries(DeviceContext contxt, String devip, int port){
        super(contxt, devip, port);
    }

    @Override
    public String stautsUri() {
        String statusUri = HostUri() + HPDEV_STATUS_URI;
        return statusUri;
    }

    @Override
    public String liveShowCtrlUri(boolean start) {
        final String actionName = start ? "live_stream_start" : "live_stream_stop";
        String uri = HostUri() + getActionUri(actionName);
        return uri;
    }

    @Override
    public String liveShowUri() {
        DeviceInfo deviceInfo = getContext().getDeviceInfo();
        return deviceInfo.getPreViewUri();
    }

    @Override
    public String shootVideoUri(boolean start) {
        final String actName = "camera_shutter";
        // The start flag becomes a trailing 1 or 0, e.g. action path "shutter" gives HostUri() +
        // "shutter/1".
        String uri = HostUri() + getActionUri(actName) + "/" + (start ? "1" : "0");
        return uri;
    }

    @Override
    public String shootModeUri(boolean isVideoMode) {
        final String actName = "set_camera_mode";
        String uri = HostUri() + getActionUri(actName) + "/" + (isVideoMode ? "1" : "0");
        return uri;
    }

    @Override
    public String mediaListUri() {
        final String actName = "media_list";
        String uri = HostUri() + getActionUri(actName);
        return uri;
    }

    public String mediaUri(String dir, String mname){
        // Adds a slash only when dir lacks one, e.g. ("photo", "a.jpg") gives the port-8080 URL
        // plus "photo/a.jpg".
        String uri = NetWorkUtils.ipAddressToUrl(mHost, 8080) + dir + (dir.endsWith("/") ? "" : "/") + mname;
        return uri;
    }

    public String mediaThumbnailUri(String dir, String mname) {
        final String actName = "media_thumb_get";
        // The device path is passed as a query value with a leading slash, e.g. path=/photo/a.jpg.
        String uri = HostUri() + getActionUri(actName) + "?path=/" + dir + "/" + mname;
        return uri;
    }

    @Override
    public String deviceInfoUri() {
        final String actName = "get_devinfo";
        String uri = HostUri() + getActionUri(actName);
        return uri;
    }

    @Override
    public String setOptionUri(String key, String value) {
        try{
            // Numeric keys of 38 or more go to command/, smaller ones to settings/. For example
            // "40" gives "command/40/v" and "5" gives "settings/5/v".
            int i = Integer.valueOf(key);
            String uri = NetWorkUtils.ipAddressToUrl(mHost, HPDEV_HOST_PORT)+ (i >= 38 ? "command/" : "settings/") + key + "/" + value;
            return uri;
        }catch (Exception e){
            // A non-numeric key throws NumberFormatException here and falls through to the
            // settings/ path below.
            e.printStackTrace();
        }

        String uri = NetWorkUtils.ipAddressToUrl(mHost, HPDEV_HOST_PORT)+ "settings/" + key + "/" + value;

        return uri;
    }

    @Override
    public String pushOtaPackageUri() {
        // Command 57 pushes the package and command 58 starts the upgrade, both on port 8050.
        String uri = NetWorkUtils.ipAddressToUrl(mHost, 8050) + "command/57";
        return uri;
    }

    @Override
    public String startOtaUri() {
        String uri = NetWorkUtils.ipAddressToUrl(mHost, 8050) + "command/58";
        return uri;
    }

    @Override
    public String syncTimeUri() {
        final String actName = "sync_camera_date";
        // Sends local wall-clock millis. getOffset includes daylight saving, so at UTC+8 it adds
        // 28,800,000 ms.
        long time = System.currentTimeMillis() + TimeZone.getDefault().getOffset(System.currentTimeMillis());
        String uri = HostUri() + getActionUri(actName)+ "?time=" +time;
        return uri;
    }

    @Override
    public String deleteFileUri(String delfile) {
        final String actName = "delete_file";
        // Prefixes the path with a slash, so the caller passes it without one.
        String uri = HostUri() + getActionUri(actName) + "?path=/" + delfile;
        return uri;
    }

    /**
     * Resolves an action name to its path from the action map and strips one leading and one
     * trailing slash. For example "/media/list/" becomes "media/list".
     */
    private String getActionUri(String name){
        HPDeviceAuth deviceAuth = (HPDeviceAuth)getContext().getAuthInfo();
        ActionMap actionMap = deviceAuth.getActionMap();
        Action action = actionMap.getAction(name);
        String uri = action.getUri();
        if(uri.startsWith("/")){
            uri = uri.substring(1);
        }
        if(uri.endsWith("/")){
            uri = uri.substring(0, uri.length() - 1);
        }
        return uri;
    }
}
