// Stand-in for org.bukkit.command.CommandMap.
package org.bukkit.command;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommandMap {
    /** Registers the command under its name and aliases, and under "fallbackPrefix:name". */
    boolean register(@NotNull String fallbackPrefix, @NotNull Command command);

    /** Runs the command the line's first word names; false when no command has that name or alias. */
    boolean dispatch(@NotNull CommandSender sender, @NotNull String commandLine);

    @Nullable Command getCommand(@NotNull String name);
}
