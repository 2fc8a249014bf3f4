// Stand-in for org.bukkit.inventory.meta.ItemMeta: name, lore, custom model data and glint.
package org.bukkit.inventory.meta;

import java.util.List;
import net.kyori.adventure.text.Component;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ItemMeta extends Cloneable {
    boolean hasDisplayName();

    @Nullable Component displayName();

    void displayName(@Nullable Component displayName);

    boolean hasLore();

    /** A copy of the lore lines, or null when there is none. */
    @Nullable List<Component> lore();

    void lore(@Nullable List<? extends Component> lore);

    boolean hasCustomModelData();

    /** Check hasCustomModelData() first. */
    int getCustomModelData();

    void setCustomModelData(@Nullable Integer data);

    boolean hasEnchantmentGlintOverride();

    @NotNull Boolean getEnchantmentGlintOverride();

    /** true: the item glows; false: it never glows; null: as the item decides. */
    void setEnchantmentGlintOverride(@Nullable Boolean override);

    @NotNull ItemMeta clone();
}
