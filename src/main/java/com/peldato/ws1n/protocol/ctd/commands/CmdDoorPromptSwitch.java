/*
 * Wraps order 81 as a CtdCommand. A constructor fills the send map, and receiveAndCheck accepts a
 * single reply frame and reports the switch state to an optional listener.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads or sets the open-door prompt: "<password>#81#" queries, "<password>#81*1#" turns it on
 * and "<password>#81*0#" off. Both get "81*state#", the order Activity4Device hands to onDoorState,
 * which sets the same switch (SetExpandableAdapter.setDoorState); 82 is the door-opened query.
 */
public class CmdDoorPromptSwitch implements CtdCommand {
    private ConcurrentHashMap<String, Object> concurrentHashMap;
    private OnCTDDataListener onCTDDataListener;

    public CmdDoorPromptSwitch(String password) {
        concurrentHashMap = new ConcurrentHashMap<>();
        // A password "pw" gives the bytes of "pw#81#", a query with no value field.
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d#", password, getOrder()).getBytes());
    }

    public CmdDoorPromptSwitch(String password, int select) {
        concurrentHashMap = new ConcurrentHashMap<>();
        // select is written as given: 1 gives "pw#81*1#" and 0 gives "pw#81*0#".
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d*%d#", password, getOrder(), select).getBytes());
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return concurrentHashMap;
    }

    @Override
    public int receiveAndCheck(byte[][] data) {
        // Field 0 is the order and field 1 the state, so a frame with fewer than two fields cannot
        // be this reply.
        if (data == null || data.length < 2)
            return -1;
        // parseInt throws NumberFormatException on a non-numeric field.
        if (Integer.parseInt(new String(data[0])) != getOrder())
            return -1;
        // Any nonzero state reads as on. With no listener, the reply is still accepted.
        if (onCTDDataListener != null)
            onCTDDataListener.onCTDReceiveDoorPromptSwitch(Integer.parseInt(new String(data[1])) != 0);
        return 0;
    }

    @Override
    public int getOrder() {
        return 81;
    }

    @Override
    public CtdCommand reset() {
        // Nothing is kept between frames, so there is nothing to clear.
        return this;
    }

    public CmdDoorPromptSwitch setOnCTDDataListener(OnCTDDataListener listener) {
        onCTDDataListener = listener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveDoorPromptSwitch(boolean select);
    }
}
