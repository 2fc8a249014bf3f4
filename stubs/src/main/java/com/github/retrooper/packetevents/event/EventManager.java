// Stand-in for PacketEvents' EventManager: registered packet listeners, called by priority.
package com.github.retrooper.packetevents.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventManager {
    private final List<PacketListenerCommon> listeners = new CopyOnWriteArrayList<>();

    public PacketListenerCommon registerListener(PacketListener listener, PacketListenerPriority priority) {
        PacketListenerCommon common = new PacketListenerCommon(priority) {
            @Override
            public void onPacketReceive(PacketReceiveEvent event) {
                listener.onPacketReceive(event);
            }
        };
        listeners.add(common);
        return common;
    }

    public void unregisterListener(PacketListenerCommon listener) {
        listeners.remove(listener);
    }

    /** Passes the event to every listener, LOWEST priority first. */
    public void callEvent(PacketEvent event) {
        List<PacketListenerCommon> sorted = new ArrayList<>(listeners);
        sorted.sort(Comparator.comparing(PacketListenerCommon::getPriority));
        // A listener's exception ends this loop and reaches the caller here, while PacketEvents
        // logs it and goes on to the remaining listeners.
        for (PacketListenerCommon listener : sorted) {
            if (event instanceof PacketReceiveEvent) listener.onPacketReceive((PacketReceiveEvent) event);
        }
    }
}
