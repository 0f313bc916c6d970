/*
 * Collects the frames of one order-17 reply for the mode given at construction. The first matching
 * frame fixes the total, and each frame must carry the next Data_Num. Each frame appends one
 * appliance's type, number and state to three arrays that grow by one. The listener gets the
 * arrays once all frames are in, and reset must run before the command is sent again.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads which appliances follow a mode (1 SOS, 2 arm, 3 disarm, 4 home-arm) and how:
 * "<password>#17*mode#". One frame per appliance,
 * "17*mode*Total_num*Data_Num*type*num*state#", counted as in CmdGetAllHomeApp; an empty list is
 * "17*mode*0*0#".
 */
public class CmdGetHomeAppLinkage implements CtdCommand {
    private ConcurrentHashMap<String, Object> concurrentHashMap;
    private OnCTDDataListener onCTDDataListener;
    private int mode;
    private int[] mTypes, mNums;
    private boolean[] mStates;
    /**
     * mNeedCount stays -1 until the first frame sets the total; mNeedNum counts the appliances
     * stored so far.
     */
    private int mNeedCount = -1, mNeedNum = 0;

    public CmdGetHomeAppLinkage(String password, int mode) {
        this.mode = mode;
        concurrentHashMap = new ConcurrentHashMap<>();
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d*%d#", password, getOrder(), mode).getBytes());
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return concurrentHashMap;
    }

    // Returns the number of frames still expected, or -1 if the frame does not match.
    @Override
    public int receiveAndCheck(byte[][] data) {
        if (data == null || data.length < 4)
            return -1;
        if (Integer.parseInt(new String(data[0])) != getOrder())
            return -1;
        if (Integer.parseInt(new String(data[1])) != mode)
            return -1;
        // With a total of 2, the frame "17*2*2*1*..." sets mNeedCount to 2, stores appliance 1 and
        // returns 1. Then "17*2*2*2*..." stores appliance 2 and returns 0.
        if (mNeedCount == -1) {
            int count = Integer.parseInt(new String(data[2]));
            if (count < 0) return -1;
            mNeedCount = count;
            mTypes = new int[0];
            mNums = new int[0];
            mStates = new boolean[0];
        } else if (mNeedCount != Integer.parseInt(new String(data[2]))) {
            return -1;
        }
        if (mNeedCount > 0) {
            // A frame beyond the total, or one with too few fields, is refused before any array
            // changes.
            if (data.length < 7 || mNeedNum >= mNeedCount) return -1;
            if (Integer.parseInt(new String(data[3])) != (mNeedNum + 1)) return -1;
            mTypes = Arrays.copyOf(mTypes, mNeedNum + 1);
            mNums = Arrays.copyOf(mNums, mNeedNum + 1);
            mStates = Arrays.copyOf(mStates, mNeedNum + 1);
            mTypes[mNeedNum] = Integer.parseInt(new String(data[4]));
            mNums[mNeedNum] = Integer.parseInt(new String(data[5]));
            mStates[mNeedNum] = Integer.parseInt(new String(data[6])) != 0;
            mNeedNum++;
        } else if (Integer.parseInt(new String(data[3])) != 0) {
            return -1;
        }
        if (mNeedCount - mNeedNum == 0 && onCTDDataListener != null)
            onCTDDataListener.onCTDReceiveGetHomeAppLinkage(mTypes, mNums, mStates);
        return mNeedCount - mNeedNum;
    }

    @Override
    public int getOrder() {
        return 17;
    }

    @Override
    public CtdCommand reset() {
        // Without this, a resent query's frames would be checked against the previous reply's
        // total and progress.
        mNeedCount = -1;
        mNeedNum = 0;
        mTypes = null;
        mNums = null;
        mStates = null;
        return this;
    }

    public CmdGetHomeAppLinkage setOnCTDDataListener(OnCTDDataListener listener) {
        onCTDDataListener = listener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveGetHomeAppLinkage(int[] homeAppTypes, int[] homeAppNums, boolean[] states);
    }
}
