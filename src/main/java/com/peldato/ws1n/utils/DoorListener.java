package com.peldato.ws1n.utils;

/**
 * Told by NewListenerManager whether the host reports a door open.
 */
public interface DoorListener {
    void notifyDoorState(boolean isOpened);
}
