/*
 * Holds the address, MAC and SSID of a found camera, names the control URL used for
 * authentication, and turns that URL's JSON reply into a GoPro device.
 */
package com.yk.heplus.device.third;

import com.yk.heplus.device.Device;
import com.yk.heplus.device.DeviceAnchor;

import org.json.JSONObject;

public class GoProAnchor extends DeviceAnchor {


    public GoProAnchor(String host, int port, String mac, String ssid) {
        super(host, port, mac, ssid);
    }

    @Override
    public String getAuthenUri() {
        return "http://" + GoProUries.GOPRO_HOST + ":8080/gp/gpControl";
    }

    @Override
    public Device genDevice(String data) throws Exception {
        return new GoPro(new GoProAuthen(new JSONObject(data), mMac, mSSID),
                mHost, mPort);
    }

}
