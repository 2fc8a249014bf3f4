// Stand-in for org.bukkit.entity.HumanEntity: inventories, the open view and the cursor.
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HumanEntity extends LivingEntity, InventoryHolder {
    @Override
    @NotNull PlayerInventory getInventory();

    /** The open view; with no container open its top is the player's crafting grid. */
    @NotNull InventoryView getOpenInventory();

    @Nullable InventoryView openInventory(@NotNull Inventory inventory);

    void closeInventory();

    @NotNull ItemStack getItemOnCursor();

    void setItemOnCursor(@Nullable ItemStack item);
}
