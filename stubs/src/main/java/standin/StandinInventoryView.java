// The stand-in server's InventoryView: a top inventory over the player's own 36 slots. Raw slots
// past the top are the player's slots 9-35, then the hotbar 0-8, as on a real server.
package standin;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps raw slots onto the top or the player's inventory and forwards cursor calls to the player.
 */
public class StandinInventoryView implements InventoryView {
    private final StandinPlayer player;
    private final Inventory top;

    public StandinInventoryView(@NotNull StandinPlayer player, @NotNull Inventory top) {
        this.player = player;
        this.top = top;
    }

    @Override
    public @NotNull Inventory getTopInventory() {
        return top;
    }

    @Override
    public @NotNull Inventory getBottomInventory() {
        return player.getInventory();
    }

    @Override
    public @NotNull HumanEntity getPlayer() {
        return player;
    }

    @Override
    public @NotNull Component title() {
        return top instanceof StandinInventory ? ((StandinInventory) top).title() : Component.empty();
    }

    @Override
    public @NotNull String getTitle() {
        return LegacyComponentSerializer.legacySection().serialize(title());
    }

    @Override
    public void setCursor(@Nullable ItemStack item) {
        player.setItemOnCursor(item);
    }

    @Override
    public @NotNull ItemStack getCursor() {
        return player.getItemOnCursor();
    }

    @Override
    public @Nullable ItemStack getItem(int slot) {
        Inventory inventory = getInventory(slot);
        return inventory == null ? null : inventory.getItem(convertSlot(slot));
    }

    @Override
    public void setItem(int slot, @Nullable ItemStack item) {
        Inventory inventory = getInventory(slot);
        if (inventory != null) inventory.setItem(convertSlot(slot), item);
    }

    @Override
    public @Nullable Inventory getInventory(int rawSlot) {
        // Every negative or too-large slot gives null in this stub, while the server gives null
        // only for the outside slot and -1 and throws otherwise.
        if (rawSlot < 0) return null;
        if (rawSlot < top.getSize()) return top;
        if (rawSlot < top.getSize() + 36) return getBottomInventory();
        return null;
    }

    @Override
    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize()) return rawSlot;
        int slot = rawSlot - top.getSize();
        return slot < 27 ? slot + 9 : slot - 27;
    }
}
