/*
 * Requests every zone's number and name from the device and rebuilds the reply from several
 * packets. The constructor builds the request bytes once under "Define_Data". receiveAndCheck is
 * then called once per reply packet and keeps a running count across calls. It stores each
 * packet's zone number and name in arrays sized by the total that the first packet announces. When
 * the last expected packet arrives, the listener receives both arrays. reset must be called before
 * the same instance collects another full listing.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import android.util.Log;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class CmdGetAllZoneName implements CtdCommand {
    /**
     * mNeedCount is -1 until a packet arrives, then holds the announced total; mNeedNum counts
     * accepted packets and is also the next array slot to fill.
     */
    private int mNeedCount = -1, mNeedNum = 0;
    private int[] mZoneNums;
    private String mZoneNames[];
    private ConcurrentHashMap<String, Object> concurrentHashMap;
    private OnCTDDataListener onCTDDataListener;

    public CmdGetAllZoneName(String password) {
        concurrentHashMap = new ConcurrentHashMap<>();
        // With password "1234" the stored bytes are the text "1234#40#", encoded with the platform
        // default charset.
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d#", password, getOrder()).getBytes());
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return concurrentHashMap;
    }

    @Override
    public int receiveAndCheck(byte[][] data) {
        if (data == null || data.length < 5)
            return -1;
        // #40 #Updata_NO #Total_num #Data_Num #Zone_Name#
        int getOrder = Integer.parseInt(new String(data[0]));
        if (getOrder != getOrder())
            return -1;
        // Only the first packet sizes the arrays, and every later packet must repeat the same
        // total. mNeedCount stays set even if this first packet then fails the sequence check.
        if (mNeedCount == -1) {
            mNeedCount = Integer.parseInt(new String(data[2]));
            mZoneNums = new int[mNeedCount];
            mZoneNames = new String[mNeedCount];
        } else {
            if (mNeedCount != Integer.parseInt(new String(data[2])))
                return -1;
        }
        if (mNeedCount > 0) {
            int getNeedNum = Integer.parseInt(new String(data[3]));
            // Sequence numbers are 1-based. With a total of 3, packets must arrive numbered 1, 2
            // and 3, and the calls return 2, 1 and 0.
            if (getNeedNum != (mNeedNum + 1))
                return -1;
            mZoneNums[mNeedNum] = Integer.parseInt(new String(data[1]));
            mZoneNames[mNeedNum] = new String(data[4]);
            mNeedNum++;
        } else if (mNeedCount == 0) {
            if (Integer.parseInt(new String(data[3])) != 0)
                return -1;
        }
        if (mNeedCount - mNeedNum == 0) {
            if (onCTDDataListener != null) {
                onCTDDataListener.onCTDReceiveGetAllZoneName(mZoneNums, mZoneNames);
            }
            Log.e("zonename","num: "+ mZoneNums);
            Log.e("zonename","name: "+ mZoneNames);

        }
        // A positive result means more packets are expected, 0 means complete and -1 means the
        // packet was rejected. A field that is not a decimal integer makes parseInt throw
        // NumberFormatException instead.
        return mNeedCount - mNeedNum;
    }

    @Override
    public int getOrder() {
        return 40;
    }

    @Override
    public CtdCommand reset() {
        // Returns to the no-packet-yet state, so the next packet is read as the first one again.
        mNeedCount = -1;
        mNeedNum = 0;
        mZoneNums = null;
        mZoneNames = null;
        return this;
    }

    public CmdGetAllZoneName setOnCTDDataListener(OnCTDDataListener listener) {
        onCTDDataListener = listener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveGetAllZoneName(int[] zoneNum, String[] zoneName);
    }
}
