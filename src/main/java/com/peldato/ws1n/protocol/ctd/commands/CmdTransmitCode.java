/*
 * Builds either the query or the set command for order 70 in a constructor and stores its bytes
 * under "Define_Data". receiveAndCheck checks that the reply is for order 70 and passes its state
 * on to the listener as a boolean. With password 1234 the query is "1234#70#".
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads or sets the wireless siren switch: "<password>#70#" queries, "<password>#70*1#" turns it
 * on and "<password>#70*0#" off. Both get "70*state#".
 */
public class CmdTransmitCode implements CtdCommand {
    private ConcurrentHashMap<String, Object> concurrentHashMap;
    private OnCTDDataListener onCTDDataListener;

    public CmdTransmitCode(String password) {
        concurrentHashMap = new ConcurrentHashMap<>();
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d#", password, getOrder()).getBytes());
    }

    public CmdTransmitCode(String password, int select) {
        concurrentHashMap = new ConcurrentHashMap<>();
        // select is written exactly as given and is not limited to 0 or 1. For example, 1 gives
        // "1234#70*1#" and 2 gives "1234#70*2#".
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d*%d#", password, getOrder(), select).getBytes());
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return concurrentHashMap;
    }

    @Override
    public int receiveAndCheck(byte[][] data) {
        // The order and the state need two fields, so fewer, or a null reply, gives -1.
        if (data == null || data.length < 2)
            return -1;
        // Only a reply whose first field parses to 70 is taken; any other order gives -1.
        if (Integer.parseInt(new String(data[0])) != getOrder())
            return -1;
        // Any nonzero state reaches the listener as true. With no listener the reply is still
        // accepted with 0.
        if (onCTDDataListener != null)
            onCTDDataListener.onCTDReceiveTransmitCode(Integer.parseInt(new String(data[1])) != 0);
        return 0;
    }

    @Override
    public int getOrder() {
        return 70;
    }

    @Override
    public CtdCommand reset() {
        return this;
    }

    public CmdTransmitCode setOnCTDDataListener(OnCTDDataListener listener) {
        onCTDDataListener = listener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveTransmitCode(boolean select);
    }
}
