/*
 * Specializes the generic device for this device type, built from a parsed authentication record
 * plus host and port. The factory overrides supply the HP-specific info, assistant and URI builder
 * objects. Status ids are looked up in the record's status map, and time sync is handed to
 * HePlusStore.
 */
package com.yk.heplus.device.hp;

import com.yk.heplus.device.Device;
import com.yk.heplus.device.DeviceAssistant;
import com.yk.heplus.device.DeviceContext;
import com.yk.heplus.device.DeviceInfo;
import com.yk.heplus.device.DeviceType;
import com.yk.heplus.device.DeviceUries;
import com.yk.heplus.device.authen.StatusData;
import com.yk.heplus.web.HePlusStore;
import com.youku.androidlib.net.ApiWebQueryHandler;

public class HPDevice extends Device {

    public HPDevice(HPDeviceAuth info, String host, int port){
        super(info, host, port, DeviceType.HPDEVICE);
        info.print();
        // Passes the record's raw dev_info text to the device info. When that info is the
        // HPDeviceInfo from genDeviceInfo, this also parses model name, brand and platform id.
        getDeviceInfo().setPlatformInfo(info.getPlatformInfo());
    }

    @Override
    protected DeviceInfo genDeviceInfo() {
        return new HPDeviceInfo();
    }

    public void print() {
        getAuthInfo().print();
    }

    @Override
    public String getDevStatusId(String key) {
        HPDeviceAuth deviceAuth = (HPDeviceAuth)getAuthInfo();
        // Looks only in the "system" status group.
        StatusData statusData = deviceAuth.getStatusMap().getStatusData("system", key);
        // Returns an empty string when the key is unknown, otherwise the numeric id as text, e.g.
        // id 12 gives "12".
        return statusData == null ? "" : (statusData.getId()+"");
    }

    @Override
    protected DeviceAssistant genAssistant(DeviceContext context) {
        return new HPDeviceAssistant(context);
    }

    @Override
    protected DeviceUries genDeviceUries(DeviceContext context, String host, int port) {
        return new HPDeviceUries(context, host, port);
    }

    @Override
    public void syncTime(final ApiWebQueryHandler<String> listener) {
        HePlusStore.get().syncDeviceTime(this, listener);
    }
}
