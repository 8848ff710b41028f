/*
 * Reads device and network facts from Android system services: build identifiers, Wi-Fi and mobile
 * connectivity, battery level, a non-loopback IP address, and the current Wi-Fi SSID and BSSID.
 * Each call queries the system afresh and nothing is cached. CommuterHiveConfig uses the
 * connectivity checks to decide whether syncing is allowed, and its instance is handed to
 * Event.getJSON by BeaconSync.
 */
package co.evvivia.commuterhive;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceMetadata {
    Context context;

    public DeviceMetadata(Context c) {
        context = c;
    }

    public String getDeviceName() {
        return android.os.Build.DEVICE;
    }

    public String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public boolean isConnectedToWifi() {
        final ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null when the device has no network of that type, which the null
        // check turns into false.
        final NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    public boolean isConnectedToCellNetwork() {
        final ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null on devices without a mobile radio
        final NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return info != null && info.isConnected();
    }

    public float getBatteryLevel() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver only returns the last sticky battery broadcast; nothing
        // stays registered.
        Intent batteryStatus = context.registerReceiver(null, ifilter);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // A level of 45 on a scale of 100 gives 0.45. If both extras are missing, -1 / -1.0 gives
        // 1.0.
        return level / (float)scale;
    }

    /**
     * Returns the first non-loopback address in enumeration order, IPv4 or IPv6, or "" when there
     * is none or listing fails.
     */
    public String getIPAddress() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("getIPAddress", ex.toString());
        }
        return "";
    }

    public static String getWifiSSID(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String ssid = wm.getConnectionInfo().getSSID();
        // Strips one leading and one trailing double quote, so "\"HomeNet\"" becomes HomeNet,
        // while an unquoted name is unchanged.
        return ssid.replaceAll("^\"|\"$", "");
    }

    public static String getWifiMACAddress(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The BSSID identifies the access point, not this device's own interface, and is returned
        // as is.
        String macAddress = wm.getConnectionInfo().getBSSID();
        return macAddress;
    }

}
