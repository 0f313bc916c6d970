/*
 * Queries the device for its name and version string under command code 25. The constructor stores
 * only the pin and code under "Define_Data". receiveAndCheck needs at least three fields and
 * checks that the first parses to the code. It passes the second and third fields to the optional
 * listener as strings, decoded by new String(byte[]) with the platform default charset.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class CmdDeviceVersion implements CtdCommand {

    private ConcurrentHashMap<String, Object> sendMap;
    private OnCTDDataListener onCTDDataListener;

    public CmdDeviceVersion(String pin) {

        this.sendMap = new ConcurrentHashMap<>();
        this.sendMap.put("Define_Data",
                String.format(Locale.ROOT, "%s#%d#", pin,
                        getOrder()).getBytes()
        );
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return sendMap;
    }

    @Override
    public int receiveAndCheck(byte[][] data) {

        if (data == null || data.length < 3) return -1;
        if (Integer.parseInt(new String(data[0])) != getOrder()) return -1;
        // Without a listener the reply is still validated and 0 is returned, so a match is
        // reported even when nothing consumes the values.
        if (onCTDDataListener != null) {
            onCTDDataListener.onCTDReceiveDeviceVersion(new String(data[1]),
                                                        new String(data[2]));
        }
        return 0;
    }

    public CmdDeviceVersion setOnCTDDataListener(OnCTDDataListener onCTDDataListener) {
        this.onCTDDataListener = onCTDDataListener;
        return this;
    }

    @Override
    public int getOrder() {
        return 25;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveDeviceVersion(String deviceName,String deviceVersion);
    }

    @Override
    public CtdCommand reset() {
        return this;
    }
}
