package com.peldato.ws1n.utils;

import com.peldato.ws1n.R;

import java.util.Locale;

/**
 * Name and icon of a host by the type number its version reply gives (see CTDDeviceMode for what
 * each type supports).
 */
public class CTDDeviceType {

    /**
     * "Host" and the type number in three digits, as the device information shows it: type 5
     * gives "Host005".
     */
    public static String getTypeName(int deviceType) {
        return String.format(Locale.ROOT, "Host%03d", deviceType);
    }

    /**
     * Every type shares one host icon, coloured when online and grey when not.
     */
    public static int getTypeDrawable(int deviceType, boolean isOnline) {
        return isOnline ? R.drawable.host_online : R.drawable.host_offline;
    }
}
