/*
 * Sends an order 49 rename with the two-digit remote number and the name inserted as given, and
 * keeps the number. It accepts only a reply that echoes that number and then reports the number to
 * an optional listener. A short reply, a reply of another order or one for another remote returns
 * -1 without a callback.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Renames one remote control: "<password>#49*remote*name#". The reply "49*remote#" must echo the
 * same remote; the caller then reads the stored name back with order 48.
 */
public class CmdSetRemoteControlName implements CtdCommand {
    private ConcurrentHashMap<String, Object> concurrentHashMap;
    private OnCTDDataListener onCTDDataListener;
    /**
     * Kept to check the echo and for the callback.
     */
    private int remoteControlNum;

    public CmdSetRemoteControlName(String password, int remoteControlNum, String name) {
        this.remoteControlNum = remoteControlNum;
        concurrentHashMap = new ConcurrentHashMap<>();
        // Remote 4 named Gate is sent as "<password>#49*04*Gate#"; getBytes encodes it with the
        // platform default charset.
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d*%02d*%s#", password, getOrder(),
                remoteControlNum, name).getBytes());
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
        // A mismatch returns -1, so another remote's reply is not taken as this rename's answer.
        if (remoteControlNum != Integer.parseInt(new String(data[1])))
            return -1;
        if (onCTDDataListener != null)
            onCTDDataListener.onCTDReceiveSetRemoteControlName(remoteControlNum);
        return 0;
    }

    @Override
    public int getOrder() {
        return 49;
    }

    @Override
    public CtdCommand reset() {
        return this;
    }

    public CmdSetRemoteControlName setOnCTDDataListener(OnCTDDataListener listener) {
        onCTDDataListener = listener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveSetRemoteControlName(int remoteControlNum);
    }
}
