/*
 * Asks the device for the name of one remote control and passes the matching reply to a listener.
 * The requested number is kept so that a reply for a different remote is rejected with -1. Nothing
 * is carried across replies, so reset has nothing to clear.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class CmdGetRemoteControlName implements CtdCommand {
    private ConcurrentHashMap<String, Object> concurrentHashMap;
    private OnCTDDataListener onCTDDataListener;
    /**
     * Compared against the number the device echoes in each reply.
     */
    private int remoteControlNum = -1;

    public CmdGetRemoteControlName(String password, int mRemoteControlNum) {
        // #password#48*Remote_no#，Remote_no 指定哪个遥控器的名字
        // ◇返回：
        // #48#Remote _no#Remote_Name#
        remoteControlNum = mRemoteControlNum;
        concurrentHashMap = new ConcurrentHashMap<>();
        // The number is zero-padded to two digits, so password "1234" and remote 5 give
        // "1234#48*05#".
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d*%02d#", password, getOrder(), mRemoteControlNum).getBytes());
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return concurrentHashMap;
    }

    @Override
    public int receiveAndCheck(byte[][] data) {
        if (data == null || data.length < 3)
            return -1;
        // #48#Remote _no#Remote_Name#
        int getOrder = Integer.parseInt(new String(data[0]));
        if (getOrder != getOrder())
            return -1;
        // Compared as integers, so a reply of "05" or "5" both match remote 5.
        int replyRemoteControlNum = Integer.parseInt(new String(data[1]));
        if (remoteControlNum != replyRemoteControlNum)
            return -1;
        if (onCTDDataListener != null)
            onCTDDataListener.onCTDReceiveGetRemoteControlName(remoteControlNum, new String(data[2]));
        // Returns 0 once the single reply is accepted, including when no listener is set.
        return 0;
    }

    @Override
    public int getOrder() {
        return 48;
    }

    @Override
    public CtdCommand reset() {
        return this;
    }

    public CmdGetRemoteControlName setOnCTDDataListener(OnCTDDataListener listener) {
        onCTDDataListener = listener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveGetRemoteControlName(int remoteControlNo, String remoteControlName);
    }
}
