// Stand-in for PacketEvents' PacketListener.
package com.github.retrooper.packetevents.event;

public interface PacketListener {
    default void onPacketReceive(PacketReceiveEvent event) {
    }
}
