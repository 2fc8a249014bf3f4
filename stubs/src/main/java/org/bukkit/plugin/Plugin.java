// Stand-in for org.bukkit.plugin.Plugin.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Plugin {
    @NotNull File getDataFolder();

    @NotNull PluginDescriptionFile getDescription();

    @NotNull Logger getLogger();

    @NotNull String getName();

    boolean isEnabled();

    @Nullable InputStream getResource(@NotNull String filename);

    void saveResource(@NotNull String resourcePath, boolean replace);

    void onLoad();

    void onEnable();

    void onDisable();
}
