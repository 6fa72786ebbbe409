/*
 * Device identity helpers. One returns a UUID that is built once from telephony and Android ID
 * values and then cached in the default SharedPreferences. The other joins build and telephony
 * fields into a JSON-shaped string. The telephony reads need the phone-state permission at run
 * time.
 */
package com.tordatro.calvevan.libs.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceUtils {
    private static final String PREF_KEY_UUID = "UUID";
    public static String getDeviceUuid(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String uuid = sp.getString(PREF_KEY_UUID, null);
        // Only the first call computes the id; later calls return the stored string, so the value
        // stays fixed even if the inputs later change.
        if (uuid == null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String tmDevice, tmSerial, androidId;
            // The "" + prefix turns a null reading into the text null, so hashCode is never called
            // on null.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
            androidId = "" + Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // The high 64 bits come from the Android ID hash. The low 64 bits put the device id
            // hash in the upper 32 bits and OR in the SIM serial hash.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
            uuid = deviceUuid.toString();
            // apply writes to disk in the background, but the in-memory preferences already hold
            // the value for the next call.
            sp.edit().putString(PREF_KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    public static String getDeviceInfoJson(Context context) {
        // Each value goes into %s exactly as it is, so a null field becomes the quoted text null.
        String deviceInfo = "{"
                + String.format("\"DEVICE\":\"%s\"", Build.DEVICE) + ","
                + String.format("\"BRAND\":\"%s\"", Build.BRAND) + ","
                + String.format("\"HARDWARE\":\"%s\"", Build.HARDWARE) + ","
                + String.format("\"PRODUCT\":\"%s\"", Build.PRODUCT) + ","
                + String.format("\"MANUFACTURER\":\"%s\"", Build.MANUFACTURER) + ","
                + String.format("\"MODEL\":\"%s\"", Build.MODEL) + ","
                + String.format("\"DISPLAY\":\"%s\"", Build.DISPLAY) + ","
                + String.format("\"VERSION\":\"%s\"", Build.VERSION.RELEASE) + ","
                + "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        deviceInfo += String.format("\"DeviceId\":\"%s\"", tm.getDeviceId()) + ",";
        deviceInfo += String.format("\"SimSerialNumber\":\"%s\"", tm.getSimSerialNumber()) + ",";
        deviceInfo += String.format("\"IMSI\":\"%s\"", tm.getSubscriberId()) + ",";
        deviceInfo += String.format("\"MOBILE\":\"%s\"", tm.getLine1Number());
        deviceInfo += "}";
        return deviceInfo;
    }
}
