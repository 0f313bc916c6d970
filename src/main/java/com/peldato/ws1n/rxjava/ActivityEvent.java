package com.peldato.ws1n.rxjava;

/**
 * The lifecycle events an activity reports, for ending a stream at one of them.
 */
public enum ActivityEvent {
    CREATE,
    START,
    RESUME,
    PAUSE,
    STOP,
    DESTROY
}
