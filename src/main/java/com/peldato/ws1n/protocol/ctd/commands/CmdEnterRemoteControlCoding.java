/*
 * Asks the device to enter remote-control coding mode under command code 50. The constructor
 * stores just the pin and code under "Define_Data", so pin "1234" gives "1234#50#".
 * receiveAndCheck needs two fields and checks that the first parses to the code. It passes the
 * second field, parsed as an int, to the optional listener, returning 0 on a match and -1
 * otherwise.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class CmdEnterRemoteControlCoding implements CtdCommand {

    private ConcurrentHashMap<String, Object> sendMap;
    private OnCTDDataListener onCTDDataListener;

    public CmdEnterRemoteControlCoding(String pin) {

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

        if (data == null || data.length < 2) return -1;
        if (Integer.parseInt(new String(data[0])) != getOrder()) return -1;
        if (onCTDDataListener != null) {
            onCTDDataListener.onCTDReceiveEnterRemoteControlCoding(Integer.parseInt(new String(data[1])));
        }
        return 0;
    }

    public CmdEnterRemoteControlCoding setOnCTDDataListener(OnCTDDataListener onCTDDataListener) {
        this.onCTDDataListener = onCTDDataListener;
        return this;
    }

    @Override
    public int getOrder() {
        return 50;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveEnterRemoteControlCoding(int value);
    }

    @Override
    public CtdCommand reset() {
        // No per-reply state is kept, so reset only returns this instance for chaining.
        return this;
    }
}
