// Stand-in for org.bukkit.event.player.PlayerQuitEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class PlayerQuitEvent extends PlayerEvent {
    /**
     * Unlike Bukkit's PlayerQuitEvent, this stub holds no quit message.
     */
    public PlayerQuitEvent(@NotNull Player who) {
        super(who);
    }
}
