/*
 * Builds the outgoing frame that switches one home appliance on or off, and checks the device's
 * reply against that same appliance. The constructor formats the pin, command code, type, number
 * and state into the "Define_Data" entry of sendMap, which callers read through getSendMap.
 * receiveAndCheck takes the reply already split into fields. It accepts the reply only if the
 * code, type and number all match the request, then passes the reported state to the optional
 * listener.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class CmdControlHomeApp implements CtdCommand {

    private ConcurrentHashMap<String, Object> sendMap;
    private int homeAppType;
    private int homeAppNum;
    private OnCTDDataListener onCTDDataListener;

    public CmdControlHomeApp(String pin, int homeAppType, int homeAppNum, boolean isOpen) {
        this.homeAppNum = homeAppNum;
        this.homeAppType = homeAppType;
        this.sendMap = new ConcurrentHashMap<>();
        // With pin "1234", type 3, number 5 and isOpen true, the bytes are "1234#12*03*05*01#".
        // %02d pads to two digits but does not shorten values of 100 or more.
        this.sendMap.put("Define_Data",
                String.format(Locale.ROOT, "%s#%d*%02d*%02d*%02d#",
                        pin,
                        getOrder(),
                        homeAppType,
                        homeAppNum,
                        isOpen ? 1 : 0
                ).getBytes()
        );
    }


    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return sendMap;
    }

    @Override
    public int receiveAndCheck(byte[][] data) {

        if (data == null || data.length < 4) return -1;
        if (Integer.parseInt(new String(data[0])) != getOrder()) return -1;
        if (homeAppType != Integer.parseInt(new String(data[1]))) return -1;
        if (homeAppNum != Integer.parseInt(new String(data[2]))) return -1;
        if (onCTDDataListener != null) {
            onCTDDataListener.onCTDReceiveControlHomeApp(homeAppType, homeAppNum, Integer.parseInt(new String(data[3])) != 0);
        }
        return 0;
    }

    public CmdControlHomeApp setOnCTDDataListener(OnCTDDataListener onCTDDataListener) {
        this.onCTDDataListener = onCTDDataListener;
        return this;
    }

    @Override
    public int getOrder() {
        return 12;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveControlHomeApp(int homeAppType, int homeAppNum, boolean isOpen);
    }

    @Override
    public CtdCommand reset() {
        return this;
    }
}
