/*
 * One constructor builds a read request and the other a set request with the count padded to two
 * digits; both are stored under Define_Data. receiveAndCheck accepts any order 26 reply that has a
 * count field and reports the count the host returns. After a set, the listener therefore sees the
 * value the host now holds, not the value that was sent.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads or sets the host's ring count (the settings offer 1-10): "<password>#26#"
 * reads, "<password>#26*05#" sets. Both get "26*count#".
 */
public class CmdRingCount implements CtdCommand {
    private ConcurrentHashMap<String, Object> concurrentHashMap;
    private OnCTDDataListener onCTDDataListener;

    public CmdRingCount(String password) {
        concurrentHashMap = new ConcurrentHashMap<>();
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d#", password, getOrder()).getBytes());
    }

    public CmdRingCount(String password, int ringCount) {
        concurrentHashMap = new ConcurrentHashMap<>();
        // A count of 5 goes out as "05"; values of 100 or more are sent in full, because the
        // format sets no range.
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d*%02d#", password, getOrder(), ringCount).getBytes());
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
        if (onCTDDataListener != null)
            onCTDDataListener.onCTDReceiveRingCount(Integer.parseInt(new String(data[1])));
        return 0;
    }

    @Override
    public int getOrder() {
        return 26;
    }

    @Override
    public CtdCommand reset() {
        return this;
    }

    public CmdRingCount setOnCTDDataListener(OnCTDDataListener listener) {
        onCTDDataListener = listener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveRingCount(int ringCount);
    }
}
