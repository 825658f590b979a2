/*
 * Helpers for network and Wi-Fi state: connectivity checks, current SSID, gateway IP and MAC
 * address, signal level, and automatic connection to a saved Wi-Fi network. Connecting runs in
 * steps: connectWifi or connectWifiExcept pick the target, connectWifi may switch Wi-Fi on and
 * waits, then doConnectWifi enables the saved configuration and waits for a broadcast or a
 * timeout. Every connect path reports once through WifiConnectHandler, whether it succeeds or
 * fails. SSIDs are compared with double quotes removed, because the platform can return them
 * wrapped in quotes.
 */
package com.youku.androidlib.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.youku.androidlib.debugger.Debugger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;

public class NetWorkUtils {
    /**
     * success tells whether the target network ended up connected; prompt is empty on most paths
     * and carries a user-facing message for an empty SSID, a network not found, a timeout or an
     * exception.
     */
    public interface WifiConnectHandler {
        void onWifiConnectDone(boolean success, String prompt);
    }

    public static String ipAddressToUrl(String ipAddress, int serverPort) {
        return "http://"+ipAddress+":"+serverPort+"/";
    }

    public static boolean isWifiEnable(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null ? wifiManager.isWifiEnabled() : false;
    }

    public static boolean isWifiConnected(Context context) {
        return isNetworkConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobileConnected(Context context) {
        return isNetworkConnected(context, ConnectivityManager.TYPE_MOBILE);
    }
    /**
     * Looks at the active network of any type; a null context or no active network gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Returns an empty string if the lookup throws, so callers can strip quotes from the result
     * without a null check.
     */
    public static String getWifiSSID(Context context) {
        String ssid = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            ssid = wifiManager.getConnectionInfo().getSSID();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssid;
    }

    public static boolean isConnectedSSID(Context context, String ssid) {
        // A null or empty ssid is never treated as connected; otherwise "\"Home\"" and Home count
        // as the same network.
        return TextUtils.isEmpty(ssid) ? false : ssid.replaceAll("\"", "").equals(getWifiSSID(context).replaceAll("\"", ""));
    }

    public static String getGateWayAddress(Context context) {
        String gwIp = "";
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // The gateway comes back as a packed int, and Formatter turns it into dotted form; an
            // empty string is returned on failure.
            gwIp = Formatter.formatIpAddress(wm.getDhcpInfo().gateway);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gwIp;
    }

    /**
     * Reads the kernel ARP table line by line, splitting on runs of spaces: the first column is
     * the IP and the fourth the hardware address. The header row, whose first token is exactly
     * "IP", is skipped, and the first row whose IP equals the gateway address (ignoring case)
     * gives the answer; no match or a read error gives an empty string.
     */
    public static String getGateWayMac(String gateWayAddress) {
        String line ="";
        String[] ipmac = {};
        String macAddress = "";
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(new File("/proc/net/arp")));
            while ((line = br.readLine()) != null) {
                if ((ipmac = line.split("[ ]+")) != null && !ipmac[0].matches("IP")) {
                    String ip = ipmac[0];
                    macAddress = ipmac[3];

                    if (ip.equalsIgnoreCase(gateWayAddress)) {
                        return macAddress;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return "";
    }

    public static int getWiFiConnectLevel(Context context) {
        int level = 0;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int rssi = wifiInfo.getRssi();

        // RSSI is bucketed as 0 to -50 gives 4, below -50 to -70 gives 3, below -70 to -80 gives
        // 2, below -80 to -100 gives 1; for example -65 gives 3. Values above 0 or below -100
        // leave the level at 0.
        if (rssi <= 0 && rssi >= -50) {
            level = 4;
        } else if (rssi < -50 && rssi >= -70) {
            level = 3;
        } else if (rssi < -70 && rssi >= -80) {
            level = 2;
        }else if (rssi < -80 && rssi >= -100) {
            level = 1;
        }

        return level;
    }

    /**
     * Walks the saved networks in the order getConfiguredNetworks returns them and connects to the
     * first one that appears in the latest scan results and is not in ssidExceptList; if none
     * qualifies, the handler gets a failure with an empty prompt.
     */
    public static void connectWifiExcept(final Context context, List<String> ssidExceptList, final WifiConnectHandler handler) {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            handler.onWifiConnectDone(false, "");
            return;
        }

        List<ScanResult> scanResultList = wifiManager.getScanResults();
        List<WifiConfiguration> wifiConfigurationList = wifiManager.getConfiguredNetworks();

        for (WifiConfiguration each : wifiConfigurationList) {
            if (isScanedSSID(each.SSID, scanResultList) && isExceptSSID(each.SSID, ssidExceptList)) {
                connectWifi(context, each.SSID, handler);
                return;
            }
        }
        handler.onWifiConnectDone(false, "");

    }

    /**
     * If the device is already on the requested SSID, success is reported right away and nothing
     * is scheduled.
     */
    public static void connectWifi(final Context context, final String connectSsid, final WifiConnectHandler handler) {
        if (TextUtils.isEmpty(connectSsid)) {
            handler.onWifiConnectDone(false, "ssid 为空!");
            return;
        }

        Debugger.print("ssid: "+connectSsid);
        Debugger.print("getWifiSSID: "+NetWorkUtils.getWifiSSID(context));

        if (connectSsid.replaceAll("\"", "").equals(NetWorkUtils.getWifiSSID(context).replaceAll("\"", ""))) {
            handler.onWifiConnectDone(true, "");
        } else {
            // doConnectWifi runs after 3 seconds, or after 5 seconds when Wi-Fi had to be switched
            // on here first.
            int delayMillis = 3000;

            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                if (!wifiManager.isWifiEnabled()) {
                    delayMillis = 5000;
                    wifiManager.setWifiEnabled(true);
                }
            }

            MainThread.runLater(new Runnable() {
                @Override
                public void run() {
                    doConnectWifi(context, connectSsid, handler);
                }
            }, delayMillis);

        }

    }

    /**
     * Same availability check as the public overload, but for the network of the given type
     * instead of the active one.
     */
    private static boolean isNetworkConnected(Context context, int networkTybe) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getNetworkInfo(networkTybe);
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    private static boolean isScanedSSID(String ssid, List<ScanResult> scanResultList) {
        ssid = ssid.replaceAll("\"", "");

        for (ScanResult each :scanResultList) {
            if (each.SSID.replaceAll("\"", "").equals(ssid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the SSID is absent from the list, which is what lets connectWifiExcept
     * choose it; quotes are ignored on both sides.
     */
    private static boolean isExceptSSID(String ssid, List<String> ssidExceptList) {
        ssid = ssid.replaceAll("\"", "");

        for (String each : ssidExceptList) {
            if (each.replaceAll("\"", "").equals(ssid)) {
                return false;
            }
        }

        return true;
    }

    /**
     * The target has to be in the current scan results and have a saved configuration, otherwise
     * failure is reported at once. enableNetwork is called with true, which also disables the
     * other saved networks. A state-change receiver and a 10-second timeout then race, and
     * whichever fires first tears the other down and calls the handler.
     */
    private static void doConnectWifi(final Context context, final String connectSsid, final WifiConnectHandler handler) {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            handler.onWifiConnectDone(false, "");
            return;
        }

        final String checkSsid = connectSsid.replaceAll("\"", "");
        try {
            List<ScanResult> scanResultList = wifiManager.getScanResults();
            if (NetWorkUtils.isScanedSSID(connectSsid, scanResultList)) {

                WifiConfiguration conf = null;
                List<WifiConfiguration> wifiConfigurationList = wifiManager.getConfiguredNetworks();
                for (WifiConfiguration each : wifiConfigurationList) {
                    if (each.SSID.replaceAll("\"", "").equals(checkSsid)) {
                        conf = each;
                        break;
                    }
                }

                if (conf == null) {
                    Debugger.print(checkSsid+ "not configurations!");
                    handler.onWifiConnectDone(false, "");
                    return;
                }

                wifiManager.enableNetwork(conf.networkId, true);

                final Handler mHandler = new Handler(Looper.getMainLooper());
                // Broadcasts reporting a connection to some other SSID are ignored, so in that
                // case only the timeout ends the wait.
                final BroadcastReceiver receiver = new BroadcastReceiver() {//如果成功，从Intent中获取WifiInfo
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        Debugger.print("onReceive action: "+intent.getAction());
                        if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                            Debugger.print("onReceive: " + networkInfo.getState());
                            if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                                if (wifiInfo != null && wifiInfo.getSSID().replaceAll("\"", "").equals(checkSsid)) {
                                    // Clearing the handler's queue cancels the pending timeout, so
                                    // the callback runs once and the receiver is not unregistered
                                    // twice.
                                    mHandler.removeCallbacksAndMessages(null);
                                    context.unregisterReceiver(this);
                                    // The condition was checked just above, so this always reports
                                    // true.
                                    handler.onWifiConnectDone(wifiInfo.getSSID().replaceAll("\"", "").equals(checkSsid), "");
                                }
                            }
                        }
                    }
                };

                Runnable timeoutRunable = new Runnable() {
                    @Override
                    public void run() {
                        Debugger.print("timeoutRunable: time out!!!");
                        context.unregisterReceiver(receiver);

                        // The result can still be true if the device reached the network without a
                        // matching broadcast arriving, yet the prompt still carries the timeout
                        // text.
                        boolean ret = checkSsid.replaceAll("\"", "").equals(getWifiSSID(context).replaceAll("\"", ""));
                        handler.onWifiConnectDone(ret, "连接"+checkSsid+"超时!");
                    }
                };
                mHandler.postDelayed(timeoutRunable, 10000);

                IntentFilter filter = new IntentFilter();
                filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

                // The receiver is registered after the timeout is posted, so a registered receiver
                // always has a pending timeout that can remove it.
                context.registerReceiver(receiver, filter);
            } else {
                handler.onWifiConnectDone(false, "没有找到热点:"+connectSsid);
            }
        } catch (Exception e) {
            // Any exception during the scan, the lookup or the registration ends the attempt with
            // a failure and a prompt to connect by hand.
            handler.onWifiConnectDone(false, "无法自动连接到热点 "+connectSsid+",请尝试手动连接!");
        }
    }
}
