/*
 * Three independent static Android checks: the connected Wi-Fi name, whether both external-storage
 * permissions are granted, and whether location is switched on.
 */
package com.miretro.tuya;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public abstract class SystemUtils {
    /**
     * Returns "" when Wi-Fi is off or there is no connection info. Otherwise it returns the SSID
     * with one pair of surrounding quotes removed.
     */
    public static String getWifiName(WifiManager wifiManager) {
        String ssid;
        if (wifiManager.isWifiEnabled()) {
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo == null) {
                return "";
            }
            String rawSsid = connectionInfo.getSSID();
            // Example: "\"Home\"" becomes "Home", while an unquoted SSID, or null, is returned
            // unchanged.
            if (rawSsid == null || !rawSsid.startsWith("\"") || !rawSsid.endsWith("\"")) {
                ssid = rawSsid;
            } else {
                ssid = rawSsid.substring(1, rawSsid.length() - 1);
            }
            TuyaLogger.logDebug("AndroidUtilities", "getWifiName: " + ssid);
            return ssid;
        }
        return "";
    }

    public static boolean hasStoragePermission(Context context) {
        // 检查WRITE_EXTERNAL_STORAGE权限是否已授予
        boolean writePermission = ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        // 检查READ_EXTERNAL_STORAGE权限是否已授予
        boolean readPermission = ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        // 只有当写权限和读权限都已授予时，才返回true
        return writePermission && readPermission;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(
                Context.LOCATION_SERVICE);
        if (lm == null)
            return false;
        // LocationManager.isLocationEnabled exists from API 28. Older versions count location as
        // on when either the GPS or the network provider is enabled.
        if (Build.VERSION.SDK_INT >= 28) {
            return lm.isLocationEnabled();
        } else {
            boolean gpsStatus = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);//纯GPS定位提供程序是否启用
            boolean networkStatus = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);// 蜂窝网络定位提供程序是否启用
            return gpsStatus || networkStatus;
        }
    }
}
