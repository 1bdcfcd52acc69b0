package com.ixvorix.stvv.utils;

import android.os.Build;

/**
 * The device's name and Android version, as sent to the server.
 */
public class PhoneUtils {
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        }
        return manufacturer + " " + model;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }
}
