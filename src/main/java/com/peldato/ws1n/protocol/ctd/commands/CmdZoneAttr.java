/*
 * Keeps one command text for order 44, along with the zone and the host kind it was built for.
 * receiveAndCheck accepts only a reply for that same order and zone, and reads its last three
 * fields either as a GSM triple or as an other-host triple. Which listener overload fires depends
 * on isGsm, which the constructor chooses: the query constructor takes it as an argument, the GSM
 * setter sets it true and the other setter leaves it false.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads or sets a zone's attributes: "<password>#44*zone#" reads them. Other hosts set the type
 * (1 normal, 2 delay, 3 all, 4 close, 5 doorbell), siren and home-arm with
 * "<password>#44*zone*type*siren*homeArm#"; GSM hosts set location, alarm duration and delayed
 * alarm with "<password>#44*zone*location*duration*delay#". Both get the same fields back,
 * "44*zone*a*b*c#", for the same zone.
 */
public class CmdZoneAttr implements CtdCommand {
    private ConcurrentHashMap<String, Object> concurrentHashMap;
    private OnCTDDataListener onCTDDataListener;
    /**
     * The zone this command was built for; a reply for any other zone is refused.
     */
    private int zoneNum;
    /**
     * Chooses how the reply's three values are read. It stays false unless a constructor sets it.
     */
    private boolean isGsm;

    public CmdZoneAttr(String password, int zoneNum, boolean isGsm) {
        this.zoneNum = zoneNum;
        this.isGsm = isGsm;
        concurrentHashMap = new ConcurrentHashMap<>();
        // Zone 3 with password 1234 gives "1234#44*03#".
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d*%02d#", password, getOrder(), zoneNum).getBytes());
    }

    public CmdZoneAttr(String password, int zoneNum, int attr, boolean sirenAlarm, boolean homeArm) {
        this.zoneNum = zoneNum;
        concurrentHashMap = new ConcurrentHashMap<>();
        // Zone 3, type 2, siren on and home-arm off give "1234#44*03*2*1*0#". isGsm keeps its
        // default false, so the reply is read in the same form.
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d*%02d*%d*%d*%d#", password, getOrder(),
                zoneNum, attr, sirenAlarm ? 1 : 0, homeArm ? 1 : 0).getBytes());
    }

    public CmdZoneAttr(String password, int zoneNum, int location, int alarmDuration, boolean delayAlarm) {
        this.zoneNum = zoneNum;
        this.isGsm = true;
        concurrentHashMap = new ConcurrentHashMap<>();
        // Location and duration are padded to two digits, so zone 3, location 5, duration 30 and
        // delay on give "1234#44*03*05*30*1#".
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d*%02d*%02d*%02d*%d#", password, getOrder(),
                zoneNum, location, alarmDuration, delayAlarm ? 1 : 0).getBytes());
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return concurrentHashMap;
    }

    @Override
    public int receiveAndCheck(byte[][] data) {
        // Order, zone and three values make five fields; fewer, or a null reply, gives -1.
        if (data == null || data.length < 5)
            return -1;
        if (Integer.parseInt(new String(data[0])) != getOrder())
            return -1;
        // The zone field is compared as a number, so "03" matches zoneNum 3. A reply for another
        // zone gives -1 and reaches no listener.
        if (zoneNum != Integer.parseInt(new String(data[1])))
            return -1;
        if (onCTDDataListener != null) {
            int typeOrLocation = Integer.parseInt(new String(data[2]));
            int sirenOrDuration = Integer.parseInt(new String(data[3]));
            boolean homeArmOrDelay = Integer.parseInt(new String(data[4])) != 0;
            // The argument types pick the overload: the GSM branch passes the duration as an int,
            // the other branch passes the siren as a boolean that is true when nonzero. On a
            // non-GSM command, reply fields 44, 03, 2, 1, 0 give (3, 2, true, false).
            if (isGsm)
                onCTDDataListener.onCTDReceiveZoneAttr(zoneNum, typeOrLocation, sirenOrDuration, homeArmOrDelay);
            else
                onCTDDataListener.onCTDReceiveZoneAttr(zoneNum, typeOrLocation, sirenOrDuration != 0,
                        homeArmOrDelay);
        }
        // The reply is accepted even with no listener set.
        return 0;
    }

    @Override
    public int getOrder() {
        return 44;
    }

    @Override
    public CtdCommand reset() {
        return this;
    }

    public CmdZoneAttr setOnCTDDataListener(OnCTDDataListener listener) {
        onCTDDataListener = listener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveZoneAttr(int zoneNum, int attr, boolean sirenAlarm, boolean homeArm);

        void onCTDReceiveZoneAttr(int zoneNum, int location, int alarmDuration, boolean delayAlarm);
    }
}
