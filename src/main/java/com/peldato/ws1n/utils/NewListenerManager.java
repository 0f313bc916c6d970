/*
 * Keeps one shared instance, created with the class. Register calls fill its list of door
 * listeners, and sendBroadCast calls each listener in the order it was added, on the calling
 * thread.
 */
package com.peldato.ws1n.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the host's door state to every registered DoorListener.
 */
public class NewListenerManager {

    private static final NewListenerManager instance = new NewListenerManager();

    /**
     * A broadcast walks a copy of the list, so a listener that registers or unregisters during
     * notifyDoorState does not upset the loop. The change shows from the next broadcast on.
     */
    private final List<DoorListener> listeners = new CopyOnWriteArrayList<>();

    private NewListenerManager() {
    }

    public static NewListenerManager getInstance() {
        return instance;
    }

    public void registerListtener(DoorListener listener) {
        // The contains check, which uses equals, keeps a listener from being added, and so
        // notified, twice.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterListener(DoorListener listener) {
        listeners.remove(listener);
    }

    public void sendBroadCast(boolean isOpened) {
        for (DoorListener listener : listeners) {
            listener.notifyDoorState(isOpened);
        }
    }
}
