/*
 * Sends the order 43 removal for one zone and treats only a reply that echoes the zone number as
 * its answer, then reports that zone to an optional listener. Short, foreign or mismatching
 * replies return -1 without a callback.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Removes one zone: "<password>#43*zone#". The reply "43*zone#" must echo the same zone.
 */
public class CmdRemoveZone implements CtdCommand {
    private ConcurrentHashMap<String, Object> concurrentHashMap;
    private OnCTDDataListener onCTDDataListener;
    /**
     * Kept so receiveAndCheck can compare the echo; zone 12 is sent as "12" and zone 4 as "04".
     */
    private int zoneNum;

    public CmdRemoveZone(String password, int zoneNum) {
        this.zoneNum = zoneNum;
        concurrentHashMap = new ConcurrentHashMap<>();
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d*%02d#", password, getOrder(), zoneNum).getBytes());
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return concurrentHashMap;
    }

    @Override
    public int receiveAndCheck(byte[][] data) {
        if (data == null || data.length < 2)
            return -1;
        if (Integer.parseInt(new String(data[0])) != getOrder())
            return -1;
        // The numeric comparison ignores leading zeros, so "4" and "04" both match zone 4.
        if (zoneNum != Integer.parseInt(new String(data[1])))
            return -1;
        if (onCTDDataListener != null)
            onCTDDataListener.onCTDReceiveRemoveZone(zoneNum);
        return 0;
    }

    @Override
    public int getOrder() {
        return 43;
    }

    @Override
    public CtdCommand reset() {
        // Nothing in this command changes after construction, so the same object is returned as
        // is.
        return this;
    }

    public CmdRemoveZone setOnCTDDataListener(OnCTDDataListener listener) {
        onCTDDataListener = listener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveRemoveZone(int zoneNum);
    }
}
