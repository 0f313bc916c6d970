/*
 * Builds one order 18 request that carries a mode, the appliance count and one type, number and
 * state triple per appliance, taking the count from nums. The reply is accepted only when its mode
 * matches the mode kept here. Its result field becomes a success flag for an optional listener,
 * and -1 is returned for short, foreign or other-mode replies.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Writes the appliances that follow a mode: "<password>#18*mode*count*type*num*state*...#", one
 * type, number and state (1 on, 0 off) per appliance. The host answers "18*mode*result#", result
 * 1 when stored and 0 when not.
 */
public class CmdSetHomeAppLinkage implements CtdCommand {
    private ConcurrentHashMap<String, Object> concurrentHashMap;
    private OnCTDDataListener onCTDDataListener;
    private int mode;

    public CmdSetHomeAppLinkage(String password, int mode, int[] types, int[] nums, boolean[] states) {
        this.mode = mode;
        // The count written is nums.length, and the loop reads types and states at the same
        // indexes, so both arrays must be at least that long or the loop throws
        // ArrayIndexOutOfBoundsException.
        StringBuilder sb = new StringBuilder(String.format(Locale.ROOT, "%s#%d*%d*%d", password, getOrder(), mode, nums.length));
        for (int i = 0; i < nums.length; i++) {
            // Type 1, number 3, on becomes "*01*03*1"; mode 2 with that single appliance gives
            // "<password>#18*2*1*01*03*1#".
            sb.append(String.format(Locale.ROOT, "*%02d*%02d*%d", types[i], nums[i], states[i] ? 1 : 0));
        }
        concurrentHashMap = new ConcurrentHashMap<>();
        // The closing '#' is appended only after all the triples.
        concurrentHashMap.put("Define_Data", sb.append('#').toString().getBytes());
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return concurrentHashMap;
    }

    @Override
    public int receiveAndCheck(byte[][] data) {
        if (data == null || data.length < 3)
            return -1;
        if (Integer.parseInt(new String(data[0])) != getOrder())
            return -1;
        if (Integer.parseInt(new String(data[1])) != mode)
            return -1;
        if (onCTDDataListener != null)
            onCTDDataListener.onCTDReceiveSetHomeAppLinkage(Integer.parseInt(new String(data[2])) != 0);
        return 0;
    }

    @Override
    public int getOrder() {
        return 18;
    }

    @Override
    public CtdCommand reset() {
        return this;
    }

    public CmdSetHomeAppLinkage setOnCTDDataListener(OnCTDDataListener listener) {
        onCTDDataListener = listener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveSetHomeAppLinkage(boolean success);
    }
}
