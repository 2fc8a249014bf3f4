// Stands in for Bukkit's org.bukkit.configuration.MemorySection: a section kept in memory.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Values in file order; nested sections are MemorySections. Defaults live on the root and are
 * looked up by full path, so a nested section falls back to the defaults at its own path.
 */
public class MemorySection implements ConfigurationSection {

    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection root;
    private final String fullPath;
    private final String name;
    // Only the root's maps are used: comments by full path, in memory only.
    private final Map<String, List<String>> comments = new HashMap<>();
    private final Map<String, List<String>> inlineComments = new HashMap<>();

    /** Creates a root section. */
    protected MemorySection() {
        this.root = this;
        this.fullPath = "";
        this.name = "";
    }

    protected MemorySection(@NotNull MemorySection parent, @NotNull String key) {
        this.root = parent.root;
        this.fullPath = parent.fullPath.isEmpty() ? key : parent.fullPath + "." + key;
        this.name = key;
    }

    /** The defaults the root falls back on; none for a plain section. */
    protected @Nullable ConfigurationSection getDefaultsRoot() {
        return null;
    }

    @Override
    public @NotNull Set<String> getKeys(boolean deep) {
        // Default keys are never added here; Bukkit also adds the defaults' keys when the root's
        // copyDefaults option is on.
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            keys.add(e.getKey());
            if (deep && e.getValue() instanceof MemorySection child) {
                for (String sub : child.getKeys(true)) keys.add(e.getKey() + "." + sub);
            }
        }
        return keys;
    }

    @Override
    public @Nullable String getCurrentPath() {
        return fullPath;
    }

    @Override
    public @NotNull String getName() {
        return name;
    }

    @Override
    public boolean contains(@NotNull String path) {
        return get(path) != null;
    }

    @Override
    public boolean isConfigurationSection(@NotNull String path) {
        return get(path) instanceof ConfigurationSection;
    }

    @Override
    public @Nullable Object get(@NotNull String path) {
        Object value = get(path, null);
        return value != null ? value : getDefault(path);
    }

    @Override
    public @Nullable Object get(@NotNull String path, @Nullable Object def) {
        if (path.isEmpty()) return this;
        // The separator is always '.' here, while Bukkit reads it from the configuration's
        // options.
        int dot = path.lastIndexOf('.');
        MemorySection section = dot < 0 ? this : sectionAt(path.substring(0, dot), false);
        if (section == null) return def;
        Object value = section.map.get(path.substring(dot + 1));
        return value != null ? value : def;
    }

    @Override
    public void set(@NotNull String path, @Nullable Object value) {
        // An empty path becomes an empty key here, while Bukkit's set rejects it with
        // IllegalArgumentException.
        int dot = path.lastIndexOf('.');
        MemorySection section = dot < 0 ? this : sectionAt(path.substring(0, dot), value != null);
        if (section == null) return;
        String key = path.substring(dot + 1);
        if (value == null) {
            section.map.remove(key);
        } else if (value instanceof MemorySection other) {
            // Bukkit stores a given section or Map as it is, so a Map read back is still a Map
            // there; here both become a new section holding a copy of their values.
            section.putSection(key, other.toMap());
        } else if (value instanceof Map<?, ?> values) {
            section.putSection(key, values);
        } else {
            section.map.put(key, value);
        }
    }

    @Override
    public @Nullable ConfigurationSection getConfigurationSection(@NotNull String path) {
        Object value = get(path, null);
        // When only the defaults hold a section, Bukkit creates an empty section at that path in
        // this configuration and returns it; here nothing is created and the defaults' section
        // comes back.
        if (value != null) return value instanceof ConfigurationSection s ? s : null;
        // Absent here: the defaults' own section, which reads the defaults.
        return getDefault(path) instanceof ConfigurationSection s ? s : null;
    }

    @Override
    public @Nullable String getString(@NotNull String path) {
        return getString(path, asString(getDefault(path), null));
    }

    @Override
    public @Nullable String getString(@NotNull String path, @Nullable String def) {
        return asString(get(path, null), def);
    }

    @Override
    public int getInt(@NotNull String path) {
        return getInt(path, getDefault(path) instanceof Number n ? n.intValue() : 0);
    }

    @Override
    public int getInt(@NotNull String path, int def) {
        return get(path, null) instanceof Number n ? n.intValue() : def;
    }

    @Override
    public long getLong(@NotNull String path) {
        return getLong(path, getDefault(path) instanceof Number n ? n.longValue() : 0L);
    }

    @Override
    public long getLong(@NotNull String path, long def) {
        return get(path, null) instanceof Number n ? n.longValue() : def;
    }

    @Override
    public double getDouble(@NotNull String path) {
        return getDouble(path, getDefault(path) instanceof Number n ? n.doubleValue() : 0.0);
    }

    @Override
    public double getDouble(@NotNull String path, double def) {
        return get(path, null) instanceof Number n ? n.doubleValue() : def;
    }

    @Override
    public boolean getBoolean(@NotNull String path) {
        return getBoolean(path, getDefault(path) instanceof Boolean b && b);
    }

    @Override
    public boolean getBoolean(@NotNull String path, boolean def) {
        return get(path, null) instanceof Boolean b ? b : def;
    }

    @Override
    public @NotNull List<String> getStringList(@NotNull String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object o : list) {
                if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
                    result.add(o.toString());
                }
            }
        }
        return result;
    }

    @Override
    public @NotNull List<Integer> getIntegerList(@NotNull String path) {
        List<Integer> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object o : list) {
                if (o instanceof Number n) {
                    result.add(n.intValue());
                } else if (o instanceof String s) {
                    try {
                        // Strings are trimmed here, so " 5" gives 5, while Bukkit parses them
                        // untrimmed and skips that entry; Bukkit also adds a Character as its char
                        // code, which this loop skips.
                        result.add(Integer.valueOf(s.trim()));
                    } catch (NumberFormatException ignored) {
                        // Not a number: skipped.
                    }
                }
            }
        }
        return result;
    }

    @Override
    public @NotNull List<String> getComments(@NotNull String path) {
        return root.comments.getOrDefault(pathOf(path), Collections.emptyList());
    }

    @Override
    public @NotNull List<String> getInlineComments(@NotNull String path) {
        return root.inlineComments.getOrDefault(pathOf(path), Collections.emptyList());
    }

    @Override
    public void setComments(@NotNull String path, @Nullable List<String> comments) {
        // Comments are kept by path here even where no value exists, and they outlive set(path,
        // null); Bukkit keeps them on the value, so setting them on an absent path does nothing
        // and removing the value drops them.
        putComments(root.comments, path, comments);
    }

    @Override
    public void setInlineComments(@NotNull String path, @Nullable List<String> comments) {
        putComments(root.inlineComments, path, comments);
    }

    /** This section's values as nested LinkedHashMaps, sections turned into maps (for writing). */
    protected @NotNull Map<String, Object> toMap() {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            Object value = e.getValue();
            result.put(e.getKey(), value instanceof MemorySection s ? s.toMap() : value);
        }
        return result;
    }

    /** Empties the whole configuration, values and comments (used on the root before loading). */
    protected void clear() {
        map.clear();
        comments.clear();
        inlineComments.clear();
    }

    private void putSection(String key, Map<?, ?> values) {
        MemorySection child = new MemorySection(this, key);
        map.put(key, child);
        // Keys are read as strings (an integer key 1 becomes "1"); null values are dropped.
        for (Map.Entry<?, ?> e : values.entrySet()) {
            child.set(String.valueOf(e.getKey()), e.getValue());
        }
    }

    /** The section at a dotted path, created (over any value in the way) when {@code create}. */
    private @Nullable MemorySection sectionAt(String path, boolean create) {
        MemorySection section = this;
        for (String key : path.split("\\.", -1)) {
            Object value = section.map.get(key);
            if (value instanceof MemorySection child) {
                section = child;
            } else if (create) {
                MemorySection child = new MemorySection(section, key);
                section.map.put(key, child);
                section = child;
            } else {
                return null;
            }
        }
        return section;
    }

    private @Nullable Object getDefault(String path) {
        ConfigurationSection defaults = root.getDefaultsRoot();
        return defaults == null ? null : defaults.get(pathOf(path));
    }

    private String pathOf(String path) {
        return fullPath.isEmpty() ? path : fullPath + "." + path;
    }

    private void putComments(Map<String, List<String>> target, String path, @Nullable List<String> lines) {
        if (lines == null || lines.isEmpty()) {
            target.remove(pathOf(path));
        } else {
            target.put(pathOf(path), new ArrayList<>(lines));
        }
    }

    private static @Nullable String asString(@Nullable Object value, @Nullable String def) {
        // A section gives the default here, while Bukkit's getString returns the section's
        // toString().
        if (value == null || value instanceof ConfigurationSection) return def;
        return value.toString();
    }
}
