/*
 * A settings row that flashes newer firmware onto the connected device. On a tap it searches
 * DeviceManager's OTA cache for a package matching the device's platform id with a version newer
 * than its firmware, and asks the user to confirm. It then pushes the package file to the device
 * and starts the flash. DeviceCacheView fills that cache after a download succeeds, and a
 * successful start here removes the package from it. compareVersions is shared with
 * DeviceCacheView for the same newer-than test.
 */
package com.youku.paike.ui.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.yk.heplus.core.DevOtaPackage;
import com.yk.heplus.core.DeviceManager;
import com.yk.heplus.device.Device;
import com.yk.heplus.device.DeviceInfo;
import com.yk.heplus.device.authen.Option;
import com.yk.heplus.web.HePlusStore;
import com.youku.androidlib.debugger.Debugger;
import com.youku.androidlib.net.ApiWebQueryHandler;
import com.youku.paike.R;
import com.youku.paike.ui.core.HorProgressDialog;
import com.youku.paike.ui.core.YesNoDialog;

import java.math.BigInteger;
import java.util.List;

public class DevOtaCheckView extends DevSettingItemView {
    public DevOtaCheckView(Context context) {
        super(context);
    }

    @Override
    public void onClick(View v) {
        // Without a connected device, the offline toast is shown and nothing else happens.
        final Device device = DeviceManager.get().getConnectedDevice();
        if (device == null) {
            Toast.makeText(getContext(), R.string.general__share__device_offline,
                    Toast.LENGTH_SHORT).show();
            return ;
        }
        DeviceInfo info = device.getDeviceInfo();

        if (info != null) {
            List<DevOtaPackage> otaPackages = DeviceManager.get().getDevOtaPackages();
            DevOtaPackage firstOtaPackage = null;
            // The first match in cache order wins, not the highest version. A package equal to the
            // firmware compares 0 and is skipped; for example "1.2.10" against firmware "1.2.9"
            // compares 10 > 9 numerically and is picked.
            for (final DevOtaPackage otaPackage : otaPackages) {
                if (otaPackage.getDevPlatformId().equals(info.getPlatformId())
                        && compareVersions(otaPackage.getNewVersion(), info.getFmVersion()) > 0) {
                    firstOtaPackage = otaPackage;
                    break;
                }
            }

            if (firstOtaPackage == null) {
                Toast.makeText(getContext(), "未找到升级包,请断开设备并连接网络后到设备列表中点击设置,再检查更新!",
                        Toast.LENGTH_LONG).show();
                return ;
            }

            // Copied into a final local so the anonymous listener can capture it.
            final DevOtaPackage otaPackage = firstOtaPackage;
            YesNoDialog dialog = new YesNoDialog(getContext(), firstOtaPackage.getNewVersion(),
                    firstOtaPackage.getNotes(), new YesNoDialog.OnFinishListener() {
                @Override
                public void onOk() {
                    pushOtaPackage2Dev(device, otaPackage);
                }
            });
            dialog.show();
        } else {
            Toast.makeText(getContext(), "无法获取设备信息!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Left empty because this class overrides onClick without calling the base version, so the
     * base dispatch to onItemClicked never runs here.
     */
    @Override
    protected void onItemClicked(Option option) {
    }
    @Override
    protected View genContentView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.device__ota_check_view, this, false);
        return view;
    }

    /**
     * Compares dotted versions part by part, numerically where both parts are all digits.
     */
    static int compareVersions(String a, String b) {
        // A missing part counts as "0", so "1.2" equals "1.2.0". BigInteger keeps long digit runs
        // from overflowing. Numeric comparison puts "2" before "10", where a string compare would
        // not. Mixed parts like "3a" fall back to String.compareTo. Only the sign of the result
        // matters, since it is the first nonzero part difference.
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            if (x.matches("\\d+") && y.matches("\\d+")) {
                c = new BigInteger(x).compareTo(new BigInteger(y));
            } else {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Two chained calls: pushOtaPackage uploads the file at getFilePath, and only if that succeeds
     * is startOta sent. One progress dialog stays open across both and closes on either error or
     * on the final success.
     */
    private void pushOtaPackage2Dev(final Device device, final DevOtaPackage newPackage) {
        final HorProgressDialog dialog = new HorProgressDialog(getContext());
        dialog.setProgressMessage("正在推送新版本到设备..." + newPackage.getNewVersion());
        dialog.show();
        HePlusStore.get().pushOtaPackage(device, newPackage.getFilePath(),
                new ApiWebQueryHandler<String>(){

            @Override
            public void onWebQueryError(String errinfo) {
                // A failed upload ends the chain here, before startOta is ever sent.
                dialog.dismiss();
                Toast.makeText(getContext(), "新版本推送失败!", Toast.LENGTH_SHORT).show();
                Debugger.print("==err====ota>>>>" + errinfo);
            }

            @Override
            public void onWebQueryOk(String rspStr, boolean isFirstReq) {
                Toast.makeText(getContext(), "新版本推送成功!", Toast.LENGTH_SHORT).show();
                HePlusStore.get().startOta(device, new ApiWebQueryHandler<String>() {
                    @Override
                    public void onWebQueryError(String errinfo) {
                        // No toast on a failed start, only the log, and the package stays cached,
                        // so a later tap offers it again.
                        dialog.dismiss();
                        Debugger.print("==startOta>>>>" + errinfo);
                    }
                    @Override
                    public void onWebQueryOk(String rspStr, boolean isFirstReq) {
                        Toast.makeText(getContext(), "设备正在刷机...", Toast.LENGTH_SHORT).show();
                        // Dropping the package from the cache means this row no longer finds it
                        // once the flash has started.
                        DeviceManager.get().removeDevOtaPackageCache(newPackage);
                        Debugger.print("==startOta>>>>" + rspStr);
                        dialog.dismiss();
                    }
                });
                Debugger.print("======ota>>>>" + rspStr);
            }

        });
    }
}
