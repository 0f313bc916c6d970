/*
 * Sets the device's language code and reports the code the device echoes back. There is only a
 * setting constructor. A reply that is too short or has the wrong command number returns -1;
 * otherwise the result is 0.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class CmdLanguage implements CtdCommand {
    private ConcurrentHashMap<String, Object> concurrentHashMap;
    private OnCTDDataListener onCTDDataListener;

    public CmdLanguage(String password, int language) {
        concurrentHashMap = new ConcurrentHashMap<>();
        // The code is padded to two digits, so language 3 with password "1234" gives
        // "1234#20*03#".
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d*%02d#", password, getOrder(), language).getBytes());
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return concurrentHashMap;
    }

    @Override
    public int receiveAndCheck(byte[][] data) {
        if (data == null || data.length < 2)
            return -1;
        // #20#language#
        int getOrder = Integer.parseInt(new String(data[0]));
        if (getOrder != getOrder())
            return -1;
        if (onCTDDataListener != null)
            onCTDDataListener.onCTDReceiveLanguage(Integer.parseInt(new String(data[1])));
        return 0;
    }

    @Override
    public int getOrder() {
        return 20;
    }

    @Override
    public CtdCommand reset() {
        return this;
    }

    public CmdLanguage setOnCTDDataListener(OnCTDDataListener listener) {
        onCTDDataListener = listener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveLanguage(int language);
    }
}
