/*
 * Queries or sets the alarm host's operating mode and reports the mode number from the reply. The
 * mode constants match the values the setting constructor writes. Neither the constructor nor the
 * reply parsing checks that a mode lies in the range 1 to 4.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class CmdHostState implements CtdCommand {
    /**
     * Values passed to the two-argument constructor and received in onCTDReceiveHostState.
     */
    public static final int ARM = 1;
    public static final int DISARM = 2;
    public static final int HOMEARM = 3;
    public static final int SOS = 4;
    private ConcurrentHashMap<String, Object> concurrentHashMap;
    private OnCTDDataListener onCTDDataListener;
    // #password#63# 查询主机当前状态
    public CmdHostState(String password) {
        concurrentHashMap = new ConcurrentHashMap<>();
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d#", password, getOrder()).getBytes());
    }

    // #password#63*Mode# 设置主机当前状态
    // Mode： 1 ARM 2 DISARM 3 HOMEARM 4 SOS
    public CmdHostState(String password, int mode) {
        concurrentHashMap = new ConcurrentHashMap<>();
        // The mode is written without padding, so DISARM with password "1234" gives "1234#63*2#".
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d*%d#", password, getOrder(), mode).getBytes());
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return concurrentHashMap;
    }

    @Override
    public int receiveAndCheck(byte[][] data) {
        if (data == null || data.length < 2)
            return -1;// #63#Mode#
        int getOrder = Integer.parseInt(new String(data[0]));
        if (getOrder != getOrder())
            return -1;
        if (onCTDDataListener != null)
            onCTDDataListener.onCTDReceiveHostState(Integer.parseInt(new String(data[1])));
        return 0;
    }

    @Override
    public int getOrder() {
        return 63;
    }

    @Override
    public CtdCommand reset() {
        return this;
    }

    public CmdHostState setOnCTDDataListener(OnCTDDataListener listener) {
        onCTDDataListener = listener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveHostState(int mode);
    }
}
