/*
 * Requests the most recent alarm event and passes its source address and event type to the
 * listener, both parsed as integers. A single reply completes the exchange, so reset keeps no
 * state to clear.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class CmdLastAlarmMessage implements CtdCommand {
    private ConcurrentHashMap<String, Object> concurrentHashMap;
    private OnCTDDataListener onCTDDataListener;

    // #password#100# 请求查询最后一条报警信息
    public CmdLastAlarmMessage(String password) {
        concurrentHashMap = new ConcurrentHashMap<>();
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d#", password, getOrder()).getBytes());
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return concurrentHashMap;
    }

    @Override
    public int receiveAndCheck(byte[][] data) {
        // Both payload fields are required, so a reply holding only the command number and the
        // address is rejected with -1.
        if (data == null || data.length < 3)
            return -1;
        // #100#从控器地址#事件类型#
        int getOrder = Integer.parseInt(new String(data[0]));
        if (getOrder != getOrder())
            return -1;
        if (onCTDDataListener != null)
            onCTDDataListener.onCTDReceiveLastAlarmMessage(Integer.parseInt(new String(data[1])), Integer.parseInt(new String(data[2])));
        return 0;
    }

    @Override
    public int getOrder() {
        return 100;
    }

    @Override
    public CtdCommand reset() {
        return this;
    }

    public CmdLastAlarmMessage setOnCTDDataListener(OnCTDDataListener listener) {
        onCTDDataListener = listener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveLastAlarmMessage(int eventAddr, int eventType);
    }
}
