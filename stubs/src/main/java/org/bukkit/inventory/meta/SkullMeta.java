// Stand-in for org.bukkit.inventory.meta.SkullMeta (the meta of a PLAYER_HEAD).
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SkullMeta extends ItemMeta {
    @Nullable OfflinePlayer getOwningPlayer();

    boolean setOwningPlayer(@Nullable OfflinePlayer owner);

    @Override
    @NotNull SkullMeta clone();
}
