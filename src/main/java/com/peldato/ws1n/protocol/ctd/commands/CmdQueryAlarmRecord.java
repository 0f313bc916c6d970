/*
 * Sends an order 101 page request that the constructor builds once. On a reply, it rebuilds the
 * page's records from fixed groups of four fields that follow the order and the page, and hands
 * the page number and the records to an optional listener. receiveAndCheck returns -1 for a short
 * or foreign reply and 0 otherwise, even when the page holds no records.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.databases.AlarmRecord;
import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Asks for one page of alarm records: "<password>#101*page#", newest first. The host answers
 * "101*page*date*type*zone*accessory*...#", at most 5 records a page, the date as
 * "yyyy-MM-dd HH:mm:ss"; a shorter page is the last.
 */
public class CmdQueryAlarmRecord implements CtdCommand {
    private ConcurrentHashMap<String, Object> concurrentHashMap;
    private OnCTDDataListener onCTDDataListener;

    public CmdQueryAlarmRecord(String password, int pageNum) {
        concurrentHashMap = new ConcurrentHashMap<>();
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d*%d#", password, getOrder(), pageNum).getBytes());
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return concurrentHashMap;
    }

    @Override
    public int receiveAndCheck(byte[][] data) {
        if (data == null || data.length < 2)
            return -1;
        if (Integer.parseInt(new String(data[0])) != getOrder())
            return -1;
        // Fields after the order and the page come in fours (date, type, zone, accessory), and
        // integer division drops an incomplete trailing group: 11 fields give (11-2)/4 = 2
        // records, and 2 fields give an empty array.
        AlarmRecord[] records = new AlarmRecord[(data.length - 2) / 4];
        for (int i = 0; i < records.length; i++) {
            // Record i starts at field 2+4i, so record 0 starts at 2 and record 1 at 6.
            int at = 2 + i * 4;
            AlarmRecord record = new AlarmRecord();
            record.setDate(new String(data[at]));
            // Type, zone and accessory must be decimal text or parseInt throws
            // NumberFormatException out of this method; the date is kept as raw text.
            record.setType(Integer.parseInt(new String(data[at + 1])));
            record.setZoneNum(Integer.parseInt(new String(data[at + 2])));
            record.setAccessoryNum(Integer.parseInt(new String(data[at + 3])));
            records[i] = record;
        }
        if (onCTDDataListener != null)
            onCTDDataListener.onCTDReceiveQueryAlarmRecord(Integer.parseInt(new String(data[1])), records);
        return 0;
    }

    @Override
    public int getOrder() {
        return 101;
    }

    @Override
    public CtdCommand reset() {
        return this;
    }

    public CmdQueryAlarmRecord setOnCTDDataListener(OnCTDDataListener listener) {
        onCTDDataListener = listener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveQueryAlarmRecord(int pageNum, AlarmRecord[] alarmRecords);
    }
}
