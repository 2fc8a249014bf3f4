// Stand-in for PacketEvents' PacketEvent, the base of packet events.
package com.github.retrooper.packetevents.event;

public abstract class PacketEvent {
}
