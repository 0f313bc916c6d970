/*
 * Gathers the frames of one order-32 reply for a single zone. The host kind chosen at construction
 * sets where Total_num sits (index 8 for GSM, 5 otherwise), so one routine reads both layouts.
 * Accessories are appended one per frame in Data_Num order. Once the count is reached, the zone's
 * settings are parsed from the final frame and passed with the lists to the listener overload for
 * that host kind. reset clears the collected state before reuse.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads a zone's settings and its accessories: "<password>#32*zone#". One frame per accessory,
 * counted as in CmdGetAllZoneName, each repeating the zone's settings (as CmdZoneAttr and
 * CmdZoneAvailable give them):
 * other hosts "32*zone*type*siren*homeArm*Total_num*Data_Num*accessory*name#",
 * GSM hosts "32*zone*location*duration*delay*arm*homeArm*disarm*Total_num*Data_Num*accessory*name#".
 * A zone with no accessory is one frame with Total_num and Data_Num 0 and no accessory fields.
 */
public class CmdQueryAccessoryInZone implements CtdCommand {
    private ConcurrentHashMap<String, Object> concurrentHashMap;
    private OnCTDDataListener onCTDDataListener;
    private int zoneNum;
    private boolean isGsm;
    private int mNeedCount = -1, mNeedNum = 0;
    private int[] mAccessoryNums;
    private String[] mAccessoryNames;

    public CmdQueryAccessoryInZone(String password, int zoneNum, boolean isGsm) {
        this.zoneNum = zoneNum;
        this.isGsm = isGsm;
        concurrentHashMap = new ConcurrentHashMap<>();
        // The zone is sent as two digits, so zone 3 goes out as "pw#32*03#". The reply's zone
        // field is parsed as a number, so "03" still matches 3.
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d*%02d#", password, getOrder(), zoneNum).getBytes());
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return concurrentHashMap;
    }

    // Returns the number of frames still expected, or -1 if the frame does not match.
    @Override
    public int receiveAndCheck(byte[][] data) {
        // Total_num sits after the zone's settings.
        int at = isGsm ? 8 : 5;
        // A frame needs at least Total_num and Data_Num: 7 fields for other hosts, 10 for GSM.
        if (data == null || data.length < at + 2)
            return -1;
        if (Integer.parseInt(new String(data[0])) != getOrder())
            return -1;
        if (zoneNum != Integer.parseInt(new String(data[1])))
            return -1;
        // The first accepted frame fixes the total; every later frame must repeat it or is
        // refused.
        if (mNeedCount == -1) {
            int count = Integer.parseInt(new String(data[at]));
            if (count < 0) return -1;
            mNeedCount = count;
            mAccessoryNums = new int[0];
            mAccessoryNames = new String[0];
        } else if (mNeedCount != Integer.parseInt(new String(data[at]))) {
            return -1;
        }
        if (mNeedCount > 0) {
            // An accessory frame also needs its number and name, so 9 fields for other hosts and
            // 12 for GSM. A frame past the total is refused.
            if (data.length < at + 4 || mNeedNum >= mNeedCount) return -1;
            // With a total of 2, the first accepted frame must carry Data_Num 1 and returns 1; the
            // next must carry Data_Num 2 and returns 0.
            if (Integer.parseInt(new String(data[at + 1])) != (mNeedNum + 1)) return -1;
            mAccessoryNums = Arrays.copyOf(mAccessoryNums, mNeedNum + 1);
            mAccessoryNames = Arrays.copyOf(mAccessoryNames, mNeedNum + 1);
            mAccessoryNums[mNeedNum] = Integer.parseInt(new String(data[at + 2]));
            // The name is not parsed; its raw bytes are decoded with the platform's default
            // charset.
            mAccessoryNames[mNeedNum] = new String(data[at + 3]);
            mNeedNum++;
        } else if (Integer.parseInt(new String(data[at + 1])) != 0) {
            return -1;
        }
        // The settings of the last frame go out with the whole list.
        if (mNeedCount - mNeedNum == 0 && onCTDDataListener != null) {
            // Settings are the fields from index 2 up to Total_num. Other hosts have 3 values
            // (type, siren, homeArm); GSM hosts have 6 (location, duration, delay, arm, homeArm,
            // disarm).
            int[] settings = new int[at - 2];
            for (int i = 0; i < settings.length; i++)
                settings[i] = Integer.parseInt(new String(data[i + 2]));
            // Nonzero setting values become true for the boolean parameters. Location and duration
            // stay ints on GSM, and type stays an int on other hosts.
            if (isGsm)
                onCTDDataListener.onCTDReceiveQueryAccessoryInZone(zoneNum, settings[0], settings[1],
                        settings[2] != 0, settings[3] != 0, settings[4] != 0, settings[5] != 0,
                        mAccessoryNums, mAccessoryNames);
            else
                onCTDDataListener.onCTDReceiveQueryAccessoryInZone(zoneNum, settings[0],
                        settings[1] != 0, settings[2] != 0, mAccessoryNums, mAccessoryNames);
        }
        return mNeedCount - mNeedNum;
    }

    @Override
    public int getOrder() {
        return 32;
    }

    @Override
    public CtdCommand reset() {
        // Without this, a resent query's frames would be checked against the previous reply's
        // total and count.
        mNeedCount = -1;
        mNeedNum = 0;
        mAccessoryNums = null;
        mAccessoryNames = null;
        return this;
    }

    public CmdQueryAccessoryInZone setOnCTDDataListener(OnCTDDataListener listener) {
        onCTDDataListener = listener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveQueryAccessoryInZone(int zoneNum, int attr, boolean sirenAlarm, boolean homeArm,
                                              int[] accessoryNums, String[] accessoryNames);

        void onCTDReceiveQueryAccessoryInZone(int zoneNum, int location, int alarmDuration, boolean delayAlarm,
                                              boolean arm, boolean homeArm, boolean disarm,
                                              int[] accessoryNums, String[] accessoryNames);
    }
}
