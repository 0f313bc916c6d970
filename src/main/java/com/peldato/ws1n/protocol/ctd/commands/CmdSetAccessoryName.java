/*
 * Sends an order 34 rename with the two-digit accessory number and the name inserted as given, and
 * keeps the number. It accepts only a reply that echoes that number, then reports the accessory
 * number to an optional listener. The reply carries no name, so the callback confirms only which
 * accessory was renamed.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Renames one accessory: "<password>#34*accessory*name#". The reply "34*accessory#"
 * must echo the same accessory; the caller then reads the stored name back with order 35.
 */
public class CmdSetAccessoryName implements CtdCommand {
    private ConcurrentHashMap<String, Object> concurrentHashMap;
    private OnCTDDataListener onCTDDataListener;
    private int accessoryNum;

    public CmdSetAccessoryName(String password, int accessoryNum, String name) {
        this.accessoryNum = accessoryNum;
        concurrentHashMap = new ConcurrentHashMap<>();
        // Accessory 7 named Door goes out as "<password>#34*07*Door#"; getBytes encodes it with
        // the platform default charset.
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d*%02d*%s#", password, getOrder(),
                accessoryNum, name).getBytes());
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
        // A reply for another accessory returns -1, so it is not taken as this rename's answer.
        if (accessoryNum != Integer.parseInt(new String(data[1])))
            return -1;
        if (onCTDDataListener != null)
            onCTDDataListener.onCTDReceiveSetAccessoryName(accessoryNum);
        return 0;
    }

    @Override
    public int getOrder() {
        return 34;
    }

    @Override
    public CtdCommand reset() {
        return this;
    }

    public CmdSetAccessoryName setOnCTDDataListener(OnCTDDataListener listener) {
        onCTDDataListener = listener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveSetAccessoryName(int accessoryNum);
    }
}
