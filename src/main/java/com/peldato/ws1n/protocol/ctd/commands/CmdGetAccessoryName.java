/*
 * Requests the name stored for one accessory slot under command code 35 and checks that the reply
 * is for that slot. The constructor keeps accessoryNum and writes it two-digit padded after the
 * pin and code, so slot 3 with pin "1234" gives "1234#35*03#". receiveAndCheck needs three fields
 * and rejects a reply whose code or slot differs. It hands the requested slot, with the third
 * field as the name, to the optional listener.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class CmdGetAccessoryName implements CtdCommand {

    private ConcurrentHashMap<String, Object> sendMap;
    private int accessoryNum;
    private OnCTDDataListener onCTDDataListener;

    public CmdGetAccessoryName(String pin,  int accessoryNum) {
        this.accessoryNum = accessoryNum;
        this.sendMap = new ConcurrentHashMap<>();
        this.sendMap.put("Define_Data",
                String.format(Locale.ROOT, "%s#%d*%02d#", pin,
                        getOrder(),accessoryNum).getBytes()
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
        // The slot is compared as a parsed integer, so a reply field of "3" or "03" both match
        // slot 3.
        if (accessoryNum != Integer.parseInt(new String(data[1]))) return -1;
        if (onCTDDataListener != null) {
            onCTDDataListener.onCTDReceiveGetAccessoryName(accessoryNum,new String(data[2]));
        }
        return 0;
    }

    public CmdGetAccessoryName setOnCTDDataListener(OnCTDDataListener onCTDDataListener) {
        this.onCTDDataListener = onCTDDataListener;
        return this;
    }

    @Override
    public int getOrder() {
        return 35;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveGetAccessoryName(int accessoryNum,String name);
    }

    @Override
    public CtdCommand reset() {
        return this;
    }
}
