// Stand-in for org.bukkit.Server: the members the Bukkit facade forwards to.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Server {
    @NotNull PluginManager getPluginManager();

    @NotNull Collection<? extends Player> getOnlinePlayers();

    @Nullable Player getPlayer(@NotNull UUID id);

    @Nullable Player getPlayerExact(@NotNull String name);

    @NotNull OfflinePlayer getOfflinePlayer(@NotNull UUID id);

    boolean dispatchCommand(@NotNull CommandSender sender, @NotNull String commandLine);

    @NotNull ConsoleCommandSender getConsoleSender();

    @NotNull Inventory createInventory(@Nullable InventoryHolder owner, int size, @NotNull Component title);

    @NotNull CommandMap getCommandMap();
}
