package com.beldaza.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/** The device's ids and description; an id the system withholds gives an empty string. */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /** The Android id. */
    public static String a(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The IMEI (needs READ_PHONE_STATE; withheld from apps since Android 10). */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            // From Android 10, getDeviceId throws SecurityException for ordinary apps. That is a
            // RuntimeException, so this case also gives "".
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            // A null id, as on a device with no phone, becomes "".
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The Wi-Fi MAC address. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMacAddress(Context context) {
        try {
            // Uses the application context, so the WifiManager does not hold an Activity.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Since Android 6, apps get 02:00:00:00:00:00 here rather than the real address.
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The phone's model. */
    public static String getPhoneModel() {
        // For example "Google Pixel 7", the manufacturer then the model.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** The network operator's name. */
    public static String getOperatorName(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
    }

    /** The Android version. */
    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }
}
