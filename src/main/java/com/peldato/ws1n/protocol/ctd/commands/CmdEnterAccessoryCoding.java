/*
 * Asks the device to enter coding mode for one accessory slot under command code 51. The
 * constructor writes the pin, code and slot number padded to two digits, so slot 7 with pin "1234"
 * gives "1234#51*07#". receiveAndCheck needs three fields and checks only the code. It parses the
 * second and third fields as ints and forwards them to the optional listener.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class CmdEnterAccessoryCoding implements CtdCommand {

    private ConcurrentHashMap<String, Object> sendMap;
    private OnCTDDataListener onCTDDataListener;

    public CmdEnterAccessoryCoding(String pin, int accessoryNum) {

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
        // The slot in the reply is not compared with the requested accessoryNum, which is not kept
        // as a field; the number the device reports is passed on as it arrives.
        if (Integer.parseInt(new String(data[0])) != getOrder()) return -1;
        if (onCTDDataListener != null) {
            onCTDDataListener.onCTDReceiveEnterAccessoryCoding(Integer.parseInt(new String(data[1])),Integer.parseInt(new String(data[2])));
        }
        return 0;
    }


    public CmdEnterAccessoryCoding setOnCTDDataListener(OnCTDDataListener onCTDDataListener) {
        this.onCTDDataListener = onCTDDataListener;
        return this;
    }

    @Override
    public int getOrder() {
        return 51;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveEnterAccessoryCoding(int value,int accessoryNum);
    }

    @Override
    public CtdCommand reset() {
        return this;
    }
}
