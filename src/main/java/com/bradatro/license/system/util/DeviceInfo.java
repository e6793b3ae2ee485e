/*
 * Collects the device model, the Android release and SIM details into an object of plain strings.
 * getSystemInfo fills every field at once, and the getters only read them.
 */
package com.bradatro.license.system.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * A snapshot of the device and its SIM. It holds only strings, so Gson writes it as it is inside
 * the login and device requests.
 */
public class DeviceInfo {

    private String deviceStr;
    private String softwareVersionStr;
    private String simOperatorName;
    private String simSerialNo;
    private String voiceMail;

    /**
     * The SIM serial and voice mail number need READ_PHONE_STATE; without that grant they stay
     * null.
     */
    public static DeviceInfo getSystemInfo(Context context) {
        DeviceInfo info = new DeviceInfo();
        // Manufacturer and model joined by a space: maker X and model Y give "X Y".
        info.deviceStr = Build.MANUFACTURER + " " + Build.MODEL;
        // A release of "9" gives "Android 9".
        info.softwareVersionStr = "Android " + Build.VERSION.RELEASE;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Read outside the try, because the operator name needs no permission.
        info.simOperatorName = tm.getSimOperatorName();
        try {
            // Both calls share one try. If the serial read throws, the voice mail number is not
            // read either, and both stay null.
            info.simSerialNo = tm.getSimSerialNumber();
            info.voiceMail = tm.getVoiceMailNumber();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return info;
    }

    public String getDeviceStr() {
        return deviceStr;
    }

    public String getSoftwareVersionStr() {
        return softwareVersionStr;
    }

    public String getSimOperatorName() {
        return simOperatorName;
    }

    public String getSimSerialNo() {
        return simSerialNo;
    }

    public String getVoiceMail() {
        return voiceMail;
    }
}
