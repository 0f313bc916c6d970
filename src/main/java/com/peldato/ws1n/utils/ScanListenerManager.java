/*
 * Keeps one instance, made when the class loads. Register calls fill its list of scan listeners,
 * and sendBroadCast calls each one, in the order added, on the calling thread.
 */
package com.peldato.ws1n.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the host's scan events to every registered ScanListener.
 */
public class ScanListenerManager {

    private static final ScanListenerManager instance = new ScanListenerManager();

    /**
     * Iteration runs over a snapshot, so adding or removing a listener during notifyScanState
     * leaves the current broadcast unchanged and takes effect on the next.
     */
    private final List<ScanListener> listeners = new CopyOnWriteArrayList<>();

    private ScanListenerManager() {
    }

    public static ScanListenerManager getInstance() {
        return instance;
    }

    public void registerListtener(ScanListener listener) {
        // The contains check, which uses equals, stops one listener from being added twice and
        // then told twice per scan.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterListener(ScanListener listener) {
        listeners.remove(listener);
    }

    public void sendBroadCast() {
        for (ScanListener listener : listeners) {
            listener.notifyScanState();
        }
    }
}
