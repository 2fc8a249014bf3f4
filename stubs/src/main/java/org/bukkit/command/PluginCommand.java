// Stand-in for org.bukkit.command.PluginCommand: a plugin.yml command run by its executor.
package org.bukkit.command;

import java.util.Collections;
import java.util.List;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PluginCommand extends Command implements PluginIdentifiableCommand {
    private final Plugin owningPlugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    /**
     * Usage starts as "/name" from Command here, so a failing command prints it; Bukkit's
     * PluginCommand starts with an empty usage.
     */
    protected PluginCommand(@NotNull String name, @NotNull Plugin owner) {
        super(name);
        this.owningPlugin = owner;
    }

    @Override
    public boolean execute(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args) {
        // A disabled plugin gives false here, while Bukkit throws CommandException.
        if (!owningPlugin.isEnabled()) return false;
        if (!testPermission(sender)) return true;
        // With no executor set this fails here, while Bukkit's executor starts as the owning
        // plugin.
        boolean success = executor != null && executor.onCommand(sender, this, commandLabel, args);
        // A command that reports failure shows its usage, as the server does.
        if (!success && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", commandLabel).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return success;
    }

    @Override
    public @NotNull List<String> tabComplete(@NotNull CommandSender sender, @NotNull String alias, @NotNull String[] args) {
        List<String> completions = null;
        if (completer != null) {
            completions = completer.onTabComplete(sender, this, alias, args);
        } else if (executor instanceof TabCompleter) {
            completions = ((TabCompleter) executor).onTabComplete(sender, this, alias, args);
        }
        return completions == null ? Collections.emptyList() : completions;
    }

    public void setExecutor(@Nullable CommandExecutor executor) {
        this.executor = executor;
    }

    public @Nullable CommandExecutor getExecutor() {
        return executor;
    }

    public void setTabCompleter(@Nullable TabCompleter completer) {
        this.completer = completer;
    }

    public @Nullable TabCompleter getTabCompleter() {
        return completer;
    }

    @Override
    public @NotNull Plugin getPlugin() {
        return owningPlugin;
    }
}
