// Stand-in for org.bukkit.event.inventory.InventoryDragEvent.
package org.bukkit.event.inventory;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InventoryDragEvent extends InventoryInteractEvent {
    private final Map<Integer, ItemStack> addedItems;

    public InventoryDragEvent(@NotNull InventoryView what, @Nullable ItemStack newCursor, @NotNull ItemStack oldCursor, boolean right, @NotNull Map<Integer, ItemStack> slots) {
        // The cursors and the right flag are dropped, unlike Bukkit, which keeps them for
        // getCursor, getOldCursor and getType.
        super(what);
        this.addedItems = slots;
    }

    /** Raw slot -> the item it gets. */
    public @NotNull Map<Integer, ItemStack> getNewItems() {
        return Collections.unmodifiableMap(addedItems);
    }

    public @NotNull Set<Integer> getRawSlots() {
        return addedItems.keySet();
    }

    public @NotNull Set<Integer> getInventorySlots() {
        Set<Integer> slots = new HashSet<>();
        for (int raw : addedItems.keySet()) slots.add(getView().convertSlot(raw));
        return slots;
    }
}
