/*
 * Reads or sets an hour, minute and second value on the device under command code 54. The
 * four-argument constructor formats each part with two-digit padding after the pin and code, while
 * the pin-only constructor sends just the pin and code as a query. receiveAndCheck needs four
 * fields and checks the code. It parses the remaining three as ints for the optional listener and
 * writes them to the Android log before returning 0.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import android.util.Log;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class CmdDelayArmTime implements CtdCommand {

    private ConcurrentHashMap<String, Object> sendMap;
    private OnCTDDataListener onCTDDataListener;


    public CmdDelayArmTime(String pin, int hour,int minute,int second) {

        this.sendMap = new ConcurrentHashMap<>();
        this.sendMap.put("Define_Data",
                String.format(Locale.ROOT, "%s#%d*%02d*%02d*%02d#", pin,
                        getOrder(),hour,minute,second).getBytes()
        );
    }


    public CmdDelayArmTime(String pin) {

        this.sendMap = new ConcurrentHashMap<>();
        this.sendMap.put("Define_Data",
                String.format(Locale.ROOT, "%s#%d#",pin,
                        getOrder()
                ).getBytes()
        );
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return sendMap;
    }

    @Override
    public int receiveAndCheck(byte[][] data) {

        if (data == null || data.length < 4) return -1;
        // A non-numeric field makes Integer.parseInt throw NumberFormatException, which propagates
        // to the caller instead of producing -1.
        if (Integer.parseInt(new String(data[0])) != getOrder()) return -1;
        if (onCTDDataListener != null) {
            onCTDDataListener.onCTDReceiveDelayArmTime(
                    Integer.parseInt(new String(data[1])),
                    Integer.parseInt(new String(data[2])),
                    Integer.parseInt(new String(data[3]))
            );
        }
        Log.e("wm2qa", "receiveAndCheck1: "+new String(data[1]) );
        Log.e("wm2qa", "receiveAndCheck2: "+new String(data[2]) );
        Log.e("wm2qa", "receiveAndCheck3: "+new String(data[3]) );
        return 0;
    }


    public CmdDelayArmTime setOnCTDDataListener(OnCTDDataListener onCTDDataListener) {
        this.onCTDDataListener = onCTDDataListener;
        return this;
    }

    @Override
    public int getOrder() {
        return 54;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveDelayArmTime(int hour,int minute,int second);
    }

    @Override
    public CtdCommand reset() {
        return this;
    }
}
