// Stand-in for org.bukkit.command.Command.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Command {
    private final String name;
    private String description;
    private String usageMessage;
    private List<String> aliases;
    private String permission;
    private CommandMap commandMap;

    protected Command(@NotNull String name) {
        this(name, "", "/" + name, new ArrayList<>());
    }

    protected Command(@NotNull String name, @NotNull String description, @NotNull String usageMessage, @NotNull List<String> aliases) {
        this.name = name;
        this.description = description;
        this.usageMessage = usageMessage;
        this.aliases = new ArrayList<>(aliases);
    }

    public abstract boolean execute(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args);

    public @NotNull List<String> tabComplete(@NotNull CommandSender sender, @NotNull String alias, @NotNull String[] args) throws IllegalArgumentException {
        // This returns an empty list here, while Bukkit's default suggests the names of visible
        // online players that start with the last argument.
        return Collections.emptyList();
    }

    public @NotNull String getName() {
        return name;
    }

    public @NotNull String getLabel() {
        return name;
    }

    public @NotNull List<String> getAliases() {
        return aliases;
    }

    public @NotNull Command setAliases(@NotNull List<String> aliases) {
        this.aliases = new ArrayList<>(aliases);
        return this;
    }

    public @NotNull String getDescription() {
        return description;
    }

    public @NotNull Command setDescription(@NotNull String description) {
        this.description = description;
        return this;
    }

    public @NotNull String getUsage() {
        return usageMessage;
    }

    public @NotNull Command setUsage(@NotNull String usage) {
        this.usageMessage = usage;
        return this;
    }

    public @Nullable String getPermission() {
        return permission;
    }

    public void setPermission(@Nullable String permission) {
        this.permission = permission;
    }

    /** True when the sender may use this command, without telling them anything. */
    public boolean testPermissionSilent(@NotNull CommandSender target) {
        // The whole string is checked as one node here, while Bukkit splits it at ';' and allows
        // use if any one node is granted.
        return permission == null || permission.isEmpty() || target.hasPermission(permission);
    }

    /** True when the sender may use this command; otherwise tells them they may not. */
    public boolean testPermission(@NotNull CommandSender target) {
        if (testPermissionSilent(target)) return true;
        target.sendMessage("You do not have permission to use this command.");
        return false;
    }

    public boolean register(@NotNull CommandMap commandMap) {
        if (this.commandMap != null && this.commandMap != commandMap) return false;
        this.commandMap = commandMap;
        return true;
    }

    /** Detaches the command from the map; the map's entries stay as they are. */
    public boolean unregister(@NotNull CommandMap commandMap) {
        // A command with no map attached gives false here, while Bukkit returns true.
        if (this.commandMap != commandMap) return false;
        this.commandMap = null;
        return true;
    }

    public boolean isRegistered() {
        return commandMap != null;
    }

    @Override
    public String toString() {
        return getClass().getName() + "(" + name + ")";
    }
}
