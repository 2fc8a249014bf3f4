// Stand-in for org.bukkit.command.CommandSender: an Adventure Audience (sendMessage(Component)).
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import org.bukkit.permissions.Permissible;
import org.jetbrains.annotations.NotNull;

public interface CommandSender extends Audience, Permissible {
    void sendMessage(@NotNull String message);

    @NotNull String getName();
}
