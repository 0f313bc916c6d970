/*
 * Reads or sets a single integer switch value on the device under command code 53. The
 * one-argument constructor builds a query frame holding only the pin and code, while the
 * two-argument one appends the value to set; both store the bytes under "Define_Data".
 * receiveAndCheck needs at least two fields, checks the code, and passes the second field, parsed
 * as an int, to the optional listener.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class CmdDelayArmSwitch implements CtdCommand {

    private ConcurrentHashMap<String, Object> sendMap;
    private OnCTDDataListener onCTDDataListener;

    public CmdDelayArmSwitch(String pin, int Enable) {

        this.sendMap = new ConcurrentHashMap<>();
        this.sendMap.put("Define_Data",
                String.format(Locale.ROOT, "%s#%d*%d#", pin,
                        getOrder(),
                        Enable).getBytes()
        );
    }


    public CmdDelayArmSwitch(String pin) {

        this.sendMap = new ConcurrentHashMap<>();
        this.sendMap.put("Define_Data",
                String.format(Locale.ROOT, "%s#%d#",pin,
                        getOrder()
                ).getBytes()
        );
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return sendMap;
    }

    @Override
    public int receiveAndCheck(byte[][] data) {

        if (data == null || data.length < 2) return -1;
        if (Integer.parseInt(new String(data[0])) != getOrder()) return -1;
        if (onCTDDataListener != null) {
            onCTDDataListener.onCTDReceiveDelayArmSwitch(Integer.parseInt(new String(data[1])));
        }
        return 0;
    }


    public CmdDelayArmSwitch setOnCTDDataListener(OnCTDDataListener onCTDDataListener) {
        this.onCTDDataListener = onCTDDataListener;
        return this;
    }

    @Override
    public int getOrder() {
        return 53;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveDelayArmSwitch(int value);
    }

    @Override
    public CtdCommand reset() {
        return this;
    }
}
