/*
 * Formats the removal request with the accessory number padded to two digits and keeps that
 * number. On a reply it checks order 31 and the echoed number before telling an optional listener
 * which accessory was removed. A mismatching echo returns -1, so a reply for another accessory is
 * not taken as this command's answer.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Removes one accessory: "<password>#31*accessory#". The reply "31*accessory#" must echo
 * the same accessory.
 */
public class CmdRemoveAccessory implements CtdCommand {
    private ConcurrentHashMap<String, Object> concurrentHashMap;
    private OnCTDDataListener onCTDDataListener;
    /**
     * Kept to match against the echo; the comparison is numeric, so "05" in the reply matches 5.
     */
    private int accessoryNum;

    public CmdRemoveAccessory(String password, int accessoryNum) {
        this.accessoryNum = accessoryNum;
        concurrentHashMap = new ConcurrentHashMap<>();
        // %02d pads to at least two digits, so 5 becomes "05", while numbers of 100 or more are
        // written in full.
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d*%02d#", password, getOrder(), accessoryNum).getBytes());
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
        if (accessoryNum != Integer.parseInt(new String(data[1])))
            return -1;
        if (onCTDDataListener != null)
            onCTDDataListener.onCTDReceiveRemoveAccessory(accessoryNum);
        return 0;
    }

    @Override
    public int getOrder() {
        return 31;
    }

    @Override
    public CtdCommand reset() {
        return this;
    }

    public CmdRemoveAccessory setOnCTDDataListener(OnCTDDataListener listener) {
        onCTDDataListener = listener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveRemoveAccessory(int accessoryNum);
    }
}
