// Stand-in for org.bukkit.event.inventory.InventoryCloseEvent.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;
import org.jetbrains.annotations.NotNull;

public class InventoryCloseEvent extends InventoryEvent {
    public InventoryCloseEvent(@NotNull InventoryView transaction) {
        super(transaction);
    }

    public final @NotNull HumanEntity getPlayer() {
        return transaction.getPlayer();
    }
}
