/*
 * Fixes the command text for order 74 when it is built and stores it as bytes under "Define_Data"
 * in the send map. receiveAndCheck accepts only a reply whose first field is 74 and passes its
 * state on as a boolean. With password 1234 the query is "1234#74#" and switching the prompt off
 * is "1234#74*0#".
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads or sets the tamper SMS prompt: "<password>#74#" queries, "<password>#74*1#" turns it on
 * and "<password>#74*0#" off. Both get "74*state#".
 */
public class CmdTamperSMSPrompt implements CtdCommand {
    private ConcurrentHashMap<String, Object> concurrentHashMap;
    private OnCTDDataListener onCTDDataListener;

    public CmdTamperSMSPrompt(String password) {
        concurrentHashMap = new ConcurrentHashMap<>();
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d#", password, getOrder()).getBytes());
    }

    public CmdTamperSMSPrompt(String password, boolean enable) {
        concurrentHashMap = new ConcurrentHashMap<>();
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d*%d#", password, getOrder(), enable ? 1 : 0).getBytes());
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return concurrentHashMap;
    }

    @Override
    public int receiveAndCheck(byte[][] data) {
        // A null reply, or one with fewer than two fields, is refused with -1 before any field is
        // parsed.
        if (data == null || data.length < 2)
            return -1;
        // A reply for another order gives -1 and reaches no listener. A non-numeric first field
        // throws NumberFormatException from Integer.parseInt.
        if (Integer.parseInt(new String(data[0])) != getOrder())
            return -1;
        // The state is true for any nonzero number and false only for 0. Without a listener the
        // reply is still accepted with 0.
        if (onCTDDataListener != null)
            onCTDDataListener.onCTDTamperSMSPrompt(Integer.parseInt(new String(data[1])) != 0);
        return 0;
    }

    @Override
    public int getOrder() {
        return 74;
    }

    @Override
    public CtdCommand reset() {
        return this;
    }

    public CmdTamperSMSPrompt setOnCTDDataListener(OnCTDDataListener listener) {
        onCTDDataListener = listener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDTamperSMSPrompt(boolean enable);
    }
}
