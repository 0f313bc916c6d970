/*
 * Holds one command text for order 21, fixed when it is built, in the send map under
 * "Define_Data". receiveAndCheck matches the reply's first field to 21 and passes on either one
 * written number or the whole list. The write form pads the position to two digits, so password
 * 1234, position 2 and number 123 give "1234#21*02*123#".
 */
package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads or writes the host's telephone numbers, as CmdGsmPhone does for the GSM ones:
 * "<password>#21#" lists them all ("21*tel1*tel2*...#"), "<password>#21*02*123#" writes number 2
 * and gets "21*02*123#" back; an empty number clears it.
 */
public class CmdTelPhone implements CtdCommand {
    private ConcurrentHashMap<String, Object> concurrentHashMap;
    private OnCTDDataListener onCTDDataListener;

    public CmdTelPhone(String password) {
        concurrentHashMap = new ConcurrentHashMap<>();
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d#", password, getOrder()).getBytes());
    }

    public CmdTelPhone(String password, int position, String phone) {
        concurrentHashMap = new ConcurrentHashMap<>();
        // %02d pads only positions below 10, so position 12 is sent as "12". An empty phone gives
        // "1234#21*02*#".
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d*%02d*%s#", password, getOrder(), position, phone).getBytes());
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return concurrentHashMap;
    }

    @Override
    public int receiveAndCheck(byte[][] data) {
        // A null reply, or one without a field after the order, is refused with -1.
        if (data == null || data.length < 2)
            return -1;
        // The order field is parsed as a number and must equal 21, or the reply gives -1.
        if (Integer.parseInt(new String(data[0])) != getOrder())
            return -1;
        if (onCTDDataListener != null) {
            // Three fields answer a write (position, number); any other count lists every number.
            if (data.length == 3)
                onCTDDataListener.onCTDReceiveTelPhone(Integer.parseInt(new String(data[1])), new String(data[2]));
            else {
                // Every field after the order becomes one number, in reply order: five fields give
                // four numbers, and two fields give a list of one.
                String[] phones = new String[data.length - 1];
                for (int i = 0; i < phones.length; i++)
                    phones[i] = new String(data[i + 1]);
                onCTDDataListener.onCTDReceiveQueryTelPhone(phones);
            }
        }
        return 0;
    }

    @Override
    public int getOrder() {
        return 21;
    }

    @Override
    public CtdCommand reset() {
        return this;
    }

    public CmdTelPhone setOnCTDDataListener(OnCTDDataListener listener) {
        onCTDDataListener = listener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveTelPhone(int position, String phone);

        void onCTDReceiveQueryTelPhone(String[] phones);
    }
}
