// Stand-in for org.bukkit.World (only named, for Location).
package org.bukkit;

import org.jetbrains.annotations.NotNull;

public interface World {
    @NotNull String getName();
}
