// Stand-in for org.bukkit.entity.Entity (a CommandSender, as in Bukkit).
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public interface Entity extends CommandSender {
    @NotNull UUID getUniqueId();

    @NotNull EntityType getType();

    @NotNull Location getLocation();
}
