package com.peldato.ws1n.protocol.ctd.commands;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Asks which permission the password has, with order 9: "<password>#9*sn#". The host answers
 * "9*sn*permission#", permission 1 for a guest password and 2 for an admin password, and echoes
 * sn so the asker can tell its own query.
 */
public class CmdQueryPermission implements CtdCommand {
    private ConcurrentHashMap<String, Object> concurrentHashMap;
    private int sn;

    public CmdQueryPermission(String password, int sn) {
        this.sn = sn;
        concurrentHashMap = new ConcurrentHashMap<>();
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d*%d#", password, getOrder(), sn).getBytes());
    }

    /**
     * For replies that arrive outside a command cache: any order 9 reply goes to the listener with
     * its sn, permission and device. Returns 0, or -1 for another order.
     */
    public static int receiveAndCheck(byte[][] data, GizWifiDevice device, OnCTDQueryPermissionListener listener) {
        if (data == null || data.length < 3)
            return -1;
        if (Integer.parseInt(new String(data[0])) != 9)
            return -1;
        if (listener != null)
            listener.onCTDReceiveQueryPermission(Integer.parseInt(new String(data[1])),
                    Integer.parseInt(new String(data[2])), device);
        return 0;
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return concurrentHashMap;
    }

    /**
     * Accepts only the reply that echoes this command's sn.
     */
    @Override
    public int receiveAndCheck(byte[][] data) {
        if (data == null || data.length < 3)
            return -1;
        if (Integer.parseInt(new String(data[0])) != getOrder())
            return -1;
        if (Integer.parseInt(new String(data[1])) != sn)
            return -1;
        return 0;
    }

    @Override
    public int getOrder() {
        return 9;
    }

    @Override
    public CtdCommand reset() {
        return this;
    }

    public interface OnCTDQueryPermissionListener {
        void onCTDReceiveQueryPermission(int sn, int permission, GizWifiDevice device);
    }
}
