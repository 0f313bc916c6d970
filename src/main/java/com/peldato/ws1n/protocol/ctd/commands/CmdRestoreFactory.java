/*
 * Builds the order 19 request once and accepts any reply whose first field is 19, then calls an
 * optional listener with no data. The reply carries nothing else to check, so any order 19 reply
 * counts as this command's answer.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Restores the host's factory settings: "<password>#19#", answered by "19#".
 */
public class CmdRestoreFactory implements CtdCommand {
    private ConcurrentHashMap<String, Object> concurrentHashMap;
    private OnCTDDataListener onCTDDataListener;

    public CmdRestoreFactory(String password) {
        concurrentHashMap = new ConcurrentHashMap<>();
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d#", password, getOrder()).getBytes());
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return concurrentHashMap;
    }

    @Override
    public int receiveAndCheck(byte[][] data) {
        // Only the order field is needed, so one field is enough; an empty field array returns -1
        // before data[0] is read.
        if (data == null || data.length < 1)
            return -1;
        if (Integer.parseInt(new String(data[0])) != getOrder())
            return -1;
        if (onCTDDataListener != null)
            onCTDDataListener.onCTDReceiveRestoreFactory();
        return 0;
    }

    @Override
    public int getOrder() {
        return 19;
    }

    @Override
    public CtdCommand reset() {
        return this;
    }

    public CmdRestoreFactory setOnCTDDataListener(OnCTDDataListener listener) {
        onCTDDataListener = listener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveRestoreFactory();
    }
}
