/*
 * Receives error reports from the device under command code 99. It sends nothing, so getSendMap
 * returns null. receiveAndCheck needs three fields: it parses the second as an int error number
 * and takes the third as text. It forwards both to the optional listener and logs them together.
 */
package com.peldato.ws1n.protocol.ctd.commands;

import android.util.Log;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.concurrent.ConcurrentHashMap;

public class CmdError implements CtdCommand {

    private OnCTDDataListener onCTDDataListener;

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return null;
    }

    @Override
    public int receiveAndCheck(byte[][] data) {
        if (data == null || data.length < 3) return -1;
        if (Integer.parseInt(new String(data[0])) != getOrder()) return -1;
        if (onCTDDataListener != null) {
            onCTDDataListener.onCTDReceiveError(Integer.parseInt(new String(data[1])),new String(data[2]));
        }
        Log.e("44444", "receiveAndCheck: "+new String(data[1])+new String(data[2]) );
        return 0;
    }


    public CmdError setOnCTDDataListener(OnCTDDataListener onCTDDataListener) {
        this.onCTDDataListener = onCTDDataListener;
        return this;
    }

    @Override
    public int getOrder() {
        return 99;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveError(int errorNum,String orderList);
    }

    @Override
    public CtdCommand reset() {
        return this;
    }
}
