/*
 * Requests the device's MAC address and passes the reply's second field to the listener as text.
 * Unlike the numeric commands, the address is neither parsed nor checked, so its format is
 * whatever the device sends.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class CmdMacAddress implements CtdCommand {
    private ConcurrentHashMap<String, Object> concurrentHashMap;
    private OnCTDDataListener onCTDDataListener;
    // #password#64# 查询MAC地址
    public CmdMacAddress(String password) {
        concurrentHashMap = new ConcurrentHashMap<>();
        // Password "1234" gives "1234#64#"; this command has no setting form.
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
        // #64#00:00:00:00:00:00#
        int getOrder = Integer.parseInt(new String(data[0]));
        if (getOrder != getOrder())
            return -1;
        if (onCTDDataListener != null)
            onCTDDataListener.onCTDReceiveMacAddress(new String(data[1]));
        return 0;
    }

    @Override
    public int getOrder() {
        return 64;
    }

    @Override
    public CtdCommand reset() {
        return this;
    }

    public CmdMacAddress setOnCTDDataListener(OnCTDDataListener listener) {
        onCTDDataListener = listener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveMacAddress(String macAddress);
    }
}
