/*
 * Requests the full list of home appliances under command code 16 and collects it from a series of
 * replies, one entry each. The constructor stores only the pin and code. receiveAndCheck keeps the
 * expected total and the number received across calls, grows four parallel arrays by one per
 * accepted entry, and calls the listener once all entries have arrived. reset clears that state
 * and must be called before the instance is reused, because the total is only read while it is -1.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class CmdGetAllHomeApp implements CtdCommand {

    private ConcurrentHashMap<String, Object> sendMap;
    private OnCTDDataListener onCTDDataListener;
    private int[] mHomeAppTypes, mHomeAppNums;
    private boolean[] isOpens;
    private String[] mHomeAppNames;

    /**
     * mNeedCount is -1 until the first accepted reply sets the total; mNeedNum counts the entries
     * stored so far and indexes the next slot.
     */
    private int mNeedCount = -1, mNeedNum = 0;

    public CmdGetAllHomeApp(String pin) {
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

        if (data == null || data.length < 7) return -1;
        if (Integer.parseInt(new String(data[0])) != getOrder()) return -1;
        // The first reply fixes the total from field 1 and starts empty arrays; later replies must
        // repeat the same total or they are rejected. The total stays set even if the index check
        // below then rejects this reply.
        if (mNeedCount == -1) {
            int count = Integer.parseInt(new String(data[1]));
            if (count < 0) return -1;
            mNeedCount = count;
            mHomeAppTypes = new int[0];
            mHomeAppNums = new int[0];
            isOpens = new boolean[0];
            mHomeAppNames = new String[0];
        } else {
            if (mNeedCount != Integer.parseInt(new String(data[1]))) return -1;
        }
        if (mNeedCount > 0) {
            // Entries must arrive in order, with one-based indexes in field 2; a repeated or
            // skipped index returns -1 without storing anything. For a total of 2, index 1 fills
            // slot 0 and returns 1, then index 2 fills slot 1 and returns 0.
            if (Integer.parseInt(new String(data[2])) != (mNeedNum + 1)) return -1;
            if (mNeedNum >= mNeedCount) return -1;
            mHomeAppTypes = Arrays.copyOf(mHomeAppTypes, mNeedNum + 1);
            mHomeAppNums = Arrays.copyOf(mHomeAppNums, mNeedNum + 1);
            isOpens = Arrays.copyOf(isOpens, mNeedNum + 1);
            mHomeAppNames = Arrays.copyOf(mHomeAppNames, mNeedNum + 1);
            mHomeAppTypes[mNeedNum] = Integer.parseInt(new String(data[3]));
            mHomeAppNums[mNeedNum] = Integer.parseInt(new String(data[4]));
            isOpens[mNeedNum] = Integer.parseInt(new String(data[5])) != 0;
            mHomeAppNames[mNeedNum] = new String(data[6]);
            mNeedNum++;
        } else {
            // An empty list arrives as a single reply with total 0 and index 0. That reply returns
            // 0 and gives the listener four empty arrays.
            if (mNeedCount == 0) {
                if (Integer.parseInt(new String(data[2])) != 0) return -1;
            }
        }
        if ((mNeedCount - mNeedNum) == 0) {
            if (onCTDDataListener != null) {
                onCTDDataListener.onCTDReceiveGetAllHomeApp(mHomeAppTypes, mHomeAppNums, isOpens, mHomeAppNames);
            }
        }
        return mNeedCount - mNeedNum;
    }

    @Override
    public CtdCommand reset() {
        mNeedCount = -1;
        mNeedNum = 0;
        mHomeAppTypes = null;
        mHomeAppNums = null;
        isOpens = null;
        mHomeAppNames = null;
        return this;
    }

    public CmdGetAllHomeApp setOnCTDDataListener(OnCTDDataListener onCTDDataListener) {
        this.onCTDDataListener = onCTDDataListener;
        return this;
    }

    @Override
    public int getOrder() {
        return 16;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveGetAllHomeApp(int[] mHomeAppTypes, int[] mHomeAppNums, boolean[] isOpens, String[] mHomeAppNames);
    }
}
