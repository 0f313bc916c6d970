/*
 * Builds the order 13 removal request from an appliance type and number, each padded to two
 * digits, and keeps both to verify the reply. receiveAndCheck needs at least three fields and
 * accepts only an echo whose type and number both match numerically. It then reports the pair to
 * an optional listener; otherwise it returns -1 and makes no callback.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Removes one home appliance: "<password>#13*type*num#". The reply "13*type*num#" must echo
 * the same appliance.
 */
public class CmdRemoveHomeApp implements CtdCommand {
    private ConcurrentHashMap<String, Object> concurrentHashMap;
    private OnCTDDataListener onCTDDataListener;
    private int homeAppType;
    private int homeAppNum;

    public CmdRemoveHomeApp(String password, int homeAppType, int homeAppNum) {
        this.homeAppType = homeAppType;
        this.homeAppNum = homeAppNum;
        concurrentHashMap = new ConcurrentHashMap<>();
        // Type 2 and number 7 go out as "<password>#13*02*07#".
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d*%02d*%02d#", password, getOrder(),
                homeAppType, homeAppNum).getBytes());
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return concurrentHashMap;
    }

    @Override
    public int receiveAndCheck(byte[][] data) {
        if (data == null || data.length < 3)
            return -1;
        if (Integer.parseInt(new String(data[0])) != getOrder())
            return -1;
        // Both values must match, so the same number under another type, such as "13*03*07" for
        // type 2, is rejected.
        if (homeAppType != Integer.parseInt(new String(data[1])) || homeAppNum != Integer.parseInt(new String(data[2])))
            return -1;
        if (onCTDDataListener != null)
            onCTDDataListener.onCTDReceiveRemoveHomeApp(homeAppType, homeAppNum);
        return 0;
    }

    @Override
    public int getOrder() {
        return 13;
    }

    @Override
    public CtdCommand reset() {
        return this;
    }

    public CmdRemoveHomeApp setOnCTDDataListener(OnCTDDataListener listener) {
        onCTDDataListener = listener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveRemoveHomeApp(int homeAppType, int homeAppNum);
    }
}
