/*
 * Asks the device for the name of a single zone and forwards the reply for that zone to the
 * listener. A reply carrying another zone number returns -1 and is otherwise ignored.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class CmdGetZoneName implements CtdCommand {
    private ConcurrentHashMap<String, Object> concurrentHashMap;
    private OnCTDDataListener onCTDDataListener;
    private int zoneNum;

    public CmdGetZoneName(String password, int mZoneNum) {
        zoneNum = mZoneNum;
        concurrentHashMap = new ConcurrentHashMap<>();
        // Zone 7 with password "1234" becomes "1234#41*07#"; numbers of three or more digits are
        // written in full, not truncated.
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d*%02d#", password, getOrder(), mZoneNum).getBytes());
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return concurrentHashMap;
    }

    @Override
    public int receiveAndCheck(byte[][] data) {
        if (data == null || data.length < 3)
            return -1;
        // #41#zone_no#Zone_Name#
        int getOrder = Integer.parseInt(new String(data[0]));
        if (getOrder != getOrder())
            return -1;
        int replyZoneNum = Integer.parseInt(new String(data[1]));
        // The reply's zone number is parsed first, so leading zeros in it do not affect the match.
        if (zoneNum != replyZoneNum)
            return -1;
        if (onCTDDataListener != null)
            onCTDDataListener.onCTDReceiveGetZoneName(zoneNum, new String(data[2]));
        return 0;
    }

    @Override
    public int getOrder() {
        return 41;
    }

    @Override
    public CtdCommand reset() {
        // Nothing is accumulated between replies, so reset simply returns this instance.
        return this;
    }

    public CmdGetZoneName setOnCTDDataListener(OnCTDDataListener listener) {
        onCTDDataListener = listener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveGetZoneName(int zoneNo, String zoneName);
    }
}
