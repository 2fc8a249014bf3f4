// The stand-in server's player inventory (behind org.bukkit.inventory.PlayerInventory): 36 slots,
// the held slot is 0 unless changed.
package standin;

import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StandinPlayerInventory extends StandinInventory implements PlayerInventory {
    private int heldItemSlot;

    public StandinPlayerInventory(@NotNull HumanEntity owner) {
        // Only 36 slots here; Bukkit's player inventory also holds the armour and off-hand slots,
        // 41 in all.
        super(owner, 36, Component.text("Inventory"));
    }

    @Override
    public @NotNull ItemStack getItemInMainHand() {
        ItemStack item = getItem(heldItemSlot);
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    @Override
    public void setItemInMainHand(@Nullable ItemStack item) {
        setItem(heldItemSlot, item);
    }

    @Override
    public int getHeldItemSlot() {
        return heldItemSlot;
    }

    @Override
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        this.heldItemSlot = slot;
    }

    @Override
    public @Nullable HumanEntity getHolder() {
        return (HumanEntity) super.getHolder();
    }
}
