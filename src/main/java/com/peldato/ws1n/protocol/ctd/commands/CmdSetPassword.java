/*
 * Builds the order 10 request once in the constructor, carrying the new password after the old
 * one. receiveAndCheck accepts any order 10 reply that has a second field and passes that field to
 * an optional listener as text. It does not compare that field with the password that was sent.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Changes the setting (admin) password, sent under the old one: "<old>#10*<new>#". The host
 * answers "10*<new>#" with the password it now holds.
 */
public class CmdSetPassword implements CtdCommand {
    private ConcurrentHashMap<String, Object> concurrentHashMap;
    private OnCTDDataListener onCTDDataListener;

    public CmdSetPassword(String password, String newPassword) {
        concurrentHashMap = new ConcurrentHashMap<>();
        // The old password addresses the host, and the new one is the only argument of order 10.
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d*%s#", password, getOrder(), newPassword).getBytes());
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
        if (onCTDDataListener != null)
            onCTDDataListener.onCTDReceiveSetPassword(new String(data[1]));
        return 0;
    }

    @Override
    public int getOrder() {
        return 10;
    }

    @Override
    public CtdCommand reset() {
        return this;
    }

    public CmdSetPassword setOnCTDDataListener(OnCTDDataListener listener) {
        onCTDDataListener = listener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveSetPassword(String setPassword);
    }
}
