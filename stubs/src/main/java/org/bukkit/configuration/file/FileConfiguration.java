// Stands in for Bukkit's org.bukkit.configuration.file.FileConfiguration (only the members FrPass calls).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A root section that can be written to and read from text, with an optional defaults configuration. */
public abstract class FileConfiguration extends MemorySection {

    private FileConfiguration defaults;

    /**
     * A null argument is stored here without a check, unlike Bukkit, which rejects null defaults
     * with an IllegalArgumentException.
     */
    public void setDefaults(@NotNull FileConfiguration defaults) {
        this.defaults = defaults;
    }

    public @Nullable FileConfiguration getDefaults() {
        return defaults;
    }

    @Override
    protected @Nullable ConfigurationSection getDefaultsRoot() {
        return defaults;
    }

    /** Writes {@link #saveToString()} to the file in UTF-8, creating its parent folders. */
    public void save(@NotNull File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) Files.createDirectories(parent.toPath());
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    public abstract @NotNull String saveToString();

    /** Replaces every value with those parsed from the text. */
    public abstract void loadFromString(@NotNull String contents) throws InvalidConfigurationException;
}
