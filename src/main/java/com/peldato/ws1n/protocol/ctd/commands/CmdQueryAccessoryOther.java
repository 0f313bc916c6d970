/*
 * Builds the order 33 request once in the constructor and hands it out through getSendMap under
 * the key Define_Data. receiveAndCheck takes the reply already split into fields, checks the
 * order, turns the flag characters into 0/1 bytes and passes them to an optional listener. It
 * returns 0 for an accepted reply and -1 for any other, so the caller can tell whether the reply
 * belongs to this command.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Asks which accessories belong to no zone: "<password>#33#". The host answers "33*flags#", one
 * '0' or '1' per accessory number, '1' for an accessory with no zone; the listener gets them as
 * bytes 0 and 1.
 */
public class CmdQueryAccessoryOther implements CtdCommand {
    /**
     * Holds the encoded request; this class never replaces it after the constructor, so reset has
     * nothing to undo.
     */
    private ConcurrentHashMap<String, Object> concurrentHashMap;
    private OnCTDDataListener onCTDDataListener;

    public CmdQueryAccessoryOther(String password) {
        concurrentHashMap = new ConcurrentHashMap<>();
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d#", password, getOrder()).getBytes());
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return concurrentHashMap;
    }

    @Override
    public int receiveAndCheck(byte[][] data) {
        if (data == null || data.length < 2)
            return -1;
        // A non-numeric first field makes parseInt throw NumberFormatException instead of
        // returning -1.
        if (Integer.parseInt(new String(data[0])) != getOrder())
            return -1;
        // Every character other than '1' becomes 0, so "0110" gives {0,1,1,0}, with index i
        // holding the i-th flag of the reply.
        byte[] bits = new byte[data[1].length];
        for (int i = 0; i < bits.length; i++)
            bits[i] = (byte) (data[1][i] == '1' ? 1 : 0);
        if (onCTDDataListener != null)
            onCTDDataListener.onCTDReceiveQueryAccessoryOther(bits);
        return 0;
    }

    @Override
    public int getOrder() {
        return 33;
    }

    @Override
    public CtdCommand reset() {
        return this;
    }

    public CmdQueryAccessoryOther setOnCTDDataListener(OnCTDDataListener listener) {
        onCTDDataListener = listener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveQueryAccessoryOther(byte[] bits);
    }
}
