// Stand-in for PacketEvents' entry point (com.github.retrooper.packetevents.PacketEvents).
package com.github.retrooper.packetevents;

public final class PacketEvents {
    /**
     * Starts non-null here; PacketEvents gives null until setAPI.
     */
    private static PacketEventsAPI<?> API = new PacketEventsAPI<>();

    private PacketEvents() {
    }

    public static PacketEventsAPI<?> getAPI() {
        return API;
    }

    /** Set by the host when it starts. */
    public static void setAPI(PacketEventsAPI<?> api) {
        API = api;
    }
}
