// Stand-in for org.bukkit.inventory.PlayerInventory: 36 slots, hotbar 0-8.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PlayerInventory extends Inventory {
    /** The held item (air when the hand is empty). */
    @NotNull ItemStack getItemInMainHand();

    void setItemInMainHand(@Nullable ItemStack item);

    int getHeldItemSlot();

    void setHeldItemSlot(int slot);

    @Override
    @Nullable HumanEntity getHolder();
}
