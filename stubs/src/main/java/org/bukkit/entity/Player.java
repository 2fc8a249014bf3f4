// Stand-in for org.bukkit.entity.Player.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.jetbrains.annotations.NotNull;

public interface Player extends HumanEntity, OfflinePlayer {
    @Override
    @NotNull String getName();

    @Override
    @NotNull UUID getUniqueId();

    void updateInventory();

    void playSound(@NotNull Location location, @NotNull Sound sound, float volume, float pitch);
}
