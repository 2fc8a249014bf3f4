// Stand-in for PacketEvents' PacketTypeCommon.
package com.github.retrooper.packetevents.protocol.packettype;

public interface PacketTypeCommon {
    String getName();
}
