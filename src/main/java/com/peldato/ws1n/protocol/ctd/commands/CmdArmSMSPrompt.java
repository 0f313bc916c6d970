/*
 * Sets or queries the arm SMS prompt switch with order 76. Passing a boolean sends 1 or 0 after
 * the order, while passing only the prefix sends "prefix#76#". receiveAndCheck requires order 76
 * and a second field, and reports that field as on when it is non-zero. It does not check that a
 * set request came back with the requested value.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class CmdArmSMSPrompt implements CtdCommand {
    private OnCTDDataListener onCTDDataListener;
    private ConcurrentHashMap<String, Object> concurrentHashMap = new ConcurrentHashMap<>();

    public CmdArmSMSPrompt(String prefix, boolean open) {
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d*%d#", prefix,
                getOrder(), open ? 1 : 0).getBytes());
    }

    public CmdArmSMSPrompt(String prefix) {
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d#", prefix,
                getOrder()).getBytes());
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return concurrentHashMap;
    }

    @Override
    public int getOrder() {
        return 76;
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
        if (onCTDDataListener != null) {
            // A reply value of 0 maps to false, and any other integer maps to true.
            onCTDDataListener.onCTDArmSMSPrompt(Integer.parseInt(new String(data[1])) != 0);
        }
        return 0;
    }

    @Override
    public CtdCommand reset() {
        return this;
    }

    public CmdArmSMSPrompt setOnCTDDataListener(OnCTDDataListener onCTDDataListener) {
        this.onCTDDataListener = onCTDDataListener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDArmSMSPrompt(boolean open);
    }
}
