/*
 * Builds the URLs the app uses to reach the camera. Most are fixed paths under GOPRO_HOST, and
 * media URLs add port 8080 plus a folder and file name. The live stream start and stop URLs come
 * from the action map in the context's authentication data. Several operations return an empty
 * string in place of a URL.
 */
package com.yk.heplus.device.third;

import com.yk.heplus.device.DeviceAuthen;
import com.yk.heplus.device.DeviceContext;
import com.yk.heplus.device.DeviceUries;
import com.yk.heplus.device.authen.Action;
import com.yk.heplus.device.authen.ActionMap;
import com.youku.androidlib.utils.NetWorkUtils;

public class GoProUries extends DeviceUries {

    public static final int GOPRO_HOST_PORT = 8080;
    /**
     * The address can be overridden with the gopro.host system property, which is read once when
     * the class loads.
     */
    public static final String GOPRO_HOST = System.getProperty("gopro.host", "10.5.5.9");

    public GoProUries(DeviceContext context, String host, int port) {
        super(context, host, port);
    }

    @Override
    public String HostUri() {
        return "http://" + GOPRO_HOST;
    }

    @Override
    public String stautsUri() {
        return HostUri() + "/gp/gpControl/status";
    }

    @Override
    public String liveShowUri() {
        return "udp://" + GOPRO_HOST + ":8554?format=mpegts";
    }

    @Override
    public String deviceInfoUri() {
        return stautsUri();
    }

    @Override
    public String startOtaUri() {
        return "";
    }

    @Override
    public String pushOtaPackageUri() {
        return "";
    }

    @Override
    public String setOptionUri(String key, String value) {
        return "";
    }

    @Override
    public String syncTimeUri() {
        return "";
    }

    @Override
    public String liveShowCtrlUri(boolean isStart) {
        return getActionUri(isStart ? "live_stream_start" : "live_stream_stop");
    }

    @Override
    public String deleteFileUri(String delfile) {
        return "";
    }

    @Override
    public String shootVideoUri(boolean startShoot) {
        return HostUri() + "/gp/gpControl/command/shutter?p="
                + (startShoot ? "1" : "0");
    }

    @Override
    public String shootModeUri(boolean video) {
        return HostUri() + "/gp/gpControl/command/mode?p="
                + (video ? "0" : "1");
    }

    @Override
    public String mediaListUri() {
        return HostUri() + "/gp/gpMediaList";
    }

    public String mediaMetadataUri() {
        return HostUri() + ":8080/gp/gpMediaMetadata";
    }

    public String mediaRemoteRootUri() {
        return HostUri() + ":8080/videos/DCIM";
    }

    public String mediaThumbnailUri(String dir, String name) {
        return mediaMetadataUri() + "?p=/" + dir + "/" + name + "&t=thm";
    }

    public String mediaHdUri(String dir, String name) {
        return mediaRemoteRootUri() + "/" + dir + "/" + name;
    }

    /**
     * Swaps the extension for .LRV, so A.MP4 becomes A.LRV. A name with no dot throws
     * StringIndexOutOfBoundsException.
     */
    public String mediaUri(String dir, String name) {
        String shortName = name.substring(0, name.lastIndexOf("."));
        return mediaRemoteRootUri() + "/" + dir + "/" + shortName + ".LRV";
    }

    /**
     * Looks up the named action and trims one leading and one trailing slash from its URI, so
     * "/gp/x/" becomes "gp/x". A URI that does not contain HostUri() is prefixed with the address
     * built from mHost and mPort.
     */
    private String getActionUri(String Action) {
        DeviceAuthen info = getContext().getAuthInfo();
        ActionMap actionMap = info.getActionMap();
        Action action = actionMap.getAction(Action);
        String uri = action.getUri();
        if (uri.startsWith("/")) {
            uri = uri.substring(1);
        }
        if (uri.endsWith("/")) {
            uri = uri.substring(0, uri.length() - 1);
        }
        if(!uri.contains(HostUri())){
            uri = NetWorkUtils.ipAddressToUrl(mHost, mPort) + uri;
        }
        return uri;
    }
}
