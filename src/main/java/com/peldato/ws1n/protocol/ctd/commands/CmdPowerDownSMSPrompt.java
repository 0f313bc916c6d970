/*
 * Queries or toggles the device's power-down SMS prompt setting. It uses the same on/off encoding
 * as the low-power prompt command but with command number 77. Each reply is handled on its own, so
 * reset does nothing beyond returning this instance.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class CmdPowerDownSMSPrompt implements CtdCommand {
    private ConcurrentHashMap<String, Object> concurrentHashMap;
    private OnCTDDataListener onCTDDataListener;

    // #password#77# 查询开关状态
    public CmdPowerDownSMSPrompt(String password) {
        concurrentHashMap = new ConcurrentHashMap<>();
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d#", password, getOrder()).getBytes());
    }

    //  #password#77*是否开启# *是否开启，0：否，1：开
    public CmdPowerDownSMSPrompt(String password, boolean enable) {
        concurrentHashMap = new ConcurrentHashMap<>();
        // Enabling with password "1234" gives "1234#77*1#".
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d*%d#", password, getOrder(), enable ? 1 : 0).getBytes());
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return concurrentHashMap;
    }

    @Override
    public int receiveAndCheck(byte[][] data) {
        // A reply carrying only the command number is rejected with -1 before that number is even
        // parsed.
        if (data == null || data.length < 2)
            return -1;
        // #77#是否开启#
        int getOrder = Integer.parseInt(new String(data[0]));
        if (getOrder != getOrder())
            return -1;
        if (onCTDDataListener != null)
            onCTDDataListener.onCTDPowerDownSMSPrompt(Integer.parseInt(new String(data[1])) != 0);
        return 0;
    }

    @Override
    public int getOrder() {
        return 77;
    }

    @Override
    public CtdCommand reset() {
        return this;
    }

    public CmdPowerDownSMSPrompt setOnCTDDataListener(OnCTDDataListener listener) {
        onCTDDataListener = listener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDPowerDownSMSPrompt(boolean enable);
    }
}
