/*
 * Queries or toggles the device's low-power prompt setting and reports its state as a boolean. The
 * boolean constructor encodes true as 1 and false as 0. The reply is decoded back to a boolean by
 * comparing against 0.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class CmdLowPowerPrompt implements CtdCommand {
    private ConcurrentHashMap<String, Object> concurrentHashMap;
    private OnCTDDataListener onCTDDataListener;

    // #password#72# 查询开关状态
    public CmdLowPowerPrompt(String password) {
        concurrentHashMap = new ConcurrentHashMap<>();
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d#", password, getOrder()).getBytes());
    }

    //  #password#72*是否开启#   **是否开启，0：否，1：开
    public CmdLowPowerPrompt(String password, boolean enable) {
        concurrentHashMap = new ConcurrentHashMap<>();
        // Disabling with password "1234" gives "1234#72*0#".
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d*%d#", password, getOrder(), enable ? 1 : 0).getBytes());
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return concurrentHashMap;
    }

    @Override
    public int receiveAndCheck(byte[][] data) {
        if (data == null || data.length < 2)
            return -1;
        // #72#是否开启#
        int getOrder = Integer.parseInt(new String(data[0]));
        if (getOrder != getOrder())
            return -1;
        if (onCTDDataListener != null)
            onCTDDataListener.onCTDLowPowerPrompt(Integer.parseInt(new String(data[1])) != 0);
        return 0;
    }

    @Override
    public int getOrder() {
        return 72;
    }

    @Override
    public CtdCommand reset() {
        return this;
    }

    public CmdLowPowerPrompt setOnCTDDataListener(OnCTDDataListener listener) {
        onCTDDataListener = listener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDLowPowerPrompt(boolean enable);
    }
}
