/*
 * Builds the order-45 command for one zone in a constructor and stores its bytes under
 * "Define_Data". receiveAndCheck takes only a reply for order 45 and the same zone, and turns its
 * three flags into booleans for the listener. With password 1234, zone 7 is read with
 * "1234#45*07#".
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads or sets in which modes a zone of a GSM host is watched: "<password>#45*zone#" reads,
 * "<password>#45*zone*arm*homeArm*disarm#" sets (1 watched, 0 not). Both get
 * "45*zone*arm*homeArm*disarm#" for the same zone.
 */
public class CmdZoneAvailable implements CtdCommand {
    private ConcurrentHashMap<String, Object> concurrentHashMap;
    private OnCTDDataListener onCTDDataListener;
    /**
     * The zone the command was built for, checked against every reply.
     */
    private int zoneNum;

    public CmdZoneAvailable(String password, int zoneNum) {
        this.zoneNum = zoneNum;
        concurrentHashMap = new ConcurrentHashMap<>();
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d*%02d#", password, getOrder(), zoneNum).getBytes());
    }

    public CmdZoneAvailable(String password, int zoneNum, boolean arm, boolean homeArm, boolean disarm) {
        this.zoneNum = zoneNum;
        concurrentHashMap = new ConcurrentHashMap<>();
        // Zone 7 watched when armed and when disarmed but not at home gives "1234#45*07*1*0*1#".
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d*%02d*%d*%d*%d#", password, getOrder(),
                zoneNum, arm ? 1 : 0, homeArm ? 1 : 0, disarm ? 1 : 0).getBytes());
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return concurrentHashMap;
    }

    @Override
    public int receiveAndCheck(byte[][] data) {
        // Order, zone and three flags make five fields, so a shorter or null reply gives -1.
        if (data == null || data.length < 5)
            return -1;
        // A first field that is not 45 gives -1.
        if (Integer.parseInt(new String(data[0])) != getOrder())
            return -1;
        // The zone is compared as a number, so "07" matches 7. A reply for another zone gives -1.
        if (zoneNum != Integer.parseInt(new String(data[1])))
            return -1;
        // Each flag is true when nonzero, read in the order arm, home-arm, disarm. Without a
        // listener the reply is still accepted with 0.
        if (onCTDDataListener != null)
            onCTDDataListener.onCTDReceiveZoneAvailable(zoneNum, Integer.parseInt(new String(data[2])) != 0,
                    Integer.parseInt(new String(data[3])) != 0, Integer.parseInt(new String(data[4])) != 0);
        return 0;
    }

    @Override
    public int getOrder() {
        return 45;
    }

    @Override
    public CtdCommand reset() {
        return this;
    }

    public CmdZoneAvailable setOnCTDDataListener(OnCTDDataListener listener) {
        onCTDDataListener = listener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveZoneAvailable(int zoneNum, boolean arm, boolean homeArm, boolean disarm);
    }
}
