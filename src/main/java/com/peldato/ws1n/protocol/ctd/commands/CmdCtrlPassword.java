/*
 * Builds the frame that sends a password to the device and relays the value the device returns.
 * The constructor stores the pin, command code and password text as bytes under "Define_Data".
 * receiveAndCheck accepts any reply of at least two fields whose first field parses to the code,
 * and hands the second field to the listener as a string.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class CmdCtrlPassword implements CtdCommand {

    private ConcurrentHashMap<String, Object> sendMap;
    private OnCTDDataListener onCTDDataListener;

    public CmdCtrlPassword(String pin, String password) {

        this.sendMap = new ConcurrentHashMap<>();
        this.sendMap.put("Define_Data",
                String.format(Locale.ROOT, "%s#%d*%s#",pin,
                        getOrder(),
                        password).getBytes()
        );
    }


    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return sendMap;
    }

    @Override
    public int receiveAndCheck(byte[][] data) {

        // Only the command code is checked: the returned password is not compared with the one
        // sent, so any value is accepted and forwarded.
        if (data == null || data.length < 2) return -1;
        if (Integer.parseInt(new String(data[0])) != getOrder()) return -1;
        if (onCTDDataListener != null) {
            onCTDDataListener.onCTDReceiveCtrlPassword(new String(data[1]));
        }
        return 0;
    }

    public CmdCtrlPassword setOnCTDDataListener(OnCTDDataListener onCTDDataListener) {
        this.onCTDDataListener = onCTDDataListener;
        return this;
    }

    @Override
    public int getOrder() {
        return 11;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveCtrlPassword(String password);
    }

    @Override
    public CtdCommand reset() {
        return this;
    }
}
