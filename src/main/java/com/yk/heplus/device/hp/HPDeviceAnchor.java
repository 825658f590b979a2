/*
 * Holds the address of a discovered device before authentication. It builds the URL to query for
 * authentication, then turns the JSON reply into an HPDevice that keeps the same host, port, MAC
 * and SSID.
 */
package com.yk.heplus.device.hp;

import com.yk.heplus.device.Device;
import com.yk.heplus.device.DeviceAnchor;
import com.youku.androidlib.utils.NetWorkUtils;

import org.json.JSONObject;

public class HPDeviceAnchor extends DeviceAnchor {
    public static final String HPDEV_AUTHEN_URI = "authen";

    public HPDeviceAnchor(String host, int port, String mac, String ssid){
        super(host, port, mac, ssid);
    }

    @Override
    public String getAuthenUri() {
        return NetWorkUtils.ipAddressToUrl(mHost, mPort) + HPDEV_AUTHEN_URI;
    }

    @Override
    public Device genDevice(String authenData) throws Exception {
        // Throws if the reply is not a JSON object, or if HPDeviceAuth rejects it, so a malformed
        // reply yields no device.
        JSONObject json = new JSONObject(authenData);
        HPDeviceAuth deviceAuth = new HPDeviceAuth(json, mMac, mSSID);
        return new HPDevice(deviceAuth, mHost, mPort);
    }
}
