// Stand-in for org.bukkit.plugin.PluginManager.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.jetbrains.annotations.NotNull;

public interface PluginManager {
    /** Registers every @EventHandler method of the listener. */
    void registerEvents(@NotNull Listener listener, @NotNull Plugin plugin);

    boolean isPluginEnabled(@NotNull String name);

    /** Passes the event to the registered handlers, by priority. */
    void callEvent(@NotNull Event event);
}
