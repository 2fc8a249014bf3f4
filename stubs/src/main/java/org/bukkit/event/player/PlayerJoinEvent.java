// Stand-in for org.bukkit.event.player.PlayerJoinEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class PlayerJoinEvent extends PlayerEvent {
    /**
     * Unlike Bukkit's PlayerJoinEvent, this stub holds no join message to read or change.
     */
    public PlayerJoinEvent(@NotNull Player playerJoined) {
        super(playerJoined);
    }
}
