/*
 * Builds the order-24 command once, in a constructor, and keeps its bytes under "Define_Data" in
 * the send map. receiveAndCheck checks that the reply is for order 24 and passes the id to the
 * listener as text. With password 1234 the read command is "1234#24#".
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads or sets the user id the host reports to the alarm centre: "<password>#24#" reads,
 * "<password>#24*1234#" sets and "<password>#24*#" clears it. Both get "24*id#".
 */
public class CmdUserId implements CtdCommand {
    private ConcurrentHashMap<String, Object> concurrentHashMap;
    private OnCTDDataListener onCTDDataListener;

    public CmdUserId(String password) {
        concurrentHashMap = new ConcurrentHashMap<>();
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d#", password, getOrder()).getBytes());
    }

    public CmdUserId(String password, String userId) {
        concurrentHashMap = new ConcurrentHashMap<>();
        // %s writes userId unchanged, so "1234" gives "1234#24*1234#" and an empty id gives
        // "1234#24*#".
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d*%s#", password, getOrder(), userId).getBytes());
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return concurrentHashMap;
    }

    @Override
    public int receiveAndCheck(byte[][] data) {
        // A null reply, or one with fewer than two fields, is refused with -1.
        if (data == null || data.length < 2)
            return -1;
        // The first field must parse to 24, or the reply gives -1.
        if (Integer.parseInt(new String(data[0])) != getOrder())
            return -1;
        // The id is passed on as text, not parsed, so leading zeros survive: a reply field "0012"
        // reaches the listener as "0012", and an empty field as an empty string.
        if (onCTDDataListener != null)
            onCTDDataListener.onCTDReceiveUserId(new String(data[1]));
        return 0;
    }

    @Override
    public int getOrder() {
        return 24;
    }

    @Override
    public CtdCommand reset() {
        return this;
    }

    public CmdUserId setOnCTDDataListener(OnCTDDataListener listener) {
        onCTDDataListener = listener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveUserId(String userId);
    }
}
