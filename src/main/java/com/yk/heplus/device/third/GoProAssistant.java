/*
 * Turns camera replies into app objects: status JSON becomes a GoProStatus, and media list JSON
 * becomes Media entries whose URLs come from the context's GoProUries. It also sends a UDP
 * datagram to the camera's stream port.
 */
package com.yk.heplus.device.third;

import android.text.TextUtils;

import com.yk.heplus.core.Debugger;
import com.yk.heplus.device.DeviceAssistant;
import com.yk.heplus.device.DeviceContext;
import com.yk.heplus.device.DeviceStauts;
import com.yk.heplus.domain.Media;
import com.youku.androidlib.net.ApiQueryResult;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoProAssistant extends DeviceAssistant {

    public GoProAssistant(DeviceContext context) {
        super(context);
    }

    @Override
    public DeviceStauts parseStatus(String data) throws Exception {
        return new GoProStatus(new JSONObject(data));
    }

    @Override
    public ApiQueryResult<Map<String, List<Media>>> parseMediaList(String data)
            throws Exception {

        ApiQueryResult<Map<String, List<Media>>> result = new ApiQueryResult<Map<String, List<Media>>>();

        List<Media> mediaes = new LinkedList<Media>();
        JSONArray jsonArray = new JSONObject(data).getJSONArray("media");

        // The cast needs the context to hold a GoProUries, otherwise it throws ClassCastException.
        GoProUries uries = (GoProUries) getContext().getUries();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = jsonArray.getJSONObject(i);
            String dir = temp.optString("d", "");
            JSONArray fsArray = temp.getJSONArray("fs");
            for (int j = 0; j < fsArray.length(); j++) {
                JSONObject jsonObj = fsArray.getJSONObject(j);
                String name = jsonObj.optString("n", "");
                if (TextUtils.isEmpty(name)) {
                    continue;
                }

                if (name.toLowerCase().endsWith(".mp4")) {
                    Media media = new Media();
                    media.mSize = jsonObj.optLong("s", 0);
                    media.mHdSize = jsonObj.optLong("ls", 0);
                    media.mName = jsonObj.optString("n", "");
                    media.mLastMod = jsonObj.optLong("mod", 0);

                    media.mHdUri = uries.mediaHdUri(dir, media.mName);
                    media.mThumbnail = uries.mediaThumbnailUri(dir, media.mName);
                    // When "ls" is 0, the playback URI is the full file; otherwise it is the .LRV
                    // file. For example, folder D and name A.MP4 with ls 500 give
                    // .../DCIM/D/A.LRV.
                    media.mUri = media.mHdSize == 0 ? media.mHdUri : uries
                            .mediaUri(dir, media.mName);

                    mediaes.add(media);
                }
            }
        }

        result.mStatusCode = 0;
        result.mValue = new HashMap<String, List<Media>>();;
        result.mValue.put("", mediaes);
        return result;
    }

    @Override
    protected void sendHeartBeatPackage() {
        try {
            Debugger.print("sendHeartBeatPackage");
             InetAddress wiFiDestIP  = InetAddress.getByName(GoProUries.GOPRO_HOST);
             String msg = "_GPHD_:0:0:2:0.000000";
             byte[] msg_BYTE = msg.getBytes();
             DatagramPacket packet = new DatagramPacket(msg_BYTE, msg_BYTE.length,
             wiFiDestIP, 8554);
             DatagramSocket dtSocket = new DatagramSocket();
             try {
                 dtSocket.send(packet);
             } finally {
                 dtSocket.close();
             }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
