package com.peldato.ws1n.utils;

/**
 * Told by ScanListenerManager when the host reports a scan (coding) event.
 */
public interface ScanListener {
    void notifyScanState();
}
