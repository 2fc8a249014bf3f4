// Stand-in for org.bukkit.event.inventory.InventoryClickEvent.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * No SlotType or InventoryAction is kept here, so getSlotType and getAction are absent, unlike
 * Bukkit.
 */
public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;
    private final ClickType click;

    public InventoryClickEvent(@NotNull InventoryView view, int rawSlot, @NotNull ClickType click) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
    }

    /** The slot number in the whole view: the top inventory's slots first, then the player's. */
    public int getRawSlot() {
        return rawSlot;
    }

    /** The slot number inside the clicked inventory. */
    public int getSlot() {
        return getView().convertSlot(rawSlot);
    }

    public @Nullable Inventory getClickedInventory() {
        return getView().getInventory(rawSlot);
    }

    public @NotNull ClickType getClick() {
        return click;
    }

    public boolean isLeftClick() {
        return click.isLeftClick();
    }

    public boolean isRightClick() {
        return click.isRightClick();
    }

    public boolean isShiftClick() {
        return click.isShiftClick();
    }

    /** The item on the cursor (air when empty). */
    public ItemStack getCursor() {
        return getView().getCursor();
    }

    /** The item in the clicked slot, or null when it is empty. */
    public @Nullable ItemStack getCurrentItem() {
        return getView().getItem(rawSlot);
    }

    public void setCurrentItem(@Nullable ItemStack stack) {
        getView().setItem(rawSlot, stack);
    }
}
