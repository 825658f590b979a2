/*
 * Feature contract through which a media grid hands a device's selected media over for download.
 */
package com.youku.paike.ui.device;

import com.app.core.app.Feature;
import com.yk.heplus.device.Device;
import com.yk.heplus.domain.Media;

import java.util.List;

public interface VideoBrowserFeture extends Feature {
    void downloadMeidaes(Device device, List<Media> mediaList);
}
