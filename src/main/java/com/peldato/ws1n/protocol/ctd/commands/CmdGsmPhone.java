/*
 * Reads, sets or clears entries in the device's phone number list. Each constructor builds one
 * request under "Define_Data". The password-only form queries the whole list, the three-argument
 * form writes a number at an index, and the two-argument form writes an empty number at an index.
 * receiveAndCheck picks a listener callback only from how many fields the reply has.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class CmdGsmPhone implements CtdCommand {
    private ConcurrentHashMap<String, Object> concurrentHashMap;
    private OnCTDDataListener onCTDDataListener;
    // #password#22#
    public CmdGsmPhone(String password) {
        concurrentHashMap = new ConcurrentHashMap<>();
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d#", password, getOrder()).getBytes());
    }
    // #password#22*phone_index*phone_num#
    // #22#phone_index#phone_num#
    public CmdGsmPhone(String password, int position, String phone) {
        concurrentHashMap = new ConcurrentHashMap<>();
        // Index 2 and number "5551234" with password "1234" give "1234#22*02*5551234#".
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d*%02d*%s#", password, getOrder(), position, phone).getBytes());
    }
    // #password#22*phone_index*#
    public CmdGsmPhone(String password, int position) {
        // Reuses the three-argument form, so both requests share one format string.
        this(password, position, "");
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return concurrentHashMap;
    }

    @Override
    public int receiveAndCheck(byte[][] data) {
        if (data == null || data.length < 2)
            return -1;
        int getOrder = Integer.parseInt(new String(data[0]));
        if (getOrder != getOrder())
            return -1;
        // When no listener is set, the payload is not parsed at all, so a malformed index cannot
        // throw here.
        if (onCTDDataListener != null) {
            // Exactly three fields is always taken as a single index/number reply. Two fields, or
            // four or more, are treated as a list, and the list gets every field after the command
            // number.
            if (data.length == 3) // 回复
                onCTDDataListener.onCTDReceiveGsmPhone(Integer.parseInt(new String(data[1])), new String(data[2]));
            else { // 查询
                String phoneNo[] = new String[data.length - 1];
                for (int i = 0; i < phoneNo.length; i++)
                    phoneNo[i] = new String(data[i + 1]);
                onCTDDataListener.onCTDReceiveQueryGsmPhone(phoneNo);
            }
        }
        return 0;
    }

    @Override
    public int getOrder() {
        return 22;
    }

    @Override
    public CtdCommand reset() {
        return this;
    }

    public CmdGsmPhone setOnCTDDataListener(OnCTDDataListener listener) {
        onCTDDataListener = listener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveGsmPhone(int position, String response);

        void onCTDReceiveQueryGsmPhone(String phoneNo[]);
    }
}
