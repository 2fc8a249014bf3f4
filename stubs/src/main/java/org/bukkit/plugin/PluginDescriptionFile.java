// Stand-in for org.bukkit.plugin.PluginDescriptionFile: what plugin.yml names.
package org.bukkit.plugin;

import org.jetbrains.annotations.NotNull;

public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;

    public PluginDescriptionFile(@NotNull String pluginName, @NotNull String pluginVersion, @NotNull String mainClass) {
        this.name = pluginName;
        this.version = pluginVersion;
        this.main = mainClass;
    }

    public @NotNull String getName() {
        return name;
    }

    public @NotNull String getVersion() {
        return version;
    }

    public @NotNull String getMain() {
        return main;
    }

    public @NotNull String getFullName() {
        return name + " v" + version;
    }
}
