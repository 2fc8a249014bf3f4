// Stands in for Bukkit's org.bukkit.configuration.ConfigurationSection (only the members FrPass calls).
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of a configuration: keys in file order, values reached by dotted paths.
 * One-argument getters fall back to the root's defaults when the path is absent here;
 * getters with an explicit {@code def} return {@code def} instead.
 */
public interface ConfigurationSection {

    /** Direct child keys, or with {@code deep} every section and leaf by path relative to this section. */
    @NotNull Set<String> getKeys(boolean deep);

    /** Full path from the root ("" for the root). */
    @Nullable String getCurrentPath();

    /** Last element of the path ("" for the root). */
    @NotNull String getName();

    /** True if the path has a value here or in the defaults. */
    boolean contains(@NotNull String path);

    boolean isConfigurationSection(@NotNull String path);

    @Nullable Object get(@NotNull String path);

    @Nullable Object get(@NotNull String path, @Nullable Object def);

    /** Null removes the key; a Map becomes a section; intermediate sections are created. */
    void set(@NotNull String path, @Nullable Object value);

    @Nullable ConfigurationSection getConfigurationSection(@NotNull String path);

    @Nullable String getString(@NotNull String path);

    @Nullable String getString(@NotNull String path, @Nullable String def);

    int getInt(@NotNull String path);

    int getInt(@NotNull String path, int def);

    long getLong(@NotNull String path);

    long getLong(@NotNull String path, long def);

    double getDouble(@NotNull String path);

    double getDouble(@NotNull String path, double def);

    boolean getBoolean(@NotNull String path);

    boolean getBoolean(@NotNull String path, boolean def);

    @NotNull List<String> getStringList(@NotNull String path);

    @NotNull List<Integer> getIntegerList(@NotNull String path);

    @NotNull List<String> getComments(@NotNull String path);

    @NotNull List<String> getInlineComments(@NotNull String path);

    void setComments(@NotNull String path, @Nullable List<String> comments);

    void setInlineComments(@NotNull String path, @Nullable List<String> comments);
}
