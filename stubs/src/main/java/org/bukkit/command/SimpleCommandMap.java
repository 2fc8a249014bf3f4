// Stand-in for org.bukkit.command.SimpleCommandMap: the server's command map, keyed by lower-case
// label in the protected knownCommands map.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SimpleCommandMap implements CommandMap {
    protected final Map<String, Command> knownCommands = new HashMap<>();

    @Override
    public boolean register(@NotNull String fallbackPrefix, @NotNull Command command) {
        String prefix = fallbackPrefix.toLowerCase(Locale.ROOT).trim();
        List<String> labels = new ArrayList<>();
        labels.add(command.getName());
        labels.addAll(command.getAliases());
        boolean registered = false;
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i).toLowerCase(Locale.ROOT).trim();
            knownCommands.put(prefix + ":" + label, command);
            // A plain label already taken keeps its first owner.
            if (!knownCommands.containsKey(label)) {
                // Bukkit lets a command's name take a label that another command holds only as an
                // alias; here the first holder always keeps it.
                knownCommands.put(label, command);
                if (i == 0) registered = true;
            }
        }
        command.register(this);
        return registered;
    }

    @Override
    public boolean dispatch(@NotNull CommandSender sender, @NotNull String commandLine) {
        String[] parts = commandLine.split(" ");
        if (parts.length == 0) return false;
        String label = parts[0].toLowerCase(Locale.ROOT);
        Command target = getCommand(label);
        if (target == null) return false;
        // An exception from execute passes on unchanged here, while Bukkit wraps it in
        // CommandException.
        target.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }

    @Override
    public @Nullable Command getCommand(@NotNull String name) {
        return knownCommands.get(name.toLowerCase(Locale.ROOT));
    }
}
