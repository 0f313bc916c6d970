package com.peldato.ws1n.protocol.ctd.commands;

import com.peldato.ws1n.protocol.CtdCommand;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Asks for one page of the open doors: "<password>#82*page#". Activity4Device keeps this order
 * cached after a reply, so the host's own reports reach the screens too.
 * The host answers "82*page*zone*accessory*...#", at most 5 doors (zone, accessory pairs) a page
 * and up to 6 pages; a shorter page is the last.
 */
public class CmdQueryDoorOpened implements CtdCommand {
    private ConcurrentHashMap<String, Object> concurrentHashMap;
    private OnCTDDataListener onCTDDataListener;

    public CmdQueryDoorOpened(String password, int pageNum) {
        concurrentHashMap = new ConcurrentHashMap<>();
        concurrentHashMap.put("Define_Data", String.format(Locale.ROOT, "%s#%d*%d#", password, getOrder(), pageNum).getBytes());
    }

    @Override
    public ConcurrentHashMap<String, Object> getSendMap() {
        return concurrentHashMap;
    }

    /**
     * The page the reply names is passed on as it is: the listener asks again for the page it
     * expects.
     */
    @Override
    public int receiveAndCheck(byte[][] data) {
        if (data == null || data.length < 2)
            return -1;
        if (Integer.parseInt(new String(data[0])) != getOrder())
            return -1;
        int[][] doors = new int[(data.length - 2) / 2][];
        for (int i = 0; i < doors.length; i++) {
            doors[i] = new int[]{Integer.parseInt(new String(data[2 + i * 2])),
                    Integer.parseInt(new String(data[3 + i * 2]))};
        }
        if (onCTDDataListener != null)
            onCTDDataListener.onCTDReceiveQueryDoorOpened(Integer.parseInt(new String(data[1])), doors);
        return 0;
    }

    @Override
    public int getOrder() {
        return 82;
    }

    @Override
    public CtdCommand reset() {
        return this;
    }

    public CmdQueryDoorOpened setOnCTDDataListener(OnCTDDataListener listener) {
        onCTDDataListener = listener;
        return this;
    }

    public interface OnCTDDataListener {
        void onCTDReceiveQueryDoorOpened(int pageNum, int[][] zoneAccessoryNum);
    }
}
