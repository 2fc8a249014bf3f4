// Stand-in for org.bukkit.event.inventory.InventoryEvent.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.jetbrains.annotations.NotNull;

public abstract class InventoryEvent extends Event {
    protected InventoryView transaction;

    public InventoryEvent(@NotNull InventoryView transaction) {
        this.transaction = transaction;
    }

    /** The top inventory of the view. */
    public @NotNull Inventory getInventory() {
        return transaction.getTopInventory();
    }

    public @NotNull InventoryView getView() {
        return transaction;
    }
}
