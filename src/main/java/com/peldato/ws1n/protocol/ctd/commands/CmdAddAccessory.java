/*
 * Sends order 30 to add an accessory to a zone and confirms that the device echoed the same pair.
 * The payload goes into the map that getSendMap returns. receiveAndCheck needs three fields
 * (order, zone and accessory number). Only when all three match does it notify the listener and
 * return 0.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class CmdAddAccessory implements CtdCommand {
    private OnCTDDataListener onCTDDataListener;
    private int zoneNum;
    private int accessoryNum;
    private ConcurrentHashMap<String, Object> concurrentHashMap;

    public CmdAddAccessory(String prefix, int zoneNum, int accessoryNum) {
        this.zoneNum = zoneNum;
        this.accessoryNum = accessoryNum;
        concurrentHashMap = new ConcurrentHashMap<>();
        // Both numbers are padded to two digits, so prefix "P", zone 3 and accessory 12 give
        // "P#30*03*12#".
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d*%02d*%02d#", prefix,
                getOrder(), zoneNum, accessoryNum).getBytes());
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return concurrentHashMap;
    }

    @Override
    public int getOrder() {
        return 30;
    }

    @Override
    public int receiveAndCheck(byte[][] data) {
        if (data == null || data.length < 3) {
            return -1;
        }
        int order = Integer.parseInt(new String(data[0]));
        if (order != getOrder()) {
            return -1;
        }
        int zone = Integer.parseInt(new String(data[1]));
        // The echoed fields are compared as integers, so "03" and "3" both match zone 3.
        if (zone != zoneNum || Integer.parseInt(new String(data[2])) != accessoryNum) {
            return -1;
        }
        // The listener gets the requested numbers, which equal the echoed ones at this point.
        if (onCTDDataListener != null) {
            onCTDDataListener.onCTDReceiveAddAccessory(zoneNum, accessoryNum);
        }
        return 0;
    }

    @Override
    public CtdCommand reset() {
        return this;
    }

    public CmdAddAccessory setOnCTDDataListener(OnCTDDataListener onCTDDataListener) {
        this.onCTDDataListener = onCTDDataListener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveAddAccessory(int zoneNum, int accessoryNum);
    }
}
