// Stand-in for PacketEvents' PacketType: only the client's inventory click.
package com.github.retrooper.packetevents.protocol.packettype;

public final class PacketType {
    private PacketType() {
    }

    public static final class Play {
        private Play() {
        }

        public enum Client implements PacketTypeCommon {
            CLICK_WINDOW;

            @Override
            public String getName() {
                return name();
            }
        }
    }
}
