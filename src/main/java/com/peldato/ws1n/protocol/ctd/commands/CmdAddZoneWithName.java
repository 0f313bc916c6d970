/*
 * Sends order 42 to add a zone under a name and checks that the reply echoes the zone number. The
 * payload lives in the map that getSendMap returns. receiveAndCheck needs the order and zone
 * fields, ignores any further fields such as a name, and reports only the zone number to the
 * listener.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class CmdAddZoneWithName implements CtdCommand {
    private OnCTDDataListener onCTDDataListener;
    private int zoneNum;
    private ConcurrentHashMap<String, Object> concurrentHashMap;

    public CmdAddZoneWithName(String prefix, int zoneNum, String zoneName) {
        this.zoneNum = zoneNum;
        concurrentHashMap = new ConcurrentHashMap<>();
        // zoneName is not null-checked, so String.format writes a null name as the text "null".
        // Zone 7 named "Hall" gives "prefix#42*07*Hall#".
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d*%02d*%s#", prefix,
                getOrder(), zoneNum, zoneName).getBytes());
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return concurrentHashMap;
    }

    @Override
    public int getOrder() {
        return 42;
    }

    @Override
    public int receiveAndCheck(byte[][] data) {
        if (data == null || data.length < 2) {
            return -1;
        }
        int order = Integer.parseInt(new String(data[0]));
        if (order != getOrder()) {
            return -1;
        }
        int replyZoneNum = Integer.parseInt(new String(data[1]));
        // The values are compared as integers, so the padded "07" matches 7.
        if (zoneNum != replyZoneNum) {
            return -1;
        }
        if (onCTDDataListener != null) {
            onCTDDataListener.onCTDReceiveAddZoneWithName(zoneNum);
        }
        return 0;
    }

    @Override
    public CtdCommand reset() {
        return this;
    }

    public CmdAddZoneWithName setOnCTDDataListener(OnCTDDataListener onCTDDataListener) {
        this.onCTDDataListener = onCTDDataListener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveAddZoneWithName(int ZoneNum);
    }
}
