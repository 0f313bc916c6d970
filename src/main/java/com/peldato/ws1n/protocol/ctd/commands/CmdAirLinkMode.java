/*
 * Sends order 112 with a mode number and forwards the mode the device reports back. The payload is
 * unpadded; for example, mode 1 gives "prefix#112*1#". receiveAndCheck accepts any reply with
 * order 112 and at least one more field, without comparing the reported mode to the requested one.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class CmdAirLinkMode implements CtdCommand {
    private OnCTDDataListener onCTDDataListener;
    private ConcurrentHashMap<String, Object> concurrentHashMap = new ConcurrentHashMap<>();

    public CmdAirLinkMode(String prefix, int mode) {
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d*%d#", prefix, getOrder(), mode).getBytes());
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return concurrentHashMap;
    }

    @Override
    public int getOrder() {
        return 112;
    }

    @Override
    public int receiveAndCheck(byte[][] data) {
        if (data == null || data.length < 2) {
            return -1;
        }
        int order = Integer.parseInt(new String(data[0]));
        if (order != getOrder()) {
            return -1;
        }
        if (onCTDDataListener != null) {
            // The reported value, not the requested mode, goes to the listener.
            onCTDDataListener.onCTDReceiveAirLinkMode(Integer.parseInt(new String(data[1])));
        }
        return 0;
    }

    @Override
    public CtdCommand reset() {
        return this;
    }

    public CmdAirLinkMode setOnCTDDataListener(OnCTDDataListener onCTDDataListener) {
        this.onCTDDataListener = onCTDDataListener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveAirLinkMode(int mode);
    }
}
