/*
 * Sends the order 46 removal with a two-digit remote number and accepts only a reply that echoes
 * the same number, compared as integers. It then reports that number to an optional listener. A
 * reply that is short, of another order, or for another remote gives -1 and no callback.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Removes one remote control: "<password>#46*remote#". The reply "46*remote#" must echo the
 * same remote.
 */
public class CmdRemoveRemoteControl implements CtdCommand {
    private ConcurrentHashMap<String, Object> concurrentHashMap;
    private OnCTDDataListener onCTDDataListener;
    /**
     * Kept only for checking the echo and for the callback.
     */
    private int remoteControlNum;

    public CmdRemoveRemoteControl(String password, int remoteControlNum) {
        this.remoteControlNum = remoteControlNum;
        concurrentHashMap = new ConcurrentHashMap<>();
        // Remote 3 is sent as "<password>#46*03#"; replies of "46*3#" and "46*03#" both match,
        // because the check parses the echo to an int.
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d*%02d#", password, getOrder(), remoteControlNum).getBytes());
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return concurrentHashMap;
    }

    @Override
    public int receiveAndCheck(byte[][] data) {
        // Fewer than two fields leaves no echo to compare, so the reply is refused before data[1]
        // is read.
        if (data == null || data.length < 2)
            return -1;
        if (Integer.parseInt(new String(data[0])) != getOrder())
            return -1;
        if (remoteControlNum != Integer.parseInt(new String(data[1])))
            return -1;
        if (onCTDDataListener != null)
            onCTDDataListener.onCTDReceiveRemoveRemoteControl(remoteControlNum);
        return 0;
    }

    @Override
    public int getOrder() {
        return 46;
    }

    @Override
    public CtdCommand reset() {
        return this;
    }

    public CmdRemoveRemoteControl setOnCTDDataListener(OnCTDDataListener listener) {
        onCTDDataListener = listener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveRemoveRemoteControl(int remoteControlNum);
    }
}
