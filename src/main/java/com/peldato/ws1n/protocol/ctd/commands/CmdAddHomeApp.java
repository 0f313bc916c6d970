/*
 * Sends order 14 to add a home appliance of a given type and name, then checks the reply.
 * receiveAndCheck needs four fields: order, type, a number the device assigns, and the name. The
 * type and name must match what was sent, and the assigned number is handed to the listener along
 * with them.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class CmdAddHomeApp implements CtdCommand {
    private OnCTDDataListener onCTDDataListener;
    private ConcurrentHashMap<String, Object> concurrentHashMap;
    private int homeAppType;
    private String name;

    public CmdAddHomeApp(String prefix, int homeAppType, String name) {
        this.homeAppType = homeAppType;
        // A null name becomes empty, so the payload and the reply comparison never see null. A
        // name of "Lamp" with type 5 gives "prefix#14*05*Lamp#".
        if (name == null) {
            name = "";
        }
        this.name = name;
        concurrentHashMap = new ConcurrentHashMap<>();
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d*%02d*%s#", prefix, getOrder(),
                homeAppType, name).getBytes());
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return concurrentHashMap;
    }

    @Override
    public int getOrder() {
        return 14;
    }

    @Override
    public int receiveAndCheck(byte[][] data) {
        if (data == null || data.length < 4) {
            return -1;
        }
        int order = Integer.parseInt(new String(data[0]));
        if (order != getOrder()) {
            return -1;
        }
        if (Integer.parseInt(new String(data[1])) != homeAppType) {
            return -1;
        }
        // This compares text, so the name must come back byte for byte. Both getBytes here and new
        // String there use the platform default charset.
        if (!name.equals(new String(data[3]))) {
            return -1;
        }
        if (onCTDDataListener != null) {
            // Field 2 is parsed only after both checks pass.
            onCTDDataListener.onCTDReceiveAddHomeApp(homeAppType, Integer.parseInt(new String(data[2])), name);
        }
        return 0;
    }

    @Override
    public CtdCommand reset() {
        return this;
    }

    public CmdAddHomeApp setOnCTDDataListener(OnCTDDataListener onCTDDataListener) {
        this.onCTDDataListener = onCTDDataListener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveAddHomeApp(int homeAppType, int num, String name);
    }
}
