// Stand-in for org.bukkit.inventory.InventoryView: the top inventory a player looks at, over
// their own inventory. Raw slots count the top inventory first, then the player's.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.HumanEntity;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface InventoryView {
    @NotNull Inventory getTopInventory();

    @NotNull Inventory getBottomInventory();

    @NotNull HumanEntity getPlayer();

    @NotNull Component title();

    /** The title as legacy (section sign) text. */
    @NotNull String getTitle();

    void setCursor(@Nullable ItemStack item);

    /** The item on the cursor (air when empty). */
    @NotNull ItemStack getCursor();

    @Nullable ItemStack getItem(int slot);

    void setItem(int slot, @Nullable ItemStack item);

    /** The inventory a raw slot belongs to, or null for a slot outside both. */
    @Nullable Inventory getInventory(int rawSlot);

    /** The slot number inside its own inventory for a raw slot. */
    int convertSlot(int rawSlot);
}
