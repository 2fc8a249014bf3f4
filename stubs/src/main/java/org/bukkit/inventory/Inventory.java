// Stand-in for org.bukkit.inventory.Inventory.
package org.bukkit.inventory;

import java.util.HashMap;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Inventory {
    int getSize();

    /** The item in the slot, or null when it is empty. */
    @Nullable ItemStack getItem(int index);

    void setItem(int index, @Nullable ItemStack item);

    /**
     * Adds the items, filling similar stacks first and then empty slots. Returns what did not fit,
     * by the index of the argument.
     */
    @NotNull HashMap<Integer, ItemStack> addItem(@NotNull ItemStack... items) throws IllegalArgumentException;

    @Nullable ItemStack @NotNull [] getContents();

    void clear();

    @Nullable InventoryHolder getHolder();
}
