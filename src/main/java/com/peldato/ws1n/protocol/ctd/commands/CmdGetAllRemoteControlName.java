/*
 * Requests the names of all remote controls under command code 47 and gathers them from one reply
 * per entry. receiveAndCheck keeps the announced total and the count received between calls. It
 * appends each remote's number and name to two parallel arrays and notifies the listener when the
 * count reaches the total. reset returns the instance to the waiting state for a new request.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class CmdGetAllRemoteControlName implements CtdCommand {

    private ConcurrentHashMap<String, Object> sendMap;

    private OnCTDDataListener onCTDDataListener;
    private int[] mRemoteControlNums;
    private String[] mRemoteControlNames;
    private int mNeedCount = -1, mNeedNum = 0;

    public CmdGetAllRemoteControlName(String pin) {

        this.sendMap = new ConcurrentHashMap<>();
        this.sendMap.put("Define_Data",
                String.format(Locale.ROOT, "%s#%d#", pin,
                        getOrder()).getBytes()
        );
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return sendMap;
    }

    // Returns the number of entries still expected, or -1 if the packet does not match.
    @Override
    public int receiveAndCheck(byte[][] data) {
        if (data == null || data.length < 5) return -1;
        if (Integer.parseInt(new String(data[0])) != getOrder()) return -1;

        // In this reply layout the total is in field 2, the one-based entry index in field 3, the
        // remote's number in field 1 and its name in field 4.
        if (mNeedCount == -1){
            int count = Integer.parseInt(new String(data[2]));
            if (count < 0) return -1;
            mNeedCount = count;
            mRemoteControlNums = new int[0];
            mRemoteControlNames = new String[0];
        } else {
            if (mNeedCount != Integer.parseInt(new String(data[2]))) return -1;
        }
        if (mNeedCount > 0){
            if (Integer.parseInt(new String(data[3])) != (mNeedNum+1)) return -1;
            // When the total is above zero and every entry is stored, a further reply carrying the
            // next index fails here and returns -1, so the finished instance accepts no more
            // entries until reset.
            if (mNeedNum >= mNeedCount) return -1;
            mRemoteControlNums = Arrays.copyOf(mRemoteControlNums, mNeedNum + 1);
            mRemoteControlNames = Arrays.copyOf(mRemoteControlNames, mNeedNum + 1);
            mRemoteControlNums[mNeedNum] = Integer.parseInt(new String(data[1]));
            mRemoteControlNames[mNeedNum] = new String(data[4]);
            mNeedNum++;
        } else{
            if (mNeedCount == 0){
                if (Integer.parseInt(new String(data[3])) != 0) return -1;
            }
        }
        // With a total of 3 the returns go 2, 1, 0, and the listener receives arrays of length 3
        // only on the last call.
        if ((mNeedCount - mNeedNum) == 0){
            if (onCTDDataListener != null){
                onCTDDataListener.onCTDReceiveGetAllRemoteControlName(mRemoteControlNums,mRemoteControlNames);
            }
        }
        return mNeedCount - mNeedNum;
    }

    @Override
    public CtdCommand reset() {
        mNeedCount = -1;
        mNeedNum = 0;
        mRemoteControlNums = null;
        mRemoteControlNames = null;
        return this;
    }

    public CmdGetAllRemoteControlName setOnCTDDataListener(OnCTDDataListener onCTDDataListener) {
        this.onCTDDataListener = onCTDDataListener;
        return this;
    }

    @Override
    public int getOrder() {
        return 47;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveGetAllRemoteControlName(int[] mRemoteControlNums, String[] mRemoteControlNames);
    }
}
