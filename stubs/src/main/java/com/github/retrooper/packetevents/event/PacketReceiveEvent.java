// Stand-in for PacketEvents' PacketReceiveEvent: a packet from a player's client.
package com.github.retrooper.packetevents.event;

import com.github.retrooper.packetevents.protocol.packettype.PacketTypeCommon;

public class PacketReceiveEvent extends PacketEvent {
    private final PacketTypeCommon packetType;
    private final Object player;
    private boolean cancelled;

    public PacketReceiveEvent(PacketTypeCommon packetType, Object player) {
        this.packetType = packetType;
        this.player = player;
    }

    public PacketTypeCommon getPacketType() {
        return packetType;
    }

    /** The platform player who sent the packet (a Bukkit Player). */
    @SuppressWarnings("unchecked")
    public <T> T getPlayer() {
        return (T) player;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
