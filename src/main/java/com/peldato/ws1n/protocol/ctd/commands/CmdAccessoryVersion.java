/*
 * Builds a version query for order 36 and reads the reply. The constructor stores the payload
 * "prefix#36#" as bytes under Define_Data in the map that getSendMap returns. receiveAndCheck
 * takes the reply fields, with field 0 being the order, and returns -1 unless there are at least
 * two fields and the order is 36. It then passes field 1 as an integer to the listener and returns
 * 0.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class CmdAccessoryVersion implements CtdCommand {
    private OnCTDDataListener onCTDDataListener;
    private ConcurrentHashMap<String, Object> concurrentHashMap = new ConcurrentHashMap<>();

    public CmdAccessoryVersion(String prefix) {
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d#", prefix,
                getOrder()).getBytes());
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return concurrentHashMap;
    }

    @Override
    public int getOrder() {
        return 36;
    }

    @Override
    public int receiveAndCheck(byte[][] data) {
        // Integer.parseInt throws on a non-numeric field rather than returning -1.
        if (data == null || data.length < 2) {
            return -1;
        }
        int order = Integer.parseInt(new String(data[0]));
        if (order != getOrder()) {
            return -1;
        }
        if (onCTDDataListener != null) {
            onCTDDataListener.onCTDReceiveAccessoryVersion(Integer.parseInt(new String(data[1])));
        }
        return 0;
    }

    /**
     * Nothing changes between sends, so the same object is returned.
     */
    @Override
    public CtdCommand reset() {
        return this;
    }

    public CmdAccessoryVersion setOnCTDDataListener(OnCTDDataListener onCTDDataListener) {
        this.onCTDDataListener = onCTDDataListener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveAccessoryVersion(int version);
    }
}
