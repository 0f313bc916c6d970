/*
 * Queries or sets centre phone numbers with order 23. The prefix-only constructor sends a query
 * and leaves phone null and num at -1. The other constructors send a slot number and a phone, and
 * the two-argument form sends an empty phone. receiveAndCheck validates the echo only for set
 * requests, then picks the callback by the reply's field count rather than by how the object was
 * built.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class CmdCentrePhone implements CtdCommand {
    private OnCTDDataListener onCTDDataListener;
    /**
     * -1 marks a query object; the set constructors replace it with a real slot number.
     */
    private int num = -1;
    private ConcurrentHashMap<String, Object> concurrentHashMap;
    private String phone;

    public CmdCentrePhone(String prefix) {
        concurrentHashMap = new ConcurrentHashMap<>();
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d#", prefix, getOrder()).getBytes());
    }

    public CmdCentrePhone(String prefix, int num, String phone) {
        this.num = num;
        this.phone = phone;
        if (this.phone == null) {
            this.phone = "";
        }
        concurrentHashMap = new ConcurrentHashMap<>();
        // Slot 2 with phone "12345" gives "prefix#23*02*12345#", and the empty phone gives
        // "prefix#23*02*#".
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d*%02d*%s#", prefix,
                getOrder(), num, this.phone).getBytes());
    }

    public CmdCentrePhone(String prefix, int num) {
        this(prefix, num, "");
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return concurrentHashMap;
    }

    @Override
    public int getOrder() {
        return 23;
    }

    @Override
    public int receiveAndCheck(byte[][] data) {
        if (data == null || data.length < 2) {
            return -1;
        }
        int order = Integer.parseInt(new String(data[0]));
        if (order != getOrder()) {
            return -1;
        }
        // The echo check runs only for a set request with a three-field reply. An empty phone
        // matches the empty last field that a reply like "23*02*" splits into. Replies of other
        // lengths skip the check.
        if (data.length == 3 && phone != null) {
            int replyNum = Integer.parseInt(new String(data[1]));
            String replyPhone = new String(data[2]);
            if (num != replyNum || !phone.equals(replyPhone)) {
                return -1;
            }
        }
        if (onCTDDataListener != null) {
            // A reply of exactly three fields goes to the single-number callback, even for a
            // query. Any other count passes every field after the order as the query list, so
            // "23*a*b*c" gives three entries.
            if (data.length == 3) {
                // These locals shadow the fields, so the listener receives the reply's values.
                int num = Integer.parseInt(new String(data[1]));
                String phone = new String(data[2]);
                onCTDDataListener.onCTDReceiveCentrePhone(num, phone);
            } else {
                String[] phoneList = new String[data.length - 1];
                for (int i = 0; i < phoneList.length; i++) {
                    phoneList[i] = new String(data[i + 1]);
                }
                onCTDDataListener.onCTDReceiveQueryCentrePhone(phoneList);
            }
        }
        return 0;
    }

    @Override
    public CtdCommand reset() {
        return this;
    }

    public CmdCentrePhone setOnCTDDataListener(OnCTDDataListener onCTDDataListener) {
        this.onCTDDataListener = onCTDDataListener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveCentrePhone(int num, String phone);

        void onCTDReceiveQueryCentrePhone(String[] numList);
    }
}
