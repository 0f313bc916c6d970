/*
 * Sets or queries code zone settings with order 86. One constructor sends a delay, another sends a
 * delay and a further phone value, and the prefix-only one sends "prefix#86#". Both setting
 * constructors also log the exact payload. receiveAndCheck accepts any reply whose order is 86 and
 * that has a second field, and hands that field to the listener as an integer.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import android.util.Log;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class CmdCodeZone implements CtdCommand {
    private OnCTDDataListener onCTDDataListener;
    private ConcurrentHashMap<String, Object> concurrentHashMap;

    public CmdCodeZone(String prefix, String delay) {
        // A null delay becomes empty, giving "prefix#86*#".
        if (delay == null) {
            delay = "";
        }
        String format = "%s#%d*%s#";
        // The same format is applied twice, once for the log and once for the payload, so both
        // show identical text.
        Log.e("ddd", "发送的指令：" + String.format(Locale.ROOT, format, prefix, getOrder(), delay));
        concurrentHashMap = new ConcurrentHashMap<>();
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, format, prefix, getOrder(), delay).getBytes());
    }

    public CmdCodeZone(String prefix, String delay, String conPhone) {
        if (delay == null) {
            delay = "";
        }
        String format = "%s#%d*%s*%s#";
        Log.e("ddd", "发送的指令：" + String.format(Locale.ROOT, format, prefix, getOrder(), delay, conPhone));
        concurrentHashMap = new ConcurrentHashMap<>();
        // conPhone is not null-checked, so a null value is written as the text "null". A delay of
        // "30" with "123" gives "prefix#86*30*123#".
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, format, prefix, getOrder(), delay,conPhone).getBytes());
    }

    public CmdCodeZone(String prefix) {
        concurrentHashMap = new ConcurrentHashMap<>();
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d#", prefix, getOrder()).getBytes());
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return concurrentHashMap;
    }

    @Override
    public int getOrder() {
        return 86;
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
        if (onCTDDataListener != null) {
            // Only field 1 is read; any further fields in the reply are ignored.
            onCTDDataListener.onCTDReceiveCodeZone(Integer.parseInt(new String(data[1])));
        }
        return 0;
    }

    @Override
    public CtdCommand reset() {
        return this;
    }

    public CmdCodeZone setOnCTDDataListener(OnCTDDataListener onCTDDataListener) {
        this.onCTDDataListener = onCTDDataListener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveCodeZone(int delay);
    }
}
