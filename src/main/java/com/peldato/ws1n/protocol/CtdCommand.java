package com.peldato.ws1n.protocol;

import java.util.concurrent.ConcurrentHashMap;

/**
 * One CTD request and the check of its reply. Activity4Device caches a sent command under
 * getOrder() and hands it every reply of that order.
 */
public interface CtdCommand {

    /**
     * The map written to the device: "Define_Data" holds "<password>#<order>*fields#".
     */
    ConcurrentHashMap<String, Object> getSendMap();

    /**
     * data is a reply split by CtdProtocol, data[0] the order. Returns -1 when the reply is not
     * this command's, 0 when it is complete, or how many frames are still to come.
     */
    int receiveAndCheck(byte[][] data);

    int getOrder();

    /**
     * Clears what earlier frames left, before the command is sent again.
     */
    CtdCommand reset();
}
