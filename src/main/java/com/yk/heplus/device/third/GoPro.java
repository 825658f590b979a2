/*
 * Ties the GoPro device type to its helper classes. The constructor passes the parsed
 * authentication data and the address to the base device, and the overridden factory methods
 * supply the assistant, URI builder and device info that the base class works with.
 */
package com.yk.heplus.device.third;

import com.yk.heplus.device.Device;
import com.yk.heplus.device.DeviceAssistant;
import com.yk.heplus.device.DeviceContext;
import com.yk.heplus.device.DeviceInfo;
import com.yk.heplus.device.DeviceType;
import com.yk.heplus.device.DeviceUries;

public class GoPro extends Device {

    public GoPro(GoProAuthen authinfo, String host, int port) {
        super(authinfo, host, port, DeviceType.GOPRO);
        // Copies the text read from the "info" field onto the device info.
        getDeviceInfo().setPlatformInfo(authinfo.getPlatformInfo());
    }

    @Override
    protected DeviceAssistant genAssistant(DeviceContext context) {
        return new GoProAssistant(context);
    }

    @Override
    protected DeviceUries genDeviceUries(DeviceContext context, String host,
            int port) {
        return new GoProUries(context, host, port);
    }

    @Override
    public String getDevStatusId(String name) {
        if(name.equalsIgnoreCase("video_progress_counter")){
            return "13";
        }
        return "1";
    }

    @Override
    protected DeviceInfo genDeviceInfo() {
        return new GoProInfo();
    }
}
